/* Stand-in host (not served here): Fabric Loader's part of the start: the mods' fabric.mod.json, their mixin configs and entrypoints. */
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Fabric {
    private final List<JsonObject> mods = new ArrayList<>();

    /** Every fabric.mod.json on the classpath. */
    Fabric() throws IOException {
        for (URL url : Collections.list(Fabric.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
    }

    List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : mods) {
            if (mod.has("mixins")) {
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    configs.add(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                }
            }
        }
        return configs;
    }

    /** Creates and calls the "main" entrypoints of every mod, then the "client" ones, as Fabric Loader does on a client. */
    void initialize(ClassLoader game) throws ReflectiveOperationException {
        call(game, "main", "onInitialize");
        call(game, "client", "onInitializeClient");
    }

    private void call(ClassLoader game, String entrypoint, String method) throws ReflectiveOperationException {
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(entrypoint)) {
                continue;
            }
            for (JsonElement entry : entrypoints.getAsJsonArray(entrypoint)) {
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                Object instance = Class.forName(name, true, game).getConstructor().newInstance();
                instance.getClass().getMethod(method).invoke(instance);
                System.out.println("[host] " + mod.get("id").getAsString() + ": " + entrypoint + " entrypoint " + name);
            }
        }
    }
}
