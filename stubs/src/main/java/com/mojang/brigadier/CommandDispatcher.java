/* Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher (not served here): registers a command tree, parses and runs typed lines. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command, see below for error"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR =
            new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses {@code input} against the tree (honouring each node's requirement) and runs the matched command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Match<S> match = parse(root, new StringReader(input), source, new LinkedHashMap<>());
        if (match.command() == null) {
            throw match.error();
        }
        // Brigadier also follows redirects and forks and puts nodes and ranges in the context;
        // this stub does neither.
        return match.command().run(new CommandContext<>(source, match.arguments()));
    }

    private Match<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        int start = reader.getCursor();
        Match<S> best = null;
        for (CommandNode<S> child : relevantNodes(node, reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            Match<S> result;
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw EXPECTED_SEPARATOR.createWithContext(reader);
                }
                // One remaining character, even a lone trailing space, starts a descent here;
                // Brigadier needs two for a node without redirect, so "cmd " stops at the space
                // and fails.
                if (reader.canRead()) {
                    reader.skip();
                    result = parse(child, reader, source, childArguments);
                } else if (child.getCommand() != null) {
                    result = new Match<>(child.getCommand(), childArguments, null);
                } else {
                    result = new Match<>(null, childArguments, UNKNOWN_COMMAND.createWithContext(reader));
                }
            } catch (CommandSyntaxException e) {
                result = new Match<>(null, childArguments, e);
            }
            reader.setCursor(start);
            // The first child that reaches a command wins, in registration order; Brigadier keeps
            // every candidate and ranks them, preferring fully read input and fewer errors.
            if (result.command() != null) {
                return result;
            }
            if (best == null || result.error().getCursor() > best.error().getCursor()) {
                best = result;
            }
        }
        if (best != null) {
            return best;
        }
        return new Match<>(null, arguments, (node == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(reader));
    }

    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.matches(reader)) {
                    return List.of(child);
                }
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }

    private record Match<S>(Command<S> command, Map<String, Object> arguments, CommandSyntaxException error) {
    }
}
