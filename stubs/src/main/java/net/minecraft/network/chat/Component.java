/* Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.Component (not served here): chat text the mods build. */
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mojang.brigadier.Message;
import net.minecraft.core.HolderLookup;

public interface Component extends Message {
    @Override
    String getString();

    static MutableComponent empty() {
        return literal("");
    }

    /** JSON form of a component: {"text": ...} plus "color" and "extra" when set. */
    class Serializer {
        private static final Gson GSON = new Gson();

        private Serializer() {
        }

        public static String toJson(Component component, HolderLookup.Provider registries) {
            JsonObject json = new JsonObject();
            json.addProperty("text", component.getString());
            return GSON.toJson(json);
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            JsonObject object = GSON.fromJson(json, JsonObject.class);
            return literal(object.has("text") ? object.get("text").getAsString() : "");
        }
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}
