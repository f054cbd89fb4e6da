/*
 * One step of a PC rearrangement: a move into an empty slot or a swap of two occupied slots.
 * sendToServer sends the matching Cobblemon PC packet; the server then updates the client PC.
 */
package com.mirafen.client.pcsort;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonPacket;
import com.cobblemon.mod.common.net.messages.server.storage.pc.SwapPCPokemonPacket;

import java.util.UUID;

public record PcSortOperation(
        UUID pokemonUuid,
        PCPosition from,
        UUID otherPokemonUuid,
        PCPosition to
) {

    public static PcSortOperation move(UUID pokemonUuid, PCPosition from, PCPosition to) {
        return new PcSortOperation(pokemonUuid, from, null, to);
    }

    public static PcSortOperation swap(UUID pokemonUuid, PCPosition position, UUID otherPokemonUuid, PCPosition otherPosition) {
        return new PcSortOperation(pokemonUuid, position, otherPokemonUuid, otherPosition);
    }

    public void sendToServer() {
        if (otherPokemonUuid == null) {
            new MovePCPokemonPacket(pokemonUuid, from, to).sendToServer();
        } else {
            new SwapPCPokemonPacket(pokemonUuid, from, otherPokemonUuid, to).sendToServer();
        }
    }
}
