/*
 * Builds the namespaced identifiers used by every payload type in this package and forwards
 * outgoing payloads to the implementation returned by CobblemonCinematicServices.platform(), so
 * the payload records never call loader-specific networking themselves.
 */
package com.nortevan.cobblemoncinematics.network;

import com.mojang.logging.LogUtils;
import com.nortevan.cobblemoncinematics.platform.CobblemonCinematicServices;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Shared networking helpers. Payloads are vanilla {@link CustomPacketPayload}
 * records; sending is delegated to the active platform service.
 */
public final class ModNetworking {
    public static final Logger LOGGER = LogUtils.getLogger();

    private ModNetworking() {
    }

    public static void init() {
    }

    /**
     * All payload TYPE ids share the cobblemoncinematiccombat namespace; for example,
     * id("s2c_open_config") yields cobblemoncinematiccombat:s2c_open_config.
     */
    public static ResourceLocation id(final String path) {
        return ResourceLocation.fromNamespaceAndPath("cobblemoncinematiccombat", path);
    }

    public static void sendToPlayer(final ServerPlayer player, final CustomPacketPayload payload) {
        CobblemonCinematicServices.platform().sendToPlayer(player, payload);
    }

    public static void sendToServer(final CustomPacketPayload payload) {
        CobblemonCinematicServices.platform().sendToServer(payload);
    }

}
