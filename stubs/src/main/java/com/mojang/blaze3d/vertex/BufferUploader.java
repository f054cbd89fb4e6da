/* Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.BufferUploader (not served here): drawing does nothing. */
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
    }
}
