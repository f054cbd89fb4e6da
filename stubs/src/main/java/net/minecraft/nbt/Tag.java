/* Stand-in for Minecraft 1.21.1's net.minecraft.nbt.Tag (not served here): an NBT value with its binary form. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    void write(DataOutput output) throws IOException;
}
