// Stand-in for brigadier's CommandDispatcher: parses a typed command along the registered literals.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Runs the command the input names; a word that names no visible node, or a node with nothing to run, fails. */
    public int execute(String input, S source) throws CommandSyntaxException {
        List<LiteralArgumentBuilder<S>> level = roots;
        LiteralArgumentBuilder<S> node = null;
        int position = 0;
        for (String word : input.trim().split(" +")) {
            LiteralArgumentBuilder<S> next = null;
            for (LiteralArgumentBuilder<S> child : level) {
                if (child.literal.equals(word) && child.requirement.test(source)) next = child;
            }
            if (next == null) throw error(node == null ? "Unknown command" : "Incorrect argument for command", input, position);
            node = next;
            level = next.children;
            position += word.length() + 1;
        }
        if (node == null || node.command == null) throw error("Unknown command", input, input.length());
        return node.command.run(new CommandContext<>(source));
    }

    /** The message with up to ten characters before the failing position, as the player sees it. */
    private static CommandSyntaxException error(String message, String input, int position) {
        int cursor = Math.min(position, input.length());
        return new CommandSyntaxException(message + " at position " + cursor + ": "
            + (cursor > 10 ? "..." : "") + input.substring(Math.max(0, cursor - 10), cursor) + "<--[HERE]");
    }
}
