/* Stand-in for Minecraft 1.21.1's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager (not served here): templates from data/<ns>/structure/<path>.nbt. */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;

public class StructureTemplateManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final ResourceManager resourceManager;
    private final Map<ResourceLocation, StructureTemplate> structureRepository = new ConcurrentHashMap<>();

    public StructureTemplateManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /** The named template, loaded once from the data resources; an empty template when there is none. */
    public StructureTemplate getOrCreate(ResourceLocation id) {
        // Unlike the game's manager, this one checks no generated folder on disk and runs no data
        // fixing on older templates before load.
        return structureRepository.computeIfAbsent(id, key -> {
            StructureTemplate template = new StructureTemplate();
            Optional<Resource> resource = resourceManager.getResource(
                    ResourceLocation.fromNamespaceAndPath(key.getNamespace(), "structure/" + key.getPath() + ".nbt"));
            if (resource.isPresent()) {
                try (InputStream in = resource.get().open()) {
                    template.load(RegistryAccess.EMPTY.lookupOrThrow(Registries.BLOCK), NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap()));
                } catch (IOException e) {
                    LOGGER.error("Couldn't load structure {}", key, e);
                }
            }
            return template;
        });
    }
}
