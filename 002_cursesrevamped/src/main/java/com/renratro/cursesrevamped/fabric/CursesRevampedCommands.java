/*
 * Builds the command tree under the literal cursesrevamped and sends each subcommand to a handler.
 * Each handler delegates the work to CursesSharedApi and reports the outcome through the command
 * source. The research, reveal, unlearn and status subcommands each take an optional targets
 * argument. Without it, they act on a one-element list holding the source's own player from
 * method_9207. Each handler returns an int that Brigadier reports as the command result: a changed
 * count, a player count, or 1.
 */
package com.renratro.cursesrevamped.fabric;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class CursesRevampedCommands {
    private CursesRevampedCommands() {
    }

    /**
     * CursesRevampedFabric calls this from its registration callback. Each leaf pairs a bare
     * executes, which wraps the source player in List.of, with a targets branch that passes the
     * selector's collection to the same handler.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The requires predicate sits on the root node, so its check with the value 2 gates every
        // subcommand below it, including debug item.
        dispatcher.register(class_2170.method_9247("cursesrevamped")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("discovery")
                        .then(class_2170.method_9247("research")
                                .then(class_2170.method_9247("all")
                                        .executes(context -> researchAll(context, List.of(context.getSource().method_9207())))
                                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                                .executes(context -> researchAll(context, class_2186.method_9312(context, "targets"))))))
                        .then(class_2170.method_9247("reveal")
                                .then(class_2170.method_9247("all")
                                        .executes(context -> revealAll(context, List.of(context.getSource().method_9207())))
                                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                                .executes(context -> revealAll(context, class_2186.method_9312(context, "targets"))))))
                        .then(class_2170.method_9247("unlearn")
                                .then(class_2170.method_9247("all")
                                        .executes(context -> unlearnAll(context, List.of(context.getSource().method_9207())))
                                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                                .executes(context -> unlearnAll(context, class_2186.method_9312(context, "targets"))))))
                        .then(class_2170.method_9247("status")
                                .executes(context -> status(context, List.of(context.getSource().method_9207())))
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .executes(context -> status(context, class_2186.method_9312(context, "targets"))))))
                .then(class_2170.method_9247("debug")
                        .then(class_2170.method_9247("item")
                                .executes(CursesRevampedCommands::debugItem))));
    }

    /**
     * revealAll and unlearnAll have the same shape: the API's change count is both printed and
     * returned. For example, 3 targets with 5 changes prints "for 3 player(s). Changed 5." and
     * returns 5, while 0 changes still succeeds with result 0.
     */
    private static int researchAll(CommandContext<class_2168> context, Collection<class_3222> players) {
        int changed = CursesSharedApi.adminResearchAll(players);
        // The message goes out as a supplier with true, unlike the status and debug lines, which
        // pass false.
        context.getSource().method_9226(() -> class_2561.method_43470("Researched all curses for " + players.size() + " player(s). Changed " + changed + "."), true);
        return changed;
    }

    private static int revealAll(CommandContext<class_2168> context, Collection<class_3222> players) {
        int changed = CursesSharedApi.adminRevealAll(players);
        context.getSource().method_9226(() -> class_2561.method_43470("Revealed all curse names for " + players.size() + " player(s). Changed " + changed + "."), true);
        return changed;
    }

    private static int unlearnAll(CommandContext<class_2168> context, Collection<class_3222> players) {
        int changed = CursesSharedApi.adminUnlearnAll(players);
        context.getSource().method_9226(() -> class_2561.method_43470("Unlearned all curses for " + players.size() + " player(s). Changed " + changed + "."), true);
        return changed;
    }

    /**
     * Sends one line per target, built by adminDiscoveryStatus, and returns the target count
     * rather than a changed count; four players give 4.
     */
    private static int status(CommandContext<class_2168> context, Collection<class_3222> players) {
        for (class_3222 player : players) {
            context.getSource().method_9226(() -> CursesSharedApi.adminDiscoveryStatus(player), false);
        }
        return players.size();
    }

    /**
     * Acts only on the source's own player and the stack from method_6047, and has no targets
     * variant. Each report line goes out as its own message, and the result is 1 whatever the
     * report holds.
     */
    private static int debugItem(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        class_1799 stack = player.method_6047();
        for (class_2561 line : CursesSharedApi.debugItemReport(player, stack)) {
            // line is a fresh variable on each pass, so each supplier captures its own entry.
            context.getSource().method_9226(() -> line, false);
        }
        return 1;
    }
}
