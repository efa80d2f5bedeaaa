// Stand-in for Brigadier's CommandDispatcher: holds the command tree, merges registrations and executes command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        // Returns the node held in the tree. After a merge with an earlier registration of the
        // same literal, that is the earlier node, while Brigadier returns the freshly built one.
        root.addChild(command.build());
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandSyntaxException[] argumentError = new CommandSyntaxException[1];
        Match<S> match = parse(root, new StringReader(input), source, new LinkedHashMap<>(), argumentError);
        if (match == null) {
            throw argumentError[0] != null ? argumentError[0] : UNKNOWN.create();
        }
        return match.command().run(new CommandContext<>(source, match.arguments()));
    }

    private record Match<S>(Command<S> command, Map<String, Object> arguments) {
    }

    // The reader sits at the start of the token after `node`; returns the first full match below it, or null.
    private Match<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
            CommandSyntaxException[] argumentError) {
        int start = reader.getCursor();
        // Argument siblings are still tried after a literal branch fails here, while Brigadier
        // tries argument children only when no literal matches the next word.
        for (CommandNode<S> child : literalsFirst(node)) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            if (child instanceof LiteralCommandNode<S> literal) {
                if (!reader.getRemaining().startsWith(literal.getLiteral())) {
                    continue;
                }
                reader.setCursor(start + literal.getLiteral().length());
            } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                try {
                    childArguments.put(argument.getName(), argument.getType().parse(reader));
                } catch (CommandSyntaxException e) {
                    if (argumentError[0] == null) {
                        argumentError[0] = e;
                    }
                    continue;
                }
            } else {
                continue;
            }
            if (!reader.canRead()) {
                if (child.getCommand() != null) {
                    return new Match<>(child.getCommand(), childArguments);
                }
                continue;
            }
            if (reader.peek() != ' ') {
                continue;
            }
            reader.skip();
            Match<S> match = parse(child, reader, source, childArguments, argumentError);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    private static <S> List<CommandNode<S>> literalsFirst(CommandNode<S> node) {
        List<CommandNode<S>> ordered = new ArrayList<>();
        List<CommandNode<S>> others = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            (child instanceof LiteralCommandNode ? ordered : others).add(child);
        }
        ordered.addAll(others);
        return ordered;
    }
}
