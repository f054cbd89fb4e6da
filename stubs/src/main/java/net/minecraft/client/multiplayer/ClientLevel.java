/* Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientLevel (not served here): the level the client sees. */
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    public void setGameTime(long time) {
        gameTime = time;
    }
}
