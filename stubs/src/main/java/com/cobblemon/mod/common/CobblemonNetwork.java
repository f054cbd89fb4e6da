/* Stand-in for Cobblemon 1.6's com.cobblemon.mod.common.CobblemonNetwork (not served here): packets the client sends to the server wait in order in sentToServer. */
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.net.NetworkPacket;

import java.util.ArrayDeque;
import java.util.Queue;

public final class CobblemonNetwork {
    public static final CobblemonNetwork INSTANCE = new CobblemonNetwork();

    public final Queue<NetworkPacket<?>> sentToServer = new ArrayDeque<>();

    private CobblemonNetwork() {
    }

    public void sendToServer(NetworkPacket<?> packet) {
        sentToServer.add(packet);
    }
}
