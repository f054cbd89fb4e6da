/*
 * Sends the next waiting pair into a pasture block. Cobblemon addresses a pasture by the id it
 * sends when the pasture is opened, so sendNextWaitingPairToBlock opens the block as the player
 * would and waits; onPastureOpened, hooked on that open, then sends both Pokémon of the pair with
 * Cobblemon's pasture packet, takes the pair off the queue and keeps the pasture screen closed. If
 * no pasture opens within two seconds the send is dropped and the block is marked as needing help.
 */
package com.mirafen.client.pasture;

import com.cobblemon.mod.common.net.messages.client.pasture.OpenPasturePacket;
import com.cobblemon.mod.common.net.messages.server.pasture.PasturePokemonPacket;

import net.minecraft.class_1268;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3965;

public final class PastureQuickSendController {

    private static final int MAX_WAIT_TICKS = 40;

    private static PasturePairQueue.Pair sendingPair = null;
    private static class_2338 sendingPos = null;
    private static int waitTicks = 0;

    private PastureQuickSendController() {
    }

    public static boolean isBusy() {
        return sendingPair != null;
    }

    public static boolean sendNextWaitingPairToBlock(class_310 client, class_2338 pasturePos) {
        if (isBusy() || client == null || client.field_1724 == null || client.field_1761 == null || pasturePos == null) {
            return false;
        }

        PasturePairQueue.Pair pair = PasturePairQueue.nextWaitingPair();
        if (pair == null) {
            return false;
        }

        sendingPair = pair;
        sendingPos = pasturePos.method_10062();
        waitTicks = MAX_WAIT_TICKS;

        class_243 center = new class_243(pasturePos.method_10263() + 0.5D, pasturePos.method_10264() + 0.5D, pasturePos.method_10260() + 0.5D);
        client.field_1761.method_2896(client.field_1724, class_1268.field_5808, new class_3965(center, class_2350.field_11036, sendingPos, false));
        return true;
    }

    /**
     * Returns true when a send is waiting, so the pasture that opens is the one it opened; the caller
     * then skips the pasture screen.
     */
    public static boolean onPastureOpened(OpenPasturePacket packet) {
        if (!isBusy() || packet == null) {
            return false;
        }

        PasturePairQueue.Pair pair = sendingPair;
        class_2338 pos = sendingPos;
        sendingPair = null;
        sendingPos = null;

        new PasturePokemonPacket(pair.firstUuid(), packet.getPastureId()).sendToServer();
        new PasturePokemonPacket(pair.secondUuid(), packet.getPastureId()).sendToServer();
        PasturePairQueue.removePair(pair);

        class_310 client = class_310.method_1551();
        if (client.field_1687 != null) {
            PastureHighlightState.clear(client.field_1687.method_27983(), pos);
        }
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470("MiraFen: Sent " + pair.firstName() + " + " + pair.secondName() + " to the pasture."), true);
        }
        return true;
    }

    public static void tick(class_310 client) {
        if (!isBusy()) {
            return;
        }

        if (client.field_1687 == null) {
            sendingPair = null;
            sendingPos = null;
            return;
        }

        waitTicks--;
        if (waitTicks > 0) {
            return;
        }

        PastureHighlightState.markNeedsHelp(client.field_1687.method_27983(), sendingPos, "Pasture did not open", client.field_1687.method_8510());
        sendingPair = null;
        sendingPos = null;
    }
}
