/*
 * Tracks pasture blocks that need attention, keyed by dimension and position, each with a reason,
 * the world time it was marked and an optional pair number. Entries are added by markNeedsHelp,
 * removed by clear, and read through all, pairNumberFor and pairNumberForLookedPasture. Positions
 * up to two steps apart vertically count as the same pasture, so marking or clearing first removes
 * every entry in that five-block column. observeManualOpen links this to a pasture opened by hand:
 * it reads the tethered count from the open packet by reflection. At two or more it clears the
 * highlight, at zero or one it marks it, and when the count is unreadable it does nothing. The map
 * is a LinkedHashMap, so all() yields entries in the order they were last put.
 */
package com.mirafen.client.pasture;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_5321;

public final class PastureHighlightState {

    /**
     * pairNumber is null when the highlight was not tied to a numbered pair.
     */
    public record HighlightedPasture(
            class_5321<class_1937> dimension,
            class_2338 pos,
            String reason,
            long markedTick,
            Integer pairNumber
    ) {
    }

    // dimension|pos -> highlight
    private static final Map<String, HighlightedPasture> NEEDS_HELP = new LinkedHashMap<>();

    private PastureHighlightState() {
    }

    public static void markNeedsHelp(
            class_5321<class_1937> dimension,
            class_2338 pos,
            String reason,
            long worldTime
    ) {
        // Marks with no pair number attached.
        markNeedsHelp(dimension, pos, reason, worldTime, null);
    }

    public static void markNeedsHelp(
            class_5321<class_1937> dimension,
            class_2338 pos,
            String reason,
            long worldTime,
            Integer pairNumber
    ) {
        if (dimension == null || pos == null) {
            return;
        }

        class_2338 basePos = normalizeBasePos(pos);

        // Clearing the column first keeps at most one entry per pasture. Example: marking y=64
        // after y=65 was marked removes the y=65 entry instead of keeping both.
        clearNearby(dimension, basePos);

        // A null or blank reason is stored as "Needs pair", so rendered entries always have text.
        NEEDS_HELP.put(
                key(dimension, basePos),
                new HighlightedPasture(
                        dimension,
                        basePos.method_10062(),
                        reason == null || reason.isBlank() ? "Needs pair" : reason,
                        worldTime,
                        pairNumber
                )
        );
    }

    public static void clear(
            class_5321<class_1937> dimension,
            class_2338 pos
    ) {
        if (dimension == null || pos == null) {
            return;
        }

        clearNearby(dimension, normalizeBasePos(pos));
    }

    /**
     * Returns the map's live values view, so it reflects later changes, and removing through it
     * also removes from the map.
     */
    public static Collection<HighlightedPasture> all() {
        return NEEDS_HELP.values();
    }

    public static boolean isEmpty() {
        return NEEDS_HELP.isEmpty();
    }

    public static Integer pairNumberFor(
            class_5321<class_1937> dimension,
            class_2338 pos
    ) {
        HighlightedPasture highlighted = highlightedFor(dimension, pos);
        return highlighted == null ? null : highlighted.pairNumber();
    }

    public static Integer pairNumberForLookedPasture(class_310 client) {
        if (client == null || client.field_1687 == null || client.field_1765 == null) {
            return null;
        }

        // Only block hits pass here, which is what makes the class_3965 cast below valid.
        if (client.field_1765.method_17783() != class_239.class_240.field_1332) {
            return null;
        }

        // The world-aware overload may shift the looked-at position onto the pasture's
        // method_10074 neighbour. The later lookup also searches the nearby column, so either half
        // of a pasture finds the stored entry.
        class_2338 pos = normalizeBasePos(
                client.field_1687,
                ((class_3965) client.field_1765).method_17777()
        );

        return pairNumberFor(
                client.field_1687.method_27983(),
                pos
        );
    }

    public static int observeManualOpen(class_310 client, Object openPasturePacket) {
        if (client == null || client.field_1687 == null || client.field_1765 == null) {
            return -1;
        }

        if (client.field_1765.method_17783() != class_239.class_240.field_1332) {
            return -1;
        }

        class_2338 pos = normalizeBasePos(
                client.field_1687,
                ((class_3965) client.field_1765).method_17777()
        );

        // -1 means the count could not be read; the branches below then leave the highlight
        // untouched.
        int tetheredCount = readTetheredCount(openPasturePacket);

        if (tetheredCount >= 2) {
            clear(client.field_1687.method_27983(), pos);
        } else if (tetheredCount >= 0) {
            markNeedsHelp(
                    client.field_1687.method_27983(),
                    pos,
                    "Needs pair",
                    client.field_1687.method_8510()
            );
        }

        return tetheredCount;
    }

    /**
     * First scans public no-argument methods whose lowercased name contains "tether" or "pokemon",
     * then the class's own fields with the same name test. Returns the size of the first value
     * that is a Collection. Non-collection values and reflective failures are skipped, and -1 is
     * returned for a null packet or when nothing matches. getMethods has no fixed order, so if
     * several members match, which one wins is not defined.
     */
    public static int readTetheredCount(Object packet) {
        if (packet == null) {
            return -1;
        }

        for (Method method : packet.getClass().getMethods()) {
            if (method.getParameterCount() != 0) {
                continue;
            }

            String name = method.getName().toLowerCase();

            if (!name.contains("tether") && !name.contains("pokemon")) {
                continue;
            }

            try {
                Object value = method.invoke(packet);

                if (value instanceof Collection<?> collection) {
                    return collection.size();
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }

        for (Field field : packet.getClass().getDeclaredFields()) {
            String name = field.getName().toLowerCase();

            if (!name.contains("tether") && !name.contains("pokemon")) {
                continue;
            }

            try {
                // setAccessible can throw an unchecked exception when access is refused. The catch
                // includes RuntimeException, so that field is skipped and the scan continues.
                field.setAccessible(true);
                Object value = field.get(packet);

                if (value instanceof Collection<?> collection) {
                    return collection.size();
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }

        return -1;
    }

    /**
     * Checks the five column keys in nearbyKeys order and returns the first match, so a highlight
     * on the exact position wins over one above or below.
     */
    private static HighlightedPasture highlightedFor(
            class_5321<class_1937> dimension,
            class_2338 pos
    ) {
        if (dimension == null || pos == null) {
            return null;
        }

        for (class_2338 candidate : nearbyKeys(normalizeBasePos(pos))) {
            HighlightedPasture highlighted = NEEDS_HELP.get(key(dimension, candidate));

            if (highlighted != null) {
                return highlighted;
            }
        }

        return null;
    }

    private static void clearNearby(
            class_5321<class_1937> dimension,
            class_2338 pos
    ) {
        for (class_2338 candidate : nearbyKeys(pos)) {
            NEEDS_HELP.remove(key(dimension, candidate));
        }
    }

    /**
     * Yields the position itself, one step each way via method_10084 and method_10074, and two
     * steps each way via method_10086(2) and method_10087(2).
     */
    private static List<class_2338> nearbyKeys(class_2338 pos) {
        List<class_2338> candidates = new ArrayList<>();

        candidates.add(pos);
        candidates.add(pos.method_10084());
        candidates.add(pos.method_10074());
        candidates.add(pos.method_10086(2));
        candidates.add(pos.method_10087(2));

        return candidates;
    }

    private static String key(class_5321<class_1937> dimension, class_2338 pos) {
        // The key joins the dimension identifier and the position's method_10063 long with "|", so
        // equal dimension and position always give the same key.
        return dimension.method_29177() + "|" + pos.method_10063();
    }

    /**
     * A null position maps to class_2338.field_10980 instead of failing. Otherwise the position is
     * returned as is, with no world check.
     */
    private static class_2338 normalizeBasePos(class_2338 pos) {
        if (pos == null) {
            return class_2338.field_10980;
        }

        return pos;
    }

    private static class_2338 normalizeBasePos(class_1937 world, class_2338 pos) {
        if (pos == null) {
            return class_2338.field_10980;
        }

        if (world == null) {
            return normalizeBasePos(pos);
        }

        try {
            boolean currentPasture = isPastureBlock(world, pos);
            boolean belowPasture = isPastureBlock(world, pos.method_10074());

            // Together with the next branch, the result moves to the method_10074 neighbour
            // whenever that neighbour is a pasture, whether or not pos itself is one. Only one
            // step is taken, never more.
            if (currentPasture && belowPasture) {
                return pos.method_10074();
            }

            if (!currentPasture && belowPasture) {
                return pos.method_10074();
            }

            return pos;
        } catch (RuntimeException ignored) {
            return pos;
        }
    }

    private static boolean isPastureBlock(class_1937 world, class_2338 pos) {
        // A position that fails the world's method_8477 check counts as not a pasture. Unlike the
        // controller's check, this one reads only the block's class name, not its string form.
        if (world == null || pos == null || !world.method_8477(pos)) {
            return false;
        }

        String blockName = world.method_8320(pos).method_26204().getClass().getName().toLowerCase();
        return blockName.contains("pasture");
    }
}
