/*
 * Receives removal and move events for list rows, each identified by adapter position.
 */
package app.orders;

public interface OrderListListener {
    void onItemRemoved(int position);

    void onItemMoved(int oldPosition, int newPosition);
}
