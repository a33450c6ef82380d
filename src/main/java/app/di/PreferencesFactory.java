/*
 * Dagger factory that builds a new SettingsStore from a Context and two DataSource providers each
 * time get is called; nothing is cached here. Both sources have the same type, so argument order
 * is what tells them apart: the second is the preferences source and the third the API source.
 */
package app.di;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import source.DataSource;

public final class PreferencesFactory implements Factory<SettingsStore> {
    private final Provider<Context> contextProvider;
    private final Provider<DataSource> preferencesProvider;
    private final Provider<DataSource> apiProvider;

    public PreferencesFactory(Provider<Context> context, Provider<DataSource> preferences, Provider<DataSource> api) {
        this.contextProvider = context;
        this.preferencesProvider = preferences;
        this.apiProvider = api;
    }

    public static PreferencesFactory create(Provider<Context> context, Provider<DataSource> preferences, Provider<DataSource> api) {
        return new PreferencesFactory(context, preferences, api);
    }

    public static SettingsStore newInstance(Context context, DataSource preferences, DataSource api) {
        return new SettingsStore(context, preferences, api);
    }

    @Override
    public SettingsStore get() {
        // All three providers are queried on every call, in constructor order: context, then
        // preferences, then api.
        return newInstance(contextProvider.get(), preferencesProvider.get(), apiProvider.get());
    }
}
