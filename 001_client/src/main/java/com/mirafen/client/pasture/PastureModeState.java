/*
 * Holds the client-side switches for pasture mode, the pasture panel and pair assist. Turning pair
 * assist on discards any half-built pair selection, and turning it off ends any assist session
 * along with its virtual results. Turning pasture mode off does both cleanups and forces pair
 * assist off.
 */
package com.mirafen.client.pasture;

public final class PastureModeState {

    private static boolean enabled = false;

    private static boolean panelVisible = false;
    private static boolean pairAssistEnabled = false;

    private PastureModeState() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isPanelVisible() {
        return panelVisible;
    }

    public static void togglePanelVisible() {
        panelVisible = !panelVisible;
    }

    public static boolean isPairAssistEnabled() {
        return pairAssistEnabled;
    }

    public static void togglePairAssist() {
        setPairAssistEnabled(!pairAssistEnabled);
    }

    public static void setPairAssistEnabled(boolean value) {
        pairAssistEnabled = value;

        if (pairAssistEnabled) {
            PasturePairSelectionManager.clearBuildingOnly();
        } else {
            PasturePairAssistSession.clear(true);
        }
    }

    public static void setPanelVisible(boolean value) {
        panelVisible = value;
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    public static void setEnabled(boolean value) {
        // Setting the current value again returns early, so repeated calls never rerun the
        // cleanup.
        if (enabled == value) {
            return;
        }

        enabled = value;

        if (!enabled) {
            // The flag is set directly rather than through setPairAssistEnabled, so each cleanup
            // below runs exactly once.
            pairAssistEnabled = false;

            PasturePairSelectionManager.clearBuildingOnly();
            PasturePairAssistSession.clear(true);
        }
    }
}
