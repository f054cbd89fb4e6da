/*
 * Ten on/off flags that govern battle cinematics, with camera and arena flags looked up per battle
 * kind. Two sets combine with and(), and writeTo and readFrom move a set over the network as ten
 * booleans in declaration order.
 */
package com.nortevan.cobblemoncinematics.preferences;

import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * A player's (or the server's) cinematic preferences.
 *
 * <p>In {@link #DEFAULT} every flag is <b>enabled</b> except arena rendering for
 * <b>wild PvE</b>, which is <b>disabled</b>.</p>
 */
public record CinematicPreferences(
        boolean cameraWildPve,
        boolean cameraNpc,
        boolean cameraPlayer,
        boolean autoJoinSpectatorCamera,
        boolean arenaWildPve,
        boolean arenaNpc,
        boolean arenaPlayer,
        boolean allowArenaBattleSpectators,
        boolean renderWeather,
        boolean renderSounds
) {

    /** Factory defaults: everything on except wild PvE arena. */
    public static final CinematicPreferences DEFAULT =
            new CinematicPreferences(true, true, true, true, false, true, true, true, true, true);

    /** Unrestricted: all cinematics on in all modes. */
    public static final CinematicPreferences UNRESTRICTED =
            new CinematicPreferences(true, true, true, true, true, true, true, true, true, true);

    /**
     * The switch expression has no default, so adding a BattleKind constant without a case here
     * fails to compile, and a null kind throws NullPointerException.
     */
    public boolean allowsCamera(BattleKind kind) {
        return switch (kind) {
            case WILD -> cameraWildPve;
            case NPC -> cameraNpc;
            case PLAYER -> cameraPlayer;
        };
    }

    /**
     * Same mapping as allowsCamera, but it reads the arena flags; with DEFAULT, WILD gives false
     * while NPC and PLAYER give true.
     */
    public boolean allowsArena(BattleKind kind) {
        return switch (kind) {
            case WILD -> arenaWildPve;
            case NPC -> arenaNpc;
            case PLAYER -> arenaPlayer;
        };
    }

    public boolean allowsAutoJoinSpectatorCamera() {
        return autoJoinSpectatorCamera;
    }

    public boolean allowsArenaBattleSpectators() {
        return allowArenaBattleSpectators;
    }

    /**
     * Intersects two preference sets: a flag is on only if it is on in both.
     */
    public CinematicPreferences and(CinematicPreferences other) {
        // Arguments follow the component order exactly. For example, DEFAULT.and(UNRESTRICTED)
        // equals DEFAULT, because the only flag that is off on either side is arenaWildPve.
        return new CinematicPreferences(
                this.cameraWildPve && other.cameraWildPve,
                this.cameraNpc && other.cameraNpc,
                this.cameraPlayer && other.cameraPlayer,
                this.autoJoinSpectatorCamera && other.autoJoinSpectatorCamera,
                this.arenaWildPve && other.arenaWildPve,
                this.arenaNpc && other.arenaNpc,
                this.arenaPlayer && other.arenaPlayer,
                this.allowArenaBattleSpectators && other.allowArenaBattleSpectators,
                this.renderWeather && other.renderWeather,
                this.renderSounds && other.renderSounds
        );
    }

    /**
     * Writes one boolean per component in declaration order, ten in all. readFrom must consume
     * them in the same order, so adding a component means changing both methods.
     */
    public void writeTo(RegistryFriendlyByteBuf buf) {
        buf.writeBoolean(cameraWildPve);
        buf.writeBoolean(cameraNpc);
        buf.writeBoolean(cameraPlayer);
        buf.writeBoolean(autoJoinSpectatorCamera);
        buf.writeBoolean(arenaWildPve);
        buf.writeBoolean(arenaNpc);
        buf.writeBoolean(arenaPlayer);
        buf.writeBoolean(allowArenaBattleSpectators);
        buf.writeBoolean(renderWeather);
        buf.writeBoolean(renderSounds);
    }

    /**
     * Each read maps by position to the component that writeTo wrote at the same position.
     */
    public static CinematicPreferences readFrom(RegistryFriendlyByteBuf buf) {
        return new CinematicPreferences(
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean()
        );
    }
}
