/*
 * Builds the main preferences screen: a left column of camera and other toggles, a right column of
 * arena toggles and an arena selector, and buttons that open the arena and camera sub-screens.
 * init first asks for the gym list and the server camera settings. Without a connection it fills
 * ClientGymListCache from the local GymRegistry instead. Every toggle and the arena selector write
 * through ClientPreferences setters and then call ClientPreferences.syncToServer.
 * refreshGymOptions rebuilds the widgets so the selector shows a newly received gym list.
 */
package com.nortevan.cobblemoncinematics.configui;

import com.nortevan.cobblemoncinematics.client.ClientGymListCache;
import com.nortevan.cobblemoncinematics.client.ClientPreferences;
import com.nortevan.cobblemoncinematics.gym.GymSelectionPolicy;
import com.nortevan.cobblemoncinematics.gymio.GymDescriptor;
import com.nortevan.cobblemoncinematics.gymio.GymRegistry;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.config.C2SRequestServerCameraSettingsPayload;
import com.nortevan.cobblemoncinematics.network.payload.gym.C2SRequestGymListPayload;
import com.nortevan.cobblemoncinematics.preferences.BattleKind;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Main GUI. Holds the camera and arena preference categories directly.
 */
public final class CinematicCombatConfigScreen extends Screen {
    private final Screen parent;
    /**
     * Both flags stop init, which reruns on rebuild and resize, from sending the same request
     * twice.
     */
    private boolean requestedGymList;
    private boolean requestedServerCameraSettings;

    public CinematicCombatConfigScreen(Screen parent) {
        super(Component.literal("Cinematic Combat Preferences"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        requestGymList();
        requestServerCameraSettings();

        // With a 500-pixel screen, totalWidth is 480, halfWidth is 236, leftX is 10 and rightX is
        // 254; wider screens stop growing at 680.
        int totalWidth = Math.min(680, this.width - 20);
        int gap = 8;
        int halfWidth = (totalWidth - gap) / 2;
        int leftX = (this.width - totalWidth) / 2;
        int rightX = leftX + halfWidth + gap;

        int y = 10;

        this.addTitle(0, y, this.width, "Cinematic Combat Preferences");
        y += 12;
        this.addNote(0, y, this.width, "Server disabled settings are locked");
        y += 16;

        this.addHeading(leftX, y, halfWidth, "Camera Preferences");
        y += 12;
        // Each toggle takes the stored preference, its setter, and the server permission for that
        // option; addToggle returns the y position for the next row.
        y = this.addToggle(leftX, y, halfWidth, "Use cameras for wild PvE battles", ClientPreferences.getClientPreferences().cameraWildPve(), ClientPreferences::setCameraWildPve, ClientPreferences.isServerCameraAllowed(BattleKind.WILD));
        y = this.addToggle(leftX, y, halfWidth, "Use cameras for NPC battles", ClientPreferences.getClientPreferences().cameraNpc(), ClientPreferences::setCameraNpc, ClientPreferences.isServerCameraAllowed(BattleKind.NPC));
        y = this.addToggle(leftX, y, halfWidth, "Use cameras for player battles", ClientPreferences.getClientPreferences().cameraPlayer(), ClientPreferences::setCameraPlayer, ClientPreferences.isServerCameraAllowed(BattleKind.PLAYER));
        y = this.addToggle(leftX, y, halfWidth, "Auto-join camera sequence when spectating", ClientPreferences.getClientPreferences().autoJoinSpectatorCamera(), ClientPreferences::setCameraAutoJoinSpectator, ClientPreferences.isServerAutoJoinSpectatorCameraAllowed());
        y += 6;

        this.addHeading(leftX, y, halfWidth, "Other Preferences");
        y += 12;
        y = this.addToggle(leftX, y, halfWidth, "Render weather effects", ClientPreferences.getClientPreferences().renderWeather(), ClientPreferences::setRenderWeather, ClientPreferences.isServerWeatherAllowed());
        this.addToggle(leftX, y, halfWidth, "Render sounds", ClientPreferences.getClientPreferences().renderSounds(), ClientPreferences::setRenderSounds, ClientPreferences.isServerSoundsAllowed());

        // Resets to 38, the same y where the left column's first heading starts (10 + 12 + 16), so
        // both columns start level.
        y = 38;
        this.addHeading(rightX, y, halfWidth, "Arena Preferences");
        y += 12;
        y = this.addToggle(rightX, y, halfWidth, "Use arenas for wild PvE battles", ClientPreferences.getClientPreferences().arenaWildPve(), ClientPreferences::setArenaWildPve, ClientPreferences.isServerArenaAllowed(BattleKind.WILD));
        y = this.addToggle(rightX, y, halfWidth, "Use arenas for NPC battles", ClientPreferences.getClientPreferences().arenaNpc(), ClientPreferences::setArenaNpc, ClientPreferences.isServerArenaAllowed(BattleKind.NPC));
        y = this.addToggle(rightX, y, halfWidth, "Use arenas for player battles", ClientPreferences.getClientPreferences().arenaPlayer(), ClientPreferences::setArenaPlayer, ClientPreferences.isServerArenaAllowed(BattleKind.PLAYER));
        y = this.addToggle(rightX, y, halfWidth, "Allow spectators in arena battles", ClientPreferences.getClientPreferences().allowArenaBattleSpectators(), ClientPreferences::setArenaAllowSpectators, ClientPreferences.isServerArenaSpectatorAllowed());
        y += 6;

        this.addHeading(rightX, y, halfWidth, "Arena Selection");
        y += 12;
        this.addGymSelector(rightX, y, halfWidth);

        int navWidth = Math.min(320, this.width - 40);
        int navX = (this.width - navWidth) / 2;
        int navGap = 8;
        int navHalf = (navWidth - navGap) / 2;

        // The sub-screens receive this screen as their parent, so their Done buttons return here.
        this.addRenderableWidget(Button.builder(Component.literal("Server Arenas..."), b -> this.minecraft.setScreen(new ServerArenaSettingsScreen(this)))
                .bounds(navX, this.height - 50, navHalf, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("Camera & Zoom..."), b -> this.minecraft.setScreen(new CameraAngleSettingsScreen(this)))
                .bounds(navX + navHalf + navGap, this.height - 50, navHalf, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("Done"), b -> this.minecraft.setScreen(this.parent))
                .bounds(navX, this.height - 26, navWidth, 20)
                .build());
    }

    /**
     * Rebuilding reruns init, which reads ClientGymListCache again; the request flags stay set, so
     * no new requests go out.
     */
    public void refreshGymOptions() {
        this.rebuildWidgets();
    }

    private void requestGymList() {
        // The flag is only set once minecraft is available, so an init without a client instance
        // can still request on a later call.
        if (this.requestedGymList || this.minecraft == null) {
            return;
        }

        this.requestedGymList = true;

        if (this.minecraft.getConnection() != null) {
            // With a connection, the server supplies the list, and this method returns without
            // touching the cache.
            ModNetworking.sendToServer(new C2SRequestGymListPayload());
            return;
        }

        // Without a connection, the method refreshes the gyms locally and fills the cache. The
        // list is sorted by lower-cased name, the default comes from GymSelectionPolicy, and all
        // three flags are passed as true.
        GymSelectionPolicy.refreshGyms();
        ClientGymListCache.set(
                GymRegistry.all().stream()
                        .sorted(Comparator.comparing(gym -> gym.name().toLowerCase(Locale.ROOT)))
                        .toList(),
                GymSelectionPolicy.serverDefaultGym(),
                true,
                true,
                true
        );
    }

    private void requestServerCameraSettings() {
        // Unlike the gym list, there is no local fallback here; without a connection, nothing is
        // requested.
        if (this.requestedServerCameraSettings || this.minecraft == null || this.minecraft.getConnection() == null) {
            return;
        }

        this.requestedServerCameraSettings = true;
        ModNetworking.sendToServer(new C2SRequestServerCameraSettingsPayload());
    }

    private void addGymSelector(int x, int y, int width) {
        List<String> values = new ArrayList<>();
        // The fixed entries come first, and cached names that duplicate them or each other are
        // dropped, so CycleButton never sees a repeated value.
        values.add(""); // value blank = server default
        values.add("arena");
        ClientGymListCache.get().stream()
                .map(GymDescriptor::name)
                .filter(name -> !values.contains(name))
                .forEach(values::add);

        String selected = ClientPreferences.selectedGym();
        boolean permitted = ClientGymListCache.playerSelectionAllowed();
        if (!permitted) {
            // When the server forbids choosing, the selector shows the server default, whatever
            // the stored preference is.
            selected = ""; // show server default if arena selection is disabled
        }
        // A stored gym that is missing from the current list, for example one removed from the
        // server, falls back to the blank entry so the initial value is always one of the cycle
        // values.
        if (!values.contains(selected)) {
            selected = "";
        }

        MutableComponent label = Component.literal("Battle arena");
        if (!permitted) {
            label.append(Component.literal(" (Server controlled)"));
        }

        CycleButton<String> button = CycleButton.<String>builder(this::gymDisplayName)
                .withValues(values)
                .withInitialValue(selected)
                .create(x, y, width, 20, label, (b, value) -> {
                    ClientPreferences.setSelectedGym(value);
                    ClientPreferences.syncToServer();
                });
        // When selection is not permitted, the button stays visible but inactive.
        button.active = permitted;
        this.addRenderableWidget(button);
    }

    private Component gymDisplayName(String value) {
        if (value == null || value.isBlank()) {
            // The blank entry is labelled with the server's default gym, run through
            // prettyGymName, so a blank default reads "Server default: Standard Arena".
            return Component.literal("Server default: " + prettyGymName(ClientGymListCache.serverDefaultGym()));
        }

        if ("arena".equals(value)) {
            return Component.literal("Standard Arena");
        }

        return Component.literal(prettyGymName(value));
    }

    private static String prettyGymName(String value) {
        if (value == null || value.isBlank()) {
            return "Standard Arena";
        }

        // Turns underscores and hyphens into spaces and capitalizes each word; for example,
        // "fire_gym-2" becomes "Fire Gym 2".
        String normalized = value.replace('_', ' ').replace('-', ' ').trim();
        StringBuilder out = new StringBuilder();

        for (String word : normalized.split("\\s+")) {
            // Splitting a trimmed empty string yields one empty word, so this skip is what lets a
            // name like "__" end with an empty builder.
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

        // A name made only of separators produces no words and falls back to "Standard Arena".
        return out.isEmpty() ? "Standard Arena" : out.toString();
    }

    private void addTitle(int x, int y, int width, String text) {
        this.addRenderableWidget(new StringWidget(x, y, width, 10, Component.literal(text), this.font).alignCenter().setColor(0xFFFFFF));
    }

    private void addNote(int x, int y, int width, String text) {
        this.addRenderableWidget(new StringWidget(x, y, width, 10, Component.literal(text), this.font).alignCenter().setColor(0xFFFFFF));
    }

    private void addHeading(int x, int y, int width, String text) {
        this.addRenderableWidget(new StringWidget(x, y, width, 10, Component.literal(text), this.font).alignCenter().setColor(0xFFFFFF));
    }

    private int addToggle(int x, int y, int width, String name, boolean value, Consumer<Boolean> setter, boolean serverAllowed) {
        MutableComponent label = Component.literal(name);
        if (!serverAllowed) {
            label.append(Component.literal(" (Server disabled)"));
        }

        // A server-disabled option always shows Off, even if the stored preference is on; the
        // stored value itself is not changed.
        boolean shown = serverAllowed && value;
        CycleButton<Boolean> button = CycleButton.onOffBuilder(shown)
                .create(x, y, width, 20, label, (b, next) -> {
                    setter.accept(next);
                    ClientPreferences.syncToServer();
                });
        // Disabling the button keeps the locked option from being changed, while the label still
        // explains why it is off.
        if (!serverAllowed) {
            button.active = false;
        }
        this.addRenderableWidget(button);
        // Each toggle row takes 22 pixels: a 20-pixel button and a 2-pixel gap.
        return y + 22;
    }
}
