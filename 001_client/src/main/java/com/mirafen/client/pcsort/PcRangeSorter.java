/*
 * Sorts the Pokémon inside a chosen range of PC boxes. It first checks that client.field_1755 is a
 * PCGUI and that no sort is running, then turns the user's box numbers into a PcSortRange. It
 * records every occupied slot in the range, orders the entries through PcSortKey and
 * PcSortComparator, and plans the moves and swaps that put them in that order from the first slot
 * of the range onward. The plan goes to PcSortExecutor, which sends it over later ticks. Each
 * early exit is reported through PcSortStatus, and no slot is changed here.
 */
package com.mirafen.client.pcsort;

import com.mirafen.client.pcmenu.PcSortStatus;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_310;

public final class PcRangeSorter {

    /**
     * Both the snapshot and the target list walk this many slots per box, so target index i is box
     * start + i / 30, slot i % 30; for example, i = 31 is the range's second box, slot 1.
     */
    private static final int SLOTS_PER_BOX = 30;
    /**
     * Passed to fromUserInput as a cap, next to the real number of boxes.
     */
    private static final int MAX_BOXES = 100;

    private PcRangeSorter() {
    }

    public static void sortCurrentPcRange(int startUserBox, int endUserBox, PcSortOptions sortOptions) {
        class_310 client = class_310.method_1551();

        if (!(client.field_1755 instanceof PCGUI pcGui)) {
            PcSortStatus.error("Open PC first");
            return;
        }

        // Executor state is static, so a second sort would share its queue; this is refused before
        // anything else is computed.
        if (PcSortExecutor.isRunning()) {
            PcSortStatus.error("Already sorting");
            return;
        }

        ClientPC pc = pcGui.getPc();

        PcSortRange range;

        // fromUserInput reports a bad range by throwing IllegalArgumentException, which is turned
        // into a status message here rather than passed on.
        try {
            range = PcSortRange.fromUserInput(
                    startUserBox,
                    endUserBox,
                    pc.getBoxes().size(),
                    MAX_BOXES
            );
        } catch (IllegalArgumentException error) {
            PcSortStatus.error("Invalid range");
            return;
        }

        pcGui.getStorage().resetSelected();

        // Holds only occupied slots, in box order and then slot order, so an empty range ends
        // here.
        List<PcSortEntry> snapshot = createSnapshot(pc, range);

        if (snapshot.isEmpty()) {
            PcSortStatus.error("No Pokémon found");
            return;
        }

        // Status is set before the operations are planned; if none are needed, completed()
        // replaces it just below.
        PcSortStatus.sorting();

        List<PcSortKey> keys = createSortKeys(snapshot);
        // Every base comparator ends on the UUID string, so the order is fully fixed for distinct
        // Pokémon, whatever their order in the snapshot.
        keys.sort(PcSortComparator.comparator(sortOptions));

        List<PcSortEntry> sorted = new ArrayList<>();

        for (PcSortKey key : keys) {
            sorted.add(key.entry());
        }

        // Lists every slot of the range, so it is never shorter than sorted; entries fill it from
        // the front and leave the range's empty slots at its end.
        List<PCPosition> targetPositions = createTargetPositions(range);

        List<PcSortOperation> operations = buildOperations(
                snapshot,
                sorted,
                targetPositions
        );

        // Empty when each Pokémon already sits in its target slot.
        if (operations.isEmpty()) {
            PcSortStatus.completed();
            return;
        }

        PcSortExecutor.start(operations);
    }

    private static List<PcSortKey> createSortKeys(List<PcSortEntry> snapshot) {
        List<PcSortKey> keys = new ArrayList<>(snapshot.size());

        for (PcSortEntry entry : snapshot) {
            keys.add(PcSortKeyFactory.create(entry));
        }

        return keys;
    }

    /**
     * Reads each slot of each box in the range and skips slots where pc.get returns null.
     */
    private static List<PcSortEntry> createSnapshot(ClientPC pc, PcSortRange range) {
        List<PcSortEntry> entries = new ArrayList<>();

        for (int box = range.startBoxIndex(); box <= range.endBoxIndex(); box++) {
            for (int slot = 0; slot < SLOTS_PER_BOX; slot++) {
                PCPosition position = new PCPosition(box, slot);

                Pokemon pokemon = pc.get(position);

                if (pokemon == null) {
                    continue;
                }

                entries.add(new PcSortEntry(
                        position,
                        pokemon.getUuid(),
                        getSpeciesId(pokemon),
                        pokemon
                ));
            }
        }

        return entries;
    }

    private static List<PCPosition> createTargetPositions(PcSortRange range) {
        List<PCPosition> positions = new ArrayList<>();

        for (int box = range.startBoxIndex(); box <= range.endBoxIndex(); box++) {
            for (int slot = 0; slot < SLOTS_PER_BOX; slot++) {
                positions.add(new PCPosition(box, slot));
            }
        }

        return positions;
    }

    // Simulates the layout so each sorted entry is moved or swapped into its target slot in order.
    private static List<PcSortOperation> buildOperations(
            List<PcSortEntry> snapshot,
            List<PcSortEntry> sorted,
            List<PCPosition> targetPositions
    ) {
        List<PcSortOperation> operations = new ArrayList<>();

        // The layout maps each slot to its occupant and currentPositionByUuid is its reverse; both
        // are updated together as each planned operation is applied.
        Map<PCPosition, PcSortEntry> layout = new HashMap<>();
        Map<UUID, PCPosition> currentPositionByUuid = new HashMap<>();

        for (PcSortEntry entry : snapshot) {
            layout.put(entry.position(), entry);
            currentPositionByUuid.put(entry.pokemonUuid(), entry.position());
        }

        // After step i, targets 0..i hold sorted[0..i]. A swap only displaces the occupant of
        // target i into the desired entry's old slot, which cannot be an earlier target, so placed
        // entries never move again.
        for (int i = 0; i < sorted.size(); i++) {
            PcSortEntry desired = sorted.get(i);
            PCPosition targetPosition = targetPositions.get(i);

            PCPosition currentPosition = currentPositionByUuid.get(desired.pokemonUuid());

            if (currentPosition == null) {
                continue;
            }

            // Compares box and slot directly instead of relying on PCPosition equality.
            if (samePosition(currentPosition, targetPosition)) {
                continue;
            }

            PcSortEntry targetOccupant = layout.get(targetPosition);

            // Empty target: for example, an entry at (0,7) moves to (0,2), and (0,7) is left empty
            // in the layout.
            if (targetOccupant == null) {
                operations.add(PcSortOperation.move(
                        desired.pokemonUuid(),
                        currentPosition,
                        targetPosition
                ));

                layout.remove(currentPosition);
                layout.put(targetPosition, desired);

                currentPositionByUuid.put(desired.pokemonUuid(), targetPosition);
            } else {
                // Occupied target: for example, if the desired entry is at (1,4) and X is at
                // (0,0), the two trade places and X is now at (1,4).
                operations.add(PcSortOperation.swap(
                        desired.pokemonUuid(),
                        currentPosition,
                        targetOccupant.pokemonUuid(),
                        targetPosition
                ));

                layout.put(targetPosition, desired);
                layout.put(currentPosition, targetOccupant);

                currentPositionByUuid.put(desired.pokemonUuid(), targetPosition);
                currentPositionByUuid.put(targetOccupant.pokemonUuid(), currentPosition);
            }
        }

        return operations;
    }

    private static boolean samePosition(PCPosition a, PCPosition b) {
        return a.getBox() == b.getBox()
                && a.getSlot() == b.getSlot();
    }

    /**
     * Uses the species' toString as the id, and "unknown" when getSpecies returns null.
     */
    private static String getSpeciesId(Pokemon pokemon) {
        Object species = pokemon.getSpecies();

        if (species == null) {
            return "unknown";
        }

        return species.toString();
    }
}
