/* Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.Component (not served here): chat text the mods build. */
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.core.HolderLookup;

public interface Component extends Message {
    @Override
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent empty() {
        return literal("");
    }

    /** JSON form of a component: {"text": ...} plus "color" and "extra" when set. */
    class Serializer {
        private static final Gson GSON = new Gson();

        private Serializer() {
        }

        public static String toJson(Component component, HolderLookup.Provider registries) {
            return GSON.toJson(toTree(component));
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            return fromTree(GSON.fromJson(json, JsonObject.class));
        }

        /**
         * Writes only text, color, bold and extra; Minecraft also writes click and hover events,
         * which are dropped here.
         */
        private static JsonObject toTree(Component component) {
            JsonObject json = new JsonObject();
            String all = component.getString();
            StringBuilder siblingsText = new StringBuilder();
            for (Component sibling : component.getSiblings()) {
                siblingsText.append(sibling.getString());
            }
            json.addProperty("text", all.substring(0, all.length() - siblingsText.length()));
            Style style = component.getStyle();
            if (style.getColor() != null) {
                json.addProperty("color", String.format("#%06X", style.getColor()));
            }
            if (style.isBold()) {
                json.addProperty("bold", true);
            }
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                component.getSiblings().forEach(sibling -> extra.add(toTree(sibling)));
                json.add("extra", extra);
            }
            return json;
        }

        private static MutableComponent fromTree(JsonObject json) {
            MutableComponent component = literal(json.has("text") ? json.get("text").getAsString() : "");
            if (json.has("color")) {
                // Only #RRGGBB is read; Minecraft also accepts colour names such as red.
                component.withStyle(style -> style.withColor(Integer.parseInt(json.get("color").getAsString().substring(1), 16)));
            }
            if (json.has("bold")) {
                component.withStyle(style -> style.withBold(json.get("bold").getAsBoolean()));
            }
            if (json.has("extra")) {
                json.getAsJsonArray("extra").forEach(element -> component.append(fromTree(element.getAsJsonObject())));
            }
            return component;
        }
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}
