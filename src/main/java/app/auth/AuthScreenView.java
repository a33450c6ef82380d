/*
 * Declares what an auth screen can do: switch among welcome, SMS-code, countdown and login
 * displays, show city, email and password prompts, toggle progress and button states, and show
 * errors, toasts or snackbars. Most actions that wait on the user take a Kotlin Function0 or
 * Function1 callback. The implementation calls back with Unit or with a chosen String or Boolean,
 * rather than returning a value. The nested DefaultArgs class lets Java callers invoke two of
 * these methods with some arguments left out; a bit mask marks which arguments get fixed defaults
 * instead.
 */
package app.auth;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import base.TopBarListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import ru.taximaster.taxophone.ui.auth.AuthView;
import ru.taximaster.taxophone.view.view.main_menu.TopBarView;

import rx.Observable;

public interface AuthScreenView {
    void showWelcome();

    void showSmsCodeSent(String sms,boolean resend, Function0<Unit> onResend);

    void showCountdown(int time,boolean resend, Function0<Unit> finish);

    void showLoginForm();

    void selectCity(int city,Function0<Unit> cb);

    void animateProfileImage(Bitmap image,Function0<Unit> cb);

    void setAvatarPlaceholder(Function1<? super String, Unit> cb,Drawable drawable);

    void showPermissionRationale(Function1<? super Boolean, Unit> cb);

    void showPhoneError(String error);

    void showCitySelector(String title,int fId ,String field,Function1<? super String, Unit> cb);

    void showProgressDialog(int messageRes,boolean visible,Function0<Unit> cb);

    void showTerms();

    void showEmailField(String value,boolean invalid,Function1<? super String, Unit> cb);

    void showNameError(String error);

    /**
     * Input arrives as an rx Observable of strings, so callers subscribe to changes rather than
     * reading the field once.
     */
    Observable<String> getInputField();

    void clearErrors();

    void showPasswordPrompt(String field,boolean invalid,Function1<? super String, Unit> cb);

    void setTopBarMenu(TopBarView topBarView,int menuItem,boolean isSelected,TopBarListener onMenuItemClick);

    void showToast(String message);

    AuthView.DisplayState getDisplayState();

    Bitmap getProfileImage();

    void showSnackbar(String error,boolean visible,Function1<? super String, Unit> cb);

    void animateBackground(Drawable drawable,boolean anim,Function0<Unit> onComplete);

    void showEmailDialog(String title,boolean visible,Function1<? super String, Unit> cb);

    void showKeyboard();

    void showRetryButton(int retryText,boolean visible,Function0<Unit> retry);

    void showCityPicker(String title,int cities,String field,Function1<? super String, Unit> cb,String message);

    void showExitDialog();

    void setSubmitEnabled(boolean enabled);

    void setCodeInputButtonsState(boolean enabled);

    void setCodeSendMessage(String message);

    void setConfirmationCode(String confirmationCode);

    void setDisplayState(AuthView.DisplayState displayState);

    void setMailConfirmedButtonState(boolean enabled);

    void setNextRequestProgressState(boolean isVisible);

    void setProfileUpdateProgressState(boolean progressState);

    void setStartAuthProgressState(boolean progressState);

    void setTimeToNextRequest(String timeToNextRequest);

    void setTopBarTitle(String str);

    void setUpdateProfileButtonState(boolean enabled);

    void updateButtons(boolean first,boolean second);

    void finishScreen();

    void setCityResetBlock(String field,boolean invalid,Function0<Unit> cb);


    void setCommonLoadProgress(boolean isVisible,AuthView.ProgressBarMode mode);


    // Bridges for Kotlin default arguments; bits of the mask mark omitted parameters
    public final class DefaultArgs {
        public static void setCityResetBlockDefaults(AuthScreenView authScreenView, String field, boolean invalid,
                                                 Function0 callback, int mask,
                                                 Object marker) {
            // A non-null marker counts as a super call and is rejected with
            // UnsupportedOperationException before any argument is used.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setCityResetBlock");
            }
            // Each set bit replaces one argument: bit 1 makes field null, bit 2 makes invalid
            // false, bit 4 makes the callback null; for example mask 6 calls
            // setCityResetBlock(field, false, null).
            authScreenView.setCityResetBlock((mask & 1) != 0 ? null : field, (mask & 2) != 0 ? false : invalid, (mask & 4) != 0 ? null : callback);
        }

        /**
         * Only bit 2 of the mask is checked, so isVisible is always passed through exactly as
         * given.
         */
        public static void setCommonLoadProgressDefaults(AuthScreenView authScreenView, boolean isVisible, AuthView.ProgressBarMode progressBarMode, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setCommonLoadProgress");
            }
            // With mask 2 or 3 the mode becomes ProgressBarMode.NONE; with mask 0 or 1 the
            // caller's progressBarMode is kept, even when it is null.
            authScreenView.setCommonLoadProgress(isVisible, (mask & 2) != 0 ? AuthView.ProgressBarMode.NONE : progressBarMode);
        }

    }
}
