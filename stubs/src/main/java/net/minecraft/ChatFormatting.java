/* Stand-in for Minecraft 1.21.1's net.minecraft.ChatFormatting (not served here): the chat colours and formats the mods use. */
package net.minecraft;

public enum ChatFormatting {
    GOLD("gold", 0xFFAA00),
    GRAY("gray", 0xAAAAAA),
    GREEN("green", 0x55FF55),
    RED("red", 0xFF5555),
    YELLOW("yellow", 0xFFFF55),
    BOLD("bold", null);

    private final String name;
    private final Integer color;

    ChatFormatting(String name, Integer color) {
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    /** The RGB colour, or null for a format such as BOLD. */
    public Integer getColor() {
        return color;
    }
}
