/*
 * Releases the confirmed selection a few Pokémon per tick with Cobblemon's PC release packet.
 * start closes the confirmation popup, takes the entries and empties the selection; tick skips
 * any Pokémon no longer in its slot, and stops with "PC closed" when the PC screen goes away.
 */
package com.mirafen.client.pcmenu;

import com.mirafen.client.pcsort.PcSortEntry;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.net.messages.server.storage.pc.ReleasePCPokemonPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import net.minecraft.class_310;

public final class PcReleaseExecutor {

    private static final int RELEASES_PER_TICK = 4;

    private static final Queue<PcSortEntry> QUEUE = new ArrayDeque<>();
    private static int released = 0;

    private PcReleaseExecutor() {
    }

    private static boolean isRunning() {
        return !QUEUE.isEmpty();
    }

    public static void start(List<PcSortEntry> entries) {
        PcManagerState.setConfirmingRelease(false);

        if (isRunning()) {
            PcSortStatus.error("Already releasing");
            return;
        }
        if (entries == null || entries.isEmpty()) {
            PcSortStatus.error("No selection");
            return;
        }

        QUEUE.addAll(entries);
        released = 0;
        PcSelectionManager.clear();
        PcSortStatus.info("Releasing...");
    }

    public static void tick(class_310 client) {
        if (QUEUE.isEmpty()) {
            return;
        }

        if (!(client.field_1755 instanceof PCGUI pcGui)) {
            QUEUE.clear();
            PcSortStatus.error("PC closed");
            return;
        }

        for (int i = 0; i < RELEASES_PER_TICK && !QUEUE.isEmpty(); i++) {
            PcSortEntry entry = QUEUE.poll();
            Pokemon current = pcGui.getPc().get(entry.position());
            if (current == null || !entry.pokemonUuid().equals(current.getUuid())) {
                continue;
            }

            new ReleasePCPokemonPacket(entry.pokemonUuid(), entry.position()).sendToServer();
            released++;
        }

        if (QUEUE.isEmpty()) {
            PcSortStatus.info("Released " + released);
        }
    }
}
