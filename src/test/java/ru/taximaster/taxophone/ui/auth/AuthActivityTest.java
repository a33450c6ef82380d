/*
 * Checks AuthActivity under Robolectric. The built activity must wire its own view, dependencies
 * and repository, and screen operations must call back on clicks and dialog buttons. DefaultArgs
 * bridges must fill masked arguments with defaults, and the factories must build a new object on
 * every get. Callbacks record into got in firing order, which the assertions compare.
 */
package ru.taximaster.taxophone.ui.auth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import api.ApiClient;
import app.auth.AuthScreenView.DefaultArgs;
import app.di.PreferencesFactory;
import app.di.RepositoryFactory;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import payment.PaymentManager;
import ru.taximaster.taxophone.R;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    /**
     * setup() takes a new activity through create, start and resume before each test.
     */
    private final AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
    private final List<Object> got = new ArrayList<>();

    /**
     * Returns Unit so it can be the body of a callback that Kotlin types as returning Unit.
     */
    private Unit add(Object o) {
        got.add(o);
        return Unit.INSTANCE;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void startInjectsItselfAndShowsAuthView() {
        assertSame(activity, activity.mainView);
        assertSame(activity.screenView, ((ViewGroup) view(android.R.id.content)).getChildAt(0));
        assertSame(PaymentManager.getInstance(), activity.dependencies.paymentManager);
        assertSame(ApiClient.getInstance(), activity.dependencies.apiClient);
        assertNotNull(activity.repository);
    }

    @Test
    public void screenOperationsCallBackWhenActedOn() {
        activity.screenView.getInputField().subscribe(got::add);
        activity.screenView.showEmailField("a@b.c", true, s -> add("submit " + s));
        assertEquals(View.VISIBLE, view(R.id.auth_error).getVisibility());
        view(R.id.auth_submit).performClick();
        activity.screenView.showRetryButton(R.string.auth_retry, true, () -> add("retry"));
        view(R.id.auth_retry).performClick();
        activity.screenView.showPermissionRationale(this::add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs anything the button click posted to the main looper, so the rationale callback
        // records false before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected order is the input value emitted by showEmailField, then submit, then
        // retry, then the negative button's false.
        assertEquals(List.of("a@b.c", "submit a@b.c", "retry", false), got);
    }

    @Test
    public void defaultArgsBridgesApplyMasks() {
        // Mask 2 marks the second argument, the null, for its default value. The progress bar
        // ending up visible and tagged NONE is that default.
        DefaultArgs.setCommonLoadProgressDefaults(activity.screenView, true, null, 2, null);
        assertEquals(View.VISIBLE, view(R.id.auth_progress).getVisibility());
        assertSame(AuthView.ProgressBarMode.NONE, view(R.id.auth_progress).getTag());
        TextView input = (TextView) view(R.id.auth_input);
        // Mask 0 uses every argument as given, so the city text is shown and the retry button
        // calls the reset callback once.
        DefaultArgs.setCityResetBlockDefaults(activity.screenView, "Kazan", false, () -> add("reset"), 0, null);
        assertEquals("Kazan", input.getText().toString());
        view(R.id.auth_retry).performClick();
        // Mask 5 marks the first and third arguments, so "Kazan" and the callback give way to
        // defaults. The input is emptied and retry is hidden, so got keeps only the earlier
        // "reset".
        DefaultArgs.setCityResetBlockDefaults(activity.screenView, "Kazan", true, () -> add("reset"), 5, null);
        assertEquals("", input.getText().toString());
        assertEquals(View.VISIBLE, view(R.id.auth_error).getVisibility());
        assertEquals(View.GONE, view(R.id.auth_retry).getVisibility());
        assertEquals(List.of("reset"), got);
        // A non-null last argument is rejected with UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class,
                () -> DefaultArgs.setCommonLoadProgressDefaults(activity.screenView, true, null, 0, new Object()));
    }

    @Test
    public void factoriesBuildAfreshAndCastTheStore() {
        Context context = RuntimeEnvironment.getApplication();
        // The second supplier records every call into got.
        PreferencesFactory stores = PreferencesFactory.create(() -> context, () -> { got.add(1); return null; }, () -> null);
        assertNotSame(stores.get(), stores.get());
        RepositoryFactory repositories = RepositoryFactory.create(() -> context, stores);
        assertNotSame(repositories.get(), repositories.get());
        // 4 = two direct stores.get() calls plus one store built for each of the two repositories.
        assertEquals(4, got.size());
        // newInstance casts its second argument to the store type, so a String fails.
        assertThrows(ClassCastException.class, () -> RepositoryFactory.newInstance(context, "not a store"));
    }
}
