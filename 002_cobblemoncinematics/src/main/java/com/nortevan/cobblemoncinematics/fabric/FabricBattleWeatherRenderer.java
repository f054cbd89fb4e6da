package com.nortevan.cobblemoncinematics.fabric;

import com.mojang.blaze3d.systems.RenderSystem;
import com.nortevan.cobblemoncinematics.client.weather.ClientWeatherManager;
import com.nortevan.cobblemoncinematics.client.weather.SnowAccumulationManager;
import com.nortevan.cobblemoncinematics.client.weather.WeatherEffectInstance;
import com.nortevan.cobblemoncinematics.client.weather.effects.BaseWeatherEffect;

import java.util.Collection;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_2902;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_5819;
import net.minecraft.class_757;
import net.minecraft.class_9801;

import org.joml.Matrix4f;

/**
 * Renders column-based rain and snow precipitation for battle weather effects.
 *
 * <p>Replicates per-column streak rendering from vanilla {@code LevelRenderer} using
 * real world terrain heights, with the vanilla rain and snow textures.
 */
final class FabricBattleWeatherRenderer {
    private static final class_2960 RAIN_TEXTURE = class_2960.method_60656("textures/environment/rain.png");
    private static final class_2960 SNOW_TEXTURE = class_2960.method_60656("textures/environment/snow.png");

    private static final int DIRECTION_TABLE_SIZE = 32;
    private static final int DIRECTION_TABLE_MASK = 31;
    private static final float UV_Y_SCALE = 0.25F; // texture V units per block of height

    // Minimum fade range in blocks, horizontally and vertically around the camera.
    private static final int MIN_FADE_RANGE = 5;

    // Lateral divergence factors for snow: the bottom of each flake stays close to
    // the column's horizontal drift trajectory while the top moves more freely,
    // so the streak leans forward instead of orbiting.
    private static final float SNOW_BOTTOM_DRIFT_SCALE = 0.35f;
    private static final float SNOW_TOP_DRIFT_SCALE = 1.25f;
    // Tiny fixed forward offset applied only to the top vertices: ensures the
    // streak always leans in the direction of travel even when the lateral
    // meander temporarily opposes it.
    private static final float SNOW_FLOW_BIAS = 0.08f;

    /** Pre-computed horizontal streak directions, indexed by cell offset from the camera. */
    private static final float[] RAIN_SIZE_X = new float[1024];
    private static final float[] RAIN_SIZE_Z = new float[1024];

    static {
        for (int z = 0; z < DIRECTION_TABLE_SIZE; ++z) {
            for (int x = 0; x < DIRECTION_TABLE_SIZE; ++x) {
                float dx = (float)(x - DIRECTION_TABLE_SIZE / 2);
                float dz = (float)(z - DIRECTION_TABLE_SIZE / 2);
                float length = class_3532.method_15355(dx * dx + dz * dz);
                int index = z * DIRECTION_TABLE_SIZE + x;
                if (length < 0.0001F) {
                    RAIN_SIZE_X[index] = 0.0F;
                    RAIN_SIZE_Z[index] = 0.0F;
                } else {
                    RAIN_SIZE_X[index] = -dz / length;
                    RAIN_SIZE_Z[index] = dx / length;
                }
            }
        }
    }

    private FabricBattleWeatherRenderer() {
    }

    static void render(WorldRenderContext context) {
        class_4587 poseStack = context.matrixStack();
        if (poseStack == null) {
            return;
        }

        Collection<WeatherEffectInstance> effects = ClientWeatherManager.getVisibleEffectsSnapshot();
        if (!effects.isEmpty()) {
            float partialTick = context.tickCounter().method_60637(false);
            for (WeatherEffectInstance instance : effects) {
                BaseWeatherEffect effect = instance.getEffect();
                if (effect.needsRainRendering()) {
                    renderColumns(poseStack, context.camera(), partialTick, effect, false);
                }
                if (effect.needsSnowRendering()) {
                    renderColumns(poseStack, context.camera(), partialTick, effect, true);
                }
            }
        }

        SnowAccumulationManager.render(poseStack, context.camera());
    }

    // ── Helpers ──

    /**
     * Deterministic hash returning 0..1 for cell coordinates. Used for random
     * sub-column offsets and fractional density within a fixed area.
     */
    private static float cellRandom(int x, int z, int seed) {
        int h = x * 73856093 ^ z * 19349663 ^ seed * 83492791;
        h = (h >> 16 ^ h) * 0x45d9f3b;
        h = (h >> 16 ^ h) * 0x45d9f3b;
        h = h >> 16 ^ h;
        return (h & 0x7fffffff) / 2147483648.0f;
    }

    /** Deterministic seed for per-column precipitation shape (drift/phase/depth layers). */
    private static long precipitationSeed(int x, int z, int column) {
        long base = x * x * 3121L + (long)x * 45238971L + z * z * 418711L + (long)z * 13761L;
        return base ^ ((long)column * 116129781L);
    }

    /**
     * Converts a per-unit-area density into a per-cell instance count.
     *
     *   density 1.0  →  1
     *   density 0.95 →  95% one, 5% none
     *   density 2.5  →  2, 50% chance of 3
     *   density 5.0  →  5 (deterministically)
     */
    private static int columnsForDensity(int x, int z, float density) {
        if (density <= 0.0f) {
            return 0;
        }
        if (density < 1.0f) {
            // Use a dedicated seed so this doesn't correlate with sub-column offsets.
            return cellRandom(x, z, 2) < density ? 1 : 0;
        }
        int whole = class_3532.method_15375(density);
        float fraction = density - whole;
        int count = whole;
        if (fraction > 0.0f && cellRandom(x, z, 3) < fraction) {
            count++;
        }
        return Math.max(1, count);
    }

    /** Maps a world position to the streak direction table index relative to the camera block. */
    private static int directionIndex(int worldX, int worldZ, int camBlockX, int camBlockZ) {
        int dx = worldX - camBlockX;
        int dz = worldZ - camBlockZ;
        int far = Math.max(Math.abs(dx), Math.abs(dz));
        if (far > 15) { // beyond the table: the same direction, scaled into it
            dx = Math.round(dx * 15f / far);
            dz = Math.round(dz * 15f / far);
        }
        int ix = dx + DIRECTION_TABLE_SIZE / 2 & DIRECTION_TABLE_MASK;
        int iz = dz + DIRECTION_TABLE_SIZE / 2 & DIRECTION_TABLE_MASK;
        return iz * DIRECTION_TABLE_SIZE + ix;
    }

    // ── Core rain/snow column rendering ──

    /**
     * Renders falling precipitation as column streaks for the given weather effect.
     *
     * <p>Snow streaks lean along the effect's wind direction with per-column drift.
     */
    private static void renderColumns(class_4587 poseStack, class_4184 camera, float partialTick,
            BaseWeatherEffect effect, boolean snow) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null) {
            return;
        }

        class_243 camPos = camera.method_19326();
        class_243 center = effect.getCenter();
        double radius = effect.getRadius();
        float density = snow ? effect.getSnowDensity() : effect.getRainDensity();

        if (density <= 0.0f) {
            return;
        }

        // Compute bounding box of columns within the effect radius.
        int minX = class_3532.method_15357(center.field_1352 - radius);
        int maxX = class_3532.method_15357(center.field_1352 + radius);
        int minZ = class_3532.method_15357(center.field_1350 - radius);
        int maxZ = class_3532.method_15357(center.field_1350 + radius);

        // Camera block coordinates, used for the vertical range and the direction table.
        int camBlockX = class_3532.method_15357(camPos.field_1352);
        int camBlockY = class_3532.method_15357(camPos.field_1351);
        int camBlockZ = class_3532.method_15357(camPos.field_1350);

        int fadeRange = Math.max(MIN_FADE_RANGE, (int) Math.ceil(radius));
        long gameTime = minecraft.field_1687.method_8510();
        float tickTime = (float) gameTime + partialTick;
        // Snow UV scroll follows the level time and wraps every 512 ticks.
        float snowBaseScroll = -(((gameTime & 511L) + partialTick) / 512.0f);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.setShaderTexture(0, snow ? SNOW_TEXTURE : RAIN_TEXTURE);
        RenderSystem.setShader(class_757::method_34543);

        class_289 tesselator = class_289.method_1348();
        class_287 builder = tesselator.method_60827(
                class_293.class_5596.field_27382, class_290.field_1575);

        Matrix4f pose = poseStack.method_23760().method_23761();
        boolean hasVertices = false;

        for (int z = minZ; z <= maxZ; ++z) {
            for (int x = minX; x <= maxX; ++x) {
                // Circular boundary check — skip columns outside the effect radius.
                double cdx = (x + 0.5) - center.field_1352;
                double cdz = (z + 0.5) - center.field_1350;
                if (cdx * cdx + cdz * cdz > radius * radius) {
                    continue;
                }

                // Each cell may spawn multiple instances depending on density.
                int columnsHere = columnsForDensity(x, z, density);
                if (columnsHere == 0) {
                    continue;
                }

                // Actual terrain surface at this column — used as the lower Y bound
                // so streaks follow natural ground irregularities (slopes, holes, steps).
                int terrainY = minecraft.field_1687.method_8624(class_2902.class_2903.field_13197, x, z);

                // Vertical span around the camera, clamped to the terrain surface.
                int minY = camBlockY - fadeRange;
                int maxY = camBlockY + fadeRange;
                if (minY < terrainY) minY = terrainY;
                if (maxY < terrainY) maxY = terrainY;
                if (minY == maxY) continue;

                // Camera-relative streak direction.
                int directionIndex = directionIndex(x, z, camBlockX, camBlockZ);
                double sx = RAIN_SIZE_X[directionIndex] * 0.5;
                double sz = RAIN_SIZE_Z[directionIndex] * 0.5;

                for (int instanceIndex = 0; instanceIndex < columnsHere; ++instanceIndex) {
                    // Sub-column jitter so seams between cells don't align.
                    double baseX = x + 0.5;
                    double baseZ = z + 0.5;
                    if (instanceIndex > 0) {
                        baseX += cellRandom(x, z, 10 + instanceIndex * 2) - 0.5;
                        baseZ += cellRandom(x, z, 11 + instanceIndex * 2) - 0.5;
                        double ddx = baseX - center.field_1352;
                        double ddz = baseZ - center.field_1350;
                        if (ddx * ddx + ddz * ddz > radius * radius) {
                            continue;
                        }
                    }

                    // Apparent distance for fade (horizontal only) from the jittered X/Z.
                    double ddx = baseX - camPos.field_1352;
                    double ddz = baseZ - camPos.field_1350;
                    float apparentDistance = class_3532.method_15355((float)(ddx * ddx + ddz * ddz)) / fadeRange;

                    // Quadratic falloff so nearby columns are brightest, then fade smoothly.
                    // Snow uses a smaller distance-dependent share than rain.
                    float distanceFade = 1.0f - apparentDistance * apparentDistance;
                    if (distanceFade <= 0.0f) {
                        continue;
                    }

                    float alphaFloat = distanceFade * (snow ? 0.30f : 0.50f) + 0.50f;
                    alphaFloat *= effect.getIntensityMultiplier();

                    int alpha = class_3532.method_15340((int)(alphaFloat * 255.0f), 0, 255);
                    if (alpha <= 0) {
                        continue;
                    }

                    class_5819 random = class_5819.method_43049(precipitationSeed(x, z, instanceIndex));
                    float topOffsetX = 0.0f;
                    float topOffsetZ = 0.0f;
                    float bottomOffsetX = 0.0f;
                    float bottomOffsetZ = 0.0f;
                    float u0;
                    float u1;
                    float vOffset;
                    if (snow) {
                        // Per-column drift so sheets of precipitation don't scroll in lockstep.
                        float uDrift = (float)(random.method_43058() + tickTime * 0.01 * random.method_43059());
                        float vDrift = (float)(random.method_43058() + tickTime * random.method_43059() * 0.001);
                        u0 = uDrift;
                        u1 = 1.0f + uDrift;
                        vOffset = snowBaseScroll + vDrift;
                        float dirX = (float) effect.getDirectionX();
                        float dirZ = (float) effect.getDirectionZ();
                        float dirLength = class_3532.method_15355(dirX * dirX + dirZ * dirZ);
                        if (dirLength > 0.0001F) {
                            dirX /= dirLength;
                            dirZ /= dirLength;
                        } else {
                            // Deterministic seed ensures consistent random direction.
                            float randomDir = random.method_43057() * 6.2831855F;
                            dirX = class_3532.method_15362(randomDir);
                            dirZ = class_3532.method_15374(randomDir);
                        }

                        float flowPhase = random.method_43057() * 6.2831855F;
                        float flowFreq = 0.010F + random.method_43057() * 0.018F;
                        float flowAmp = 0.10F + random.method_43057() * 0.20F;
                        float curlPhaseX = random.method_43057() * 6.2831855F;
                        float curlPhaseZ = random.method_43057() * 6.2831855F;
                        float curlFreqX = 0.015F + random.method_43057() * 0.030F;
                        float curlFreqZ = 0.012F + random.method_43057() * 0.028F;
                        float curlAmpX = 0.12F + random.method_43057() * 0.25F;
                        float curlAmpZ = 0.10F + random.method_43057() * 0.22F;
                        float directionalDrift = class_3532.method_15374(tickTime * flowFreq + flowPhase) * flowAmp
                                + flowAmp * 0.65F;
                        float curlX = class_3532.method_15374(tickTime * curlFreqX + curlPhaseX) * curlAmpX;
                        float curlZ = class_3532.method_15362(tickTime * curlFreqZ + curlPhaseZ) * curlAmpZ;
                        float driftX = dirX * directionalDrift + curlX;
                        float driftZ = dirZ * directionalDrift + curlZ;
                        bottomOffsetX = driftX * SNOW_BOTTOM_DRIFT_SCALE;
                        bottomOffsetZ = driftZ * SNOW_BOTTOM_DRIFT_SCALE;
                        topOffsetX = driftX * SNOW_TOP_DRIFT_SCALE + dirX * SNOW_FLOW_BIAS;
                        topOffsetZ = driftZ * SNOW_TOP_DRIFT_SCALE + dirZ * SNOW_FLOW_BIAS;
                    } else {
                        // Rain uses per-column phase so gaps between streaks don't align.
                        int hash = (x * x * 3121 + x * 45238971 + z * z * 418711 + z * 13761) & DIRECTION_TABLE_MASK;
                        float rainSpeed = 3.0f + random.method_43057();
                        vOffset = -(((gameTime & 131071L) + hash + partialTick) / 32.0f) * rainSpeed;
                        vOffset = vOffset % 32.0f;
                        u0 = 0.0f;
                        u1 = 1.0f;
                    }

                    float x0 = (float)(ddx - sx);
                    float x1 = (float)(ddx + sx);
                    float z0 = (float)(ddz - sz);
                    float z1 = (float)(ddz + sz);
                    float yBottom = (float)(minY - camPos.field_1351);
                    float yTop = (float)(maxY - camPos.field_1351);
                    float vTop = minY * UV_Y_SCALE + vOffset;
                    float vBottom = maxY * UV_Y_SCALE + vOffset;

                    // Snow flakes bend toward a stable wind-driven drift while still meandering laterally.
                    builder.method_22918(pose, x0 + topOffsetX, yTop, z0 + topOffsetZ)
                            .method_22913(u0, vTop).method_1336(255, 255, 255, alpha);
                    builder.method_22918(pose, x1 + topOffsetX, yTop, z1 + topOffsetZ)
                            .method_22913(u1, vTop).method_1336(255, 255, 255, alpha);
                    builder.method_22918(pose, x1 + bottomOffsetX, yBottom, z1 + bottomOffsetZ)
                            .method_22913(u1, vBottom).method_1336(255, 255, 255, alpha);
                    builder.method_22918(pose, x0 + bottomOffsetX, yBottom, z0 + bottomOffsetZ)
                            .method_22913(u0, vBottom).method_1336(255, 255, 255, alpha);
                    hasVertices = true;
                }
            }
        }

        if (hasVertices) {
            class_9801 meshData = builder.method_60794();
            if (meshData != null) {
                class_286.method_43433(meshData);
            }
        } else {
            builder.method_60794();
        }

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }
}
