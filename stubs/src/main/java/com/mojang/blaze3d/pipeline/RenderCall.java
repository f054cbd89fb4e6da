/* Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.pipeline.RenderCall (not served here): work queued for the render thread. */
package com.mojang.blaze3d.pipeline;

@FunctionalInterface
public interface RenderCall {
    void execute();
}
