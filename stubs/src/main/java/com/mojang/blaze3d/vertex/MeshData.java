/* Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.MeshData (not served here): a built mesh (its vertex count and mode). */
package com.mojang.blaze3d.vertex;

public record MeshData(VertexFormat format, VertexFormat.Mode mode, int vertexCount) {
}
