/*
 * Radio button that can tint itself from Material theme colors. The constructor wraps the context
 * in a theme overlay and applies an explicit buttonTint attribute if one is present. It also
 * records whether theme colors were requested. When the view attaches with theme colors requested
 * and no tint list set, the theme tint is applied at that point. That tint list is built on first
 * use and then cached.
 */
package app.ui.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class MaterialRadioButton extends AppCompatRadioButton {
    private static final int DEFAULT_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;
    /**
     * Tint state rows, in order: enabled checked, enabled unchecked, disabled checked, disabled
     * unchecked; a negative id means the state must be absent. These indexes must line up with
     * tintColors below.
     */
    private static final int[][] TINT_STATES = new int[][]{
            {android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };
    private boolean useMaterialThemeColors;
    private ColorStateList themeColorsTintList;

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.radioButtonStyle);
    }

    public MaterialRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(MaterialThemeOverlay.wrap(context, attrs, defStyle, DEFAULT_STYLE_RES), attrs, defStyle);
        // Reassigned so attributes are read through the overlay-wrapped context held by the
        // superclass, not the raw context passed in.
        context = this.getContext();
        TypedArray buttonAttr =
                ThemeEnforcement.obtainStyledAttributes(
                        context,
                        attrs,
                        R.styleable.MaterialRadioButton,
                        defStyle,
                        DEFAULT_STYLE_RES);

        if (buttonAttr.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(
                    this, MaterialResources.getColorStateList(context, buttonAttr, R.styleable.MaterialRadioButton_buttonTint));
        }

        useMaterialThemeColors =
                buttonAttr.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);

        buttonAttr.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (themeColorsTintList == null) {
            // Colors are resolved from the view's theme on the first call only; later calls return
            // the cached list even if the theme changes.
            int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            int[] tintColors = new int[TINT_STATES.length];
            tintColors[0] =
                    MaterialColors.layer(colorSurface, colorControlActivated, MaterialColors.ALPHA_FULL);
            tintColors[1] =
                    MaterialColors.layer(
                            colorSurface,
                            colorOnSurface,
                            MaterialColors.ALPHA_MEDIUM);
            // Both disabled rows get the same color, so checked and unchecked look alike when
            // disabled.
            tintColors[2] = MaterialColors.layer(colorSurface, colorOnSurface, MaterialColors.ALPHA_DISABLED);
            tintColors[3] = MaterialColors.layer(colorSurface, colorOnSurface, MaterialColors.ALPHA_DISABLED);
            themeColorsTintList = new ColorStateList(TINT_STATES, tintColors);
        }
        return themeColorsTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Leaves an existing tint list in place, such as one set from the buttonTint attribute.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean themeColors) {
        useMaterialThemeColors = themeColors;
        // Passing false sets the tint list to null rather than restoring any tint applied earlier.
        CompoundButtonCompat.setButtonTintList(this, themeColors ? getMaterialThemeColorsTintList() : null);
    }
}
