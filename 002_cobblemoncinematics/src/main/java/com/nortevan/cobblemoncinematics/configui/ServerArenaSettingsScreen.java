/*
 * Shows and edits the server-wide default arena and whether players may pick a different one. Its
 * fields are copied from ClientGymListCache when the screen is constructed and again in
 * refreshFromServer. The first init with a connection sends a gym-list request to the server.
 * Button changes update the fields and send C2SUpdateServerGymSettingsPayload when editing is
 * allowed. In singleplayer, player selection is forced on, both in the display and in the payload.
 */
package com.nortevan.cobblemoncinematics.configui;

import com.nortevan.cobblemoncinematics.client.ClientGymListCache;
import com.nortevan.cobblemoncinematics.gymio.GymDescriptor;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.gym.C2SRequestGymListPayload;
import com.nortevan.cobblemoncinematics.network.payload.gym.C2SUpdateServerGymSettingsPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Editor for the server's default arena and whether players may choose another arena.
 *
 * <p>In singleplayer player arena selection is always allowed.
 */
public final class ServerArenaSettingsScreen extends Screen {
    private final Screen parent;

    private String defaultGym;
    private boolean allowPlayerSelection;
    /**
     * Comes from the cache's server-edit permission and gates both the button activity and
     * syncToServer.
     */
    private boolean canEdit;
    private boolean singleplayer;
    private boolean requestedSettings;

    public ServerArenaSettingsScreen(Screen parent) {
        super(Component.literal("Server Arena Settings"));
        this.parent = parent;
        // Reads the cache before the first init, so the buttons have values even if no reply has
        // arrived yet.
        copyCachedSettings();
    }

    @Override
    protected void init() {
        // Uses the same gym-list request as the main screen; the settings shown here come from the
        // cache that the reply updates.
        requestSettings();

        int width = Math.min(420, this.width - 40);
        int x = (this.width - width) / 2;
        int y = 14;

        this.addRenderableWidget(new StringWidget(x, y, width, 10, Component.literal("Server Arena Settings"), this.font).alignCenter().setColor(0xFFFFFF));
        y += 14;

        final String access;
        if (this.singleplayer) {
            access = "Singleplayer: you may always choose an arena";
        } else if (this.canEdit) {
            access = "Multiplayer: changes apply server-wide and save immediately";
        } else {
            access = "Multiplayer: controlled by the server";
        }
        this.addRenderableWidget(new StringWidget(x, y, width, 10, Component.literal(access), this.font).alignCenter().setColor(this.canEdit ? 0xA0FFA0 : 0xFFB0B0));
        y += 18;

        final CycleButton<String> defaultGymButton = CycleButton.<String>builder(this::gymDisplayName)
                .withValues(this.availableGymNames())
                .withInitialValue(this.defaultGym)
                .create(x, y, width, 20, Component.literal("Default arena"), (button, value) -> {
                    this.defaultGym = value;
                    this.syncToServer();
                });
        defaultGymButton.active = this.canEdit;
        this.addRenderableWidget(defaultGymButton);
        y += 24;

        final CycleButton<Boolean> allowSelectionButton = CycleButton.<Boolean>builder(this::selectionDisplayName)
                .withValues(List.of(true, false))
                .withInitialValue(this.singleplayer || this.allowPlayerSelection)
                .create(x, y, width, 20, Component.literal("Players may choose another arena"), (button, value) -> {
                    this.allowPlayerSelection = value;
                    this.syncToServer();
                });
        // Locked in singleplayer even when editing is allowed, because selection is always
        // permitted there.
        allowSelectionButton.active = this.canEdit && !this.singleplayer;
        this.addRenderableWidget(allowSelectionButton);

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
     * Re-reads the cache and rebuilds the widgets; requestedSettings stays true, so the rebuild
     * does not request again.
     */
    public void refreshFromServer() {
        copyCachedSettings();
        rebuildWidgets();
    }

    private void requestSettings() {
        // The flag makes the request happen once per screen instance, even though init reruns on
        // rebuild and resize.
        if (this.requestedSettings || this.minecraft == null || this.minecraft.getConnection() == null) {
            return;
        }
        this.requestedSettings = true;
        ModNetworking.sendToServer(new C2SRequestGymListPayload());
    }

    private void copyCachedSettings() {
        this.defaultGym = ClientGymListCache.serverDefaultGym();
        this.allowPlayerSelection = ClientGymListCache.serverAllowsPlayerSelection();
        this.canEdit = ClientGymListCache.canEditServerSettings();
        this.singleplayer = ClientGymListCache.singleplayer();
    }

    private List<String> availableGymNames() {
        List<String> values = new ArrayList<>();
        // "arena" always comes first; cached names follow in cache order with duplicates dropped.
        // The current default is appended if it is missing; for example, cache [arena, forest]
        // with default "lake" gives [arena, forest, lake].
        values.add("arena");
        ClientGymListCache.get().stream()
                .map(GymDescriptor::name)
                .filter(name -> !values.contains(name))
                .forEach(values::add);
        if (!values.contains(this.defaultGym)) {
            values.add(this.defaultGym);
        }
        return List.copyOf(values);
    }

    private void syncToServer() {
        if (!this.canEdit) {
            return;
        }
        // The payload always carries both values, so changing one button also resends the other's
        // current value.
        ModNetworking.sendToServer(new C2SUpdateServerGymSettingsPayload(
                this.defaultGym,
                this.singleplayer || this.allowPlayerSelection
        ));
    }

    private Component gymDisplayName(String value) {
        // No blank case is needed here, because prettyGymName already turns null or blank into
        // "Standard Arena".
        if ("arena".equals(value)) {
            return Component.literal("Standard Arena");
        }
        return Component.literal(prettyGymName(value));
    }

    private Component selectionDisplayName(Boolean value) {
        return Component.literal(Boolean.TRUE.equals(value) ? "Allowed" : "Server default only");
    }

    private static String prettyGymName(String value) {
        if (value == null || value.isBlank()) {
            return "Standard Arena";
        }

        // For example, "ice-cave_arena" becomes "Ice Cave Arena"; a name made only of separators
        // returns "Standard Arena".
        String normalized = value.replace('_', ' ').replace('-', ' ').trim();
        StringBuilder out = new StringBuilder();
        for (String word : normalized.split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (!out.isEmpty()) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                out.append(word.substring(1));
            }
        }
        return out.isEmpty() ? "Standard Arena" : out.toString();
    }
}
