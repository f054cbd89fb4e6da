/* Stand-in host (not served here): starts the stand-in Minecraft client with its integrated server and the mods on the classpath, then runs the console. */
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * {@code host.Launcher [--loader fabric|neoforge] [--gameDir DIR] [--dedicated] [SCRIPT]}: reads console lines from SCRIPT or stdin. Mixin and the
 * host's start live in the parent class loader; Minecraft, the loaders' APIs, Cobblemon, the mods and the
 * console (host.Console, which drives them) are defined by the mixin-transforming game loader, one per start.
 */
public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        Path script = null;
        String loader = "fabric";
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = Path.of(args[++i]);
            } else if (args[i].equals("--loader")) {
                loader = args[++i];
            } else if (args[i].equals("--dedicated")) {
                System.setProperty("host.dedicated", "true");
            } else {
                script = Path.of(args[i]);
            }
        }
        UnaryOperator<String> console = start(gameDir, loader);
        try (BufferedReader in = script == null ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(script)) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (script != null) {
                    System.out.println("> " + line);
                }
                System.out.print(console.apply(line));
                if (line.trim().equals("quit")) {
                    break;
                }
            }
        }
    }

    /** One start on Fabric in gameDir: the console, which takes a line and gives back what it printed. */
    public static UnaryOperator<String> start(Path gameDir) throws Exception {
        return start(gameDir, "fabric");
    }

    /**
     * One start on the loader ("fabric" or "neoforge"): mixin gets the configs the loader's mod files list (read here
     * by the parent's copy of host.Fabric or host.NeoForge); the game loader's copy then starts the mods in host.Game.
     */
    @SuppressWarnings("unchecked")
    public static UnaryOperator<String> start(Path gameDir, String loader) throws Exception {
        Files.createDirectories(gameDir);
        System.setProperty("fabric.gameDir", gameDir.toString());
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        List<String> configs = switch (loader) {
            case "fabric" -> Fabric.mixinConfigs();
            case "neoforge" -> NeoForge.mixinConfigs();
            default -> throw new IllegalArgumentException("unknown loader " + loader + " (fabric or neoforge)");
        };
        ClassLoader game = MixinHost.newGameLoader(configs);
        return (UnaryOperator<String>) Class.forName("host.Console", true, game).getConstructor(Path.class, String.class).newInstance(gameDir, loader);
    }
}
