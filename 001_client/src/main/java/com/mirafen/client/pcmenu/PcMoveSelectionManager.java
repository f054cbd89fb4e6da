/*
 * Carries the selected Pokémon to another box. beginFromSelection takes the selection (only the
 * Pokémon still in their slot) and empties it; placeIntoBox plans one move per carried Pokémon into
 * the free slots of the target box, in slot order, and hands the plan to PcSortExecutor. Pokémon
 * already in that box stay where they are. When the box has too few free slots nothing moves and
 * the carry stays, so another box can be chosen.
 */
package com.mirafen.client.pcmenu;

import com.mirafen.client.pcsort.PcSortEntry;
import com.mirafen.client.pcsort.PcSortExecutor;
import com.mirafen.client.pcsort.PcSortOperation;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

public final class PcMoveSelectionManager {

    private static final int SLOTS_PER_BOX = 30;

    private static final List<PcSortEntry> CARRIED = new ArrayList<>();

    private PcMoveSelectionManager() {
    }

    public static boolean isCarrying() {
        return !CARRIED.isEmpty();
    }

    public static int count() {
        return CARRIED.size();
    }

    public static void cancel() {
        CARRIED.clear();
    }

    public static void beginFromSelection(ClientPC pc) {
        if (PcSelectionManager.isEmpty()) {
            PcSortStatus.error("No selection");
            return;
        }

        CARRIED.clear();
        for (PcSortEntry entry : PcSelectionManager.selectedPokemon()) {
            if (stillInSlot(pc, entry)) {
                CARRIED.add(entry);
            }
        }
        PcSelectionManager.clear();

        if (CARRIED.isEmpty()) {
            PcSortStatus.error("Selection changed");
            return;
        }
        PcSortStatus.info("Moving " + CARRIED.size() + ", pick a box");
    }

    public static void placeIntoBox(ClientPC pc, int targetBox) {
        if (PcSortExecutor.isRunning()) {
            PcSortStatus.error("Already sorting");
            return;
        }

        List<PCPosition> freeSlots = new ArrayList<>();
        for (int slot = 0; slot < SLOTS_PER_BOX; slot++) {
            PCPosition position = new PCPosition(targetBox, slot);
            if (pc.get(position) == null) {
                freeSlots.add(position);
            }
        }

        List<PcSortOperation> operations = new ArrayList<>();
        for (PcSortEntry entry : CARRIED) {
            if (!stillInSlot(pc, entry) || entry.position().getBox() == targetBox) {
                continue;
            }
            if (operations.size() >= freeSlots.size()) {
                PcSortStatus.error("Not enough space");
                return;
            }
            operations.add(PcSortOperation.move(entry.pokemonUuid(), entry.position(), freeSlots.get(operations.size())));
        }

        CARRIED.clear();
        PcSortExecutor.start(operations, "Moving...", "Moved " + operations.size());
    }

    private static boolean stillInSlot(ClientPC pc, PcSortEntry entry) {
        Pokemon current = pc.get(entry.position());
        return current != null && entry.pokemonUuid().equals(current.getUuid());
    }
}
