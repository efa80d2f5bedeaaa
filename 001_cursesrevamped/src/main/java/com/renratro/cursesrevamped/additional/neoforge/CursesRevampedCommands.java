/*
 * Registers the /cursesrevamped command tree for sources with permission level 2 and sends each
 * leaf to a handler. The discovery subcommands research, reveal and unlearn each take "all" with
 * optional player targets, and status takes the same targets. Without targets, these act on the
 * executing player. debug item reports on the executor's main-hand item. Handlers call into
 * AdditionalCursesLogic or CursesSharedApi, send feedback, and return a count as the command
 * result.
 */
package com.renratro.cursesrevamped.additional.neoforge;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.renratro.cursesrevamped.neoforge.CursesSharedApi;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class CursesRevampedCommands {
	private CursesRevampedCommands() {}

	public static void register(final CommandDispatcher<CommandSourceStack> dispatcher) {
		// Forms without targets use getPlayerOrException, so a source that is not a player gets a
		// command error; the targets argument lets such a source name players.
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
	 * Returns the count reported by adminResearchAll, so the result can be 0 even when players
	 * were given; the true flag lets the feedback be broadcast to other operators.
	 */
	private static int researchAll(final CommandContext<CommandSourceStack> context, final Collection<ServerPlayer> players) {
		final int changed = AdditionalCursesLogic.adminResearchAll(players);
		context.getSource().sendSuccess(
				() -> Component.literal("Researched all curses for " + players.size() + " player(s). Changed "
						+ changed + "."), true);
		return changed;
	}

	private static int revealAll(final CommandContext<CommandSourceStack> context, final Collection<ServerPlayer> players) {
		final int changed = AdditionalCursesLogic.adminRevealAll(players);
		context.getSource().sendSuccess(
				() -> Component.literal("Revealed all curse names for " + players.size() + " player(s). Changed "
						+ changed + "."),
				true);
		return changed;
	}

	private static int unlearnAll(final CommandContext<CommandSourceStack> context, final Collection<ServerPlayer> players) {
		final int changed = AdditionalCursesLogic.adminUnlearnAll(players);
		context.getSource().sendSuccess(
				() -> Component.literal("Unlearned all curses for " + players.size() + " player(s). Changed " + changed
						+ "."),
				true);
		return changed;
	}

	/**
	 * Sends one status line per player without broadcasting it and returns how many players were
	 * listed.
	 */
	private static int status(final CommandContext<CommandSourceStack> context, final Collection<ServerPlayer> players) {
		for (final ServerPlayer player : players) {
			context.getSource().sendSuccess(() -> AdditionalCursesLogic.adminDiscoveryStatus(player), false);
		}
		return players.size();
	}

	/**
	 * Acts only on the executing player's main hand; each report line goes out as its own message,
	 * and the result is always 1.
	 */
	private static int debugItem(final CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		final ServerPlayer player = context.getSource().getPlayerOrException();
		final ItemStack stack = player.getMainHandItem();
		for (final Component line : CursesSharedApi.debugItemReport(player, stack)) {
			context.getSource().sendSuccess(() -> line, false);
		}
		return 1;
	}
}
