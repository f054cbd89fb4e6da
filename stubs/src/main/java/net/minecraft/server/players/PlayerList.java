/* Stand-in for Minecraft 1.21.1's net.minecraft.server.players.PlayerList (not served here): the online players and operators. */
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, Integer> operators = new ConcurrentHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Logs a player in: into the list, its level and the profile cache. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        server.getProfileCache().add(player.getGameProfile());
        player.level().addFreshEntity(player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        player.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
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
        operators.put(profile.getId(), 4);
    }

    public int getPermissionLevel(GameProfile profile) {
        return operators.getOrDefault(profile.getId(), 0);
    }
}
