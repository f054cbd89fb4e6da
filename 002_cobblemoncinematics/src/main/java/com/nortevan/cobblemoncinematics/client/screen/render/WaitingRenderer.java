/*
 * Draws a waiting indicator: a ball icon in the bottom-right corner that turns and pulses, and one
 * line of white text centred horizontally on the icon's row. sampleLoadingAnim turns a cycle tick
 * into a rotation and scale, and render applies them around the icon's centre. The icon is built
 * from one texture drawn in layers: whole, then a red-tinted top half, then an untinted middle
 * band and centre button. The text is shrunk to fit between a left margin and the icon. The caller
 * advances loadingCycleTick, chooses loadingLineIndex and supplies the text alpha.
 */
package com.nortevan.cobblemoncinematics.client.screen.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;
import com.nortevan.cobblemoncinematics.client.screen.GymLoadingScreenConfig;
import com.nortevan.cobblemoncinematics.client.screen.util.Easings;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class WaitingRenderer {

    private WaitingRenderer() {}

    // ----------------- Public API -----------------
    public record LoadingAnim(float rotationDeg, float scale) {}

    public static void render(
            GuiGraphics gg,
            Font font,
            int width, int height,
            int loadingCycleTick,
            int loadingLineIndex,
            float waitingTextAlpha,
            float partialTick
    ) {
        // ----------------- Icon sizing -----------------
        int iconSize = computeLoadingIconSizePx(height);

        // ----------------- Animate -----------------
        LoadingAnim a = sampleLoadingAnim(loadingCycleTick, partialTick);

        // ----------------- Position bottom-right -----------------
        float pad = height * GymLoadingScreenConfig.LOADING_BOTTOM_PAD_FRAC;
        // Insets the icon's centre from the bottom-right corner by the padding plus half its size.
        float ballCx = width - pad - iconSize * 0.5f;
        float ballCy = height - pad - iconSize * 0.5f;

        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        gg.pose().pushPose();
        gg.pose().translate(ballCx, ballCy, 0f);
        gg.pose().mulPose(Axis.ZP.rotationDegrees(a.rotationDeg()));
        gg.pose().scale(a.scale(), a.scale(), 1f);

        int half = iconSize / 2;
        // The band is 7% of the icon (at least 1 pixel) on each side of the middle, and the button
        // is 34% of the icon (at least 6 pixels).
        int bandHalfH = Math.max(1, (int)(iconSize * 0.07f));
        int buttonSize = Math.max(6, (int)(iconSize * 0.34f));
        int buttonHalf = buttonSize / 2;

        gg.setColor(1f, 1f, 1f, 1f);
        gg.blit(GymLoadingScreenConfig.LOADING_POKEBALL_TEX, -half, -half, 0f, 0f, iconSize, iconSize, iconSize, iconSize);

        gg.setColor(1.0f, 0.18f, 0.18f, 1f);
        // Redraws only the top half, rows 0 to half, with a red tint over the white base.
        gg.blit(GymLoadingScreenConfig.LOADING_POKEBALL_TEX, -half, -half, 0f, 0f, iconSize, half, iconSize, iconSize);

        gg.setColor(1f, 1f, 1f, 1f);
        // Redraws the middle band untinted from the texture's middle rows; at icon size 80 that is
        // rows 35 to 45.
        gg.blit(GymLoadingScreenConfig.LOADING_POKEBALL_TEX, -half, -bandHalfH, 0f, half - bandHalfH, iconSize, bandHalfH * 2, iconSize, iconSize);
        // Copies the centre square of the texture over the top; at size 80 the button is 27
        // pixels, taken from source 27..54.
        gg.blit(GymLoadingScreenConfig.LOADING_POKEBALL_TEX, -buttonHalf, -buttonHalf, half - buttonHalf, half - buttonHalf, buttonSize, buttonSize, iconSize, iconSize);

        gg.pose().popPose();
        gg.setColor(1f, 1f, 1f, 1f);

        // ----------------- Waiting text -----------------
        float a01 = Mth.clamp(waitingTextAlpha, 0f, 1f);
        if ((int) (a01 * 255f) < 4) return; // the font draws an alpha byte under 4 as opaque

        // loadingLineIndex must be a valid index into LOADING_LINES.
        Component line = GymLoadingScreenConfig.LOADING_LINES.get(loadingLineIndex);

        float textCenterX = width * 0.5f;
        // The text sits on the same row as the icon's centre.
        float textCenterY = ballCy;

        float desiredScale = (height * GymLoadingScreenConfig.LOADING_TEXT_SCALE_FRAC) / font.lineHeight;

        int lineW = font.width(line);
        float gapPx = Math.max(8f, iconSize * 0.10f);

        float ballLeft = ballCx - iconSize * 0.5f;
        float rightLimit = ballLeft - gapPx;
        float leftLimit = 8f;

        // Each limit is the largest scale at which half the scaled line still fits on that side;
        // for example, centre 400, right limit 700 and a 150-pixel line give 2 × 300 / 150 = 4.
        // With no room or an empty line, the desired scale is used.
        float maxScaleByRight = (rightLimit > textCenterX && lineW > 0) ? (2f * (rightLimit - textCenterX) / lineW) : desiredScale;
        float maxScaleByLeft  = (textCenterX > leftLimit && lineW > 0) ? (2f * (textCenterX - leftLimit) / lineW) : desiredScale;

        float maxScale = Math.min(maxScaleByRight, maxScaleByLeft);
        // The scale never goes below 0.25 or above the desired scale, so on very narrow screens
        // the line can still reach past the limits.
        float textScale = Mth.clamp(Math.min(desiredScale, maxScale), 0.25f, desiredScale);

        gg.pose().pushPose();
        // Rounding to whole pixels before scaling keeps the text from landing between pixels.
        gg.pose().translate(Math.round(textCenterX), Math.round(textCenterY), 0f);
        gg.pose().scale(textScale, textScale, 1f);

        int y = -font.lineHeight / 2;
        RenderSystem.setShaderColor(1, 1, 1, 1);

        // White text with alpha (no shadow)
        int x = -font.width(line) / 2;
        gg.drawString(font, line, x, y, withAlpha(0xFFFFFF, a01), false);

        gg.pose().popPose();
    }

    // ----------------- Helpers -----------------
    public static int computeLoadingIconSizePx(int height) {
        int size = (int)(height * GymLoadingScreenConfig.LOADING_ICON_SIZE_FRAC_H);
        // For example, height 1080 with a 0.08 fraction gives 86; very small or very large windows
        // are held at 48 or 110.
        return Mth.clamp(size, 48, 110);
    }

    public static LoadingAnim sampleLoadingAnim(int loadingCycleTick, float partialTick) {
        float t = loadingCycleTick + partialTick;
        float cycle = GymLoadingScreenConfig.LOADING_TOTAL_CYCLE_TICKS;
        // The remainder repeats the animation every cycle; after the active ticks the icon rests
        // at a full 360° turn and normal size for the rest of the cycle.
        float m = t % cycle;

        if (m >= GymLoadingScreenConfig.LOADING_ACTIVE_TICKS) {
            return new LoadingAnim(360f, 1.0f);
        }

        float u = Mth.clamp(m / GymLoadingScreenConfig.LOADING_ACTIVE_TICKS, 0f, 1f);

        // CCW jitter
        float ccwWindow = 0.25f;
        // The tilt acts in the first quarter of the active time only: sin rises from 0 to 1 and
        // back, so the icon leans back and then returns.
        float ccwPhase = Mth.clamp(u / ccwWindow, 0f, 1f);
        float ccwShape = (float)Math.sin(Math.PI * ccwPhase);
        float ccwTilt = -GymLoadingScreenConfig.LOADING_CCW_TILT_DEG * ccwShape;

        // Spin with pause
        float pause = 0.75f;
        float prog;
        // The turn is split at 75% of the active time: the first part covers 75% of the turn
        // easing in, and the rest completes it easing out; at u = 0.875, s is 0.5 in the second
        // part.
        if (u <= pause) {
            float s = u / pause;
            prog = pause * Easings.easeInCubic(s);
        } else {
            float s = (u - pause) / (1f - pause);
            prog = pause + (1f - pause) * Easings.easeOutCubic(s);
        }

        float rot = 360f * prog;

        float scale;
        // Scale grows toward the pulse maximum over the same first 75% and returns to 1 over the
        // remainder, so the pulse peaks at the split.
        if (u <= pause) {
            float s = u / pause;
            scale = Mth.lerp(Easings.smooth01(s), 1.0f, GymLoadingScreenConfig.LOADING_PULSE_MAX);
        } else {
            float s = (u - pause) / (1f - pause);
            scale = Mth.lerp(Easings.smooth01(s), GymLoadingScreenConfig.LOADING_PULSE_MAX, 1.0f);
        }

        return new LoadingAnim(rot + ccwTilt, scale);
    }

    private static int withAlpha(int rgb24, float a01) {
        int a = (int)(Mth.clamp(a01, 0f, 1f) * 255f);
        // Masks the RGB value to 24 bits and places the clamped alpha byte above it.
        return (a << 24) | (rgb24 & 0xFFFFFF);
    }
}
