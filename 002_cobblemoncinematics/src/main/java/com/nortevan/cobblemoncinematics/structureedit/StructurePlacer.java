/*
 * Loads a gym structure saved as compressed NBT and places it in the player's level at the
 * player's block position, then confirms on the action bar. The file path comes from StructureIO,
 * and a missing file stops the call before anything is read. The tag is parsed into a
 * StructureTemplate using the level's block registry, then placed unrotated with entities
 * included.
 */
package com.nortevan.cobblemoncinematics.structureedit;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class StructurePlacer {
    private StructurePlacer() {
    }

    public static void place(ServerPlayer player, String name) throws Exception {
        ServerLevel level = player.serverLevel();
        Path nbtPath = StructureIO.gymNbtPath(name);
        if (!Files.exists(nbtPath)) {
            throw new IllegalStateException("Gym '" + name + "' not found at: " + nbtPath);
        }

        CompoundTag tag;
        try (InputStream in = Files.newInputStream(nbtPath)) {
            // The unlimited heap accounter puts no size cap on the parsed tag, so the whole file
            // is read.
            tag = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
        }

        StructureTemplate template = new StructureTemplate();
        HolderGetter<Block> blockGetter = level.holderLookup(Registries.BLOCK);
        // Block states in the tag are resolved through this level's block registry.
        template.load(blockGetter, tag);

        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setRotation(Rotation.NONE)
                .setIgnoreEntities(false);

        BlockPos origin = player.blockPosition();
        // The origin is also the pivot, which has no effect under Rotation.NONE. Flag 2 sends
        // block changes to clients without triggering neighbour updates.
        template.placeInWorld(level, origin, origin, settings, level.getRandom(), 2);
        actionbar(player, Component.literal("Placed gym " + name).withStyle(ChatFormatting.GREEN));
    }

    private static void actionbar(ServerPlayer player, net.minecraft.network.chat.Component message) {
        // Passing true shows the message on the action bar instead of in chat.
        player.displayClientMessage(message, true);
    }
}
