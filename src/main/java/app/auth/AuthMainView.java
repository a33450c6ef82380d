/*
 * Contract for the main auth view, built on BasePresenter typed with AuthScreenView, covering
 * photo selection and cropping, progress, dialogs, routing, permission checks and input focus. The
 * nested ViewListener carries close, tab-selection and retry events back to whatever object is
 * registered through setListener.
 */
package app.auth;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import base.BasePresenter;
import base.TopBarListener;

import navigation.Router;

import ru.taximaster.taxophone.view.view.main_menu.TopBarView;

public interface AuthMainView extends BasePresenter<AuthScreenView> {
    void setPhotoUri(Uri uri);

    void hideProgress();

    void showError(String error);

    Uri getPhotoUri();

    void hideKeyboard();

    void setProfileImage(Bitmap bitmap);

    void setTopBar(TopBarView topBarView, TopBarListener listener);

    Router getRouter();

    boolean isEditable();

    void showDatePicker();

    void dismissDialog();

    void showDialog(AlertDialog alertDialog);

    void showSplash();

    boolean isPhotoSelected();

    void openCrop(Uri uri);

    void openGallery();

    boolean hasPermission();

    void setLoading(boolean loading);

    void setButtonEnabled(boolean enabled);

    void setListener(ViewListener listener);

    void showCamera();

    void clearFocus();

    /**
     * Callback set registered through setListener; the tab is a plain int, and no range for it is
     * defined here.
     */
    public interface ViewListener {
        void onClose();

        void onTabSelected(int tab);

        void onRetry();
    }
}
