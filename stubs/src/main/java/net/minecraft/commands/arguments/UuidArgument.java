/* Stand-in for Minecraft 1.21.1's net.minecraft.commands.arguments.UuidArgument (not served here): a UUID argument. */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.UUID;

/**
 * Reads a run of hex digits and dashes and parses it with UUID.fromString. getExamples is not
 * overridden, so this gives Brigadier's empty default, unlike Minecraft's single example.
 */
public class UuidArgument implements ArgumentType<UUID> {
    private static final SimpleCommandExceptionType ERROR_INVALID_UUID = new SimpleCommandExceptionType(new LiteralMessage("Invalid UUID"));

    public static UuidArgument uuid() {
        return new UuidArgument();
    }

    public static UUID getUuid(CommandContext<?> context, String name) {
        return context.getArgument(name, UUID.class);
    }

    @Override
    public UUID parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (Character.digit(reader.peek(), 16) >= 0 || reader.peek() == '-')) {
            reader.skip();
        }
        try {
            return UUID.fromString(reader.getString().substring(start, reader.getCursor()));
        } catch (IllegalArgumentException e) {
            reader.setCursor(start);
            throw ERROR_INVALID_UUID.createWithContext(reader);
        }
    }
}
