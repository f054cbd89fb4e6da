/*
 * Lets the player view and change which battle camera angles are allowed and the battle camera
 * distance multiplier. On construction and again in refreshFromServer the screen copies the values
 * from ClientServerCameraSettingsCache, or from ClientPreferences when that cache reports client
 * settings are in use, into its own fields. init builds the widgets from those fields. Each button
 * change edits the fields and calls syncToServer, which either writes ClientPreferences or sends
 * C2SUpdateServerCameraSettingsPayload. The first init with a live connection also asks the server
 * for the current values.
 */
package com.nortevan.cobblemoncinematics.configui;

import com.nortevan.cobblemoncinematics.camera.BattleCameraAngle;
import com.nortevan.cobblemoncinematics.client.ClientPreferences;
import com.nortevan.cobblemoncinematics.client.ClientServerCameraSettingsCache;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.config.C2SRequestServerCameraSettingsPayload;
import com.nortevan.cobblemoncinematics.network.payload.config.C2SUpdateServerCameraSettingsPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Client-side camera preferences.
 *
 * <p>Singleplayer uses the local client preferences.  Multiplayer sends the camera angles and
 * battle camera distance to the server.
 */
public final class CameraAngleSettingsScreen extends Screen {
    /**
     * Holds the sixteen multipliers 0.5, 0.6, … 2.0 that the distance button cycles through; built
     * once when the class loads.
     */
    private static final List<Double> ZOOM_VALUES = createZoomValues();

    private final Screen parent;

    /**
     * The screen's own editable set; the angle buttons add and remove entries here, and
     * syncToServer reads it.
     */
    private EnumSet<BattleCameraAngle> allowedAngles;
    private double zoomDistanceMultiplier;
    /**
     * Gates both whether the buttons are active and whether syncToServer does anything.
     */
    private boolean canEdit;
    /**
     * Decides whether syncToServer writes client preferences or sends the server payload.
     */
    private boolean useClientSettings;
    /**
     * Stays true after the first request, so later init calls from rebuildWidgets or a resize do
     * not send another request.
     */
    private boolean requestedSettings;

    public CameraAngleSettingsScreen(Screen parent) {
        super(Component.literal("Camera Angles & Zoom"));
        this.parent = parent;
        // Reads the cache here so that the first init already has values to show before any server
        // reply arrives.
        copyCachedSettings();
    }

    @Override
    protected void init() {
        requestSettings();

        // Caps the panel at 420 pixels and leaves a 20-pixel margin on each side; for example, a
        // 300-pixel screen gives width 260 and x 20.
        int width = Math.min(420, this.width - 40);
        int x = (this.width - width) / 2;
        int y = 14;

        this.addRenderableWidget(new StringWidget(x, y, width, 10, Component.literal("Camera Angles & Zoom"), this.font).alignCenter().setColor(0xFFFFFF));
        y += 14;

        final String access;
        if (this.useClientSettings) {
            access = "Singleplayer: saved to your client preferences";
        } else if (this.canEdit) {
            access = "Multiplayer: changes apply server-wide and save immediately";
        } else {
            access = "Multiplayer: controlled by the server";
        }
        // The access line is green when editing is possible and red when the server controls the
        // values.
        this.addRenderableWidget(new StringWidget(x, y, width, 10, Component.literal(access), this.font).alignCenter().setColor(this.canEdit ? 0xA0FFA0 : 0xFFB0B0));
        y += 18;

        final CycleButton<Double> zoom = CycleButton.<Double>builder(this::displayZoom)
                .withValues(ZOOM_VALUES)
                .withInitialValue(nearestZoomValue(this.zoomDistanceMultiplier))
                .create(x, y, width, 20, Component.literal("Battle camera distance"), (button, value) -> {
                    this.zoomDistanceMultiplier = value;
                    syncToServer();
                });
        // Read-only viewers still see the value, but the button cannot be cycled.
        zoom.active = this.canEdit;
        this.addRenderableWidget(zoom);
        y += 28;

        this.addRenderableWidget(new StringWidget(x, y, width, 10, Component.literal("Camera angles"), this.font).alignCenter().setColor(0xFFFFFF));
        y += 14;

        final int gap = 8;
        // Lays the angles out in two columns. With width 260, each button is (260 − 8) / 2 = 126
        // wide, and angle index 3 lands in column 1, row 1, at x + 134, y + 22.
        final int buttonWidth = (width - gap) / 2;
        final BattleCameraAngle[] angles = BattleCameraAngle.values();
        for (int i = 0; i < angles.length; i++) {
            final BattleCameraAngle angle = angles[i];
            final int col = i % 2;
            final int row = i / 2;
            final int bx = x + col * (buttonWidth + gap);
            final int by = y + row * 22;

            CycleButton<Boolean> button = CycleButton.<Boolean>builder(this::displayAllowed)
                    .withValues(List.of(true, false))
                    .withInitialValue(this.allowedAngles.contains(angle))
                    .create(bx, by, buttonWidth, 20, Component.literal(angle.displayName()), (b, v) -> {
                        // Mutates the shared set before syncing, so the payload and the
                        // preferences always reflect the click that was just made.
                        if (v) {
                            this.allowedAngles.add(angle);
                        } else {
                            this.allowedAngles.remove(angle);
                        }
                        syncToServer();
                    });
            button.active = this.canEdit;
            this.addRenderableWidget(button);
        }

        this.addRenderableWidget(Button.builder(Component.literal("Done"), b -> this.onClose())
                .bounds(x, this.height - 26, width, 20)
                .build());
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

    /**
     * Re-reads the cache and rebuilds every widget with the new values; requestedSettings stays
     * set, so the rebuild does not trigger another request.
     */
    public void refreshFromServer() {
        copyCachedSettings();
        rebuildWidgets();
    }

    private void requestSettings() {
        // Skips the request when one was already sent or there is no network connection, in which
        // case the cached values are used as they are.
        if (this.requestedSettings || this.minecraft == null || this.minecraft.getConnection() == null) {
            return;
        }
        this.requestedSettings = true;
        ModNetworking.sendToServer(new C2SRequestServerCameraSettingsPayload());
    }

    private void copyCachedSettings() {
        this.useClientSettings = ClientServerCameraSettingsCache.useClientSettings();
        if (this.useClientSettings) {
            // Builds a new EnumSet, so toggling an angle changes only this screen's set and not
            // the collection it was filled from.
            this.allowedAngles = EnumSet.noneOf(BattleCameraAngle.class);
            this.allowedAngles.addAll(ClientPreferences.allowedCameraAngles());
            this.zoomDistanceMultiplier = ClientPreferences.cameraZoomDistanceMultiplier();
            // When client settings are in use, the values are always editable here; otherwise the
            // cache's canEdit flag decides.
            this.canEdit = true;
            return;
        }

        this.allowedAngles = EnumSet.noneOf(BattleCameraAngle.class);
        this.allowedAngles.addAll(ClientServerCameraSettingsCache.allowedAngles());
        this.zoomDistanceMultiplier = ClientServerCameraSettingsCache.zoomDistanceMultiplier();
        this.canEdit = ClientServerCameraSettingsCache.canEdit();
    }

    private void syncToServer() {
        if (!this.canEdit) {
            return;
        }

        // Orders the angle ids by enum ordinal, so the payload lists them in declaration order no
        // matter how they were toggled; the list is only sent in the multiplayer branch.
        List<String> angles = this.allowedAngles.stream()
                .sorted(Comparator.comparingInt(Enum::ordinal))
                .map(BattleCameraAngle::id)
                .toList();

        if (this.useClientSettings) {
            // Stores both values in the client preferences and then calls their own sync, instead
            // of sending the server-wide update payload.
            ClientPreferences.setCameraSettings(this.allowedAngles, this.zoomDistanceMultiplier);
            ClientPreferences.syncToServer();
            return;
        }

        // The server owns the values in multiplayer. Do not save them as per-player client prefs.
        ModNetworking.sendToServer(new C2SUpdateServerCameraSettingsPayload(angles, this.zoomDistanceMultiplier));
    }

    private Component displayZoom(Double value) {
        // Locale.ROOT keeps the decimal point a dot in every locale, so 1.5 always shows as
        // "1.5×".
        return Component.literal(String.format(Locale.ROOT, "%.1f×", value));
    }

    private Component displayAllowed(Boolean value) {
        return Component.literal(Boolean.TRUE.equals(value) ? "Allowed" : "Blocked");
    }

    private static List<Double> createZoomValues() {
        List<Double> values = new ArrayList<>();
        // Works in integer tenths (5 to 20) and divides by 10 for each step, rather than adding
        // 0.1 repeatedly, which would accumulate floating-point error.
        int min = (int) Math.round(0.5 * 10.0);
        int max = (int) Math.round(2.0 * 10.0);
        for (int value = min; value <= max; value++) {
            values.add(value / 10.0);
        }
        return List.copyOf(values);
    }

    /**
     * Picks the list entry with the smallest absolute difference; for example, 0.3 becomes 0.5 and
     * 2.7 becomes 2.0.
     */
    private static double nearestZoomValue(double value) {
        return ZOOM_VALUES.stream()
                .min(Comparator.comparingDouble(candidate -> Math.abs(candidate - value)))
                .orElse(1.0);
    }
}
