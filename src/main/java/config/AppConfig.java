/*
 * A lazy singleton whose flag is read from resources on every call rather than cached, so it
 * follows the current configuration's resource values.
 */
package config;

import ru.taximaster.taxophone.R;
import ru.taximaster.taxophone.TaxophoneApplication;

/**
 * Build-time switches of the app, read from resources.
 */
public class AppConfig {
    private static volatile AppConfig instance;

    /**
     * Double-checked locking over the volatile field.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    public boolean isSberPayAllowed() {
        return TaxophoneApplication.getApplication().getResources().getBoolean(R.bool.sber_pay_allowed);
    }
}
