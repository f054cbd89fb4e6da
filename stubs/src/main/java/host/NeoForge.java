/* Stand-in host (not served here): NeoForge's part of the start (META-INF/neoforge.mods.toml, the @Mod class on its mod bus, the @EventBusSubscriber classes, the mixin configs) and the events NeoForge posts at Minecraft's moments. */
package host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/** Defined by the game loader; the launcher's (parent) copy only reads the mixin configs. Client ticks, viewport, input, GUI and fog events are posted by Minecraft's stand-ins. */
final class NeoForge implements Game.Loader {
    private static final String TOML = "META-INF/neoforge.mods.toml";
    private static final IEventBus GAME_BUS = net.neoforged.neoforge.common.NeoForge.EVENT_BUS;

    private final List<IEventBus> modBuses = new ArrayList<>();

    /** Loads every mod as FML does on a client: constructs it, registers its subscribers, then posts the mod-bus setup events. */
    NeoForge(Path gameDir) throws IOException, ReflectiveOperationException, URISyntaxException {
        FMLPaths.loadAbsolutePaths(gameDir);
        // Dist is CLIENT on every start here, including with --dedicated, whereas FML sets it from
        // the launch, DEDICATED_SERVER on a server.
        FMLEnvironment.dist = Dist.CLIENT;
        for (URL url : Collections.list(NeoForge.class.getClassLoader().getResources(TOML))) {
            String toml = read(url);
            String modId = values(toml, "[[mods]]", "modId").getFirst();
            IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).allowPerPhasePost().build();
            modBuses.add(modBus);
            List<Class<?>> annotated = annotatedClasses(url);
            Class<?> modClass = annotated.stream().filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                    .findFirst().orElseThrow(() -> new IllegalStateException("no @Mod(\"" + modId + "\") class"));
            // Here the first public constructor is taken, and any parameter other than IEventBus,
            // ModContainer or Dist gets null. FML instead requires exactly one public constructor
            // and rejects a parameter type it cannot supply.
            Constructor<?> constructor = modClass.getConstructors()[0];
            ModContainer container = new ModContainer(modId, modBus);
            Object[] args = Arrays.stream(constructor.getParameterTypes())
                    .map(type -> type == IEventBus.class ? modBus : type == ModContainer.class ? container : type == Dist.class ? FMLEnvironment.dist : null).toArray();
            constructor.newInstance(args);
            System.out.println("[host] " + modId + ": @Mod " + modClass.getName());
            for (Class<?> type : annotated) {
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                        && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                    (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : GAME_BUS).register(type);
                    System.out.println("[host] " + modId + ": @EventBusSubscriber " + type.getName() + " on the " + subscriber.bus() + " bus");
                }
            }
        }
        for (ResourceLocation registry : BuiltInRegistries.REGISTRY.keySet()) {
            postToMods(new RegisterEvent(BuiltInRegistries.REGISTRY.get(registry)));
        }
        postToMods(new RegisterPayloadHandlersEvent());
        postToMods(new RegisterKeyMappingsEvent());
        postToMods(new RegisterParticleProvidersEvent(Minecraft.getInstance().particleEngine));
    }

    private void postToMods(Event event) {
        modBuses.forEach(bus -> bus.post(event));
    }

    static List<String> mixinConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(NeoForge.class.getClassLoader().getResources(TOML))) {
            configs.addAll(values(read(url), "[[mixins]]", "config"));
        }
        return configs;
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The values of `key = "value"` lines in the toml's sections with that header. */
    private static List<String> values(String toml, String header, String key) {
        List<String> values = new ArrayList<>();
        String section = "";
        for (String line : toml.split("\n")) {
            line = line.trim();
            if (line.startsWith("[")) {
                section = line;
            } else if (section.equals(header) && line.matches(key + "\\s*=.*")) {
                // Only single-line key = value entries are read, with every double quote stripped.
                // FML parses the file as full TOML, so arrays, inline tables or multi-line strings
                // come out differently here.
                values.add(line.substring(line.indexOf('=') + 1).trim().replace("\"", ""));
            }
        }
        return values;
    }

    /** The classes of the mod file (the folder or jar holding the toml) that carry @Mod or @EventBusSubscriber, found by reading their bytes as FML's scan does. */
    private static List<Class<?>> annotatedClasses(URL toml) throws IOException, URISyntaxException, ClassNotFoundException {
        URI uri = toml.toURI();
        Path tomlPath;
        if (uri.getScheme().equals("jar")) {
            try {
                tomlPath = FileSystems.newFileSystem(uri, Map.of()).getPath(TOML);
            } catch (FileSystemAlreadyExistsException e) {
                tomlPath = FileSystems.getFileSystem(uri).getPath(TOML);
            }
        } else {
            tomlPath = Path.of(uri);
        }
        Path root = tomlPath.getParent().getParent();
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (descriptor.equals("Lnet/neoforged/fml/common/Mod;") || descriptor.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                            String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                            names.add(name.substring(0, name.length() - ".class".length()));
                        }
                        return null;
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names.stream().sorted().distinct().toList()) {
            classes.add(Class.forName(name, false, NeoForge.class.getClassLoader()));
        }
        return classes;
    }

    @Override
    public void serverStarting(MinecraftServer server) {
        ServerLifecycleHooks.handleServerAboutToStart(server);
        // The selection is always INTEGRATED here, even on a dedicated start, whereas NeoForge
        // builds the server's commands with the selection that matches the server it runs.
        GAME_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(), Commands.CommandSelection.INTEGRATED, CommandBuildContext.simple()));
    }

    @Override
    public void serverStarted(MinecraftServer server) {
        GAME_BUS.post(new ServerStartedEvent(server));
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        ServerLifecycleHooks.handleServerStopped(server);
    }

    @Override
    public void join(ServerPlayer player) {
        GAME_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void leave(ServerPlayer player) {
        GAME_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    @Override
    public void clientJoin(Minecraft client) {
        GAME_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(client.player));
    }

    @Override
    public void clientLeave(Minecraft client) {
        GAME_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(client.player));
    }

    @Override
    public void levelTickEnd(ServerLevel level) {
        GAME_BUS.post(new LevelTickEvent.Post(level));
    }

    @Override
    public void playerTickEnd(ServerPlayer player) {
        GAME_BUS.post(new PlayerTickEvent.Post(player));
    }

    @Override
    public void serverTickEnd(MinecraftServer server) {
        GAME_BUS.post(new ServerTickEvent.Post(server));
    }

    /** NeoForge posts these where the server handles the packets: a cancelled event stops the action. */
    @Override
    public boolean attack(ServerPlayer player, Entity target) {
        return !GAME_BUS.post(new AttackEntityEvent(player, target)).isCanceled();
    }

    /** The client's right-click sends an interact-at, then an interact. */
    @Override
    public boolean useEntity(ServerPlayer player, Entity target) {
        return !GAME_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, target)).isCanceled()
                && !GAME_BUS.post(new PlayerInteractEvent.EntityInteract(player, target)).isCanceled();
    }

    @Override
    public boolean useBlock(ServerPlayer player, BlockHitResult hit) {
        return !GAME_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hit.getBlockPos())).isCanceled();
    }

    @Override
    public boolean breakBlock(ServerPlayer player, BlockPos pos, Direction face) {
        return !GAME_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos)).isCanceled()
                && !GAME_BUS.post(new BlockEvent.BreakEvent(player.level(), pos, player.level().getBlockState(pos), player)).isCanceled();
    }
}
