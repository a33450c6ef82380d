/*
 * Hosts a RecyclerView built in code and wires it to TrackListAdapter and to an ItemTouchHelper
 * driven by OrderReorderCallback. The adapter gets this view as its DragStartListener, so a touch
 * on a row handle comes back to startDrag and on to the helper. The callback then edits the
 * adapter. setMode only forwards the order stage to the callback, which decides which rows may be
 * swiped.
 */
package ru.taximaster.taxophone.view.view.main_menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.orders.DragStartListener;
import app.orders.OrderReorderCallback;

import model.TrackItem;

import ru.taximaster.taxophone.view.adapters.TrackListAdapter;

/**
 * The main menu's route list: a drag handle reorders the route points and a swipe removes one.
 */
public class MenuTrackListView extends FrameLayout implements DragStartListener {
    public enum Mode {
        UNCREATED_ORDER,
        CREATED_ORDER
    }

    /**
     * Field initialisers run in order before the constructor body, so the adapter exists before
     * the callback that wraps it, and the callback before the helper.
     */
    private final TrackListAdapter adapter = new TrackListAdapter(this);
    private final OrderReorderCallback callback = new OrderReorderCallback(adapter);
    private final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);

    public MenuTrackListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Attaching installs the helper's touch handling and drawing on this list.
        itemTouchHelper.attachToRecyclerView(recyclerView);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTrackItems(List<TrackItem> trackItems) {
        adapter.setItems(trackItems);
    }

    public void setMode(Mode mode) {
        callback.setOrderState(mode);
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }
}
