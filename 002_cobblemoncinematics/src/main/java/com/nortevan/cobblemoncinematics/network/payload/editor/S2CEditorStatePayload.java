/*
 * Sends the server's editor state to the client: an active flag, a name, two optional corner
 * positions, an include-entities flag, an arena mode and a map from editor points to positions.
 * The codec writes and reads these in one fixed order. handleClient passes the decoded record to a
 * client hook found by reflection, leaving no compile-time reference to that client class.
 */
package com.nortevan.cobblemoncinematics.network.payload.editor;

import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.structureedit.EditorArenaMode;
import com.nortevan.cobblemoncinematics.structureedit.EditorPoint;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record S2CEditorStatePayload(
        boolean active,
        String name,
        BlockPos min,
        BlockPos max,
        boolean includeEntities,
        EditorArenaMode mode,
        Map<EditorPoint, BlockPos> points
) implements CustomPacketPayload {

    public static final Type<S2CEditorStatePayload> TYPE = new Type<>(ModNetworking.id("s2c_editor_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, S2CEditorStatePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeBoolean(p.active);
                        // A null name is sent as an empty string, so the client never receives a
                        // null name.
                        buf.writeUtf(p.name == null ? "" : p.name);

                        writePosNullable(buf, p.min);
                        writePosNullable(buf, p.max);

                        buf.writeBoolean(p.includeEntities);
                        // A null mode goes out as DOUBLES's ordinal. Enum ordinals are the wire
                        // form, so reordering EditorArenaMode or EditorPoint constants changes
                        // what received numbers mean.
                        buf.writeVarInt((p.mode == null ? EditorArenaMode.DOUBLES : p.mode).ordinal());

                        // The writer calls size() and entrySet() on points, so points must not be
                        // null; the count is written first so the reader knows how many ordinal
                        // and position pairs follow.
                        buf.writeVarInt(p.points.size());
                        for (Map.Entry<EditorPoint, BlockPos> e : p.points.entrySet()) {
                            buf.writeVarInt(e.getKey().ordinal());
                            buf.writeBlockPos(e.getValue());
                        }
                    },
                    buf -> {
                        boolean active = buf.readBoolean();
                        String name = buf.readUtf();

                        BlockPos min = readPosNullable(buf);
                        BlockPos max = readPosNullable(buf);

                        boolean includeEntities = buf.readBoolean();
                        int modeOrd = buf.readVarInt();
                        // The received ordinal is clamped into the values() range: a negative
                        // number maps to the first constant, and with three constants a received 7
                        // maps to index 2.
                        EditorArenaMode mode = EditorArenaMode.values()[Math.max(0, Math.min(EditorArenaMode.values().length - 1, modeOrd))];

                        int n = buf.readVarInt();
                        // EnumMap keeps entries in EditorPoint declaration order, whatever order
                        // they arrived in.
                        Map<EditorPoint, BlockPos> points = new EnumMap<>(EditorPoint.class);
                        for (int i = 0; i < n; i++) {
                            int ord = buf.readVarInt();
                            // An ordinal outside EditorPoint.values() throws
                            // ArrayIndexOutOfBoundsException here; a repeated ordinal keeps the
                            // last position read, since put overwrites.
                            EditorPoint pt = EditorPoint.values()[ord];
                            BlockPos pos = buf.readBlockPos();
                            points.put(pt, pos);
                        }
                        return new S2CEditorStatePayload(active, name, min, max, includeEntities, mode, points);
                    }
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handleClient() {
        // Looks up the static ClientPayloadHooks.applyEditorState(S2CEditorStatePayload) by name
        // and invokes it with this record; any Throwable, including the class being absent, is
        // swallowed, so the state is then silently not applied.
        try {
            Class<?> hooks = Class.forName("com.nortevan.cobblemoncinematics.client.ClientPayloadHooks");
            hooks.getMethod("applyEditorState", S2CEditorStatePayload.class).invoke(null, this);
        } catch (Throwable ignored) {}
    }

    /**
     * A presence boolean precedes the position so null survives the round trip; readPosNullable
     * must read the same flag first.
     */
    private static void writePosNullable(RegistryFriendlyByteBuf buf, BlockPos pos) {
        buf.writeBoolean(pos != null);
        if (pos != null) buf.writeBlockPos(pos);
    }

    private static BlockPos readPosNullable(RegistryFriendlyByteBuf buf) {
        boolean present = buf.readBoolean();
        return present ? buf.readBlockPos() : null;
    }
}
