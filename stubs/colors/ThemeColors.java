package colors;

import android.view.View;

import com.google.android.material.color.MaterialColors;

// Stands in for com.google.android.material.color.MaterialColors.
public class ThemeColors {
    public static int getColor(View view, int colorAttr) {
        return MaterialColors.getColor(view, colorAttr);
    }

    public static int layer(int background, int overlay, float alpha) {
        return MaterialColors.layer(background, overlay, alpha);
    }
}
