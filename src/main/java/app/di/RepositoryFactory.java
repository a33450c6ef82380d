/*
 * Dagger factory that produces a new AuthRepository on each get, built from the provided Context
 * and SettingsStore.
 */
package app.di;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RepositoryFactory implements Factory<AuthRepository> {
    private final Provider<Context> contextProvider;
    private final Provider<SettingsStore> sessionProvider;

    public RepositoryFactory(Provider<Context> context, Provider<SettingsStore> session) {
        this.contextProvider = context;
        this.sessionProvider = session;
    }

    public static RepositoryFactory create(Provider<Context> context, Provider<SettingsStore> session) {
        return new RepositoryFactory(context, session);
    }

    /**
     * The session arrives typed as Object and is cast to SettingsStore, so any other type fails
     * with ClassCastException at runtime.
     */
    public static AuthRepository newInstance(Context context, Object session) {
        return new AuthRepository(context, (SettingsStore) session);
    }

    @Override
    public AuthRepository get() {
        return newInstance(contextProvider.get(), sessionProvider.get());
    }
}
