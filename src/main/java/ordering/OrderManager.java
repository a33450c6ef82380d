/*
 * A lazy singleton holding two independent values. Setting the order does not change the
 * in-progress flag, so callers must update both.
 */
package ordering;

import order.Order;

/**
 * The current order and whether it is in progress; the order screens set them.
 */
public class OrderManager {
    private static volatile OrderManager instance;

    private Order currentOrder;
    private boolean orderInProgress;

    public static OrderManager getInstance() {
        if (instance == null) {
            synchronized (OrderManager.class) {
                if (instance == null) {
                    instance = new OrderManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null until set. GooglePayApi's order requests read its id, so they need it set first.
     */
    public Order getCurrentOrder() {
        return currentOrder;
    }

    public void setCurrentOrder(Order order) {
        currentOrder = order;
    }

    public boolean isOrderInProgress() {
        return orderInProgress;
    }

    public void setOrderInProgress(boolean inProgress) {
        orderInProgress = inProgress;
    }
}
