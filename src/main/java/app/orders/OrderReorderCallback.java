/*
 * ItemTouchHelper callback that lets order rows be dragged up or down and swiped sideways, passing
 * each move and swipe to an OrderListListener by adapter position. Long-press drag is off, so a
 * drag starts only when code asks for one. Swipe permission is decided per row from the mode set
 * through setOrderState and from AppController flags. Rows are cast to ItemTouchViewHolder so they
 * can react when picked up and released.
 */
package app.orders;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import controller.AppController;

import model.TrackItem;

import ru.taximaster.taxophone.view.adapters.TrackListAdapter;
import ru.taximaster.taxophone.view.view.main_menu.MenuTrackListView;

public class OrderReorderCallback extends ItemTouchHelper.Callback {
    private final OrderListListener listener;
    /**
     * Starts as UNCREATED_ORDER, where every row can be swiped until setOrderState changes it.
     */
    private MenuTrackListView.Mode orderState = MenuTrackListView.Mode.UNCREATED_ORDER;

    public OrderReorderCallback(OrderListListener orderListListener) {
        this.listener = orderListListener;
    }

    private boolean isReorderEnabled() {
        return AppController.getInstance().isReorderEnabled();
    }

    /**
     * In CREATED_ORDER, row 0 is never swipeable, and no row is while reordering is disabled.
     * Otherwise a row is swipeable when the order is locked, not editable, or the listener is not
     * a TrackListAdapter; if none of those holds, the last row is also blocked. Any other mode
     * allows the swipe.
     */
    private boolean isSwipeAllowedAt(int position) {
        if (this.orderState == MenuTrackListView.Mode.UNCREATED_ORDER) {
            return true;
        }

        if (this.orderState == MenuTrackListView.Mode.CREATED_ORDER) {
            if (position == 0 || !this.isReorderEnabled()) {
                return false;
            }
            boolean locked = AppController.getInstance().isOrderLocked();
            boolean editable = AppController.getInstance().isOrderListEditable();
            if (locked || !editable || !(this.listener instanceof TrackListAdapter)) {
                return true;
            }
            // The adapter's last item cannot be swiped away
            List<TrackItem> items = ((TrackListAdapter) this.listener).getItems();
            // With three items, position 2 returns false and position 1 returns true; a null or
            // empty list allows the swipe.
            return items == null || items.isEmpty() || position != items.size() - 1;
        }

        return true;
    }

    private int swipeFlagsFor(int position) {
        return this.isSwipeAllowedAt(position) ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Notifies only when a drag or swipe begins; release is reported through clearView, and
        // both places assume every holder implements ItemTouchViewHolder.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = swipeFlagsFor(viewHolder.getAdapterPosition());
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemRemoved(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    public void setOrderState(MenuTrackListView.Mode state) {
        orderState = state;
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade the item out as it moves away horizontally
            float width = viewHolder.itemView.getWidth();
            // Alpha falls off with horizontal distance: width 400 and dX -100 give 0.75, and a
            // full-width offset gives 0.
            float alpha = 1.0F - Math.abs(dX) / width;
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        ((ItemTouchViewHolder) viewHolder).onItemClear();
    }
}
