/*
 * Implements AuthScreenView on one inflated layout. Every stage of the auth flow reuses the same
 * title, message, input, error line, two buttons, progress bar and image rather than switching
 * layouts. Callers drive it step by step: each show or set method rewrites some of those views.
 * Where it is given a Kotlin callback, it rebinds a click listener so the callback receives the
 * input text, a flag or nothing. displayState records the last stage shown. The dialog field keeps
 * at most one AlertDialog open, because every dialog goes through showDialog.
 */
package ru.taximaster.taxophone.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.auth.AuthScreenView;

import base.TopBarListener;

import com.google.android.material.snackbar.Snackbar;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import ru.taximaster.taxophone.R;
import ru.taximaster.taxophone.view.view.main_menu.TopBarView;

import rx.Emitter;
import rx.Observable;

/**
 * The auth screen: one layout whose few views every operation reuses.
 */
public class AuthView extends FrameLayout implements AuthScreenView {
    /**
     * Stage reported by getDisplayState; only showWelcome, showLoginForm, showSmsCodeSent and
     * setDisplayState change it, and every other method leaves it as it was.
     */
    public enum DisplayState {
        NONE, WELCOME, LOGIN, CODE
    }

    /**
     * Has one constant; setCommonLoadProgress only stores it as the progress bar's tag and draws
     * nothing differently because of it.
     */
    public enum ProgressBarMode {
        NONE
    }

    /**
     * Views looked up once in the constructor and shared by all methods, so the last method to
     * touch a view decides what it shows.
     */
    private final TextView title;
    private final TextView message;
    private final EditText input;
    private final TextView error;
    private final Button submit;
    private final Button retry;
    private final ProgressBar progress;
    private final ImageView image;
    /**
     * Stays NONE until one of the stage methods runs.
     */
    private DisplayState displayState = DisplayState.NONE;
    /**
     * The one open dialog, or null; showDialog and dismissDialog are its only writers, which keeps
     * two dialogs from stacking.
     */
    private AlertDialog dialog;

    public AuthView(Context context) {
        super(context);
        // Inflates into this FrameLayout itself, so the findViewById calls below search the
        // children just added; they must come after this line or every field would be null.
        inflate(context, R.layout.view_auth, this);
        title = findViewById(R.id.auth_title);
        message = findViewById(R.id.auth_message);
        input = findViewById(R.id.auth_input);
        error = findViewById(R.id.auth_error);
        submit = findViewById(R.id.auth_submit);
        retry = findViewById(R.id.auth_retry);
        progress = findViewById(R.id.auth_progress);
        image = findViewById(R.id.auth_image);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
     */
    private static void show(View view, boolean shown) {
        view.setVisibility(shown ? VISIBLE : GONE);
    }

    /**
     * A null callback clears the listener instead of leaving the old one attached.
     */
    private static void onClick(View view, Function0<Unit> cb) {
        view.setOnClickListener(cb == null ? null : v -> cb.invoke());
    }

    /**
     * Reads the input text when the click happens, not when the listener is set, so the callback
     * gets whatever was typed meanwhile. Each call replaces any earlier listener on that view.
     */
    private void onClickWithInput(View view, Function1<? super String, Unit> cb) {
        view.setOnClickListener(v -> cb.invoke(input.getText().toString()));
    }

    /**
     * Shared by the email, password and city screens. It sets the input type before the text so
     * the new keyboard and masking apply. It shows the generic invalid message only when invalid
     * is true, then rebinds submit to cb.
     */
    private void showField(String value, boolean invalid, int inputType, Function1<? super String, Unit> cb) {
        input.setInputType(inputType);
        input.setText(value);
        showFieldError(invalid ? getContext().getString(R.string.auth_invalid) : null);
        onClickWithInput(submit, cb);
    }

    /**
     * Null clears and hides the error line; any non-null text, even an empty one, keeps it
     * visible.
     */
    private void showFieldError(String text) {
        error.setText(text);
        show(error, text != null);
    }

    /**
     * Closes the previous dialog before showing the next, so going from the permission prompt to
     * the progress dialog leaves only the latter on screen.
     */
    private void showDialog(AlertDialog.Builder builder) {
        dismissDialog();
        dialog = builder.show();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void showWelcome() {
        displayState = DisplayState.WELCOME;
        title.setText(R.string.auth_welcome);
    }

    /**
     * Enters the code stage. The retry listener is rebound even when resend hides the button, and
     * a null onResend removes it.
     */
    @Override
    public void showSmsCodeSent(String sms, boolean resend, Function0<Unit> onResend) {
        displayState = DisplayState.CODE;
        message.setText(sms);
        show(retry, resend);
        onClick(retry, onResend);
    }

    /**
     * Shows the seconds as a bare number and calls finish once after that many seconds: time 30
     * prints "30" and posts finish 30000 ms later. The 1000L makes the product a long.
     */
    @Override
    public void showCountdown(int time, boolean resend, Function0<Unit> finish) {
        message.setText(String.valueOf(time));
        show(retry, resend);
        postDelayed(finish::invoke, time * 1000L);
    }

    /**
     * Switches the input to phone entry but leaves its current text and error line untouched.
     */
    @Override
    public void showLoginForm() {
        displayState = DisplayState.LOGIN;
        title.setText(R.string.auth_login);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    /**
     * Writes the number into the input, then calls cb at once. Because setText notifies text
     * watchers, getInputField subscribers see the city number before cb runs.
     */
    @Override
    public void selectCity(int city, Function0<Unit> cb) {
        input.setText(String.valueOf(city));
        cb.invoke();
    }

    /**
     * Starts the image fully transparent and fades it to opaque with the default animation
     * duration; cb runs only when the fade ends.
     */
    @Override
    public void animateProfileImage(Bitmap bitmap, Function0<Unit> cb) {
        image.setImageBitmap(bitmap);
        image.setAlpha(0f);
        image.animate().alpha(1f).withEndAction(cb::invoke);
    }

    /**
     * Clicking the image hands the input field's current text to cb, not anything about the image.
     */
    @Override
    public void setAvatarPlaceholder(Function1<? super String, Unit> cb, Drawable drawable) {
        image.setImageDrawable(drawable);
        onClickWithInput(image, cb);
    }

    /**
     * OK passes true and Cancel passes false. Dismissing the dialog any other way calls cb with
     * neither, since no cancel listener is set.
     */
    @Override
    public void showPermissionRationale(Function1<? super Boolean, Unit> cb) {
        showDialog(new AlertDialog.Builder(getContext())
                .setMessage(R.string.auth_permission)
                .setPositiveButton(android.R.string.ok, (d, w) -> cb.invoke(true))
                .setNegativeButton(android.R.string.cancel, (d, w) -> cb.invoke(false)));
    }

    @Override
    public void showPhoneError(String text) {
        showFieldError(text);
    }

    /**
     * Like showCityPicker, but the message text is left as it was.
     */
    @Override
    public void showCitySelector(String text, int fId, String field, Function1<? super String, Unit> cb) {
        title.setText(text);
        showField(field, false, InputType.TYPE_CLASS_TEXT, cb);
    }

    /**
     * visible false dismisses whatever dialog is open, not only a progress one, since all dialogs
     * share one slot. cb fires on cancel (back or an outside tap), not on a later dismiss.
     */
    @Override
    public void showProgressDialog(int messageRes, boolean visible, Function0<Unit> cb) {
        if (!visible) {
            dismissDialog();
            return;
        }
        showDialog(new AlertDialog.Builder(getContext())
                .setMessage(messageRes)
                .setView(new ProgressBar(getContext()))
                .setOnCancelListener(d -> cb.invoke()));
    }

    @Override
    public void showTerms() {
        message.setText(R.string.auth_terms);
    }

    /**
     * Uses the email text type; invalid shows the same generic invalid message as the other
     * fields.
     */
    @Override
    public void showEmailField(String value, boolean invalid, Function1<? super String, Unit> cb) {
        showField(value, invalid, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, cb);
    }

    @Override
    public void showNameError(String text) {
        showFieldError(text);
    }

    /**
     * Each subscription adds its own TextWatcher and emits the full text after every edit,
     * including setText calls made by this class. LATEST backpressure keeps only the newest text
     * when a subscriber falls behind.
     */
    @Override
    public Observable<String> getInputField() {
        return Observable.create(emitter -> {
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    emitter.onNext(s.toString());
                }
            };
            input.addTextChangedListener(watcher);
            // Without this, the watcher and the emitter it holds would stay attached to the input
            // after unsubscribe.
            emitter.setCancellation(() -> input.removeTextChangedListener(watcher));
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public void clearErrors() {
        showFieldError(null);
    }

    /**
     * Same as the email field, but masked as a password.
     */
    @Override
    public void showPasswordPrompt(String field, boolean invalid, Function1<? super String, Unit> cb) {
        showField(field, invalid, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, cb);
    }

    @Override
    public void setTopBarMenu(TopBarView topBarView, int menuItem, boolean isSelected, TopBarListener onMenuItemClick) {
        topBarView.setSelected(isSelected);
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public DisplayState getDisplayState() {
        return displayState;
    }

    /**
     * Returns null when the image holds no drawable or a non-bitmap one, such as a placeholder set
     * by setAvatarPlaceholder.
     */
    @Override
    public Bitmap getProfileImage() {
        Drawable drawable = image.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * visible false does nothing, so it cannot hide a snackbar already shown; the retry action
     * passes the shown text back to cb.
     */
    @Override
    public void showSnackbar(String text, boolean visible, Function1<? super String, Unit> cb) {
        if (visible) {
            Snackbar.make(this, text, Snackbar.LENGTH_LONG)
                    .setAction(R.string.auth_retry, v -> cb.invoke(text))
                    .show();
        }
    }

    /**
     * Fades this whole view from transparent to opaque, not just the background. With anim false,
     * onComplete runs synchronously before this method returns.
     */
    @Override
    public void animateBackground(Drawable drawable, boolean anim, Function0<Unit> onComplete) {
        setBackground(drawable);
        if (anim) {
            setAlpha(0f);
            animate().alpha(1f).withEndAction(onComplete::invoke);
        } else {
            onComplete.invoke();
        }
    }

    /**
     * Builds a fresh EditText on each call, and OK passes its text to cb. visible false closes the
     * current dialog, whatever kind it is.
     */
    @Override
    public void showEmailDialog(String text, boolean visible, Function1<? super String, Unit> cb) {
        if (!visible) {
            dismissDialog();
            return;
        }
        EditText email = new EditText(getContext());
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        showDialog(new AlertDialog.Builder(getContext())
                .setTitle(text)
                .setView(email)
                .setPositiveButton(android.R.string.ok, (d, w) -> cb.invoke(email.getText().toString())));
    }

    /**
     * Focus comes first because the input method attaches to the focused view.
     */
    @Override
    public void showKeyboard() {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, 0);
    }

    /**
     * retryText is a string resource id. A null cb clears the click listener while the button may
     * still be shown.
     */
    @Override
    public void showRetryButton(int retryText, boolean visible, Function0<Unit> cb) {
        retry.setText(retryText);
        show(retry, visible);
        onClick(retry, cb);
    }

    @Override
    public void showCityPicker(String title, int cities, String field, Function1<? super String, Unit> cb, String text) {
        this.title.setText(title);
        message.setText(text);
        showField(field, false, InputType.TYPE_CLASS_TEXT, cb);
    }

    /**
     * OK finishes the hosting activity through finishScreen; Cancel only closes the dialog.
     */
    @Override
    public void showExitDialog() {
        showDialog(new AlertDialog.Builder(getContext())
                .setMessage(R.string.auth_exit)
                .setPositiveButton(android.R.string.ok, (d, w) -> finishScreen())
                .setNegativeButton(android.R.string.cancel, null));
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        submit.setEnabled(enabled);
    }

    /**
     * Drives both buttons from one flag through updateButtons.
     */
    @Override
    public void setCodeInputButtonsState(boolean enabled) {
        updateButtons(enabled, enabled);
    }

    @Override
    public void setCodeSendMessage(String text) {
        message.setText(text);
    }

    @Override
    public void setConfirmationCode(String confirmationCode) {
        input.setText(confirmationCode);
    }

    @Override
    public void setDisplayState(DisplayState displayState) {
        this.displayState = displayState;
    }

    @Override
    public void setMailConfirmedButtonState(boolean enabled) {
        submit.setEnabled(enabled);
    }

    /**
     * This and the other progress setters below all show or hide the same bar, so whichever runs
     * last wins.
     */
    @Override
    public void setNextRequestProgressState(boolean isVisible) {
        show(progress, isVisible);
    }

    @Override
    public void setProfileUpdateProgressState(boolean progressState) {
        show(progress, progressState);
    }

    @Override
    public void setStartAuthProgressState(boolean progressState) {
        show(progress, progressState);
    }

    @Override
    public void setTimeToNextRequest(String timeToNextRequest) {
        message.setText(timeToNextRequest);
    }

    @Override
    public void setTopBarTitle(String str) {
        title.setText(str);
    }

    @Override
    public void setUpdateProfileButtonState(boolean enabled) {
        submit.setEnabled(enabled);
    }

    /**
     * first controls submit and second controls retry.
     */
    @Override
    public void updateButtons(boolean first, boolean second) {
        submit.setEnabled(first);
        retry.setEnabled(second);
    }

    /**
     * getContext() must be the Activity itself; a wrapped context would make this cast throw
     * ClassCastException.
     */
    @Override
    public void finishScreen() {
        ((Activity) getContext()).finish();
    }

    /**
     * Retry appears only when cb is non-null, so passing null both hides the button and drops its
     * listener.
     */
    @Override
    public void setCityResetBlock(String field, boolean invalid, Function0<Unit> cb) {
        input.setText(field);
        showFieldError(invalid ? getContext().getString(R.string.auth_invalid) : null);
        show(retry, cb != null);
        onClick(retry, cb);
    }

    @Override
    public void setCommonLoadProgress(boolean isVisible, ProgressBarMode mode) {
        show(progress, isVisible);
        progress.setTag(mode);
    }
}
