/* Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.LevelResource (not served here): a folder of the world save. */
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");
}
