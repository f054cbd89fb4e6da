/*
 * Draws rain and snow columns for every visible battle weather effect, then hands off to
 * SnowAccumulationManager for accumulated snow. onRenderLevel acts only at the AFTER_WEATHER stage
 * and calls renderColumns once per effect for each kind of precipitation it needs. renderColumns
 * scans the block cells inside the effect's circle, picks a column count per cell from a hashed
 * density roll, stretches each column between terrain height and a band around the camera's Y,
 * turns it sideways to the camera with the precomputed direction table, and batches all quads into
 * one textured mesh. Every per-column random value comes from seeds built from cell coordinates,
 * so a cell looks the same from frame to frame apart from time-driven motion.
 */
package com.nortevan.cobblemoncinematics.client.weather;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.nortevan.cobblemoncinematics.client.weather.effects.BaseWeatherEffect;

import java.util.Collection;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "cobblemoncinematiccombat", value = Dist.CLIENT)
public final class BattleWeatherRenderer {
    private BattleWeatherRenderer() {}

    /**
     * Default-namespace textures; renderColumns binds one of them per pass.
     */
    private static final ResourceLocation RAIN_TEXTURE = ResourceLocation.withDefaultNamespace("textures/environment/rain.png");
    private static final ResourceLocation SNOW_TEXTURE = ResourceLocation.withDefaultNamespace("textures/environment/snow.png");

    /**
     * A 32 by 32 table indexed as (z << 5) | x, with the camera's cell at offset 16 on each axis;
     * the mask keeps an index part within 0..31.
     */
    private static final int DIRECTION_TABLE_SIZE = 32;
    private static final int DIRECTION_TABLE_MASK = DIRECTION_TABLE_SIZE - 1;
    /**
     * V changes by 0.25 per block of column height, so a 10-block column spans 2.5 in V.
     */
    private static final float UV_Y_SCALE = 0.25f;
    /**
     * Lower bound for fadeRange, so even a radius-1 effect gets a 5-block band and fade distance.
     */
    private static final int MIN_FADE_RANGE = 5;

    /**
     * Bottom corners take 0.35 of the drift and top corners 1.25 of it plus a small push along the
     * wind, so snow columns lean with the wind instead of sliding as a whole.
     */
    private static final float SNOW_BOTTOM_DRIFT_SCALE  = 0.35f;
    private static final float SNOW_TOP_DRIFT_SCALE     = 1.25f;
    private static final float SNOW_FLOW_BIAS           = 0.08f;

    private static final float[] RAIN_SIZE_X = new float[DIRECTION_TABLE_SIZE * DIRECTION_TABLE_SIZE];
    private static final float[] RAIN_SIZE_Z = new float[DIRECTION_TABLE_SIZE * DIRECTION_TABLE_SIZE];

    // Per-cell unit vectors perpendicular to the direction from the camera, used to face each column toward it
    static {
        for (int z = 0; z < DIRECTION_TABLE_SIZE; z++) {
            for (int x = 0; x < DIRECTION_TABLE_SIZE; x++) {
                float xOffset = (float)(x - 16);
                float zOffset = (float)(z - 16);
                float length = Mth.sqrt(xOffset * xOffset + zOffset * zOffset);
                int index = (z << 5) | x;
                // Only the centre cell (16, 16) has zero length; its zero vector gives a column
                // there a quad of zero width.
                if (length < 1e-4f) {
                    RAIN_SIZE_X[index] = 0f;
                    RAIN_SIZE_Z[index] = 0f;
                } else {
                    // Rotating (x, z) to (-z, x) gives the perpendicular; offset (3, 4) has length
                    // 5 and becomes (-0.8, 0.6).
                    RAIN_SIZE_X[index] = -zOffset / length;
                    RAIN_SIZE_Z[index] =  xOffset / length;
                }
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Every other stage of the event is ignored, so the columns draw once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }

        // The snapshot includes effects that are winding down, so they keep drawing while they
        // fade.
        Collection<WeatherEffectInstance> effects = ClientWeatherManager.getVisibleEffectsSnapshot();

        if (!effects.isEmpty()) {
            for (WeatherEffectInstance inst : effects) {
                BaseWeatherEffect effect = inst.getEffect();

                // An effect can need both, which gives two passes with different textures.
                if (effect.needsRainRendering()) {
                    renderColumns(event, effect, false);
                }
                if (effect.needsSnowRendering()) {
                    renderColumns(event, effect, true);
                }
            }
        }
        // Called even when no effect is visible.
        SnowAccumulationManager.render(event.getPoseStack(), event.getCamera());
    }

    // Deterministic hash of a cell and seed, mapped to [0, 1]
    private static float cellRandom(int x, int z, int seed) {
        int h = x * 73856093 ^ z * 19349663 ^ seed * 83492791;
        h = (h >> 16 ^ h) * 73244475;
        h = (h >> 16 ^ h) * 73244475;
        h = h >> 16 ^ h;
        // Clearing the sign bit keeps the numerator within 0..0x7FFFFFFF before the division.
        return (h & 0x7FFFFFFF) / (float) 0x7FFFFFFF;
    }

    private static long precipitationSeed(int x, int z, int column) {
        // Mixes cell coordinates and the column index into a long seed for RandomSource; for
        // column 0 the XOR leaves the coordinate term unchanged, and extra columns in the same
        // cell get different seeds.
        long base = x * x * 3121L + x * 45238971L + z * z * 418711L + z * 13761L;
        return base ^ column * 116129781L;
    }

    private static int columnsForDensity(int x, int z, float density) {
        // Below 1, density is a per-cell chance of a single column. At 1 or more it is a count:
        // density 2.4 gives 2 columns, plus a third when the cell's roll is under 0.4.
        if (density <= 0f) return 0;
        if (density < 1f) {
            return cellRandom(x, z, 2) < density ? 1 : 0;
        }
        int whole = Mth.floor(density);
        float fraction = density - whole;
        int count = whole;
        if (fraction > 0f && cellRandom(x, z, 3) < fraction) count++;
        return Math.max(1, count);
    }

    private static int directionIndex(int worldX, int worldZ, int camBlockX, int camBlockZ) {
        // Offsets beyond 15 are scaled so the larger axis becomes 15 while the direction is kept;
        // offset (40, 10) becomes (15, 4) after rounding 3.75. Adding 16 then turns -15..15 into
        // 1..31.
        int dx = worldX - camBlockX;
        int dz = worldZ - camBlockZ;
        int far = Math.max(Math.abs(dx), Math.abs(dz));
        if (far > 15) { // beyond the table: the same direction, scaled into it
            dx = Math.round(dx * 15f / far);
            dz = Math.round(dz * 15f / far);
        }
        int ix = (dx + 16) & DIRECTION_TABLE_MASK;
        int iz = (dz + 16) & DIRECTION_TABLE_MASK;
        return (iz << 5) | ix;
    }

    private static void renderColumns(RenderLevelStageEvent event, BaseWeatherEffect effect, boolean isSnow) {
        Minecraft mc = Minecraft.getInstance();
        // Without a loaded level there is no heightmap to read, so nothing is drawn.
        if (mc.level == null) return;

        Camera camera = event.getCamera();
        Vec3 camPos = camera.getPosition();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        Vec3 center = effect.getCenter();
        double radius = effect.getRadius();
        float density = isSnow ? effect.getSnowDensity() : effect.getRainDensity();
        // Returns before any render state is changed, so there is nothing to restore.
        if (density <= 0f) return;

        // Square bounds of the circle; the exact circle test happens per cell.
        int minX = Mth.floor(center.x - radius);
        int maxX = Mth.floor(center.x + radius);
        int minZ = Mth.floor(center.z - radius);
        int maxZ = Mth.floor(center.z + radius);
        int camBlockX = Mth.floor(camPos.x);
        int camBlockY = Mth.floor(camPos.y);
        int camBlockZ = Mth.floor(camPos.z);

        // Radius rounded up and at least 5, for example 13 for radius 12.3. It sets both the
        // vertical band around the camera and the horizontal distance at which alpha reaches zero.
        int fadeRange = Math.max(MIN_FADE_RANGE, (int) Math.ceil(radius));
        long gameTime = mc.level.getGameTime();

        final float tickTime = gameTime + partialTick;
        // gameTime & 0x1FF wraps every 512 ticks, so the base snow scroll stays within (-1, 0].
        final float snowBaseScroll = -(((gameTime & 0x1FFL) + partialTick) / 512f);

        // Blending with depth testing on but depth writes off lets terrain hide the translucent
        // columns while the columns do not hide each other. Culling is off so each quad shows from
        // both sides. The end of the method resets the depth mask, culling and blending.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.setShaderTexture(0, isSnow ? SNOW_TEXTURE : RAIN_TEXTURE);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);

        Tesselator tesselator = Tesselator.getInstance();
        BufferBuilder builder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        Matrix4f pose = event.getPoseStack().last().pose();
        boolean hasVertices = false;

        for (int worldZ = minZ; worldZ <= maxZ; worldZ++) {
            for (int worldX = minX; worldX <= maxX; worldX++) {
                double centerDx = worldX + 0.5 - center.x;
                double centerDz = worldZ + 0.5 - center.z;
                // Cells whose centre lies outside the circle are skipped.
                if (centerDx * centerDx + centerDz * centerDz > radius * radius) continue;

                int columnsHere = columnsForDensity(worldX, worldZ, density);
                if (columnsHere == 0) continue;

                // Top of the motion-blocking blocks, so a column stops at the ground or at a roof.
                int terrainY = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING, worldX, worldZ);

                // Columns span the camera's Y plus or minus fadeRange, with the bottom raised to
                // the terrain. With the camera at Y 70, range 5 and terrain at 72, the band is
                // 72..75. With terrain at 80, both ends become 80 and the cell is skipped.
                int minY = camBlockY - fadeRange;
                int maxY = camBlockY + fadeRange;
                if (minY < terrainY) minY = terrainY;
                if (maxY < terrainY) maxY = terrainY;
                if (minY == maxY) continue;

                int directionIndex = directionIndex(worldX, worldZ, camBlockX, camBlockZ);
                // Half a block to each side, so a column is one block wide across the view.
                double xDirection = RAIN_SIZE_X[directionIndex] * 0.5;
                double zDirection = RAIN_SIZE_Z[directionIndex] * 0.5;

                for (int column = 0; column < columnsHere; column++) {
                    double columnX = worldX + 0.5;
                    double columnZ = worldZ + 0.5;
                    // The first column stays at the cell centre. Extra columns are shifted by up
                    // to half a block on each axis and are dropped if that moves them outside the
                    // circle.
                    if (column > 0) {
                        columnX += cellRandom(worldX, worldZ, 10 + column * 2) - 0.5;
                        columnZ += cellRandom(worldX, worldZ, 11 + column * 2) - 0.5;
                        double shiftedDx = columnX - center.x;
                        double shiftedDz = columnZ - center.z;
                        if (shiftedDx * shiftedDx + shiftedDz * shiftedDz > radius * radius) continue;
                    }

                    double relX = columnX - camPos.x;
                    double relZ = columnZ - camPos.z;
                    // Horizontal distance as a fraction of fadeRange. At half of fadeRange
                    // alphaFalloff is 0.75, giving rain (0.75 * 0.5 + 0.5) = 0.875 and snow 0.725
                    // times the intensity multiplier. At fadeRange or beyond, the column is
                    // skipped.
                    float distance = Mth.sqrt((float)(relX * relX + relZ * relZ)) / (float) fadeRange;
                    float alphaFalloff = 1f - distance * distance;
                    if (alphaFalloff <= 0f) continue;
                    float alphaFloat = (alphaFalloff * (isSnow ? 0.3f : 0.5f) + 0.5f) * effect.getIntensityMultiplier();
                    // The clamp keeps alpha within 0..255 when the intensity multiplier pushes it
                    // past 1.
                    int alpha = Mth.clamp((int)(alphaFloat * 255f), 0, 255);
                    if (alpha <= 0) continue;

                    long seed = precipitationSeed(worldX, worldZ, column);
                    // A new RandomSource from a fixed seed yields the same draws every frame, so
                    // only tickTime moves the column. Changing the order of the next* calls below
                    // changes every column's look.
                    RandomSource random = RandomSource.create(seed);

                    float u0, u1, vOffset;
                    float topOffsetX = 0f, topOffsetZ = 0f, bottomOffsetX = 0f, bottomOffsetZ = 0f;

                    if (isSnow) {
                        // Each snow column gets its own texture offset plus a slow Gaussian-rate
                        // creep over time on both axes.
                        float uDrift = (float)(random.nextDouble() + tickTime * 0.01 * random.nextGaussian());
                        float vDrift = (float)(random.nextDouble() + tickTime * random.nextGaussian() * 0.001);

                        u0 = uDrift;
                        u1 = 1f + uDrift;
                        vOffset = snowBaseScroll + vDrift;

                        float dirX = (float) effect.getDirectionX();
                        float dirZ = (float) effect.getDirectionZ();
                        float dirLen = Mth.sqrt(dirX * dirX + dirZ * dirZ);
                        // A zero wind direction is replaced by a per-column random heading, so the
                        // drift directions vary between columns.
                        if (dirLen > 1e-4f) {
                            dirX /= dirLen; dirZ /= dirLen;
                        } else {
                            float randomDir = random.nextFloat() * ((float)Math.PI * 2f);
                            dirX = Mth.cos(randomDir);
                            dirZ = Mth.sin(randomDir);
                        }

                        float flowPhase = random.nextFloat() * (float)(Math.PI * 2);
                        float flowFreq = 0.01f + random.nextFloat() * 0.018f;
                        float flowAmp = 0.10f + random.nextFloat() * 0.20f;
                        float curlPhaseX = random.nextFloat() * (float)(Math.PI * 2);
                        float curlPhaseZ = random.nextFloat() * (float)(Math.PI * 2);
                        float curlFreqX = 0.015f + random.nextFloat() * 0.030f;
                        float curlFreqZ = 0.012f + random.nextFloat() * 0.028f;
                        float curlAmpX = 0.12f + random.nextFloat() * 0.25f;
                        float curlAmpZ = 0.10f + random.nextFloat() * 0.22f;

                        // directionalDrift swings between -0.35 and 1.65 times flowAmp, so on
                        // balance it pushes along the wind; the curl terms add an oscillating
                        // offset on each axis.
                        float directionalDrift = Mth.sin(tickTime * flowFreq + flowPhase) * flowAmp + flowAmp * 0.65f;
                        float curlX = Mth.sin(tickTime * curlFreqX + curlPhaseX) * curlAmpX;
                        float curlZ = Mth.cos(tickTime * curlFreqZ + curlPhaseZ) * curlAmpZ;
                        float driftX = dirX * directionalDrift + curlX;
                        float driftZ = dirZ * directionalDrift + curlZ;

                        bottomOffsetX = driftX * SNOW_BOTTOM_DRIFT_SCALE;
                        bottomOffsetZ = driftZ * SNOW_BOTTOM_DRIFT_SCALE;
                        topOffsetX = driftX * SNOW_TOP_DRIFT_SCALE + dirX * SNOW_FLOW_BIAS;
                        topOffsetZ = driftZ * SNOW_TOP_DRIFT_SCALE + dirZ * SNOW_FLOW_BIAS;
                    } else {
                        // The same polynomial as precipitationSeed in int arithmetic, masked to
                        // 0..31 so that neighbouring cells start their scroll at different points.
                        int hash = worldX * worldX * 3121 + worldX * 45238971 +
                                   worldZ * worldZ * 418711 + worldZ * 13761;
                        hash &= 0x1F;
                        // Scroll speed of 3 to 4 per column. Game time is wrapped with 0x1FFFF,
                        // and the result is reduced modulo 32, leaving vOffset within (-32, 0].
                        float rainSpeed = 3f + random.nextFloat();
                        vOffset = -((gameTime & 0x1FFFFL) + hash + partialTick) / 32f * rainSpeed;
                        vOffset %= 32f;
                        u0 = 0f;
                        u1 = 1f;
                    }

                    // Corner positions are relative to the camera position and are then
                    // transformed by the event's pose.
                    float x0 = (float)(relX - xDirection);
                    float x1 = (float)(relX + xDirection);
                    float z0 = (float)(relZ - zDirection);
                    float z1 = (float)(relZ + zDirection);
                    float yBottom = (float)(minY - camPos.y);
                    float yTop = (float)(maxY - camPos.y);
                    float vTop = minY * UV_Y_SCALE + vOffset;
                    float vBottom = maxY * UV_Y_SCALE + vOffset;

                    // The four corners go top, top, bottom, bottom around the quad. For snow, the
                    // top pair and the bottom pair move by different offsets, which slants the
                    // quad.
                    builder.addVertex(pose, x0 + topOffsetX, yTop, z0 + topOffsetZ)
                            .setUv(u0, vTop)
                            .setColor(255, 255, 255, alpha);
                    builder.addVertex(pose, x1 + topOffsetX, yTop, z1 + topOffsetZ)
                            .setUv(u1, vTop)
                            .setColor(255, 255, 255, alpha);
                    builder.addVertex(pose, x1 + bottomOffsetX, yBottom, z1 + bottomOffsetZ)
                            .setUv(u1, vBottom)
                            .setColor(255, 255, 255, alpha);
                    builder.addVertex(pose, x0 + bottomOffsetX, yBottom, z0 + bottomOffsetZ)
                            .setUv(u0, vBottom)
                            .setColor(255, 255, 255, alpha);
                    hasVertices = true;
                }
            }
        }

        // build() is still called when nothing was added, which finishes the begun buffer. Only a
        // non-null mesh with vertices is drawn.
        if (hasVertices) {
            MeshData mesh = builder.build();
            if (mesh != null) {
                BufferUploader.drawWithShader(mesh);
            }
        } else {
            builder.build();
        }

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }
}
