package com.nortevan.cobblemoncinematics.structureedit;

import com.nortevan.cobblemoncinematics.CobblemonCinematicCombat;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Server-tick hook that keeps the 3D text labels in sync with the persistent
 * editor sessions, and cleans up on logout.
 */
@EventBusSubscriber(modid = "cobblemoncinematiccombat")
public final class EditorHooks {

    private EditorHooks() {}

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post e) {
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        for (ServerPlayer sp : level.players()) {
            StructureEditorSession session = StructureEditorManager.getSession(sp);
            if (session == null || !session.active()) continue;
            EditorTextDisplays.sync(level, sp, session);
        }
    }

    /**
     * Server-start safety net: any TextDisplays tagged {@link EditorTextDisplays#TAG_EDITOR_LABEL}
     * that are still in the world are discarded once the server has fully loaded.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent e) {
        var server = e.getServer();
        for (var level : server.getAllLevels()) {
            int removed = EditorTextDisplays.purgeAll(level);
            if (removed > 0) {
                CobblemonCinematicCombat.LOGGER.info(
                        "[Editor] Purged {} orphan TextDisplays on server start (dim={})",
                        removed, level.dimension().location());
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (!(sp.level() instanceof ServerLevel level)) return;
        StructureEditorSession session = StructureEditorManager.getSession(sp);
        if (session != null) {
            EditorTextDisplays.cleanup(level, session);
        }
        // Purge any TextDisplays that this player owns, even ones the session no longer tracks.
        EditorTextDisplays.purgeOwned(level, sp.getUUID());
        StructureEditorManager.onPlayerLogout(sp);
    }
}
