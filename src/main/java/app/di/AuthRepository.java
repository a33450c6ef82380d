/*
 * Keeps a context and a SettingsStore; the package-private constructor limits creation to app.di.
 */
package app.di;

import android.content.Context;

public class AuthRepository {
    final Context context;
    final SettingsStore settings;

    AuthRepository(Context context, SettingsStore settings) {
        this.context = context;
        this.settings = settings;
    }
}
