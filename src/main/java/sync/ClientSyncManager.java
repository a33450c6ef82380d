/*
 * Lazily created singleton that wraps a client fetch in an RxJava Single. Nothing is requested
 * until subscription, and each subscription posts again.
 */
package sync;

import api.ApiClient;

import clients.ClientInfoProvider;

import io.reactivex.Single;

import ru.taximaster.taxophone.provider.client_info_provider.models.ClientInfo;

public class ClientSyncManager {
    private static ClientSyncManager instance;

    /**
     * Synchronized so two first callers cannot create two instances.
     */
    public static synchronized ClientSyncManager getInstance() {
        if (instance == null) {
            instance = new ClientSyncManager();
        }
        return instance;
    }

    /**
     * Fetches the client from the server and puts it into ClientInfoProvider.
     */
    public Single<ClientInfo> syncClient(int clientId) {
        return Single.fromCallable(() -> {
            // If post throws, the Single errors and putClient is skipped. The provider therefore
            // only receives a fetched client, and does so before it is emitted.
            ClientInfo client = ApiClient.getInstance().post("clients/get", ClientInfo.class, "id", clientId);
            ClientInfoProvider.getInstance().putClient(client);
            return client;
        });
    }
}
