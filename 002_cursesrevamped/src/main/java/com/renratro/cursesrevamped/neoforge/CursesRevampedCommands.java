/*
 * Registers the op-only `/cursesrevamped` command tree and maps each leaf to a handler that
 * delegates to CursesSharedApi. The discovery subcommands research, reveal and unlearn all take
 * the sender themselves or a `targets` player selector, and status reports per player. Each
 * handler returns the count it reports, so that count becomes the command result. The debug
 * subcommand reports on the sender's main-hand item.
 */
package com.renratro.cursesrevamped.neoforge;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class CursesRevampedCommands {
    private CursesRevampedCommands() {
    }

    /**
     * Each discovery action has two branches: a bare form that acts on the sender, and a `targets`
     * form that acts on the selected players. In the bare form, getPlayerOrException throws a
     * CommandSyntaxException when the source is not a player, such as the server console, so
     * console use needs explicit targets.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so a source below level 2 can neither see
        // nor run any subcommand.
        dispatcher.register(Commands.literal("cursesrevamped")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("discovery")
                        .then(Commands.literal("research")
                                .then(Commands.literal("all")
                                        .executes(context -> researchAll(context, List.of(context.getSource().getPlayerOrException())))
                                        .then(Commands.argument("targets", EntityArgument.players())
                                                .executes(context -> researchAll(context, EntityArgument.getPlayers(context, "targets"))))))
                        .then(Commands.literal("reveal")
                                .then(Commands.literal("all")
                                        .executes(context -> revealAll(context, List.of(context.getSource().getPlayerOrException())))
                                        .then(Commands.argument("targets", EntityArgument.players())
                                                .executes(context -> revealAll(context, EntityArgument.getPlayers(context, "targets"))))))
                        .then(Commands.literal("unlearn")
                                .then(Commands.literal("all")
                                        .executes(context -> unlearnAll(context, List.of(context.getSource().getPlayerOrException())))
                                        .then(Commands.argument("targets", EntityArgument.players())
                                                .executes(context -> unlearnAll(context, EntityArgument.getPlayers(context, "targets"))))))
                        .then(Commands.literal("status")
                                .executes(context -> status(context, List.of(context.getSource().getPlayerOrException())))
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(context -> status(context, EntityArgument.getPlayers(context, "targets"))))))
                .then(Commands.literal("debug")
                        .then(Commands.literal("item")
                                .executes(CursesRevampedCommands::debugItem))));
    }

    /**
     * The count returned by adminResearchAll becomes both the number in the feedback message and
     * the command result. Passing `true` to sendSuccess also broadcasts the message to other
     * operators and to the log.
     */
    private static int researchAll(CommandContext<CommandSourceStack> context, Collection<ServerPlayer> players) {
        int changed = CursesSharedApi.adminResearchAll(players);
        context.getSource().sendSuccess(() -> Component.literal("Researched all curses for " + players.size() + " player(s). Changed " + changed + "."), true);
        return changed;
    }

    /**
     * Works the same way as researchAll, but for revealing names: the message lists how many
     * players were targeted and the changed count the API returns.
     */
    private static int revealAll(CommandContext<CommandSourceStack> context, Collection<ServerPlayer> players) {
        int changed = CursesSharedApi.adminRevealAll(players);
        context.getSource().sendSuccess(() -> Component.literal("Revealed all curse names for " + players.size() + " player(s). Changed " + changed + "."), true);
        return changed;
    }

    /**
     * Works the same way as researchAll, but for unlearning. A command that changes nothing
     * returns 0, which command blocks and execute chains treat as a failure.
     */
    private static int unlearnAll(CommandContext<CommandSourceStack> context, Collection<ServerPlayer> players) {
        int changed = CursesSharedApi.adminUnlearnAll(players);
        context.getSource().sendSuccess(() -> Component.literal("Unlearned all curses for " + players.size() + " player(s). Changed " + changed + "."), true);
        return changed;
    }

    /**
     * Sends one message per player. Each message is built lazily by the supplier and is not
     * broadcast, because it is only a read-out. The result is the player count, so it is 0 only
     * for an empty selection.
     */
    private static int status(CommandContext<CommandSourceStack> context, Collection<ServerPlayer> players) {
        for (ServerPlayer player : players) {
            context.getSource().sendSuccess(() -> CursesSharedApi.adminDiscoveryStatus(player), false);
        }
        return players.size();
    }

    /**
     * Only a player can run this, because it reads the sender's main-hand stack. Each line of the
     * API report is sent as a separate message, and the command always returns 1 if it gets past
     * the player check.
     */
    private static int debugItem(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        ItemStack stack = player.getMainHandItem();
        for (Component line : CursesSharedApi.debugItemReport(player, stack)) {
            context.getSource().sendSuccess(() -> line, false);
        }
        return 1;
    }
}
