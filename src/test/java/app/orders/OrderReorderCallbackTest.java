/*
 * Checks OrderReorderCallback two ways under Robolectric. One feeds synthetic touch gestures
 * through a MenuTrackListView holding route points A, B and C; the other calls the callback's
 * methods directly. The swipe rules depend on the view's mode and on flags in the AppController
 * singleton. That singleton outlives each test, so resetController restores it afterwards.
 */
package app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import controller.AppController;
import java.time.Duration;
import java.util.Arrays;
import model.TrackItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import ru.taximaster.taxophone.R;
import ru.taximaster.taxophone.view.adapters.TrackListAdapter;
import ru.taximaster.taxophone.view.view.main_menu.MenuTrackListView;

@RunWith(RobolectricTestRunner.class)
public class OrderReorderCallbackTest {
    private final TrackItem a = new TrackItem("A");
    private final TrackItem b = new TrackItem("B");
    private final TrackItem c = new TrackItem("C");
    private MenuTrackListView view;
    private RecyclerView list;
    private TrackListAdapter adapter;

    @Before
    public void setUp() {
        // The theme is set on the not-yet-created activity so setup() and later inflation use the
        // app theme.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        view = new MenuTrackListView(activity, null);
        view.setTrackItems(Arrays.asList(a, b, c));
        activity.setContentView(view);
        // The RecyclerView that MenuTrackListView adds as its only child.
        list = (RecyclerView) view.getChildAt(0);
        adapter = (TrackListAdapter) list.getAdapter();
        // Runs pending layout so the rows exist before a test touches them.
        idle(0);
    }

    @After
    public void resetController() {
        AppController.getInstance().setReorderEnabled(true);
        AppController.getInstance().setOrderLocked(false);
        AppController.getInstance().setOrderListEditable(true);
    }

    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        list.draw(new Canvas()); // a frame: ItemTouchHelper moves rows and ends animations in draw
    }

    /** Touches (x, y), moves by (dx, dy) in steps and lets go; rows are 48 px high. */
    private void gesture(float x, float y, float dx, float dy) {
        // i = -1 sends the down at (x, y), i = 0 to 19 sends moves at i/20 of the way, and i = 20
        // sends the up at the full offset. Events are 20 ms apart, followed by two seconds for the
        // settle animations.
        for (int i = -1; i <= 20; i++) {
            int action = i < 0 ? MotionEvent.ACTION_DOWN : i < 20 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            long now = SystemClock.uptimeMillis();
            float step = Math.max(i, 0) / 20f;
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x + dx * step, y + dy * step, 0));
            idle(20);
        }
        idle(2000);
    }

    @Test
    public void dragHandleReordersAndSwipeRemovesRoutePoints() {
        // Presses the middle of the first row (y 24 in a 48 px row) at x = width − 24, which the
        // test expects to hit the drag handle. It then drags 120 px down, past the centres of B
        // (72) and C (120), so A ends last.
        gesture(list.getWidth() - 24, 24, 0, 120);
        assertEquals(Arrays.asList(b, c, a), adapter.getItems());

        // In the created-order mode only the middle row swipes, as the next test shows. Swiping B,
        // now first, leaves the list alone, while swiping C at y 72 removes it.
        view.setMode(MenuTrackListView.Mode.CREATED_ORDER);
        gesture(10, 24, list.getWidth() - 20, 0);
        assertEquals(Arrays.asList(b, c, a), adapter.getItems());
        gesture(10, 72, list.getWidth() - 20, 0);
        assertEquals(Arrays.asList(b, a), adapter.getItems());
    }

    /**
     * Builds one character per row. ItemTouchHelper packs swipe directions into bits 8 to 15 of
     * the movement flags, so any set bit there gives "S".
     */
    private String swipeRows(OrderReorderCallback callback) {
        String rows = "";
        for (int i = 0; i < 3; i++) {
            int flags = callback.getMovementFlags(list, list.findViewHolderForAdapterPosition(i));
            rows += (flags >> 8 & 0xff) != 0 ? "S" : "-";
        }
        return rows;
    }

    @Test
    public void swipeFollowsModeAndOrderFlags() {
        OrderReorderCallback callback = new OrderReorderCallback(adapter);
        AppController.getInstance().setReorderEnabled(false);
        assertEquals("SSS", swipeRows(callback));
        callback.setOrderState(MenuTrackListView.Mode.CREATED_ORDER);
        assertEquals("---", swipeRows(callback));
        AppController.getInstance().setReorderEnabled(true);
        assertEquals("-S-", swipeRows(callback));
        AppController.getInstance().setOrderLocked(true);
        assertEquals("-SS", swipeRows(callback));
        AppController.getInstance().setOrderLocked(false);
        AppController.getInstance().setOrderListEditable(false);
        assertEquals("-SS", swipeRows(callback));
    }

    @Test
    public void callbackEditsAdapterFadesAndMarksRows() {
        OrderReorderCallback callback = new OrderReorderCallback(adapter);
        RecyclerView.ViewHolder held = list.findViewHolderForAdapterPosition(0);
        // Moving the holder at 0 onto the one at 2 runs the adapter's remove-and-insert, giving
        // [B, C, A]. The swipe then removes A, the row that holder shows.
        callback.onMove(list, held, list.findViewHolderForAdapterPosition(2));
        assertEquals(Arrays.asList(b, c, a), adapter.getItems());
        callback.onSwiped(held, ItemTouchHelper.END);
        assertEquals(Arrays.asList(b, c), adapter.getItems());

        // Lets the removal animation finish so row 1 is a settled holder for C.
        idle(2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        // Dragging the row sideways by half its width in swipe state halves its alpha: width / 2
        // gives 0.5.
        callback.onChildDrawOver(new Canvas(), list, row, row.itemView.getWidth() / 2f, 0,
                ItemTouchHelper.ACTION_STATE_SWIPE, true);
        assertEquals(0.5f, row.itemView.getAlpha(), 0.001f);
        // Drag selection paints the light grey background from TrackViewHolder.onItemSelected, and
        // clearView removes it again through onItemClear.
        callback.onSelectedChanged(row, ItemTouchHelper.ACTION_STATE_DRAG);
        assertEquals(Color.LTGRAY, ((ColorDrawable) row.itemView.getBackground()).getColor());
        callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        callback.clearView(list, row);
        assertNull(row.itemView.getBackground());
    }
}
