/* Stand-in for Brigadier's com.mojang.brigadier.tree.LiteralCommandNode (not served here): a fixed word. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    /**
     * The message is fixed and never names the literal; Brigadier's reads "Expected literal"
     * followed by the expected word.
     */
    private static final SimpleCommandExceptionType INCORRECT_LITERAL =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect literal"));

    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    /** True when the reader's next word is exactly this literal. */
    public boolean matches(StringReader reader) {
        int start = reader.getCursor();
        int end = start + literal.length();
        String input = reader.getString();
        return input.startsWith(literal, start) && (end == input.length() || input.charAt(end) == ' ');
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        if (!matches(reader)) {
            throw INCORRECT_LITERAL.createWithContext(reader);
        }
        reader.setCursor(reader.getCursor() + literal.length());
    }
}
