/*
 * Lets the client tell the server that a loading task, named by a string id, is done. The server
 * logs the id and marks that task loaded in ServerLoader for the sending player.
 */
package com.nortevan.cobblemoncinematics.network.payload.loading;

import com.nortevan.cobblemoncinematics.CobblemonCinematicCombat;
import com.nortevan.cobblemoncinematics.common.loading.ServerLoader;
import com.nortevan.cobblemoncinematics.network.ModNetworking;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record C2SFinishedLoading(String loadingTaskUuid) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2SFinishedLoading> TYPE =
            new CustomPacketPayload.Type<>(ModNetworking.id("c2s_finished_loading"));

    /**
     * The id travels as a plain UTF-8 string and is not checked against any format, so any text up
     * to the codec's length cap is accepted.
     */
    public static final StreamCodec<ByteBuf, C2SFinishedLoading> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, C2SFinishedLoading::loadingTaskUuid,
                    C2SFinishedLoading::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /* Server */

    public void handleServer(ServerPlayer player) {
        CobblemonCinematicCombat.LOGGER.info("Completed loading task: " + this.loadingTaskUuid);
        // The sender's UUID is passed alongside the id, so the payload itself does not carry the
        // player.
        ServerLoader.markTaskLoaded(player.getUUID(), this.loadingTaskUuid);
    }

}
