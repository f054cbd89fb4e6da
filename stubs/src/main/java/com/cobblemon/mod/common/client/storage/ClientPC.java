/* Stand-in for Cobblemon's com.cobblemon.mod.common.client.storage.ClientPC (not served here): the client's copy of a PC, boxes of Pokemon by PCPosition. */
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ClientPC {
    private final UUID uuid;
    private final List<ClientBox> boxes = new ArrayList<>();

    public ClientPC(UUID uuid, int boxCount) {
        this.uuid = uuid;
        for (int i = 0; i < boxCount; i++) {
            boxes.add(new ClientBox());
        }
    }

    public UUID getUuid() {
        return uuid;
    }

    public List<ClientBox> getBoxes() {
        return boxes;
    }

    /** Null for an empty slot or a position outside the PC. */
    public Pokemon get(PCPosition position) {
        if (position.getBox() < 0 || position.getBox() >= boxes.size() || position.getSlot() < 0 || position.getSlot() >= 30) {
            return null;
        }
        return boxes.get(position.getBox()).getSlots().get(position.getSlot());
    }

    public void set(PCPosition position, Pokemon pokemon) {
        boxes.get(position.getBox()).getSlots().set(position.getSlot(), pokemon);
    }
}
