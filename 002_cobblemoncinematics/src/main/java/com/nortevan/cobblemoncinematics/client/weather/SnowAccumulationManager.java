/*
 * Builds and draws purely client-side snow piles and thin one-cell snow sheets inside each snowing
 * battle area, with one state per battle id held in a shared concurrent map. Once per client tick,
 * tick reads the active weather effects and creates a state the first time a snow battle is seen.
 * It lays out three piles plus scattered sheets and advances their accumulation. Melting starts
 * only after beginMelting has flagged a battle and no snow effect has been reported for it for a
 * short grace period; the state is dropped once everything has melted. Each frame, render turns
 * every pile's accumulation into per-cell layer heights, which are shaped, smoothed, quantized and
 * held steady while growing, and emits camera-relative textured quads into one batched buffer.
 */
package com.nortevan.cobblemoncinematics.client.weather;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.nortevan.cobblemoncinematics.client.weather.effects.BaseWeatherEffect;
import com.nortevan.cobblemoncinematics.weather.WeatherType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Client-only, visual-only snow pile simulation for snow weather battles.
 * Keeps cumulative client snow geometry present while snow is active, then
 * melts after forceMelting/beginMelting is signaled.
 */
public final class SnowAccumulationManager {

    /**
     * Both placement paths fill a battle with exactly this many piles. preferredPileRadius also
     * uses the square root of this value as the equilateral-triangle factor, which equals sqrt(3)
     * only while the count stays 3.
     */
    private static final int PILE_COUNT = 3;
    /**
     * Layers per full block. CellData.topY divides by this, so 8 layers stand one block above the
     * base and 4 layers stand half a block; pile heights are clamped to it.
     */
    private static final int MAX_SNOW_LAYERS = 8;
    /**
     * preferredPileRadius returns only this value or MIN_PILE_RADIUS_BLOCKS, and the fallback
     * radius never drops below the minimum, so piles use radius 1 or 2 only.
     */
    private static final int MAX_PILE_RADIUS_BLOCKS = 2;
    private static final int MIN_PILE_RADIUS_BLOCKS = 1;
    /**
     * Bounds for the number of sheets ensureScatteredSheets aims for; the target is floor(radius
     * squared times 0.22) clamped into this range.
     */
    private static final int MIN_SCATTERED_SHEETS = 7;
    private static final int MAX_SCATTERED_SHEETS = 18;
    /**
     * Sheets reach at most one layer, that is one eighth of a block above their base.
     */
    private static final int SCATTERED_SHEET_MAX_LAYERS = 1;

    /**
     * The gap kept between pile edges. tryPlacePiles requires pile centers to be 2 * pileRadius +
     * 3 apart: 7 blocks for radius 2 and 5 for radius 1.
     */
    private static final float MIN_EDGE_GAP_BLOCKS = 3.0f;
    /**
     * quantizeLayers rounds every cell to a multiple of this, so drawn heights move in steps of
     * half a layer, i.e. 1/16 block.
     */
    private static final float HEIGHT_STEP_LAYERS = 0.5f;
    /**
     * smoothNeighborDeltas lowers a cell that stands more than this many layers above any direct
     * neighbor, and it runs at most LAYER_SMOOTH_PASSES passes.
     */
    private static final float MAX_NEIGHBOR_DELTA_LAYERS = 0.75f;
    private static final int LAYER_SMOOTH_PASSES = 6;

    /**
     * At intensity 1 a pile goes from empty to full in 1300 growing ticks after its delay, and a
     * sheet in 900. Melting empties a full pile in 180 ticks. Growth scales with intensity, so 0.5
     * doubles those growth times.
     */
    private static final float GROWTH_PER_TICK = 1.0f / 1300.0f;
    private static final float MELT_PER_TICK = 1.0f / 180.0f;
    private static final float SHEET_GROWTH_PER_TICK = 1.0f / 900.0f;
    /**
     * Non-snowing ticks that must pass after the last snowing tick before forced melting starts
     * removing snow.
     */
    private static final int MELT_START_GRACE_TICKS = 12;
    /**
     * Pile i waits i * 36 plus 0..26 growing ticks before accumulating: pile 0 waits 0-26, pile 1
     * waits 36-62 and pile 2 waits 72-98. Sheets use 10 and 0..60 the same way.
     */
    private static final int GROWTH_STAGGER_STEP_TICKS = 36;
    private static final int GROWTH_STAGGER_JITTER_TICKS = 26;
    private static final int SHEET_STAGGER_STEP_TICKS = 10;
    private static final int SHEET_STAGGER_JITTER_TICKS = 60;

    /**
     * Grey levels per face direction. colorForShade turns these into channel values 255 for the
     * top, 239 for east/west and 229 for north/south faces.
     */
    private static final float TOP_SHADE = 1.00f;
    private static final float EAST_WEST_SHADE = 0.94f;
    private static final float NORTH_SOUTH_SHADE = 0.90f;
    /**
     * Raises the snow base slightly above the ground so the snow's bottom does not share a plane
     * with the block top beneath it.
     */
    private static final float SNOW_RENDER_Y_LIFT =  0.02f;
    /**
     * A side face is drawn only when its visible span exceeds this, which suppresses zero-height
     * slivers left by float rounding.
     */
    private static final float HEIGHT_EPSILON = 0.001f;
    /**
     * Pile height reaches its full value at accumulation 0.58. The footprint keeps widening until
     * accumulation reaches 1.0.
     */
    private static final float HEIGHT_CAP_PROGRESS = 0.58f;
    /**
     * Starting footprint radius at accumulation zero. The end radius is (pile radius +
     * RADIUS_FEATHER_BIAS) * radiusScale, e.g. 2.18 for radius 2 at scale 1.
     */
    private static final float INITIAL_PILE_RADIUS = 0.56f;
    private static final float RADIUS_FEATHER_BIAS = 0.18f;
    /**
     * Cells at or above this many layers are remembered by stabilizeGrowingCells and kept from
     * shrinking while a pile grows.
     */
    private static final float MIN_STABLE_VISIBLE_LAYERS = 0.5f;
    /**
     * Inset from the battle radius for pile placement; tryPlacePiles and clampInsideBattle
     * subtract a further 0.15.
     */
    private static final float BATTLE_RADIUS_PADDING = 0.75f;

    /**
     * A battle is drawn only while the camera is within its radius plus this many blocks
     * horizontally.
     */
    private static final float ACTIVE_RENDER_RANGE_BUFFER = 6.0f;
    private static final ResourceLocation SNOW_BLOCK_SPRITE = ResourceLocation.withDefaultNamespace(
            "block/snow"
    );

    /**
     * States keyed by battle id. They are created in tick, removed only when canBeDiscarded holds,
     * and read by render and isActiveSnowAt.
     */
    private static final Map<UUID, SnowBattleState> BATTLES = new ConcurrentHashMap<>();

    private SnowAccumulationManager() {
    }

    /**
     * The MOTION_BLOCKING heightmap gives the y just above the highest motion-blocking block. The
     * loop checks the four blocks below that for a non-air block with a sturdy top face and
     * returns the y above it. For example, grass at 63 gives a heightmap of 64; the first check
     * hits 63 and returns 64. If no block qualifies, the heightmap value is returned.
     */
    static int findSolidGround(ClientLevel level, int x, int z) {
        int heightmapY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);

        for (int y = heightmapY - 1; y >= heightmapY - 4; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);

            if (!state.isAir() && state.isFaceSturdy(level, pos, Direction.UP)) {
                return y + 1;
            }
        }

        return heightmapY;
    }

    /**
     * Drops every battle at once with no melting; later ticks recreate states only for snow
     * effects still reported.
     */
    public static void clearImmediate() {
        BATTLES.clear();
    }

    /**
     * Drives growth/melt progression from active effect instances once per client tick.
     */
    public static void tick(ClientLevel level, Iterable<WeatherEffectInstance> activeEffects) {
        // Clearing the flags first means only effects reported in this call count as snowing, so a
        // battle whose effect vanished is seen as not snowing.
        for (SnowBattleState state : BATTLES.values()) {
            state.prepareForTick();
        }

        for (WeatherEffectInstance instance : activeEffects) {
            if (instance.getType() != WeatherType.SNOW) {
                continue;
            }

            BaseWeatherEffect effect = instance.getEffect();
            // A state is created on the first tick a snow effect appears for a battle id, which
            // also seeds its Random from that id.
            SnowBattleState state = BATTLES.computeIfAbsent(
                    instance.getBattleId(),
                    id -> new SnowBattleState(id)
            );
            // When several snow effects share one battle id, center and radius come from the last
            // one iterated, while intensity keeps the largest.
            state.markSnowing(effect.getCenter(), effect.getRadius(), effect.getIntensityMultiplier());
            // Runs the layout only once per state. Later changes to center or radius do not move
            // existing piles; they affect only range and containment tests.
            state.ensurePiles();
        }

        // Discardable ids are collected during iteration and removed afterwards.
        List<UUID> finished = new ArrayList<>();
        for (Map.Entry<UUID, SnowBattleState> entry : BATTLES.entrySet()) {
            SnowBattleState state = entry.getValue();
            state.tick();
            if (state.canBeDiscarded()) {
                finished.add(entry.getKey());
            }
        }

        finished.forEach(BATTLES::remove);
    }

    /**
     * Only arms melting. If a snow effect for this battle is still reported on the next tick,
     * markSnowing and tick clear forceMelting again, so melting proceeds only once the effect is
     * gone. An unknown id is ignored.
     */
    public static void beginMelting(UUID battleId) {
        SnowBattleState state = BATTLES.get(battleId);
        if (state != null) {
            state.forceMelting = true;
            state.snowingThisTick = false;
            state.snowIntensityThisTick = 0.0f;
        }
    }

    /**
     * Checks every state, including ones still melting, against a horizontal circle of the battle
     * radius plus extraRadius; the y of the position is ignored.
     */
    public static boolean isActiveSnowAt(Vec3 position, double extraRadius) {
        for (SnowBattleState state : BATTLES.values()) {
            if (state.contains(position.x, position.z, extraRadius)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Draws all in-range battles into one QUADS buffer with a single upload. Every coordinate is
     * made relative to the camera, so the pose matrix only needs the view transform.
     */
    public static void render(PoseStack poseStack, Camera camera) {
        if (BATTLES.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }

        Vec3 camPos = camera.getPosition();
        Matrix4f pose = poseStack.last().pose();
        TextureAtlasSprite snowSprite = mc.getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(SNOW_BLOCK_SPRITE);

        // Depth is tested and written so snow is hidden by and hides terrain. Culling is off so
        // each quad shows whichever way its vertices wind.
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.disableCull();
        RenderSystem.setShaderTexture(0, InventoryMenu.BLOCK_ATLAS);
        RenderSystem.setShader(GameRenderer::getRendertypeCutoutMippedShader);
        mc.gameRenderer.lightTexture().turnOnLightLayer();

        // Each vertex carries position, color, atlas UV and a lightmap coordinate, matching the
        // setters used by the face helpers.
        Tesselator tesselator = Tesselator.getInstance();
        BufferBuilder builder = tesselator.begin(
                VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP
        );

        boolean wroteAny = false;
        for (SnowBattleState state : BATTLES.values()) {
            if (!state.shouldRender(camPos)) {
                continue;
            }

            // The non-short-circuit |= lets every in-range battle append geometry even after an
            // earlier one already wrote some.
            wroteAny |= state.appendGeometry(level, camPos, builder, pose, snowSprite);
        }

        if (wroteAny) {
            MeshData mesh = builder.build();
            if (mesh != null) {
                BufferUploader.drawWithShader(mesh);
            }
        } else {
            // The builder is still built when nothing was written, so the begin above is always
            // paired with a build.
            builder.build();
        }

        // Undoes the light layer and cull changes made above; depth test and depth mask are left
        // enabled.
        mc.gameRenderer.lightTexture().turnOffLightLayer();
        RenderSystem.enableCull();
    }

    /**
     * Puts x in the high 32 bits and z in the low 32. The mask keeps a negative z from filling the
     * high word: (x=-1, z=2) packs to 0xFFFFFFFF00000002, while z=-1 sets only the low word.
     */
    private static long packXZ(int x, int z) {
        return (((long) x) << 32) ^ (z & 0xFFFFFFFFL);
    }

    /**
     * The arithmetic shift restores x's sign; for 0xFFFFFFFF00000002 it gives -1.
     */
    private static int unpackX(long packed) {
        return (int) (packed >> 32);
    }

    /**
     * The int cast keeps the low 32 bits, so it gives 2 for 0xFFFFFFFF00000002.
     */
    private static int unpackZ(long packed) {
        return (int) packed;
    }

    /**
     * Splits the packed light value from LevelRenderer.getLightColor into its low and high 16-bit
     * halves, which become the two lightmap coordinates of each vertex.
     */
    private static int lightU(int packedLight) {
        return packedLight & 0xFFFF;
    }

    private static int lightV(int packedLight) {
        return (packedLight >>> 16) & 0xFFFF;
    }

    /**
     * Clamps the shade to 0..1 and writes the same channel value into all three slots of the
     * caller's array. For example, 0.94 gives (int) 239.7 = 239.
     */
    private static void colorForShade(float shade, int[] rgb) {
        float lit = Mth.clamp(shade, 0.0f, 1.0f);
        int channel = Mth.clamp((int) (255.0f * lit), 0, 255);
        rgb[0] = channel;
        rgb[1] = channel;
        rgb[2] = channel;
    }

    /**
     * A flat quad covering the whole cell at its current top height, mapped with the full snow
     * sprite and lit by the cell's packed light.
     */
    private static void addTopQuad(BufferBuilder builder, Matrix4f pose, CellData cell,
                                   Vec3 cameraPos, TextureAtlasSprite sprite) {
        float x0 = (float) (cell.x - cameraPos.x);
        float x1 = x0 + 1.0f;
        float z0 = (float) (cell.z - cameraPos.z);
        float z1 = z0 + 1.0f;
        float y = cell.topY() - (float) cameraPos.y;

        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        int[] rgb = new int[3];
        colorForShade(TOP_SHADE, rgb);

        builder.addVertex(pose, x0, y, z0).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u0, v0)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
        builder.addVertex(pose, x0, y, z1).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u0, v1)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
        builder.addVertex(pose, x1, y, z1).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u1, v1)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
        builder.addVertex(pose, x1, y, z0).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u1, v0)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
    }

    /**
     * A vertical quad on the cell's low-z edge, running from fromY up to the cell top. The whole
     * sprite is stretched onto it whatever its height, with v1 at the bottom and v0 at the top.
     */
    private static void addNorthFace(BufferBuilder builder, Matrix4f pose, CellData cell,
                                     Vec3 cameraPos, float fromY, TextureAtlasSprite sprite) {
        float x0 = (float) (cell.x - cameraPos.x);
        float x1 = x0 + 1.0f;
        float z = (float) (cell.z - cameraPos.z);
        float y0 = fromY - (float) cameraPos.y;
        float y1 = cell.topY() - (float) cameraPos.y;

        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        int[] rgb = new int[3];
        colorForShade(NORTH_SOUTH_SHADE, rgb);

        builder.addVertex(pose, x0, y0, z).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u0, v1)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
        builder.addVertex(pose, x0, y1, z).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u0, v0)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
        builder.addVertex(pose, x1, y1, z).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u1, v0)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
        builder.addVertex(pose, x1, y0, z).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u1, v1)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
    }

    /**
     * Same as addNorthFace but on the high-z edge (z + 1), with the x order reversed.
     */
    private static void addSouthFace(BufferBuilder builder, Matrix4f pose, CellData cell,
                                     Vec3 cameraPos, float fromY, TextureAtlasSprite sprite) {
        float x0 = (float) (cell.x - cameraPos.x);
        float x1 = x0 + 1.0f;
        float z = (float) ((cell.z + 1.0) - cameraPos.z);
        float y0 = fromY - (float) cameraPos.y;
        float y1 = cell.topY() - (float) cameraPos.y;

        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        int[] rgb = new int[3];
        colorForShade(NORTH_SOUTH_SHADE, rgb);

        builder.addVertex(pose, x1, y0, z).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u0, v1)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
        builder.addVertex(pose, x1, y1, z).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u0, v0)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
        builder.addVertex(pose, x0, y1, z).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u1, v0)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
        builder.addVertex(pose, x0, y0, z).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u1, v1)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
    }

    /**
     * A vertical quad on the cell's low-x edge, from fromY to the top, mapped like the north and
     * south faces.
     */
    private static void addWestFace(BufferBuilder builder, Matrix4f pose, CellData cell,
                                    Vec3 cameraPos, float fromY, TextureAtlasSprite sprite) {
        float x = (float) (cell.x - cameraPos.x);
        float z0 = (float) (cell.z - cameraPos.z);
        float z1 = z0 + 1.0f;
        float y0 = fromY - (float) cameraPos.y;
        float y1 = cell.topY() - (float) cameraPos.y;

        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        int[] rgb = new int[3];
        colorForShade(EAST_WEST_SHADE, rgb);

        builder.addVertex(pose, x, y0, z1).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u0, v1)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
        builder.addVertex(pose, x, y1, z1).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u0, v0)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
        builder.addVertex(pose, x, y1, z0).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u1, v0)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
        builder.addVertex(pose, x, y0, z0).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u1, v1)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
    }

    /**
     * Same as addWestFace but on the high-x edge (x + 1), with the z order reversed.
     */
    private static void addEastFace(BufferBuilder builder, Matrix4f pose, CellData cell,
                                    Vec3 cameraPos, float fromY, TextureAtlasSprite sprite) {
        float x = (float) ((cell.x + 1.0) - cameraPos.x);
        float z0 = (float) (cell.z - cameraPos.z);
        float z1 = z0 + 1.0f;
        float y0 = fromY - (float) cameraPos.y;
        float y1 = cell.topY() - (float) cameraPos.y;

        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        int[] rgb = new int[3];
        colorForShade(EAST_WEST_SHADE, rgb);

        builder.addVertex(pose, x, y0, z0).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u0, v1)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
        builder.addVertex(pose, x, y1, z0).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u0, v0)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
        builder.addVertex(pose, x, y1, z1).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u1, v0)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
        builder.addVertex(pose, x, y0, z1).setColor(rgb[0], rgb[1], rgb[2], 255).setUv(u1, v1)
                .setUv2(lightU(cell.packedLight), lightV(cell.packedLight));
    }

    /**
     * Per-battle snow state: the latest area reported for it, its piles and sheets, and the flags
     * that decide between growing, waiting and melting. Its Random drives all of its layout
     * choices.
     */
    private static final class SnowBattleState {
        private final Random random;
        private final List<SnowPile> piles = new ArrayList<>();
        private final List<ScatteredSheet> scatteredSheets = new ArrayList<>();

        private Vec3 center = Vec3.ZERO;
        private double radius = 0.0;
        private boolean snowingThisTick = false;
        private float snowIntensityThisTick = 0.0f;
        private boolean forceMelting = false;
        /**
         * Starts at the maximum so that tick's increment cannot overflow; tick resets it to zero
         * on every snowing tick.
         */
        private int ticksSinceSnowSeen = Integer.MAX_VALUE;

        private SnowBattleState(UUID battleId) {
            // XOR of the id's two halves, so the same battle id always produces the same sequence
            // of layout choices.
            this.random = new Random(battleId.getMostSignificantBits() ^ battleId.getLeastSignificantBits());
        }

        private void prepareForTick() {
            snowingThisTick = false;
            snowIntensityThisTick = 0.0f;
        }

        /**
         * Only raises intensity, so with several effects per battle in one tick the strongest one
         * wins; prepareForTick lowers it again.
         */
        private void markSnowing(Vec3 center, double radius, float intensity) {
            this.center = center;
            this.radius = radius;
            this.snowingThisTick = true;
            snowIntensityThisTick = Math.max(snowIntensityThisTick, intensity);
        }

        /**
         * Compares squared horizontal distances to avoid a square root; height is ignored.
         */
        private boolean shouldRender(Vec3 cameraPos) {
            double maxDist = radius + ACTIVE_RENDER_RANGE_BUFFER;
            double dx = cameraPos.x - center.x;
            double dz = cameraPos.z - center.z;
            return dx * dx + dz * dz <= maxDist * maxDist;
        }

        private boolean contains(double x, double z, double extraRadius) {
            double dx = x - center.x;
            double dz = z - center.z;
            double limit = radius + extraRadius;
            return dx * dx + dz * dz <= limit * limit;
        }

        /**
         * True only when snow was not reported this tick, melting has been forced and every pile
         * and sheet is at or below the melt threshold. Without beginMelting, a state is never
         * discarded.
         */
        private boolean canBeDiscarded() {
            if (snowingThisTick) {
                return false;
            }
            if (!forceMelting) {
                return false;
            }
            for (SnowPile pile : piles) {
                if (!pile.isFullyMelted()) {
                    return false;
                }
            }
            for (ScatteredSheet sheet : scatteredSheets) {
                if (!sheet.isFullyMelted()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Lays out piles once. Piles are never empty after this runs, because placeFallbackPiles
         * always adds PILE_COUNT, so the early return also stops sheets from being placed again.
         */
        private void ensurePiles() {
            if (!piles.isEmpty()) {
                return;
            }

            int preferredRadius = preferredPileRadius();
            if (tryPlacePiles(preferredRadius)) {
                ensureScatteredSheets(preferredRadius);
                return;
            }

            // When the preferred radius is already 1, this retries radius 1 with fresh random
            // draws.
            int fallbackRadius = Math.max(MIN_PILE_RADIUS_BLOCKS, preferredRadius - 1);
            if (tryPlacePiles(fallbackRadius)) {
                ensureScatteredSheets(fallbackRadius);
                return;
            }

            // Last resort: piles on a fixed ring, with no spacing guarantee.
            placeFallbackPiles(fallbackRadius);
            ensureScatteredSheets(fallbackRadius);
        }

        /**
         * The usable radius is the battle radius minus 0.9, and radius 2 is chosen only if a
         * triangle inscribed in it leaves the edge gap. Example: battle radius 6 gives usable 5.1,
         * so (1.732 * 5.1 - 3) / 2 = 2.92, which is at least 2 and returns 2. Battle radius 4
         * gives usable 3.1, so (5.37 - 3) / 2 = 1.18, which returns 1.
         */
        private int preferredPileRadius() {
            double usableRadius = Math.max(
                    0.0,
                    radius - BATTLE_RADIUS_PADDING - 0.15
            );

            // Equilateral triangle side length for up to PILE_COUNT piles:
            // side = sqrt(3) * usableRadius
            // Enforce minimum edge gap MIN_EDGE_GAP_BLOCKS in block units:
            // side >= 2*maxRadius + MIN_EDGE_GAP_BLOCKS
            double sqrt3 = Math.sqrt((double) PILE_COUNT);
            double maxRadiusForSpacing = (sqrt3 * usableRadius - MIN_EDGE_GAP_BLOCKS) / 2.0;

            if (maxRadiusForSpacing >= MAX_PILE_RADIUS_BLOCKS) {
                return MAX_PILE_RADIUS_BLOCKS;
            }

            return MIN_PILE_RADIUS_BLOCKS;
        }

        private SnowPile createPile(double x, double z, int pileRadius, int ordinal) {
            int growthDelayTicks = ordinal * GROWTH_STAGGER_STEP_TICKS
                    + random.nextInt(GROWTH_STAGGER_JITTER_TICKS + 1);
            float radiusScale = 0.78f + random.nextFloat() * 0.24f;
            float heightScale = 0.74f + random.nextFloat() * 0.26f;
            float featherScale = 0.90f + random.nextFloat() * 0.35f;
            float wobbleAmplitude = 0.035f + random.nextFloat() * 0.045f;
            float wobbleFrequency = 0.85f + random.nextFloat() * 0.75f;
            double wobblePhase = random.nextDouble() * (float) (Math.PI * 2.0);
            float smoothMix = 0.50f + random.nextFloat() * 0.35f;
            float shoulderScale = 0.85f + random.nextFloat() * 0.30f;

            return new SnowPile(
                    x,
                    z,
                    pileRadius,
                    growthDelayTicks,
                    radiusScale,
                    heightScale,
                    featherScale,
                    wobbleAmplitude,
                    wobbleFrequency,
                    wobblePhase,
                    smoothMix,
                    shoulderScale
            );
        }

        /**
         * Random trial placement: up to 160 restarts, each trying to place all piles with up to 80
         * draws per pile. Any pile that finds no valid spot aborts that restart. Piles are
         * replaced only if a full set is found.
         */
        private boolean tryPlacePiles(int pileRadius) {
            if (pileRadius < MIN_PILE_RADIUS_BLOCKS) {
                return false;
            }

            // A limit of 0.25 or less, i.e. a battle radius of 1.15 or less, fails at once and
            // leads to the fallback ring.
            double placementLimit = radius - BATTLE_RADIUS_PADDING - 0.15;
            if (placementLimit <= 0.25) {
                return false;
            }

            double minCenterDistance = pileRadius * 2.0 + MIN_EDGE_GAP_BLOCKS;
            double minCenterDistanceSq = minCenterDistance * minCenterDistance;

            for (int restart = 0; restart < 160; restart++) {
                List<Vec3> candidates = new ArrayList<>(PILE_COUNT);
                boolean failed = false;

                for (int i = 0; i < PILE_COUNT; i++) {
                    boolean placed = false;

                    for (int attempt = 0; attempt < 80; attempt++) {
                        double angle = random.nextDouble() * (float) (Math.PI * 2.0);
                        // Distances span 0.18 to 0.62 of the limit, with the square root spreading
                        // draws toward the outer ring. Two piles are therefore at most 1.24 *
                        // limit apart, so the 7-block spacing for radius 2 needs a limit of about
                        // 5.65 or more.
                        double dist = placementLimit * (0.18 + 0.44 * Math.sqrt(random.nextDouble()));
                        double px = center.x + Math.cos(angle) * dist;
                        double pz = center.z + Math.sin(angle) * dist;

                        if (!insideBattleBounds(px, pz)) {
                            continue;
                        }

                        boolean tooClose = false;
                        for (Vec3 candidate : candidates) {
                            double dx = px - candidate.x;
                            double dz = pz - candidate.z;
                            if (dx * dx + dz * dz < minCenterDistanceSq) {
                                tooClose = true;
                                break;
                            }
                        }

                        if (tooClose) {
                            continue;
                        }

                        candidates.add(new Vec3(px, center.y, pz));
                        placed = true;
                        break;
                    }

                    if (!placed) {
                        failed = true;
                        break;
                    }
                }

                // The candidate index becomes the pile ordinal, which staggers growth start times.
                if (!failed) {
                    piles.clear();
                    for (int i = 0; i < candidates.size(); i++) {
                        Vec3 candidate = candidates.get(i);
                        piles.add(createPile(candidate.x, candidate.z, pileRadius, i));
                    }
                    return true;
                }
            }

            return false;
        }

        /**
         * Places the piles 120 degrees apart from a random start angle, on a ring at three
         * quarters of the placement limit but at least 0.6 from the center. For example, battle
         * radius 3 gives a limit of 2.1 and a ring of 1.575, so pile centers end up about 2.73
         * apart.
         */
        private void placeFallbackPiles(int pileRadius) {
            piles.clear();

            double placementLimit = Math.max(
                    0.70,
                    radius - BATTLE_RADIUS_PADDING - 0.15
            );
            double ringDistance = Math.max(0.60, Math.min(placementLimit, placementLimit * 0.75));
            double startAngle = random.nextDouble() * (float) (Math.PI * 2.0);

            for (int i = 0; i < PILE_COUNT; i++) {
                double angle = startAngle + (float) (Math.PI * 2.0 / PILE_COUNT) * i;
                double px = center.x + Math.cos(angle) * ringDistance;
                double pz = center.z + Math.sin(angle) * ringDistance;
                // With tiny battles the 0.6 minimum ring can lie outside radius - 0.9, so each
                // point is pulled back inside.
                Vec3 clamped = clampInsideBattle(px, pz);
                piles.add(createPile(clamped.x, clamped.z, pileRadius, i));
            }
        }

        /**
         * Places up to targetCount single-cell sheets across the whole battle disc. It rejects
         * cells outside the battle, cells too near a pile and cells touching an earlier sheet. The
         * attempt budget is 20 draws per wanted sheet, so fewer sheets may result.
         */
        private void ensureScatteredSheets(int pileRadius) {
            if (!scatteredSheets.isEmpty()) {
                return;
            }

            // Example: radius 6 gives floor(7.92) = 7, and radius 10 gives floor(22) = 22, which
            // is clamped to 18.
            int targetCount = Mth.clamp(
                    Mth.floor((float) (radius * radius * 0.22f)),
                    MIN_SCATTERED_SHEETS,
                    MAX_SCATTERED_SHEETS
            );
            double placementLimit = Math.max(0.60, radius - 0.35);
            // Sheets stay at least pileRadius + 1.1 from every pile center, measured to the cell
            // center: 3.1 for radius 2 piles.
            double pileExclusion = pileRadius + 1.10;
            double pileExclusionSq = pileExclusion * pileExclusion;
            int ordinal = 0;

            for (int attempt = 0; attempt < targetCount * 20 && scatteredSheets.size() < targetCount; attempt++) {
                double angle = random.nextDouble() * (float) (Math.PI * 2.0);
                // Taking the square root of the uniform draw makes sheets evenly spread over the
                // disc's area instead of bunched near the center.
                double dist = placementLimit * Math.sqrt(random.nextDouble());
                int x = Mth.floor(center.x + Math.cos(angle) * dist);
                int z = Mth.floor(center.z + Math.sin(angle) * dist);

                if (!insideBattleCell(x, z, 0.15)) {
                    continue;
                }
                if (overlapsPileArea(x, z, pileExclusionSq)) {
                    continue;
                }
                if (hasNearbySheet(x, z)) {
                    continue;
                }

                // Uses the count of sheets actually placed, not the attempt number, so delays
                // climb in steps of 10 ticks per accepted sheet.
                int growthDelayTicks = ordinal * SHEET_STAGGER_STEP_TICKS
                        + random.nextInt(SHEET_STAGGER_JITTER_TICKS + 1);
                scatteredSheets.add(new ScatteredSheet(x, z, growthDelayTicks));
                ordinal++;
            }
        }

        /**
         * Measures from the cell's center (x + 0.5, z + 0.5) to each pile center and compares
         * squared values against the caller's squared limit.
         */
        private boolean overlapsPileArea(int x, int z, double minDistanceSq) {
            for (SnowPile pile : piles) {
                double dx = (x + 0.5) - pile.centerX;
                double dz = (z + 0.5) - pile.centerZ;
                if (dx * dx + dz * dz < minDistanceSq) {
                    return true;
                }
            }

            return false;
        }

        /**
         * A squared distance of at most 2 covers the same cell and all eight surrounding cells,
         * diagonals included.
         */
        private boolean hasNearbySheet(int x, int z) {
            for (ScatteredSheet sheet : scatteredSheets) {
                int dx = sheet.x - x;
                int dz = sheet.z - z;
                if (dx * dx + dz * dz <= 2) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Scales points beyond radius - 0.9 back onto that circle along the line from the center.
         * Points within about 0.001 of the center are returned unchanged to avoid dividing by a
         * near-zero distance.
         */
        private Vec3 clampInsideBattle(double x, double z) {
            double maxDist = Math.max(
                    0.0,
                    radius - BATTLE_RADIUS_PADDING - 0.15
            );

            double dx = x - center.x;
            double dz = z - center.z;
            double distSq = dx * dx + dz * dz;

            if (distSq <= maxDist * maxDist || distSq < 1.0e-6) {
                return new Vec3(x, center.y, z);
            }

            double dist = Math.sqrt(distSq);
            double scale = maxDist / dist;
            return new Vec3(center.x + dx * scale, center.y, center.z + dz * scale);
        }

        /**
         * Uses radius minus the padding only, 0.15 looser than the placement limit in
         * tryPlacePiles.
         */
        private boolean insideBattleBounds(double x, double z) {
            double dx = x - center.x;
            double dz = z - center.z;
            double limit = radius - BATTLE_RADIUS_PADDING;
            return dx * dx + dz * dz <= limit * limit;
        }

        /**
         * Tests the cell's center against radius - padding; a negative limit collapses to zero.
         */
        private boolean insideBattleCell(int x, int z, double padding) {
            double dx = (x + 0.5) - center.x;
            double dz = (z + 0.5) - center.z;
            double limit = Math.max(0.0, radius - padding);
            return dx * dx + dz * dz <= limit * limit;
        }

        /**
         * While snow is reported, forceMelting is cancelled, the grace counter restarts and
         * everything grows at the clamped intensity. Otherwise the counter advances, and melting
         * begins on the twelfth consecutive non-snowing tick if beginMelting armed it.
         */
        private void tick() {
            if (snowingThisTick) {
                forceMelting = false;
                ticksSinceSnowSeen = 0;
                float growthIntensity = Mth.clamp(snowIntensityThisTick, 0.0f, 1.0f);
                for (SnowPile pile : piles) {
                    pile.tickGrowth(growthIntensity);
                }
                for (ScatteredSheet sheet : scatteredSheets) {
                    sheet.tickGrowth(growthIntensity);
                }
            } else if (ticksSinceSnowSeen < Integer.MAX_VALUE) {
                // The guard keeps the counter from wrapping past Integer.MAX_VALUE.
                ticksSinceSnowSeen++;
            }

            if (forceMelting && !snowingThisTick && ticksSinceSnowSeen >= MELT_START_GRACE_TICKS) {
                for (SnowPile pile : piles) {
                    pile.tickMelting();
                }
                for (ScatteredSheet sheet : scatteredSheets) {
                    sheet.tickMelting();
                }
            }
        }

        /**
         * Appends every pile and then the sheets, reporting whether any quad was written.
         */
        private boolean appendGeometry(ClientLevel level, Vec3 cameraPos, BufferBuilder builder, Matrix4f pose,
                                    TextureAtlasSprite sprite) {
            boolean wroteAny = false;

            for (SnowPile pile : piles) {
                wroteAny |= pile.appendGeometry(level, cameraPos, builder, pose, sprite);
            }
            wroteAny |= appendScatteredSheetGeometry(level, cameraPos, builder, pose, sprite);

            return wroteAny;
        }

        /**
         * Sheets are drawn as separate one-cell slabs with all four sides from the base, with no
         * joining to neighbors or piles.
         */
        private boolean appendScatteredSheetGeometry(ClientLevel level, Vec3 cameraPos, BufferBuilder builder,
                                                    Matrix4f pose, TextureAtlasSprite sprite) {
            boolean wroteAny = false;

            for (ScatteredSheet sheet : scatteredSheets) {
                float layers = sheet.renderLayers();
                if (layers <= 0.0f) {
                    continue;
                }

                int groundY = findSolidGround(level, sheet.x, sheet.z);
                BlockPos topPos = new BlockPos(sheet.x, groundY, sheet.z);
                BlockState existing = level.getBlockState(topPos);
                // A sheet is skipped when the block at its base is an opaque full cube, which can
                // happen when findSolidGround falls back to the heightmap value.
                if (!existing.isAir() && existing.isSolidRender(level, topPos)) {
                    continue;
                }

                int packedLight = LevelRenderer.getLightColor(level, topPos);
                CellData cell = new CellData(sheet.x, sheet.z, groundY + SNOW_RENDER_Y_LIFT, layers, packedLight);

                addTopQuad(builder, pose, cell, cameraPos, sprite);
                addNorthFace(builder, pose, cell, cameraPos, cell.baseY, sprite);
                addSouthFace(builder, pose, cell, cameraPos, cell.baseY, sprite);
                addWestFace(builder, pose, cell, cameraPos, cell.baseY, sprite);
                addEastFace(builder, pose, cell, cameraPos, cell.baseY, sprite);
                wroteAny = true;
            }

            return wroteAny;
        }
    }

    /**
     * One pile: fixed random shape parameters chosen at creation plus a growing or melting
     * accumulation in 0..1. Its cells are recomputed from that accumulation on every render call.
     */
    private static final class SnowPile {
        private final double centerX;
        private final double centerZ;
        private final int maxRadiusBlocks;
        private final float radiusScale;
        private final float heightScale;
        private final float featherScale;
        private final float wobbleAmplitude;
        private final float wobbleFrequency;
        private final double wobblePhase;
        private final float smoothMix;
        private final float shoulderScale;
        /**
         * Keyed by packXZ; remembers the highest quantized layers each cell has shown at or above
         * MIN_STABLE_VISIBLE_LAYERS while growing.
         */
        private final Map<Long, Float> stableVisibleLayers = new HashMap<>();

        /**
         * Counted down only on growing ticks with positive intensity; accumulation starts after it
         * reaches zero.
         */
        private int growthDelayTicks;
        private float accumulation = 0.0f;
        /**
         * Updated on each render call, so rendering, not ticking, decides whether
         * stabilizeGrowingCells sees growth or melting.
         */
        private float lastRenderedAccumulation = 0.0f;

        private SnowPile(double centerX,
                         double centerZ,
                         int maxRadiusBlocks,
                         int growthDelayTicks,
                         float radiusScale,
                         float heightScale,
                         float featherScale,
                         float wobbleAmplitude,
                         float wobbleFrequency,
                         double wobblePhase,
                         float smoothMix,
                         float shoulderScale) {
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.maxRadiusBlocks = maxRadiusBlocks;
            this.growthDelayTicks = growthDelayTicks;
            this.radiusScale = radiusScale;
            this.heightScale = heightScale;
            this.featherScale = featherScale;
            this.wobbleAmplitude = wobbleAmplitude;
            this.wobbleFrequency = wobbleFrequency;
            this.wobblePhase = wobblePhase;
            this.smoothMix = smoothMix;
            this.shoulderScale = shoulderScale;
        }

        private boolean isFullyMelted() {
            return accumulation <= 0.0005f;
        }

        /**
         * Zero or negative intensity consumes neither delay nor growth. The result is capped at
         * 1.0.
         */
        private void tickGrowth(float intensity) {
            if (intensity <= 0.0f) {
                return;
            }
            if (growthDelayTicks > 0) {
                growthDelayTicks--;
                return;
            }
            accumulation = Math.min(1.0f, accumulation + GROWTH_PER_TICK * intensity);
        }

        /**
         * Floors at zero. Once at or below the melt threshold, the remembered heights are wiped so
         * that no held cells remain for later renders.
         */
        private void tickMelting() {
            accumulation = Math.max(0.0f, accumulation - MELT_PER_TICK);
            if (accumulation <= 0.0005f) {
                stableVisibleLayers.clear();
                lastRenderedAccumulation = 0.0f;
            }
        }

        /**
         * Height for one cell is a radial profile times coverage, scaled by height progress, plus
         * a shoulder term. Example with accumulation 1, heightScale 1, shoulderScale 1 and radial
         * 0.5: smoothstep(0.5) is 0.5, so slope is 0.5 and layers are 8 * 0.5 + 1 * 0.5 * 0.78 =
         * 4.39.
         */
        private float rawLayersForCell(int worldX, int worldZ) {
            if (accumulation <= 0.0f) {
                return 0.0f;
            }

            double centerDx = (worldX + 0.5) - centerX;
            double centerDz = (worldZ + 0.5) - centerZ;
            double centerDistance = Math.sqrt(centerDx * centerDx + centerDz * centerDz);

            float heightProgress = Mth.clamp(accumulation / HEIGHT_CAP_PROGRESS, 0.0f, 1.0f);
            float spreadProgress = accumulation;
            // Example: pile radius 2, radiusScale 1 and accumulation 0.5 give 0.56 + 0.5 * (2.18 -
            // 0.56) = 1.37.
            float activeRadius = Mth.lerp(
                    spreadProgress,
                    INITIAL_PILE_RADIUS,
                    (maxRadiusBlocks + RADIUS_FEATHER_BIAS) * radiusScale
            );
            // The feather half-width grows with featherScale: 0.36 at scale 1.
            float feather = 0.24f * featherScale + 0.12f;
            float coverage = circularCoverage(worldX, worldZ, activeRadius, feather);
            if (coverage <= 0.0f) {
                return 0.0f;
            }

            // Falls linearly to zero somewhat beyond the active radius, so the outer edge is
            // mostly shaped by coverage.
            float radialCore = Mth.clamp(
                    1.0f - (float) (centerDistance / (activeRadius + 0.42f * featherScale + 0.14f)),
                    0.0f,
                    1.0f
            );
            float radial = radialCore * coverage;
            if (radial <= 0.0f) {
                return 0.0f;
            }

            // A smoothstep of radial, blended with the linear value by smoothMix; a higher
            // smoothMix gives a rounder dome.
            float radialSmooth = radial * radial * (3.0f - (2.0f * radial));
            float slope = (1.0f - smoothMix) * radial + smoothMix * radialSmooth;
            float layers = MAX_SNOW_LAYERS * heightScale * heightProgress * slope;

            float shoulderProgress = accumulation;
            // Adds up to 0.78 * shoulderScale layers where the slope is small, so outer cells keep
            // some depth as accumulation rises.
            layers += shoulderProgress * (1.0f - slope) * 0.78f * shoulderScale;

            // Keeps the center cell at least a quarter layer high as soon as any snow has
            // accumulated, since its cell center lies within 0.36 of the pile center.
            if (centerDistance < 0.36 && layers < 0.25f && accumulation > 0.0f) {
                layers = 0.25f;
            }

            return Mth.clamp(layers, 0.0f, (float) MAX_SNOW_LAYERS);
        }

        /**
         * Averages six samples: the cell center counted twice and its four corners. A cell half
         * inside the shaped circle therefore gets partial coverage instead of 0 or 1.
         */
        private float circularCoverage(int worldX, int worldZ, float radius, float feather) {
            double x0 = worldX - centerX;
            double x1 = (worldX + 1.0) - centerX;
            double z0 = worldZ - centerZ;
            double z1 = (worldZ + 1.0) - centerZ;

            float total = 0.0f;
            total += sampleCoverage(worldX + 0.5 - centerX, worldZ + 0.5 - centerZ, radius, feather) * 2.0f;
            total += sampleCoverage(x0, z0, radius, feather);
            total += sampleCoverage(x0, z1, radius, feather);
            total += sampleCoverage(x1, z0, radius, feather);
            total += sampleCoverage(x1, z1, radius, feather);
            return total / 6.0f;
        }

        /**
         * The radius wobbles with angle and is floored at 72% of the base. Coverage ramps linearly
         * from 1 at shapedRadius - feather to 0 at shapedRadius + feather. Example: shaped radius
         * 2 with feather 0.36 gives 1 at distance 1.64, 0.5 at 2 and 0 at 2.36.
         */
        private float sampleCoverage(double dx, double dz, float radius, float feather) {
            double distance = Math.sqrt(dx * dx + dz * dz);
            double angle = Math.atan2(dz, dx);
            float shapedRadius = radius * (1.0f + wobbleAmplitude * (float) Math.sin(angle * wobbleFrequency + wobblePhase));
            shapedRadius = Math.max(radius * 0.72f, shapedRadius);
            return Mth.clamp((float) ((shapedRadius + feather - distance) / (feather * 2.0f)), 0.0f, 1.0f);
        }

        /**
         * Cells are lowered in place, so later cells in the same pass already see reduced
         * neighbors. It stops early after a pass with no change, but after the sixth pass steeper
         * steps may remain.
         */
        private static void smoothNeighborDeltas(Map<Long, CellData> cells) {
            if (cells.isEmpty()) {
                return;
            }

            for (int pass = 0; pass < LAYER_SMOOTH_PASSES; pass++) {
                boolean changed = false;

                for (CellData cell : cells.values()) {
                    changed |= relaxAgainstNeighbor(cell, cells.get(packXZ(cell.x, cell.z - 1)));
                    changed |= relaxAgainstNeighbor(cell, cells.get(packXZ(cell.x, cell.z + 1)));
                    changed |= relaxAgainstNeighbor(cell, cells.get(packXZ(cell.x - 1, cell.z)));
                    changed |= relaxAgainstNeighbor(cell, cells.get(packXZ(cell.x + 1, cell.z)));
                }

                if (!changed) {
                    return;
                }
            }
        }

        /**
         * Only ever lowers the cell. Example: neighbor 2.0 and cell 3.2 give 2.75; a missing
         * neighbor (no snow there) imposes no limit.
         */
        private static boolean relaxAgainstNeighbor(CellData cell, CellData neighbor) {
            if (neighbor == null) {
                return false;
            }

            float maxAllowed = neighbor.layers + MAX_NEIGHBOR_DELTA_LAYERS;
            if (cell.layers <= maxAllowed + 0.0001f) {
                return false;
            }

            cell.layers = maxAllowed;
            return true;
        }

        /**
         * Rounds to the nearest half layer, rounding halves up. 1.3 becomes 1.5, 0.2 becomes 0,
         * which is later skipped when drawing, and 2.75 becomes 3.0, so steps can grow back past
         * MAX_NEIGHBOR_DELTA_LAYERS.
         */
        private static void quantizeLayers(Map<Long, CellData> cells) {
            for (CellData cell : cells.values()) {
                float quantized = Math.round(cell.layers / HEIGHT_STEP_LAYERS) * HEIGHT_STEP_LAYERS;
                cell.layers = Mth.clamp(quantized, 0.0f, (float) MAX_SNOW_LAYERS);
            }
        }

        /**
         * While accumulation holds or rises, previously shown cells are never lowered, and ones
         * that dropped out are re-added from memory unless an opaque block now fills them. Once
         * accumulation falls, memory is replaced by the current heights, so cells can shrink and
         * vanish.
         */
        private void stabilizeGrowingCells(ClientLevel level, Map<Long, CellData> cells) {
            // The small tolerance treats float-equal accumulations as not shrinking, e.g. several
            // frames rendered within one tick.
            boolean growingOrStable = accumulation + 0.0001f >= lastRenderedAccumulation;

            if (growingOrStable) {
                for (Map.Entry<Long, Float> entry : stableVisibleLayers.entrySet()) {
                    long key = entry.getKey();
                    float previousLayers = entry.getValue();

                    if (previousLayers < MIN_STABLE_VISIBLE_LAYERS) {
                        continue;
                    }

                    CellData cell = cells.get(key);
                    if (cell != null) {
                        cell.layers = Math.max(cell.layers, previousLayers);
                        continue;
                    }

                    // A remembered cell missing from this frame needs its ground and light looked
                    // up again from the world, since only its key was stored.
                    int x = unpackX(key);
                    int z = unpackZ(key);
                    int groundY = findSolidGround(level, x, z);
                    BlockPos topPos = new BlockPos(x, groundY, z);
                    BlockState existing = level.getBlockState(topPos);
                    if (!existing.isAir() && existing.isSolidRender(level, topPos)) {
                        continue;
                    }

                    int packedLight = LevelRenderer.getLightColor(level, topPos);
                    cells.put(
                            key,
                            new CellData(x, z, groundY + SNOW_RENDER_Y_LIFT, previousLayers, packedLight)
                    );
                }

                // Records the running maximum per cell, so memory only rises while growing.
                for (CellData cell : cells.values()) {
                    if (cell.layers >= MIN_STABLE_VISIBLE_LAYERS - 0.0001f) {
                        long key = packXZ(cell.x, cell.z);
                        stableVisibleLayers.put(key, Math.max(stableVisibleLayers.getOrDefault(key, 0.0f), cell.layers));
                    }
                }
            } else {
                // The melting branch rebuilds memory from scratch, so cells that fell below the
                // threshold are forgotten.
                stableVisibleLayers.clear();
                for (CellData cell : cells.values()) {
                    if (cell.layers >= MIN_STABLE_VISIBLE_LAYERS - 0.0001f) {
                        stableVisibleLayers.put(packXZ(cell.x, cell.z), cell.layers);
                    }
                }
            }

            lastRenderedAccumulation = accumulation;
        }

        /**
         * Builds cells over a square of side 2 * radius + 1 around the floored center, such as 5
         * by 5 for radius 2; snow never spreads past it. Each pass then smooths, quantizes,
         * stabilizes and emits faces, and reports whether the pile produced cells.
         */
        private boolean appendGeometry(ClientLevel level, Vec3 cameraPos, BufferBuilder builder, Matrix4f pose,
                                    TextureAtlasSprite sprite) {
            if (accumulation <= 0.0f) {
                return false;
            }

            int minX = Mth.floor(centerX) - maxRadiusBlocks;
            int maxX = Mth.floor(centerX) + maxRadiusBlocks;
            int minZ = Mth.floor(centerZ) - maxRadiusBlocks;
            int maxZ = Mth.floor(centerZ) + maxRadiusBlocks;

            // Insertion order, z-major then x, keeps iteration order fixed, which matters because
            // smoothing updates cells in place.
            Map<Long, CellData> cells = new LinkedHashMap<>();
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    float layers = rawLayersForCell(x, z);
                    if (layers <= 0.0f) {
                        continue;
                    }

                    int groundY = findSolidGround(level, x, z);
                    BlockPos topPos = new BlockPos(x, groundY, z);
                    BlockState existing = level.getBlockState(topPos);
                    if (!existing.isAir() && existing.isSolidRender(level, topPos)) {
                        continue;
                    }

                    int packedLight = LevelRenderer.getLightColor(level, topPos);
                    cells.put(packXZ(x, z), new CellData(x, z, groundY + SNOW_RENDER_Y_LIFT, layers, packedLight));
                }
            }

            if (cells.isEmpty()) {
                return false;
            }

            // Order matters: smoothing works on raw heights, quantization snaps the result, and
            // stabilization both raises cells and stores the snapped values.
            smoothNeighborDeltas(cells);
            quantizeLayers(cells);
            stabilizeGrowingCells(level, cells);

            for (CellData cell : cells.values()) {
                if (cell.layers <= 0.0f) {
                    continue;
                }

                addTopQuad(builder, pose, cell, cameraPos, sprite);

                CellData north = cells.get(packXZ(cell.x, cell.z - 1));
                // A side face starts where the neighbor's top or this cell's base ends, whichever
                // is higher. A neighbor standing higher, for example on a higher ground block,
                // hides the face entirely. Only cells of this same pile count as neighbors.
                float northBottom = north == null ? cell.baseY : Math.max(cell.baseY, north.topY());
                if (northBottom + HEIGHT_EPSILON < cell.topY()) {
                    addNorthFace(builder, pose, cell, cameraPos, northBottom, sprite);
                }

                CellData south = cells.get(packXZ(cell.x, cell.z + 1));
                float southBottom = south == null ? cell.baseY : Math.max(cell.baseY, south.topY());
                if (southBottom + HEIGHT_EPSILON < cell.topY()) {
                    addSouthFace(builder, pose, cell, cameraPos, southBottom, sprite);
                }

                CellData west = cells.get(packXZ(cell.x - 1, cell.z));
                float westBottom = west == null ? cell.baseY : Math.max(cell.baseY, west.topY());
                if (westBottom + HEIGHT_EPSILON < cell.topY()) {
                    addWestFace(builder, pose, cell, cameraPos, westBottom, sprite);
                }

                CellData east = cells.get(packXZ(cell.x + 1, cell.z));
                float eastBottom = east == null ? cell.baseY : Math.max(cell.baseY, east.topY());
                if (eastBottom + HEIGHT_EPSILON < cell.topY()) {
                    addEastFace(builder, pose, cell, cameraPos, eastBottom, sprite);
                }
            }

            return true;
        }
    }

    /**
     * A one-cell thin snow layer with its own countdown and accumulation; unlike SnowPile, it
     * keeps no height memory.
     */
    private static final class ScatteredSheet {
        private final int x;
        private final int z;

        private int growthDelayTicks;
        private float accumulation = 0.0f;

        private ScatteredSheet(int x, int z, int growthDelayTicks) {
            this.x = x;
            this.z = z;
            this.growthDelayTicks = growthDelayTicks;
        }

        private boolean isFullyMelted() {
            return accumulation <= 0.0005f;
        }

        private void tickGrowth(float intensity) {
            if (intensity <= 0.0f) {
                return;
            }
            if (growthDelayTicks > 0) {
                growthDelayTicks--;
                return;
            }
            accumulation = Math.min(1.0f, accumulation + SHEET_GROWTH_PER_TICK * intensity);
        }

        private void tickMelting() {
            // Removes a fixed amount per melting tick, floored at zero; unlike SnowPile it does
            // not use MELT_PER_TICK.
            accumulation = Math.max(0.0f, accumulation - 0.0063888887f);
        }

        /**
         * A smoothstep of accumulation scaled to the one-layer maximum. Accumulation 0.5 gives 0.5
         * layers, and 0.25 gives 0.0625 * 2.5 = 0.15625.
         */
        private float renderLayers() {
            if (accumulation <= 0.0f) {
                return 0.0f;
            }

            float eased = accumulation * accumulation * (3.0f - (2.0f * accumulation));
            return Mth.clamp(eased * (float) SCATTERED_SHEET_MAX_LAYERS, 0.0f, (float) SCATTERED_SHEET_MAX_LAYERS);
        }
    }

    /**
     * One drawable column: block coordinates, base height above the found ground, and the packed
     * light sampled at that base block.
     */
    private static final class CellData {
        private final int x;
        private final int z;
        private final float baseY;
        /**
         * Mutable because smoothing, quantization and stabilization rewrite it in place after
         * creation.
         */
        private float layers;
        private final int packedLight;

        private CellData(int x, int z, float baseY, float layers, int packedLight) {
            this.x = x;
            this.z = z;
            this.baseY = baseY;
            this.layers = layers;
            this.packedLight = packedLight;
        }

        /**
         * Example: base 64.02 with 4 layers gives a top of 64.52.
         */
        private float topY() {
            return baseY + (layers / (float) MAX_SNOW_LAYERS);
        }
    }
}
