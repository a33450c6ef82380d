/*
 * Holds a context and two DataSource instances, one named preferences and one api; only app.di can
 * construct it.
 */
package app.di;

import android.content.Context;

import source.DataSource;

public class SettingsStore {
    final Context context;
    final DataSource preferences;
    final DataSource api;

    SettingsStore(Context context, DataSource preferences, DataSource api) {
        this.context = context;
        this.preferences = preferences;
        this.api = api;
    }
}
