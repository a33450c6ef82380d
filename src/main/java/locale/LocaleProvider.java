/*
 * A lazy singleton. The default locale is captured once, when the instance is built, so a later
 * system change is not followed until setLocale is called.
 */
package locale;

import java.util.Locale;

/**
 * The app's language; the system default until the settings screen sets one.
 */
public class LocaleProvider {
    private static volatile LocaleProvider instance;

    private Locale locale = Locale.getDefault();

    public static LocaleProvider getInstance() {
        if (instance == null) {
            synchronized (LocaleProvider.class) {
                if (instance == null) {
                    instance = new LocaleProvider();
                }
            }
        }
        return instance;
    }

    /**
     * PaymentHelper.formatAmount formats with this locale.
     */
    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
