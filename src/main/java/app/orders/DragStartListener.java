/*
 * Callback asked to begin a drag for the given RecyclerView view holder.
 */
package app.orders;

import androidx.recyclerview.widget.RecyclerView;

public interface DragStartListener {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
