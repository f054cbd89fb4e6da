/*
 * Draws a translucent info panel next to the Cobblemon PC screen showing a Pokemon's original
 * trainer, its gender or gender ratio, and its egg groups. recordHoveredPokemon only records the
 * hovered Pokemon, and renderRetainedInfoPanel draws whichever one was last recorded, so the panel
 * stays up after the cursor leaves a slot. The two static fields hold this state, and they are
 * reset when the screen is no longer a PCGUI or when a different PCGUI instance appears. Panel
 * data is read through reflection probes on the Pokemon, its form and its species. When those
 * probes find nothing, the code falls back to EggGroupDatabase and then to "?".
 */
package com.mirafen.client;

import com.mirafen.client.data.EggGroupDatabase;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class PcOtOverlayRenderer {
    /**
     * Side length of the square hit box tested by isMouseOverSlot.
     */
    private static final int SLOT_SIZE = 25;
    /**
     * PC_WIDTH and PC_HEIGHT are treated as the PC area's size, centred in the window, when
     * placing the panel.
     */
    private static final int PC_WIDTH = 349;
    private static final int PC_HEIGHT = 205;

    private static final int PANEL_BASE_WIDTH = 168;
    private static final int PANEL_BASE_HEIGHT = 126;
    private static final float PANEL_RENDER_SCALE = 0.6666667f;

    /**
     * 168 × 0.6666667 rounds to 112 and 126 × 0.6666667 rounds to 84. These are the panel's
     * on-screen size at scale 1, used for the fit tests.
     */
    private static final int PANEL_WIDTH = Math.round(PANEL_BASE_WIDTH * PANEL_RENDER_SCALE);
    private static final int PANEL_HEIGHT = Math.round(PANEL_BASE_HEIGHT * PANEL_RENDER_SCALE);

    private static final int PANEL_MARGIN = 6;

    /**
     * The background texture is four times the base panel size (672×504 against 168×126), so it is
     * drawn scaled down.
     */
    private static final int INFO_PANEL_TEXTURE_WIDTH = 672;
    private static final int INFO_PANEL_TEXTURE_HEIGHT = 504;

    /**
     * Icon textures are 128 square and are scaled down to EGG_ICON_SIZE or GENDER_ICON_SIZE when
     * drawn.
     */
    private static final int ICON_TEXTURE_SIZE = 128;

    private static final int EGG_ICON_SIZE = 11;
    private static final int GENDER_ICON_SIZE = 10;

    /**
     * The Pokemon shown by renderRetainedInfoPanel. It is only kept while lastPcScreen still
     * matches the open screen.
     */
    private static Pokemon lastHoveredPokemon = null;
    /**
     * Compared by identity with the current screen, so reopening the PC creates a new instance and
     * drops the retained Pokemon.
     */
    private static Object lastPcScreen = null;

    private static final class_2960 INFO_PANEL_TEXTURE =
            class_2960.method_60655("mirafen", "textures/gui/info_panel/info_panel.png");

    private static final class_2960 EGG_ICON_TEXTURE =
            class_2960.method_60655("mirafen", "textures/gui/info_panel/egg_icon.png");

    private static final class_2960 MALE_ICON_TEXTURE =
            class_2960.method_60655("mirafen", "textures/gui/info_panel/male_icon.png");

    private static final class_2960 FEMALE_ICON_TEXTURE =
            class_2960.method_60655("mirafen", "textures/gui/info_panel/female_icon.png");

    private PcOtOverlayRenderer() {
    }

    /**
     * Draws nothing itself; it only updates the retained Pokemon. A null argument keeps the
     * previous Pokemon, so hovering an empty slot leaves the last panel visible.
     */
    public static void recordHoveredPokemon(class_332 context, Pokemon pokemon) {
        if (!isOnPcScreen()) {
            clearLastHoveredPokemon();
            return;
        }

        // Runs before the assignment so that a new screen instance clears the old Pokemon first
        // and then stores the new one.
        updatePcScreenCache();

        if (pokemon != null) {
            lastHoveredPokemon = pokemon;
        }
    }

    /**
     * The only path that actually draws the panel. It returns early until some Pokemon has been
     * recorded on the current PC screen.
     */
    public static void renderRetainedInfoPanel(class_332 context) {
        if (!isOnPcScreen()) {
            clearLastHoveredPokemon();
            return;
        }

        updatePcScreenCache();

        if (lastHoveredPokemon == null) {
            return;
        }

        drawInfoPanel(context, lastHoveredPokemon);
    }

    public static void clearLastHoveredPokemon() {
        lastHoveredPokemon = null;
        lastPcScreen = null;
    }

    /**
     * Scales the raw cursor position by method_4486/method_4480 horizontally and
     * method_4502/method_4507 vertically, then tests an inclusive box. For a slot at (100, 50), x
     * from 100 to 125 and y from 50 to 75 both count as inside.
     */
    public static boolean isMouseOverSlot(int slotX, int slotY) {
        class_310 client = class_310.method_1551();
        double mouseX = client.field_1729.method_1603() * client.method_22683().method_4486() / client.method_22683().method_4480();
        double mouseY = client.field_1729.method_1604() * client.method_22683().method_4502() / client.method_22683().method_4507();

        return mouseX >= slotX && mouseX <= slotX + SLOT_SIZE
                && mouseY >= slotY && mouseY <= slotY + SLOT_SIZE;
    }

    private static boolean isOnPcScreen() {
        return class_310.method_1551().field_1755 instanceof PCGUI;
    }

    /**
     * Repeats the PCGUI check so that it is safe to call on its own, clearing both fields when the
     * screen has changed type.
     */
    private static void updatePcScreenCache() {
        class_310 client = class_310.method_1551();

        if (!(client.field_1755 instanceof PCGUI)) {
            clearLastHoveredPokemon();
            return;
        }

        // A new PC screen instance drops the retained Pokemon
        if (client.field_1755 != lastPcScreen) {
            lastPcScreen = client.field_1755;
            lastHoveredPokemon = null;
        }
    }

    private static void drawInfoPanel(class_332 context, Pokemon pokemon) {
        class_310 client = class_310.method_1551();

        // Returns without drawing while client.field_1724 is null.
        if (client.field_1724 == null || pokemon == null) {
            return;
        }

        String otDisplay = getOtDisplayName(pokemon);

        if (otDisplay == null || otDisplay.isBlank()) {
            otDisplay = "Unknown";
        }

        int windowWidth = client.method_22683().method_4486();
        int windowHeight = client.method_22683().method_4502();

        // Centres the PC area in the window. For a width of 640, pcX = (640 − 349) / 2 = 145 and
        // pcRight = 494.
        int pcX = (windowWidth - PC_WIDTH) / 2;
        int pcY = (windowHeight - PC_HEIGHT) / 2;
        int pcRight = pcX + PC_WIDTH;
        int pcBottom = pcY + PC_HEIGHT;

        PanelPosition position = resolveSafePanelPosition(
                windowWidth,
                windowHeight,
                pcX,
                pcY,
                pcRight,
                pcBottom
        );

        // A null position means no slot fits in the window, so the panel is skipped for this
        // frame.
        if (position == null) {
            return;
        }

        // The push here is matched by the pop at the end. The z offset of 1000 lifts the panel in
        // depth, and everything after this point is drawn in base panel units.
        context.method_51448().method_22903();
        context.method_51448().method_46416(position.x, position.y, 1000.0f);

        // Combines the base scale with the position's multiplier. A mini placement gives 0.6666667
        // × 0.5 ≈ 0.333.
        float finalScale = PANEL_RENDER_SCALE * position.scale;
        context.method_51448().method_22905(finalScale, finalScale, 1.0f);

        drawPanel(context, 0, 0, pokemon, otDisplay);

        context.method_51448().method_22909();
    }

    /**
     * Tries placements in a fixed order: full size to the right of the PC; then, when
     * configuredGuiScale is at least 5, half size to the right, above, or below; otherwise full
     * size above, then below. It returns null when none fits. At configuredGuiScale 5 or more,
     * full-size above and below are never tried.
     */
    private static PanelPosition resolveSafePanelPosition(
            int windowWidth,
            int windowHeight,
            int pcX,
            int pcY,
            int pcRight,
            int pcBottom
    ) {
        int margin = PANEL_MARGIN;
        int configuredGuiScale = class_310.method_1551().field_1690.method_42474().method_41753();

        // Leaves a margin on both sides of the panel. With a window width of 640 and pcRight 494,
        // 640 − 494 − 12 = 134, which is at least 112, so the panel goes to the right at x = 500.
        int rightSpace = windowWidth - pcRight - margin * 2;

        if (rightSpace >= PANEL_WIDTH) {
            int x = pcRight + margin;
            int y = pcY + 20;
            // Only y is clamped here, because rightSpace already guarantees the panel fits
            // horizontally. If the window is too short, clamp returns the minimum, so the panel
            // sticks to the top margin.
            y = clamp(y, margin, windowHeight - PANEL_HEIGHT - margin);
            return new PanelPosition(x, y, 1.0f);
        }

        if (configuredGuiScale >= 5) {
            float miniScale = 0.5f;
            // Half-size footprint: 56 by 42.
            int miniVisualWidth = Math.round(PANEL_WIDTH * miniScale);
            int miniVisualHeight = Math.round(PANEL_HEIGHT * miniScale);

            if (rightSpace >= miniVisualWidth) {
                int x = pcRight + margin;
                int y = pcY + 20;
                y = clamp(y, margin, windowHeight - miniVisualHeight - margin);
                return new PanelPosition(x, y, miniScale);
            }

            // Above the PC, right-aligned with its right edge and pulled back inside the window
            // margins when it would overflow.
            int aboveY = pcY - miniVisualHeight - margin;
            if (aboveY >= margin) {
                int x = clamp(pcRight - miniVisualWidth, margin, windowWidth - miniVisualWidth - margin);
                return new PanelPosition(x, aboveY, miniScale);
            }

            int belowY = pcBottom + margin;
            if (belowY + miniVisualHeight <= windowHeight - margin) {
                int x = clamp(pcRight - miniVisualWidth, margin, windowWidth - miniVisualWidth - margin);
                return new PanelPosition(x, belowY, miniScale);
            }

            return null;
        }

        int aboveY = pcY - PANEL_HEIGHT - margin;
        if (aboveY >= margin) {
            int x = clamp(pcRight - PANEL_WIDTH, margin, windowWidth - PANEL_WIDTH - margin);
            return new PanelPosition(x, aboveY, 1.0f);
        }

        int belowY = pcBottom + margin;
        if (belowY + PANEL_HEIGHT <= windowHeight - margin) {
            int x = clamp(pcRight - PANEL_WIDTH, margin, windowWidth - PANEL_WIDTH - margin);
            return new PanelPosition(x, belowY, 1.0f);
        }

        return null;
    }

    /**
     * x and y are in base panel units, 168×126, because drawInfoPanel has already applied the
     * scale. The background is drawn at alpha 0.68.
     */
    private static void drawPanel(class_332 context, int x, int y, Pokemon pokemon, String otDisplay) {
        drawScaledTextureWithAlpha(
                context,
                INFO_PANEL_TEXTURE,
                x,
                y,
                PANEL_BASE_WIDTH,
                PANEL_BASE_HEIGHT,
                INFO_PANEL_TEXTURE_WIDTH,
                INFO_PANEL_TEXTURE_HEIGHT,
                0.68f
        );

        List<String> eggGroups = getEggGroupLines(pokemon);

        int labelColor = 0xFFFFC857;
        int valueColor = 0xFFF4F4F4;
        int cyanLabel = 0xFF55E6F2;

        int labelX = x + 12;
        int valueX = x + 62;
        int valueRight = x + PANEL_BASE_WIDTH - 12;

        int otY = y + 40;
        int genderY = y + 62;
        int eggY = y + 88;

        int eggLabelX = labelX;
        // The egg icon sits 23 units after the start of the "Egg" label. The colon follows the
        // icon with a 3-unit gap.
        int eggIconX = eggLabelX + 23;
        int eggIconY = eggY - 3;
        int eggColonX = eggIconX + EGG_ICON_SIZE + 3;

        int eggValueX = valueX;
        int eggFirstY = eggY;
        // The second egg group is drawn 10 units below the first.
        int eggSecondY = eggY + 10;

        drawText(context, "OT:", labelX, otY, labelColor);
        drawText(context, fitTextToWidth(otDisplay, valueRight - valueX), valueX, otY, valueColor);

        drawText(context, "Gender:", labelX, genderY, cyanLabel);
        drawGenderValue(context, pokemon, valueX, genderY, valueRight, valueColor);

        drawText(context, "Egg", eggLabelX, eggY, labelColor);

        drawScaledTexture(
                context,
                EGG_ICON_TEXTURE,
                eggIconX,
                eggIconY,
                EGG_ICON_SIZE,
                EGG_ICON_SIZE,
                ICON_TEXTURE_SIZE,
                ICON_TEXTURE_SIZE
        );

        drawText(context, ":", eggColonX, eggY, labelColor);
        drawEggGroupLines(context, eggGroups, eggValueX, eggFirstY, eggSecondY, valueRight, valueColor);
    }

    /**
     * Shows at most two egg groups; any further entries are not drawn. Each line is shortened to
     * fit between x and right.
     */
    private static void drawEggGroupLines(
            class_332 context,
            List<String> eggGroups,
            int x,
            int firstY,
            int secondY,
            int right,
            int valueColor
    ) {
        if (eggGroups == null || eggGroups.isEmpty()) {
            drawText(context, "?", x, firstY, valueColor);
            return;
        }

        drawText(context, fitTextToWidth(eggGroups.get(0), right - x), x, firstY, valueColor);

        if (eggGroups.size() > 1) {
            drawText(context, fitTextToWidth(eggGroups.get(1), right - x), x, secondY, valueColor);
        }
    }

    /**
     * Prefers the form's getMaleRatio and falls back to the Pokemon's getGender only when that
     * probe does not yield a Number.
     */
    private static void drawGenderValue(
            class_332 context,
            Pokemon pokemon,
            int x,
            int y,
            int right,
            int valueColor
    ) {
        Object form = callNoArg(pokemon, "getForm");
        Object maleRatioObject = callNoArg(form, "getMaleRatio");

        if (maleRatioObject instanceof Number number) {
            float maleRatio = number.floatValue();

            // A ratio outside 0..1 marks a genderless species
            if (maleRatio < 0.0f || maleRatio > 1.0f) {
                drawText(context, fitTextToWidth("Genderless", right - x), x, y, valueColor);
                return;
            }

            // Example: a ratio of 0.875 gives Math.round(87.5) = 88 male and 12 female, drawn as
            // "88", male icon, "/", "12", female icon. A ratio of 0 gives 0 male, so it takes the
            // 100% female branch.
            int malePercent = Math.round(maleRatio * 100.0f);
            int femalePercent = 100 - malePercent;

            if (malePercent == 100) {
                int afterText = drawTextAndReturnEnd(context, "100%", x, y, valueColor);
                drawScaledTexture(context, MALE_ICON_TEXTURE, afterText + 3, y - 3, GENDER_ICON_SIZE, GENDER_ICON_SIZE, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE);
                return;
            }

            if (femalePercent == 100) {
                int afterText = drawTextAndReturnEnd(context, "100%", x, y, valueColor);
                drawScaledTexture(context, FEMALE_ICON_TEXTURE, afterText + 3, y - 3, GENDER_ICON_SIZE, GENDER_ICON_SIZE, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE);
                return;
            }

            int cursor = x;
            cursor = drawTextAndReturnEnd(context, String.valueOf(malePercent), cursor, y, valueColor);
            cursor += 2;
            drawScaledTexture(context, MALE_ICON_TEXTURE, cursor, y - 3, GENDER_ICON_SIZE, GENDER_ICON_SIZE, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE);
            cursor += GENDER_ICON_SIZE + 3;

            cursor = drawTextAndReturnEnd(context, "/", cursor, y, 0xFFBFC6C9);
            cursor += 3;

            cursor = drawTextAndReturnEnd(context, String.valueOf(femalePercent), cursor, y, valueColor);
            cursor += 2;
            drawScaledTexture(context, FEMALE_ICON_TEXTURE, cursor, y - 3, GENDER_ICON_SIZE, GENDER_ICON_SIZE, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE);
            return;
        }

        Object gender = callNoArg(pokemon, "getGender");

        if (gender == null) {
            drawText(context, "?", x, y, valueColor);
            return;
        }

        String formattedGender = formatToken(gender);
        String lowered = formattedGender.toLowerCase(Locale.ROOT);

        // The "female" exclusion is needed because "female" contains "male" as a substring.
        if (lowered.contains("male") && !lowered.contains("female")) {
            drawScaledTexture(context, MALE_ICON_TEXTURE, x, y - 3, GENDER_ICON_SIZE, GENDER_ICON_SIZE, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE);
            drawText(context, "Male", x + GENDER_ICON_SIZE + 4, y, valueColor);
        } else if (lowered.contains("female")) {
            drawScaledTexture(context, FEMALE_ICON_TEXTURE, x, y - 3, GENDER_ICON_SIZE, GENDER_ICON_SIZE, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE);
            drawText(context, "Female", x + GENDER_ICON_SIZE + 4, y, valueColor);
        } else {
            // Any other gender value is shown as formatted text, for example a genderless
            // constant.
            drawText(context, fitTextToWidth(formattedGender, right - x), x, y, valueColor);
        }
    }

    /**
     * Draws the whole texture at its native size under a scale of drawWidth/textureWidth. For
     * example, 11/128 turns the 128-pixel icon into 11 units. The push and pop keep this scale
     * from affecting later draws.
     */
    private static void drawScaledTexture(
            class_332 context,
            class_2960 texture,
            int x,
            int y,
            int drawWidth,
            int drawHeight,
            int textureWidth,
            int textureHeight
    ) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0f);
        context.method_51448().method_22905((float) drawWidth / textureWidth, (float) drawHeight / textureHeight, 1.0f);
        context.method_25290(texture, 0, 0, 0.0f, 0.0f, textureWidth, textureHeight, textureWidth, textureHeight);
        context.method_51448().method_22909();
    }

    private static void drawText(class_332 context, String text, int x, int y, int color) {
        class_310 client = class_310.method_1551();
        context.method_51439(client.field_1772, class_2561.method_43470(text), x, y, color, true);
    }

    /**
     * Returns the x position just past the drawn text, measured with field_1772.method_1727.
     * Callers use it to chain the gender pieces left to right.
     */
    private static int drawTextAndReturnEnd(class_332 context, String text, int x, int y, int color) {
        drawText(context, text, x, y, color);
        return x + class_310.method_1551().field_1772.method_1727(text);
    }

    /**
     * Prefers getOriginalTrainerName, then getOriginalTrainer. It returns null when both are null
     * or blank, and drawInfoPanel turns that null into "Unknown".
     */
    private static String getOtDisplayName(Pokemon pokemon) {
        String cachedName = pokemon.getOriginalTrainerName();

        if (cachedName != null && !cachedName.isBlank()) {
            return cachedName;
        }

        String rawTrainer = pokemon.getOriginalTrainer();

        if (rawTrainer != null && !rawTrainer.isBlank()) {
            return rawTrainer;
        }

        return null;
    }

    /**
     * Never returns an empty list. The first candidate that parses to at least one entry wins;
     * otherwise the species id is looked up in EggGroupDatabase; otherwise the result is a single
     * "?".
     */
    private static List<String> getEggGroupLines(Pokemon pokemon) {
        Object form = callNoArg(pokemon, "getForm");
        Object species = callNoArg(pokemon, "getSpecies");

        // Property names tried by reflection, form first, then species
        Object[] candidates = new Object[] {
                readProperty(form, "eggGroups"),
                readProperty(form, "eggGroup"),
                readProperty(form, "breedingGroups"),
                readProperty(form, "breedingGroup"),

                readProperty(species, "eggGroups"),
                readProperty(species, "eggGroup"),
                readProperty(species, "breedingGroups"),
                readProperty(species, "breedingGroup")
        };

        for (Object candidate : candidates) {
            List<String> parsed = parseEggGroupSource(candidate);

            if (!parsed.isEmpty()) {
                return parsed;
            }
        }

        List<String> databaseFallback = EggGroupDatabase.getEggGroups(getSpeciesId(pokemon));

        if (!databaseFallback.isEmpty()) {
            return databaseFallback;
        }

        List<String> unknown = new ArrayList<>();
        unknown.add("?");

        return unknown;
    }

    /**
     * The species' toString() is used as the EggGroupDatabase key. The result is null when
     * getSpecies cannot be called or returns null.
     */
    private static String getSpeciesId(Pokemon pokemon) {
        Object species = callNoArg(pokemon, "getSpecies");

        if (species == null) {
            return null;
        }

        return species.toString();
    }

    /**
     * Accepts a Collection, an array, or a single value and formats each item. Entries that format
     * to "?" or blank are dropped, so a list of nulls parses as empty and the caller moves on to
     * the next candidate.
     */
    private static List<String> parseEggGroupSource(Object source) {
        List<String> lines = new ArrayList<>();

        if (source == null) {
            return lines;
        }

        if (source instanceof Collection<?> collection) {
            for (Object item : collection) {
                String formatted = formatToken(item);

                if (!formatted.equals("?") && !formatted.isBlank()) {
                    lines.add(formatted);
                }
            }

            return lines;
        }

        if (source.getClass().isArray()) {
            int length = Array.getLength(source);

            for (int i = 0; i < length; i++) {
                Object item = Array.get(source, i);
                String formatted = formatToken(item);

                if (!formatted.equals("?") && !formatted.isBlank()) {
                    lines.add(formatted);
                }
            }

            return lines;
        }

        String formatted = formatToken(source);

        if (!formatted.equals("?") && !formatted.isBlank()) {
            lines.add(formatted);
        }

        return lines;
    }

    /**
     * For "eggGroups" this tries getEggGroups(), then eggGroups(), then a field named eggGroups. A
     * method returning null counts as not found.
     */
    private static Object readProperty(Object target, String propertyName) {
        if (target == null || propertyName == null || propertyName.isBlank()) {
            return null;
        }

        String capitalized = propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);

        Object methodValue = firstNonNull(
                callNoArg(target, "get" + capitalized),
                callNoArg(target, propertyName)
        );

        if (methodValue != null) {
            return methodValue;
        }

        return readField(target, propertyName);
    }

    private static Object readField(Object target, String fieldName) {
        if (target == null || fieldName == null || fieldName.isBlank()) {
            return null;
        }

        // Walks up through the superclasses. Any failure, including a field that exists but cannot
        // be read, moves on to the parent class. The result is null when nothing matches.
        Class<?> current = target.getClass();

        while (current != null) {
            try {
                Field field = current.getDeclaredField(fieldName);
                field.setAccessible(true);

                return field.get(target);
            } catch (Exception ignored) {
                current = current.getSuperclass();
            }
        }

        return null;
    }

    private static Object firstNonNull(Object... values) {
        for (Object value : values) {
            if (value != null) {
                return value;
            }
        }

        return null;
    }

    /**
     * getMethod finds only public methods, including inherited ones. Every exception becomes null,
     * so callers cannot tell a missing method from one that returned null.
     */
    private static Object callNoArg(Object target, String methodName) {
        if (target == null) {
            return null;
        }

        try {
            Method method = target.getClass().getMethod(methodName);
            method.setAccessible(true);

            return method.invoke(target);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Normalises an id-like value for display. For example, "cobblemon:human_like" becomes
     * "human_like", then "human like", then "Human Like". Null or blank input becomes "?", which
     * callers treat as missing.
     */
    private static String formatToken(Object value) {
        if (value == null) {
            return "?";
        }

        String text = value.toString();

        // Strip a namespace prefix such as "cobblemon:"
        int colonIndex = text.lastIndexOf(':');

        // The prefix is only cut when something follows the last colon, so "abc:" keeps its colon.
        if (colonIndex >= 0 && colonIndex + 1 < text.length()) {
            text = text.substring(colonIndex + 1);
        }

        text = text
                .replace("_", " ")
                .replace("-", " ")
                .replace("[", "")
                .replace("]", "")
                .trim()
                .toLowerCase(Locale.ROOT);

        if (text.isBlank()) {
            return "?";
        }

        String[] parts = text.split("\\s+");
        StringBuilder result = new StringBuilder();

        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }

            if (!result.isEmpty()) {
                result.append(" ");
            }

            result.append(Character.toUpperCase(part.charAt(0)));

            if (part.length() > 1) {
                result.append(part.substring(1));
            }
        }

        return result.toString();
    }

    /**
     * Null or blank text becomes "?". Otherwise it appends characters while the text plus "..."
     * still fits. For example, if "..." is 9 wide and maxWidth is 40, it keeps the longest prefix
     * of width 31 or less. When not even one character fits, it returns "..." alone, which can
     * still be wider than maxWidth.
     */
    private static String fitTextToWidth(String text, int maxWidth) {
        if (text == null || text.isBlank()) {
            return "?";
        }

        class_310 client = class_310.method_1551();

        if (client.field_1772.method_1727(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = client.field_1772.method_1727(ellipsis);

        StringBuilder result = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {
            String next = result.toString() + text.charAt(i);

            if (client.field_1772.method_1727(next) + ellipsisWidth > maxWidth) {
                break;
            }

            result.append(text.charAt(i));
        }

        if (result.isEmpty()) {
            return ellipsis;
        }

        return result + ellipsis;
    }

    /**
     * When max is below min, the result is min.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * x and y are window coordinates. scale multiplies PANEL_RENDER_SCALE, with 1 for full size
     * and 0.5 for mini.
     */
    private record PanelPosition(int x, int y, float scale) {
    }

    private static void drawScaledTextureWithAlpha(
            class_332 context,
            class_2960 texture,
            int x,
            int y,
            int drawWidth,
            int drawHeight,
            int textureWidth,
            int textureHeight,
            float alpha
    ) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0f);
        context.method_51448().method_22905((float) drawWidth / textureWidth, (float) drawHeight / textureHeight, 1.0f);

        // The shader colour carries the panel's translucency. It is reset to opaque and blending
        // is turned off right after the draw, so later text and icons are not tinted.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);

        context.method_25290(texture, 0, 0, 0.0f, 0.0f, textureWidth, textureHeight, textureWidth, textureHeight);

        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.disableBlend();

        context.method_51448().method_22909();
    }
}
