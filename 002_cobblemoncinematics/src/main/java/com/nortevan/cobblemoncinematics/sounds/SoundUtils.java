package com.nortevan.cobblemoncinematics.sounds;

import java.util.Collection;

import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/**
 * Small helper methods for sending sounds from the server to individual players.
 */
public final class SoundUtils {

    private SoundUtils() {}

    /**
     * Plays a registered sound only for one player, with a random seed taken from the player's level.
     */
    public static void playToPlayer(
            ServerPlayer player,
            Sounds.RegisteredSound sound,
            SoundSource source,
            double x,
            double y,
            double z,
            float volume,
            float pitch
    ) {
        if (player == null || player.connection == null) {
            return;
        }

        long seed = player.level().random.nextLong();
        player.connection.send(new ClientboundSoundPacket(
                sound.holder(),
                source,
                x,
                y,
                z,
                volume,
                pitch,
                seed
        ));
    }

    /**
     * Plays the same sound to every player in the list.
     */
    public static void playToPlayers(
            Collection<ServerPlayer> players,
            Sounds.RegisteredSound sound,
            SoundSource source,
            double x,
            double y,
            double z,
            float volume,
            float pitch
    ) {
        if (players == null || players.isEmpty()) {
            return;
        }

        for (ServerPlayer player : players) {
            playToPlayer(player, sound, source, x, y, z, volume, pitch);
        }
    }
}
