/*
 * Exposes the running Application statically to code that has no Context at hand.
 */
package ru.taximaster.taxophone;

import android.app.Application;

public class TaxophoneApplication extends Application {
    private static TaxophoneApplication application;

    public static TaxophoneApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getApplication() returns null until this line has run.
        application = this;
    }
}
