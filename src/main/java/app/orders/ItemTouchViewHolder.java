/*
 * Two void callbacks, called in pairs: selected first, then clear.
 */
package app.orders;

/**
 * A holder that OrderReorderCallback tells when it is picked up and when it is let go.
 */
public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemClear();
}
