/*
 * A plain FrameLayout made from code; AuthView only sets its selected state.
 */
package ru.taximaster.taxophone.view.view.main_menu;

import android.content.Context;
import android.widget.FrameLayout;

public class TopBarView extends FrameLayout {
    public TopBarView(Context context) {
        super(context);
    }
}
