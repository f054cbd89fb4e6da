/* Stand-in for Cobblemon 1.6's com.cobblemon.mod.common.api.net.NetworkPacket (not served here): a packet that can be sent to the server. */
package com.cobblemon.mod.common.api.net;

import com.cobblemon.mod.common.CobblemonNetwork;

public interface NetworkPacket<T extends NetworkPacket<T>> {
    default void sendToServer() {
        CobblemonNetwork.INSTANCE.sendToServer(this);
    }
}
