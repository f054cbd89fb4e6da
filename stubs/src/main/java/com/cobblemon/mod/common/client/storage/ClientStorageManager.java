/* Stand-in for Cobblemon 1.6's com.cobblemon.mod.common.client.storage.ClientStorageManager (not served here): the PCs the client knows, by id. */
package com.cobblemon.mod.common.client.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientStorageManager {
    private final Map<UUID, ClientPC> pcStores = new HashMap<>();

    public Map<UUID, ClientPC> getPcStores() {
        return pcStores;
    }
}
