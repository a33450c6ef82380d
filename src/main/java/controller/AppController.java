/*
 * A singleton holding three plain flags with getters and setters. Nothing here links them, so each
 * one is set on its own.
 */
package controller;

/**
 * App-wide flags read by the order route list; the screens that own them set them.
 */
public class AppController {
    private static volatile AppController instance;

    /**
     * Defaults: reordering and list editing are on and the order is not locked until a screen sets
     * them.
     */
    private boolean reorderEnabled = true;
    private boolean orderLocked;
    private boolean orderListEditable = true;

    public static AppController getInstance() {
        if (instance == null) {
            synchronized (AppController.class) {
                if (instance == null) {
                    instance = new AppController();
                }
            }
        }
        return instance;
    }

    public boolean isReorderEnabled() {
        return reorderEnabled;
    }

    public void setReorderEnabled(boolean reorderEnabled) {
        this.reorderEnabled = reorderEnabled;
    }

    public boolean isOrderLocked() {
        return orderLocked;
    }

    public void setOrderLocked(boolean orderLocked) {
        this.orderLocked = orderLocked;
    }

    public boolean isOrderListEditable() {
        return orderListEditable;
    }

    public void setOrderListEditable(boolean orderListEditable) {
        this.orderListEditable = orderListEditable;
    }
}
