/*
 * Backs a RecyclerView of route points with its own list and doubles as the OrderListListener
 * through which an item-touch callback moves and removes rows. A touch on a row's handle asks the
 * DragStartListener to begin a drag. The drag and swipe outcomes come back as onItemMoved and
 * onItemRemoved, and a row's selected and cleared states show on its background.
 */
package ru.taximaster.taxophone.view.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.orders.DragStartListener;
import app.orders.ItemTouchViewHolder;
import app.orders.OrderListListener;

import model.TrackItem;

import ru.taximaster.taxophone.R;

/**
 * The route points of an order; OrderReorderCallback moves and removes them.
 */
public class TrackListAdapter extends RecyclerView.Adapter<TrackListAdapter.TrackViewHolder>
        implements OrderListListener {
    /**
     * Own copy of the route points; setItems refills it, so a fixed-size list from the caller can
     * still be edited here.
     */
    private final List<TrackItem> items = new ArrayList<>();
    private final DragStartListener dragStartListener;

    public TrackListAdapter(DragStartListener dragStartListener) {
        this.dragStartListener = dragStartListener;
    }

    public void setItems(List<TrackItem> trackItems) {
        items.clear();
        items.addAll(trackItems);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy: callers see later moves, and edits made through it skip
     * the change notifications.
     */
    public List<TrackItem> getItems() {
        return items;
    }

    @Override
    public void onItemRemoved(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removes, then inserts: moving 0 to 2 in [A, B, C] first leaves [B, C], then gives [B, C, A].
     * Both positions must be in range.
     */
    @Override
    public void onItemMoved(int oldPosition, int newPosition) {
        items.add(newPosition, items.remove(oldPosition));
        notifyItemMoved(oldPosition, newPosition);
    }

    @NonNull
    @Override
    public TrackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track, parent, false);
        return new TrackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TrackViewHolder holder, int position) {
        holder.text.setText(items.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner rather than static, so the touch listener can reach the adapter's dragStartListener.
     */
    public class TrackViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        final TextView text;

        TrackViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.track_text);
            // Long-press drag is off, so touching the handle is what picks the row up
            itemView.findViewById(R.id.track_handle).setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragStartListener.startDrag(this);
                }
                // Returning false lets the down event carry on to the list.
                return false;
            });
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // The row layout has no background of its own
            itemView.setBackground(null);
        }
    }
}
