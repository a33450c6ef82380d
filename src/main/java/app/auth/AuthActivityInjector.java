/*
 * Static setters that put an AuthMainView and an AuthScreenView into an AuthActivity's fields,
 * each overwriting whatever value was there before.
 */
package app.auth;

import ru.taximaster.taxophone.ui.auth.AuthActivity;

public final class AuthActivityInjector {
    public static void injectAuthView(AuthActivity target, AuthMainView view) {
        target.mainView = view;
    }

    public static void injectAuthScreen(AuthActivity target, AuthScreenView screenView) {
        target.screenView = screenView;
    }
}
