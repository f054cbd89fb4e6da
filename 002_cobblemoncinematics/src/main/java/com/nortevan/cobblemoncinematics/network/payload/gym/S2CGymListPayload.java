/*
 * Sends a client the server's saved gym list along with the server's default gym and three flags.
 * Each entry carries its name, three sizes and entity flag, followed by the default gym name and
 * the flags. The buffer holds no field tags, so write and read must keep exactly the same order.
 * On arrival, handleClient passes all five record fields to a cacheGymList hook.
 */
package com.nortevan.cobblemoncinematics.network.payload.gym;

import com.nortevan.cobblemoncinematics.gymio.GymDescriptor;
import com.nortevan.cobblemoncinematics.network.ModNetworking;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sends the list of saved GYMs (and current placement toggles) to a client. */
public record S2CGymListPayload(
        List<GymDescriptor> gyms,
        String serverDefaultGym,
        boolean serverAllowsPlayerSelection,
        boolean canEditServerSettings,
        boolean singleplayer
) implements CustomPacketPayload {
    public static final Type<S2CGymListPayload> TYPE =
            new Type<>(ModNetworking.id("s2c_gym_list"));

    public static final StreamCodec<RegistryFriendlyByteBuf, S2CGymListPayload> STREAM_CODEC =
            StreamCodec.of(S2CGymListPayload::write, S2CGymListPayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    private static void write(RegistryFriendlyByteBuf buf, S2CGymListPayload p) {
        // A null list is sent as zero entries, so the reader always builds a list.
        List<GymDescriptor> list = p.gyms() == null ? List.of() : p.gyms();
        buf.writeVarInt(list.size());
        for (GymDescriptor g : list) {
            buf.writeUtf(g.name());
            buf.writeVarInt(g.sizeX());
            buf.writeVarInt(g.sizeY());
            buf.writeVarInt(g.sizeZ());
            buf.writeBoolean(g.includeEntities());
        }
        // A null default is sent as "arena". The 128-character cap makes writing fail on longer
        // names, and read applies the same cap.
        buf.writeUtf(p.serverDefaultGym() == null ? "arena" : p.serverDefaultGym(), 128);
        buf.writeBoolean(p.serverAllowsPlayerSelection());
        buf.writeBoolean(p.canEditServerSettings());
        buf.writeBoolean(p.singleplayer());
    }

    private static S2CGymListPayload read(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        // Math.max keeps the capacity from going negative, which would make the ArrayList
        // constructor throw. With a negative count the loop runs zero times.
        List<GymDescriptor> out = new ArrayList<>(Math.max(0, n));
        for (int i = 0; i < n; i++) {
            String name = buf.readUtf();
            int sizeX = buf.readVarInt();
            int sizeY = buf.readVarInt();
            int sizeZ = buf.readVarInt();
            boolean includeEntities = buf.readBoolean();
            // The three path fields are never read from the buffer; only the name, sizes and
            // entity flag come from the sender.
            out.add(new GymDescriptor(name, Path.of(""), Path.of(""), Path.of(""), sizeX, sizeY, sizeZ, includeEntities));
        }
        // Arguments evaluate left to right, so the booleans are read in the order write put them.
        return new S2CGymListPayload(
                out,
                buf.readUtf(128),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean()
        );
    }

    // If this payload is ever registered on a dedicated server, never load client-only classes on the server JVM.
    public void handleClient() {
        try {
            // The hook class and method are looked up by name at call time. Any failure, including
            // a throwing hook, is swallowed without a log.
            Class<?> hooks = Class.forName("com.nortevan.cobblemoncinematics.client.ClientPayloadHooks");
            hooks.getMethod("cacheGymList", List.class, String.class, boolean.class, boolean.class, boolean.class)
                    .invoke(null, gyms, serverDefaultGym, serverAllowsPlayerSelection, canEditServerSettings, singleplayer);
        } catch (Throwable ignored) {
        }
    }
}
