/* Stand-in for Minecraft 1.21.1's net.minecraft.server.players.PlayerList (not served here): the online players and operators; a player's place is saved when it leaves and read back when it joins. */
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, Integer> operators = new ConcurrentHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Logs a player in: back where its saved data (playerdata/<uuid>.dat) left it, if any; into the list, its level and the profile cache. */
    public void placeNewPlayer(ServerPlayer player) {
        Path file = playerFile(player);
        if (Files.exists(file)) {
            try {
                CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
                player.load(tag);
                ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("Dimension"))));
                player.teleportTo(level == null ? server.overworld() : level, player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        players.add(player);
        server.getProfileCache().add(player.getGameProfile());
        player.level().addFreshEntity(player);
    }

    public void remove(ServerPlayer player) {
        save(player);
        players.remove(player);
        player.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    public void saveAll() {
        players.forEach(this::save);
    }

    /** Writes the player's place, dimension and tags to its file. */
    private void save(ServerPlayer player) {
        CompoundTag tag = player.saveWithoutId(new CompoundTag());
        tag.putString("Dimension", player.level().dimension().location().toString());
        try {
            Files.createDirectories(playerFile(player).getParent());
            NbtIo.writeCompressed(tag, playerFile(player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path playerFile(ServerPlayer player) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getUUID() + ".dat");
    }

    public List<ServerPlayer> getPlayers() {
        return new ArrayList<>(players);
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** Makes the profile an operator (level 4, as the server's op-permission-level default). */
    public void op(GameProfile profile) {
        // Operators are kept only in memory and the client is not told. The real list writes
        // ops.json and sends the new permission level to the player if it is online.
        operators.put(profile.getId(), 4);
    }

    public void deop(GameProfile profile) {
        operators.remove(profile.getId());
    }

    public int getPermissionLevel(GameProfile profile) {
        return operators.getOrDefault(profile.getId(), 0);
    }
}
