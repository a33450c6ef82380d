/*
 * Process-wide singleton holding the client list and the chosen client id. The list is a
 * CopyOnWriteArrayList, so the loops in getClient and getClientByProviderId never throw
 * ConcurrentModificationException, even while putClient changes the list.
 */
package clients;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.taximaster.taxophone.provider.client_info_provider.models.ClientInfo;

/**
 * The account's clients and which of them is current (-1: none). The screens set them;
 * ClientSyncManager puts a refreshed client back with putClient.
 */
public class ClientInfoProvider {
    private static volatile ClientInfoProvider instance;

    /**
     * getClients returns this live list, not a copy, so a caller's changes reach every reader.
     */
    private final List<ClientInfo> clients = new CopyOnWriteArrayList<>();
    private int currentClientId = -1;
    private boolean available;

    /**
     * Double-checked locking; the field is volatile, so a second thread never sees a half-built
     * object.
     */
    public static ClientInfoProvider getInstance() {
        if (instance == null) {
            synchronized (ClientInfoProvider.class) {
                if (instance == null) {
                    instance = new ClientInfoProvider();
                }
            }
        }
        return instance;
    }

    public List<ClientInfo> getClients() {
        return clients;
    }

    /**
     * Clears and refills rather than swapping the list, so a reference obtained from getClients
     * keeps tracking the contents.
     */
    public void setClients(List<ClientInfo> list) {
        clients.clear();
        clients.addAll(list);
    }

    /**
     * Replaces the client with the same id, or adds it.
     */
    public synchronized void putClient(ClientInfo client) {
        // A linear scan that replaces only the first match, so with duplicate ids the later
        // entries stay as they were.
        for (int i = 0; i < clients.size(); i++) {
            if (clients.get(i).getId() == client.getId()) {
                clients.set(i, client);
                return;
            }
        }
        clients.add(client);
    }

    /**
     * Returns the first client with that id, or null when there is none.
     */
    public ClientInfo getClient(int id) {
        for (ClientInfo client : clients) {
            if (client.getId() == id) {
                return client;
            }
        }
        return null;
    }

    public ClientInfo getClientByProviderId(String providerId) {
        for (ClientInfo client : clients) {
            // A null providerId never matches, so it always yields null.
            if (providerId != null && providerId.equals(client.getProviderId())) {
                return client;
            }
        }
        return null;
    }

    public int getCurrentClientId() {
        return currentClientId;
    }

    public void setCurrentClientId(int id) {
        currentClientId = id;
    }

    /**
     * With the id at -1 this is null, unless some client actually has id -1.
     */
    public ClientInfo getCurrentClient() {
        return getClient(currentClientId);
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
