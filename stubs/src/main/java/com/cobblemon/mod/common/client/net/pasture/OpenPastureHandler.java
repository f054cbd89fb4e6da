/* Stand-in for Cobblemon 1.6's com.cobblemon.mod.common.client.net.pasture.OpenPastureHandler (not served here): opens the pasture's PC screen when the server opens a pasture. */
package com.cobblemon.mod.common.client.net.pasture;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.net.messages.client.pasture.OpenPasturePacket;
import net.minecraft.client.Minecraft;

public final class OpenPastureHandler {
    public static final OpenPastureHandler INSTANCE = new OpenPastureHandler();

    private OpenPastureHandler() {
    }

    public void handle(OpenPasturePacket packet, Minecraft client) {
        ClientPC pc = CobblemonClient.INSTANCE.getStorage().getPcStores().get(packet.getPcId());
        if (pc != null) {
            client.setScreen(new PCGUI(pc));
        }
    }
}
