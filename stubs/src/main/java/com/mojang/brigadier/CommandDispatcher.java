/*
 * The first child that parses through to the end is executed, with no redirects, forks or ranking
 * of rival parses as Brigadier has. Errors carry plain message strings instead of Brigadier's
 * built-in exception types.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

// Stand-in for Brigadier's CommandDispatcher: registers literal trees and parses/executes space-separated input.
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses `input` against the tree (literals first, then typed arguments) and runs the matched command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Parsed<S> parsed = parseNodes(root, reader, source, new LinkedHashMap<>());
        return parsed.command.run(new CommandContext<>(source, input, parsed.arguments));
    }

    private record Parsed<S>(Command<S> command, Map<String, Object> arguments) {
    }

    private Parsed<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        CommandSyntaxException error = null;
        int cursor = reader.getCursor();
        for (CommandNode<S> child : relevantNodes(node, reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(cursor);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                error = e;
                continue;
            }
            if (!reader.canRead()) {
                if (child.getCommand() != null) {
                    return new Parsed<>(child.getCommand(), childArguments);
                }
                error = new CommandSyntaxException("Unknown or incomplete command", reader.getString(), reader.getCursor());
                continue;
            }
            reader.skip();
            try {
                return parseNodes(child, reader, source, childArguments);
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        reader.setCursor(cursor);
        throw error != null ? error
                : new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command",
                        reader.getString(), cursor);
    }

    /** A literal child that matches the next word exactly wins; otherwise the argument children are tried. */
    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        int cursor = reader.getCursor();
        String word = reader.readUnquotedString();
        reader.setCursor(cursor);
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode) {
            return List.of(literal);
        }
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode) {
                arguments.add(child);
            }
        }
        return arguments;
    }

    /**
     * Host-side completion: walks the fully typed words of `input`, then offers the children of the
     * reached node for the last (partial) word: matching literals, or an argument's custom suggestions.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // Brigadier completes from parse results and a cursor; here the raw string is split at its
        // last space, and only the words before that space are walked.
        int lastSpace = input.lastIndexOf(' ');
        CommandNode<S> node = root;
        Map<String, Object> arguments = new LinkedHashMap<>();
        if (lastSpace >= 0) {
            StringReader reader = new StringReader(input.substring(0, lastSpace));
            while (true) {
                CommandNode<S> next = null;
                int cursor = reader.getCursor();
                for (CommandNode<S> child : relevantNodes(node, reader)) {
                    reader.setCursor(cursor);
                    try {
                        if (child.canUse(source)) {
                            child.parse(reader, arguments);
                            next = child;
                            break;
                        }
                    } catch (CommandSyntaxException ignored) {
                        // try the next child
                    }
                }
                if (next == null) {
                    return new SuggestionsBuilder(input, input.length()).buildFuture();
                }
                node = next;
                if (!reader.canRead()) {
                    break;
                }
                reader.skip();
            }
        }
        int start = lastSpace + 1;
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        CommandContext<S> context = new CommandContext<>(source, input, arguments);
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().startsWith(builder.getRemainingLowerCase())) {
                    builder.suggest(literal.getLiteral());
                }
            } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                SuggestionsBuilder sub = new SuggestionsBuilder(input, start);
                argument.getCustomSuggestions().getSuggestions(context, sub).join().getList()
                        .forEach(s -> builder.suggest(s.getText()));
            }
        }
        return builder.buildFuture();
    }
}
