/*
 * Runs as a Robolectric JUnit test: setup() takes the activity through create, start and resume
 * and makes it visible. print then walks the tree under the content frame depth first. Each line
 * gives the class's simple name, the id's entry name when one is set, quoted text for any TextView
 * (buttons and edit fields included) and "(gone)" for hidden views. Children are indented two
 * spaces per level.
 */
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.taximaster.taxophone.ui.auth.AuthActivity;

/** The app's start: builds the launcher AuthActivity and prints its view tree. */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    @Test
    public void start() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line + (view.getVisibility() == View.GONE ? " (gone)" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
