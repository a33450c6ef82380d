/*
 * Checks how MaterialRadioButton picks its button tint under Robolectric, in an activity themed
 * with AppTheme. Buttons are built from a synthetic attribute set with useMaterialThemeColors on.
 * Theme colours are resolved from the activity theme, and the expected tints come from over, an
 * alpha-on-surface blend.
 */
package app.ui.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.CompoundButtonCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.android.controller.ActivityController;

import ru.taximaster.taxophone.R;

@RunWith(RobolectricTestRunner.class)
public class MaterialRadioButtonTest {
    /**
     * A field initialiser, so each test method gets its own freshly started activity.
     */
    private final Activity activity = startActivity();

    private static Activity startActivity() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    /**
     * Constructs the button directly from the attribute set rather than from a layout; a null
     * buttonTint leaves that attribute out.
     */
    private MaterialRadioButton inflate(String buttonTint) {
        AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.useMaterialThemeColors, "true");
        if (buttonTint != null) {
            attrs.addAttribute(R.attr.buttonTint, buttonTint);
        }
        return new MaterialRadioButton(activity, attrs.build());
    }

    private void attach(MaterialRadioButton button) {
        activity.addContentView(button, new LayoutParams(-2, -2));
    }

    private int themeColor(int attr) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /**
     * Scales the colour's own alpha, then composites it over the surface. An opaque onSurface at
     * 0.54 gets alpha round(255 × 0.54) = 138 before blending.
     */
    private static int over(int surface, int color, float alpha) {
        int overlay = ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alpha));
        return ColorUtils.compositeColors(overlay, surface);
    }

    @Test
    public void themeColorsTintOnceAttached() {
        MaterialRadioButton button = inflate(null);
        // No tint yet: the theme colours apply only once the button is attached to a window.
        assertNull(CompoundButtonCompat.getButtonTintList(button));
        attach(button);

        ColorStateList tint = CompoundButtonCompat.getButtonTintList(button);
        int surface = themeColor(R.attr.colorSurface);
        int onSurface = themeColor(R.attr.colorOnSurface);
        int enabled = android.R.attr.state_enabled;
        int checked = android.R.attr.state_checked;
        assertEquals(over(surface, themeColor(R.attr.colorControlActivated), 1f),
                tint.getColorForState(new int[]{enabled, checked}, 0));
        assertEquals(over(surface, onSurface, 0.54f), tint.getColorForState(new int[]{enabled}, 0));
        // A state set without state_enabled is a disabled button, so checked or not it gets 38 %
        // onSurface.
        assertEquals(over(surface, onSurface, 0.38f), tint.getColorForState(new int[]{checked}, 0));
        assertEquals(over(surface, onSurface, 0.38f), tint.getColorForState(new int[0], 0));
    }

    @Test
    public void explicitTintKeptAndThemeColorsTurnedOff() {
        MaterialRadioButton button = inflate("#ff123456");
        attach(button);
        assertEquals(0xff123456, CompoundButtonCompat.getButtonTintList(button).getDefaultColor());

        // Turning theme colours off removes the tint entirely, including the explicit one.
        button.setUseMaterialThemeColors(false);
        assertNull(CompoundButtonCompat.getButtonTintList(button));
    }
}
