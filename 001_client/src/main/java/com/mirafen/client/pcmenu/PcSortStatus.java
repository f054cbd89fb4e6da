/*
 * The one status line under the sort box. info and error set the text and colour and show it for
 * a few seconds; tick, called every frame, keeps it up while an executor is running and hides it
 * once its time is over.
 */
package com.mirafen.client.pcmenu;

import net.minecraft.class_156;

public final class PcSortStatus {

    private static final long SHOW_MILLIS = 3000L;
    private static final int INFO_COLOR = -7536742;
    private static final int ERROR_COLOR = -40864;

    private static String message = "";
    private static int color = INFO_COLOR;
    private static long hideAtMillis = 0L;

    private PcSortStatus() {
    }

    public static void info(String text) {
        show(text, INFO_COLOR);
    }

    public static void error(String text) {
        show(text, ERROR_COLOR);
    }

    public static void sorting() {
        info("Sorting...");
    }

    public static void completed() {
        info("Completed");
    }

    public static void tick(boolean running) {
        if (running) {
            hideAtMillis = class_156.method_658() + SHOW_MILLIS;
        }
    }

    public static boolean isVisible() {
        return !message.isEmpty() && class_156.method_658() < hideAtMillis;
    }

    public static String message() {
        return message;
    }

    public static int color() {
        return color;
    }

    private static void show(String text, int textColor) {
        message = text == null ? "" : text;
        color = textColor;
        hideAtMillis = class_156.method_658() + SHOW_MILLIS;
    }
}
