/*
 * Reacts to players logging in and out on the server. On login it records whether the server
 * policy is enforced, which is off in singleplayer. On a multiplayer server it also sends the
 * joining player the current server policy snapshot. On logout it drops everything stored for that
 * player.
 */
package com.nortevan.cobblemoncinematics.preferences;

import com.nortevan.cobblemoncinematics.ServerPreferencesConfig;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.config.S2CServerPreferencesPayload;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "cobblemoncinematiccombat")
public final class PreferencesHooks {
    private PreferencesHooks() {}

    /** Enforces and sends the server policy to a joining player unless the server is singleplayer. */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // The enforcement flag is global rather than per player, so each login overwrites it
            // with the current server's mode.
            boolean enforceServerPolicy = !sp.server.isSingleplayer();
            ServerPreferenceStore.setServerPolicyEnforced(enforceServerPolicy);
            if (!enforceServerPolicy) {
                return;
            }
            ModNetworking.sendToPlayer(sp,
                    new S2CServerPreferencesPayload(ServerPreferencesConfig.snapshot()));
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Clears the stored preferences, gym choice and camera settings, so later lookups for
            // this id fall back to defaults.
            ServerPreferenceStore.remove(sp.getUUID());
        }
    }
}
