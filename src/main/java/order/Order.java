/*
 * Read-only order data: four private fields with getters only. A new Order holds 0, 0 and null
 * strings.
 */
package order;

public class Order {
    private long id;
    private String uid;
    private int clientId;
    private String state;

    public long getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public int getClientId() {
        return clientId;
    }

    public String getState() {
        return state;
    }
}
