/* Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.BufferUploader (not served here): drawing does nothing but count the vertices. */
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {
    }

    /** Vertices handed to draw since the stand-in host last took the count. */
    private static int drawnVertices;

    public static void drawWithShader(MeshData mesh) {
        drawnVertices += mesh.vertexCount();
    }

    /** For the stand-in host: the vertices drawn since the last call (the count starts again). */
    public static int takeDrawnVertices() {
        int drawn = drawnVertices;
        drawnVertices = 0;
        return drawn;
    }
}
