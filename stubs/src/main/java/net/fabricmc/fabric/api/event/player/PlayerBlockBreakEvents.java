/* Stand-in for Fabric API's net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents (not served here): BEFORE lets any callback refuse the break. */
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fabric also has AFTER and CANCELED events, for breaks done or refused, which this stub lacks.
 */
public final class PlayerBlockBreakEvents {
    public static final Event<Before> BEFORE = EventFactory.createArrayBacked(Before.class, callbacks -> (world, player, pos, state, blockEntity) -> {
        for (Before callback : callbacks) {
            if (!callback.beforeBlockBreak(world, player, pos, state, blockEntity)) {
                return false;
            }
        }
        return true;
    });

    private PlayerBlockBreakEvents() {
    }

    @FunctionalInterface
    public interface Before {
        boolean beforeBlockBreak(Level world, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }
}
