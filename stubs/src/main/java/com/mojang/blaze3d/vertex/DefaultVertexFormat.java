/* Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.DefaultVertexFormat (not served here): the formats the mods use. */
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat(List.of("Position", "UV0", "Color"));
    public static final VertexFormat POSITION_COLOR_TEX_LIGHTMAP = new VertexFormat(List.of("Position", "Color", "UV0", "UV2"));

    private DefaultVertexFormat() {
    }
}
