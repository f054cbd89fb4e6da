/*
 * Mirrors the text of Cobblemon's own PC search box into PcSearchSession, so typing there searches
 * the whole PC. The box (the PC screen's private filterWidget) and its text are found by reflection
 * under the names below, looked up on the screen class and its parents; a PC screen without a
 * search box is left alone. Only a change of text is passed on, or text left in the box while no
 * search is shown, and a new PC screen starts from empty text.
 */
package com.mirafen.client.pcsearch;

import com.cobblemon.mod.common.client.gui.pc.PCGUI;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class PcBuiltInSearchSync {

    private static final String[] SEARCH_BOX_NAMES = {"filterWidget"};
    private static final String[] TEXT_NAMES = {"getValue", "method_1882", "getText", "value", "text"};

    private static PCGUI lastScreen = null;
    private static String lastText = "";

    private PcBuiltInSearchSync() {
    }

    public static void sync(PCGUI pcGui) {
        if (pcGui != lastScreen) {
            lastScreen = pcGui;
            lastText = "";
        }

        Object text = readValue(readValue(pcGui, SEARCH_BOX_NAMES), TEXT_NAMES);
        if (!(text instanceof String typed) || typed.equals(lastText) && (typed.isBlank() || PcSearchSession.isActive())) {
            return;
        }

        lastText = typed;
        PcSearchSession.setQuery(pcGui, typed);
    }

    /**
     * Returns the first non-null value of a no-argument method or a field with one of the names,
     * walking up the class hierarchy; null when none is found.
     */
    private static Object readValue(Object target, String[] names) {
        if (target == null) {
            return null;
        }

        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (String name : names) {
                try {
                    Method method = type.getDeclaredMethod(name);
                    method.setAccessible(true);
                    Object value = method.invoke(target);
                    if (value != null) {
                        return value;
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }

                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    Object value = field.get(target);
                    if (value != null) {
                        return value;
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        }
        return null;
    }
}
