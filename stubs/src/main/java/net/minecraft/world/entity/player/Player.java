/* Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Player (not served here): members the mods call. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    /** For stand-in subclasses made before they had a level and profile: no level, player "Player". */
    protected Player() {
        this(null, BlockPos.ZERO, 0.0F, new GameProfile(UUID.randomUUID(), "Player"));
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    /** A hit with the empty hand: a living target loses 1 health. */
    public void attack(Entity target) {
        if (target instanceof LivingEntity living) {
            living.setHealth(living.getHealth() - 1.0F);
        }
    }

    /** Shows a message to this player: in the chat, or above the hotbar when actionBar is set. */
    public void displayClientMessage(Component chatComponent, boolean actionBar) {
    }
}
