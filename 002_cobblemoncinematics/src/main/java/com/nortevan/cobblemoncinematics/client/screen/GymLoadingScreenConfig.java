package com.nortevan.cobblemoncinematics.client.screen;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Configuration constants for {@link GymLoadingScreen}.
 */
public final class GymLoadingScreenConfig {

    private GymLoadingScreenConfig() {
    }

    // ---------------------------------------------------------------------------
    // Part 2 — Name slide (outside-in)
    // ---------------------------------------------------------------------------

    /** Fast slide speed as a fraction of the screen width. */
    public static final float FAST_SPEED_FRAC = 0.060F;

    /** Slow slide speed as a fraction of the screen width. */
    public static final float SLOW_SPEED_FRAC = 0.005F;

    /** Exponent of the slow-down curve applied to the name slide. */
    public static final float SLOWDOWN_POWER = 0.5F;

    /** Scale factor for the name text. */
    public static final float NAME_SCALE_FACTOR = 0.085F;

    // ---------------------------------------------------------------------------
    // Part 2 — VS
    // ---------------------------------------------------------------------------

    /** Fraction of total slide distance traveled before VS starts fading in. */
    public static final float VS_IN_START = 0.90F;

    /** Ticks over which VS fades in once visible. */
    public static final float VS_FADE_IN_TICKS = 6.0F;

    /** Ticks over which VS fades out. */
    public static final float VS_FADE_OUT_TICKS = 6.0F;


    // ---------------------------------------------------------------------------
    // Part 2 — Two-slash wipe (left/right slash pairs)
    // ---------------------------------------------------------------------------

    /** Slash angle in degrees. */
    public static final float SLASH_ANGLE_DEG = 60.0F;

    /** Thickness of each cutter wedge in pixels. */
    public static final float SLASH_THICKNESS = 60.0F;

    /** Gap between the two lines of each slash pair, in pixels. */
    public static final float SLASH_GAP = 18.0F;

    /** Minimum Part 2 slash hold duration (in ticks) before slashes start coming back in. */
    public static final int SLASH_HOLD_TICKS_MIN = 26;

    /** Maximum Part 2 slash hold window in ticks. */
    public static final int SLASH_HOLD_TICKS_MAX = 80;

    /** Ticks for slashes to retract once they start coming back in. */
    public static final int SLASH_RETRACT_TICKS = 10;

    /** Delay ticks from pass start before slash reveal begins. */
    public static final int SLASH_DELAY_TICKS = 20;

    /** Ticks over which the hidden screen is revealed after slashes fully open. */
    public static final int SLASH_REVEAL_TICKS = 14;

    /** Amount to push names offscreen after Part 2 finishes. */
    public static final float OFFSCREEN_BUFFER_FACTOR = 0.25F;

    // ---------------------------------------------------------------------------
    // Pokeball phases — cutout spin + grow/shrink
    // ---------------------------------------------------------------------------

    /** Cutout/fill ball art used for the Pokeball transition. */
    public static final ResourceLocation POKEBALL_HOLE_MASK = ResourceLocation.fromNamespaceAndPath("cobblemoncinematiccombat", "textures/gui/pokeball_hole_mask.png");

    /** Radius of the cutout hole in pixels. */
    public static final float POKEBALL_HOLE_RADIUS_PX = 72F;

    /** Overshoot scale multiplier for the Pokeball. */
    public static final float POKEBALL_OVERSHOOT = 2.0F;

    /** Total spin in degrees — 1440 = 4 full rotations. */
    public static final float POKEBALL_SPIN_TOTAL_DEG = 1440F;

    /** Minimum spin blend so some rotation is always visible. */
    public static final float POKEBALL_SPIN_MIN_BLEND = 0.20F;

    /** Duration of the Pokeball transition in ticks. */
    public static final int POKEBALL_DURATION_TICKS = 60;

    /** Starting scale for the close-from-black ball before it expands. */
    public static final float POKEBALL_START_SCALE = 0.15F;

    /** Source texture size in pixels. */
    public static final int POKEBALL_TEX_SIZE = 1024;

    // ---------------------------------------------------------------------------
    // Loading spinner (Part 3 hold) — pokeball icon + rotating wait line
    // ---------------------------------------------------------------------------

    /** Texture for the loading pokeball icon. */
    public static final ResourceLocation LOADING_POKEBALL_TEX = ResourceLocation.fromNamespaceAndPath("cobblemoncinematiccombat", "textures/gui/pokeball_hole_loading.png");

    /** Flavor lines shown while waiting for Part 3. */
    public static final List<Component> LOADING_LINES = List.of(
        Component.literal("Waiting for the audience to find their seats..."),
        Component.literal("Announcers doing vocal warmups..."),
        Component.literal("Pokemon still sleeping..."),
        Component.literal("Ticket booths are full..."),
        Component.literal("The referees are having wardrobe malfunctions..."),
        Component.literal("Still... loading unfortunately..."),
        Component.literal("If you're reading this, I'm so sorry...")
    );

    /** Ball size as a fraction of screen height. */
    public static final float LOADING_ICON_SIZE_FRAC_H = 0.18F;

    /** Base text scale factor. */
    public static final float LOADING_TEXT_SCALE_FRAC = 0.028F;

    /** Bottom margin as a fraction of screen height. */
    public static final float LOADING_BOTTOM_PAD_FRAC = 0.06F;

    /** Max pulse scale for the ball. */
    public static final float LOADING_PULSE_MAX = 1.16F;

    /** Pause ticks at the end of a loading cycle. */
    public static final int LOADING_END_PAUSE_TICKS = 70;

    /** Active ticks of a loading cycle before the pause. */
    public static final int LOADING_ACTIVE_TICKS = 40;

    /** Slight CCW tilt (degrees) for the loading pokeball icon. */
    public static final float LOADING_CCW_TILT_DEG = 10.0F;

    /** Loading text cycle timing as fractions of the cycle. */
    public static final float LOADING_TEXT_FADE_IN_FRAC = 0.18F;
    public static final float LOADING_TEXT_HOLD_FRAC = 0.64F;
    public static final float LOADING_TEXT_FADE_OUT_FRAC = 0.18F;

    /** Loading cycle length for the Part 3 waiting state. */
    public static final int LOADING_TOTAL_CYCLE_TICKS = LOADING_ACTIVE_TICKS + LOADING_END_PAUSE_TICKS;

    /** Extra hold ticks added to the Part 3 loading text. */
    public static final int WAITING_TEXT_EXTRA_HOLD_TICKS = 40;

    // ---------------------------------------------------------------------------
    // End card - closing animation sequence
    // ---------------------------------------------------------------------------

    /** Title Y position relative to screen height. */
    public static final float END_TITLE_Y_FRAC = 0.33F;

    /** Subtitle Y position relative to screen height. */
    public static final float END_SUBTITLE_Y_FRAC = 0.43F;

    /** Title font scale factor. */
    public static final float END_TITLE_SCALE_FRAC = 0.085F;

    /** Subtitle font scale factor. */
    public static final float END_SUBTITLE_SCALE_FRAC = 0.060F;

    /** Center Y position for the battle matte bar. */
    public static final float END_BAR_CENTER_Y_FRAC = 0.62F;
    /** Bar size at the start and end of its growth. */
    public static final float END_BAR_START_WIDTH_FRAC = 0.55F;
    public static final float END_BAR_END_WIDTH_FRAC = 0.92F;
    public static final float END_BAR_START_HEIGHT_PX = 3.0F;
    public static final float END_BAR_END_HEIGHT_FRAC = 0.10F;
    public static final int END_BAR_COLOR = 0xA0000000;

    /** Battle text displayed on the end card. */
    public static final Component END_BATTLE_TEXT = Component.literal("Trainer vs. Trainer Battle");

    /** Center Y position for the battle text on the bar. */
    public static final float END_BATTLE_Y_FRAC = END_BAR_CENTER_Y_FRAC;

    /** Timing beats for the closing sequence, in ticks. */
    public static final int END_TITLE_POP_TICKS = 10;
    public static final int END_BAR_GROW_TICKS = 10;
    public static final int END_BATTLE_IN_TICKS = 12;
    public static final int END_HOLD_TICKS = 30;
    public static final int END_OUTRO_TICKS = 18;
    public static final int END_BAR_OUTRO_TICKS = 12;

    /** How far to scale the title up on the way out. */
    public static final float END_TITLE_OUT_SCALE_BOOST = 1.18F;
    /** Fraction the bar shrinks to before collapsing. */
    public static final float END_BAR_OUT_SHRINK_TO_FRAC = 0.55F;

    /** Baseline translucency for the battle matte bar. */
    public static final int END_BAR_BASE_ALPHA = 150;
    /** Soft tapered edge width for the horizontal bar. */
    public static final int END_BAR_EDGE_FEATHER_PX = 10;
    /** Number of softer echo bars laid out with slight horizontal jitter. */
    public static final int END_BAR_FUZZ_PASSES = 6;
    /** Horizontal fuzz extent in pixels for soft edge variation. */
    public static final float END_BAR_FUZZ_JITTER_PX = 1.25F;
    /** Scale multiplier for the battle text. */
    public static final float END_BATTLE_SCALE_MUL = 0.50F;
}
