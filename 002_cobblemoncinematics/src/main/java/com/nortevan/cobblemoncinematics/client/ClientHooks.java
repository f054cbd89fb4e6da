/*
 * Client event hooks that run on each level render stage event. They first drain presses of the
 * config key mapping, when it is set, opening the config screen. They then draw the structure-edit
 * selection with dust particles from the payload last passed to setEditorState. Drawing happens
 * only while that payload is active and has both corners, and only on game ticks divisible by
 * four. It outlines the box edges and puts a three-block column at each marked point.
 */
package com.nortevan.cobblemoncinematics.client;

import com.nortevan.cobblemoncinematics.configui.CinematicCombatConfigScreen;
import com.nortevan.cobblemoncinematics.network.payload.editor.S2CEditorStatePayload;
import com.nortevan.cobblemoncinematics.structureedit.EditorPoint;

import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "cobblemoncinematiccombat", value = Dist.CLIENT)
public final class ClientHooks {
    private ClientHooks() {}

    /**
     * Stays null unless assigned elsewhere; the render hook checks for null before reading clicks.
     */
    private static KeyMapping OPEN_CONFIG;

    /** Last received editor state; rendered whenever active. */
    private static volatile S2CEditorStatePayload state;


    /**
     * Replaces the whole stored payload in one volatile write. Passing null stops all outline
     * drawing.
     */
    public static void setEditorState(S2CEditorStatePayload payload) {
        ClientHooks.state = payload;
    }
    
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent e) {
    	Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
	        if (OPEN_CONFIG != null) {
		        // consumeClick returns true once per queued press, so several presses waiting
		        // since the last event each open a new screen.
		        while (OPEN_CONFIG.consumeClick()) {
		            mc.setScreen(new CinematicCombatConfigScreen(null));
		        }
	        }
        }
        
        if (mc.level == null || mc.player == null) return;

        // Reads the volatile field once so every check and draw below uses the same payload, even
        // if it is replaced meanwhile.
        S2CEditorStatePayload s = state;
        if (s == null || !s.active() || s.min() == null || s.max() == null) return;

        // Masking with 3 keeps only game times that are multiples of 4. For example, 100 draws
        // while 101, 102 and 103 skip.
        if ((mc.level.getGameTime() & 3) != 0) return; // Reduce the spawn rate to prevent lag.

        // Render a particle outline along the 12 edges of the selection box.
        renderSelectionOutline(mc, s.min(), s.max());
        renderPointMarkers(mc, s.points());
    }

    /**
     * Spawns one particle per block along each of the 12 edges, with four edges per loop; corners
     * get spawned more than once. For example, a box from (0,0,0) to (9,4,7) gives 4×10 + 4×8 +
     * 4×5 = 92 spawns.
     */
    private static void renderSelectionOutline(Minecraft mc, net.minecraft.core.BlockPos min, net.minecraft.core.BlockPos max) {
        int step = 1;

        for (int x = min.getX(); x <= max.getX(); x += step) {
            spawn(mc, x, min.getY(), min.getZ());
            spawn(mc, x, min.getY(), max.getZ());
            spawn(mc, x, max.getY(), min.getZ());
            spawn(mc, x, max.getY(), max.getZ());
        }
        for (int z = min.getZ(); z <= max.getZ(); z += step) {
            spawn(mc, min.getX(), min.getY(), z);
            spawn(mc, max.getX(), min.getY(), z);
            spawn(mc, min.getX(), max.getY(), z);
            spawn(mc, max.getX(), max.getY(), z);
        }
        for (int y = min.getY(); y <= max.getY(); y += step) {
            spawn(mc, min.getX(), y, min.getZ());
            spawn(mc, max.getX(), y, min.getZ());
            spawn(mc, min.getX(), y, max.getZ());
            spawn(mc, max.getX(), y, max.getZ());
        }
    }

    /**
     * Each marked point shows as a column of three particles, at its block and the two blocks
     * above.
     */
    private static void renderPointMarkers(Minecraft mc, Map<EditorPoint, BlockPos> points) {
        for (Map.Entry<EditorPoint, net.minecraft.core.BlockPos> entry : points.entrySet()) {
            var p = entry.getValue();
            spawn(mc, p.getX(), p.getY(), p.getZ());
            spawn(mc, p.getX(), p.getY() + 1, p.getZ());
            spawn(mc, p.getX(), p.getY() + 2, p.getZ());
        }
    }

    private static void spawn(Minecraft mc, int x, int y, int z) {
        // Cyan dust particle at the block center.
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(0.2f, 1.0f, 1.0f), 1.5f);
        // Adding 0.5 places the particle at the block's center, and the zero velocity keeps it in
        // place.
        mc.level.addParticle(dust, x + 0.5, y + 0.5, z + 0.5, 0, 0, 0);
    }
}
