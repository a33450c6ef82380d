package sync;

import api.ApiClient;

import clients.ClientInfoProvider;

import ru.taximaster.taxophone.provider.client_info_provider.models.ClientInfo;

import s8.t_2;

public class ClientSyncManager {
    private static ClientSyncManager instance;

    public static synchronized ClientSyncManager getInstance() {
        if (instance == null) {
            instance = new ClientSyncManager();
        }
        return instance;
    }

    /**
     * Fetches the client from the server and puts it into ClientInfoProvider.
     */
    public t_2<ClientInfo> syncClient(int clientId) {
        return t_2.n(() -> {
            ClientInfo client = ApiClient.getInstance().post("clients/get", ClientInfo.class, "id", clientId);
            ClientInfoProvider.getInstance().putClient(client);
            return client;
        });
    }
}
