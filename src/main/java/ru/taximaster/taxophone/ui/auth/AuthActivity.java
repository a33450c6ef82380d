/*
 * Runs the auth screen and acts as its AuthMainView, turning view calls into Android actions:
 * dialogs, keyboard, permission checks, camera, gallery and crop intents, and progress on the
 * AuthView. onCreate wires the injectors, the payment manager and the API client into
 * dependencies, builds the repository and then shows the AuthView. A ViewListener set through
 * setListener receives back presses and snackbar retries. The loading flag from setLoading decides
 * what isEditable returns.
 */
package ru.taximaster.taxophone.ui.auth;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import api.ApiClient;

import app.auth.AuthActivityInjector;
import app.auth.AuthMainView;
import app.auth.AuthScreenView;
import app.auth.ScreenDependencies;
import app.auth.ScreenInjector;
import app.di.AuthRepository;
import app.di.PreferencesFactory;
import app.di.RepositoryFactory;

import base.TopBarListener;

import kotlin.Unit;

import navigation.Router;

import payment.PaymentManager;

import ru.taximaster.taxophone.view.view.main_menu.TopBarView;

/**
 * The app's start: injects itself and its AuthView, then shows the AuthView.
 */
public class AuthActivity extends AppCompatActivity implements AuthMainView {
    public AuthMainView mainView;
    /**
     * Not assigned anywhere in this class. showError, setLoading and the other view calls
     * dereference it, so they throw a NullPointerException if it is still null.
     */
    public AuthScreenView screenView;
    public final ScreenDependencies dependencies = new ScreenDependencies();
    public AuthRepository repository;
    private Uri photoUri;
    private boolean loading;
    private AlertDialog dialog;
    private ViewListener listener;
    private TopBarView topBar;
    private TopBarListener topBarListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the injectors because injectAuthScreen receives it, and set as the content
        // only at the end, after every injection.
        AuthView authView = new AuthView(this);
        AuthActivityInjector.injectAuthView(this, this);
        AuthActivityInjector.injectAuthScreen(this, authView);
        ScreenInjector.injectPaymentManager(dependencies, PaymentManager.getInstance());
        ScreenInjector.injectApi(dependencies, ApiClient.getInstance());
        // Both factories receive this activity through a supplier; the two remaining suppliers
        // give null.
        repository = RepositoryFactory.create(() -> this, PreferencesFactory.create(() -> this, () -> null, () -> null)).get();
        setContentView(authView);
    }

    @Override
    public void onBackPressed() {
        if (listener != null) {
            // The listener hears of the close before the default back handling runs, which may
            // finish the activity.
            listener.onClose();
        }
        super.onBackPressed();
    }

    @Override
    public void setPhotoUri(Uri uri) {
        photoUri = uri;
    }

    @Override
    public void hideProgress() {
        setLoading(false);
    }

    @Override
    public void showError(String error) {
        // Shows the error with a retry action that calls whichever listener is set at that moment,
        // if any; the Kotlin callback must return Unit.INSTANCE.
        screenView.showSnackbar(error, true, s -> {
            if (listener != null) {
                listener.onRetry();
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public Uri getPhotoUri() {
        return photoUri;
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard hides no matter which field has
        // focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void setProfileImage(Bitmap bitmap) {
        screenView.animateProfileImage(bitmap, () -> Unit.INSTANCE);
    }

    @Override
    public void setTopBar(TopBarView topBarView, TopBarListener listener) {
        topBar = topBarView;
        topBarListener = listener;
    }

    @Override
    public Router getRouter() {
        return dependencies.router;
    }

    @Override
    public boolean isEditable() {
        return !loading;
    }

    @Override
    public void showDatePicker() {
        // The context-only constructor opens the picker on today's date.
        new DatePickerDialog(this).show();
    }

    @Override
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void showDialog(AlertDialog alertDialog) {
        // Closes any earlier dialog first, so only one is tracked and dismissDialog always closes
        // the latest.
        dismissDialog();
        dialog = alertDialog;
        alertDialog.show();
    }

    @Override
    public void showSplash() {
        screenView.showWelcome();
    }

    @Override
    public boolean isPhotoSelected() {
        return photoUri != null;
    }

    @Override
    public void openCrop(Uri uri) {
        // These are implicit intents, so startActivity throws ActivityNotFoundException when no
        // installed app handles the action.
        startActivity(new Intent("com.android.camera.action.CROP").setDataAndType(uri, "image/*"));
    }

    @Override
    public void openGallery() {
        startActivity(new Intent(Intent.ACTION_PICK).setType("image/*"));
    }

    @Override
    public boolean hasPermission() {
        // Checks the camera permission only; nothing here requests it.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void setLoading(boolean loading) {
        // isEditable returns the opposite of this flag, so input is blocked for as long as loading
        // is true.
        this.loading = loading;
        screenView.setCommonLoadProgress(loading, AuthView.ProgressBarMode.NONE);
    }

    @Override
    public void setButtonEnabled(boolean enabled) {
        screenView.setSubmitEnabled(enabled);
    }

    @Override
    public void setListener(ViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void showCamera() {
        // Hands photoUri to the camera as its output target, so setPhotoUri must come first;
        // isPhotoSelected then reports true.
        startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri));
    }

    @Override
    public void clearFocus() {
        View focus = getCurrentFocus();
        // getCurrentFocus() returns null when no view has focus.
        if (focus != null) {
            focus.clearFocus();
        }
    }
}
