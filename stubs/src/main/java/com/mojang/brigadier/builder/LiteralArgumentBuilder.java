// Stand-in for brigadier's LiteralArgumentBuilder; the built tree is made of these nodes.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;

/**
 * Unlike brigadier's, this builder is itself the tree node, read directly by the dispatcher
 * through public fields.
 */
public class LiteralArgumentBuilder<S> {
    public final String literal;
    public final List<LiteralArgumentBuilder<S>> children = new ArrayList<>();
    public Command<S> command;
    public Predicate<S> requirement = s -> true;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }
}
