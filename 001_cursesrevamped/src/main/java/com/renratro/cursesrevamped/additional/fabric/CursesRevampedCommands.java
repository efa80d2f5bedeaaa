/*
 * Registers the cursesrevamped command tree, gated by method_9259(2) on the source. It has
 * discovery subcommands to research, reveal, unlearn or report for players, plus a debug
 * subcommand that reports on an item. Each discovery action runs either on the caller, taken from
 * method_9207 and wrapped in a one-element list, or on the resolved targets argument. The work is
 * delegated to AdditionalCursesLogic. Handlers send feedback through method_9226 and return a
 * count, which becomes the command's result.
 */
package com.renratro.cursesrevamped.additional.fabric;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.renratro.cursesrevamped.fabric.CursesSharedApi;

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

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Every discovery branch has the same shape: a literal "all" (absent for status) and an
        // optional targets argument. The form without an argument acts on the caller.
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
                                        .executes(context -> status(context, class_2186.method_9312(context, "targets")))))
                )
                .then(class_2170.method_9247("debug")
                        .then(class_2170.method_9247("item")
                                .executes(CursesRevampedCommands::debugItem)))
        );
    }

    /**
     * Returns the changed count from AdditionalCursesLogic rather than players.size(); the message
     * reports both numbers.
     */
    private static int researchAll(CommandContext<class_2168> context, Collection<class_3222> players) {
        int changed = AdditionalCursesLogic.adminResearchAll(players);
        // The message is built inside a supplier and sent with true as the second argument, while
        // status and debug pass false.
        context.getSource().method_9226(() -> class_2561.method_43470("Researched all curses for " + players.size() + " player(s). Changed " + changed + "."), true);
        return changed;
    }

    private static int revealAll(CommandContext<class_2168> context, Collection<class_3222> players) {
        int changed = AdditionalCursesLogic.adminRevealAll(players);
        context.getSource().method_9226(() -> class_2561.method_43470("Revealed all curse names for " + players.size() + " player(s). Changed " + changed + "."), true);
        return changed;
    }

    private static int unlearnAll(CommandContext<class_2168> context, Collection<class_3222> players) {
        int changed = AdditionalCursesLogic.adminUnlearnAll(players);
        context.getSource().method_9226(() -> class_2561.method_43470("Unlearned all curses for " + players.size() + " player(s). Changed " + changed + "."), true);
        return changed;
    }

    /**
     * Sends one status line per player and returns how many players were listed, for example 4 for
     * four targets.
     */
    private static int status(CommandContext<class_2168> context, Collection<class_3222> players) {
        for (class_3222 player : players) {
            context.getSource().method_9226(() -> AdditionalCursesLogic.adminDiscoveryStatus(player), false);
        }
        return players.size();
    }

    /**
     * Reads the stack from method_6047 on the executing player and sends each line of the shared
     * report as its own message. The result is always 1.
     */
    private static int debugItem(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        class_1799 stack = player.method_6047();
        for (class_2561 line : CursesSharedApi.debugItemReport(player, stack)) {
            context.getSource().method_9226(() -> line, false);
        }
        return 1;
    }
}
