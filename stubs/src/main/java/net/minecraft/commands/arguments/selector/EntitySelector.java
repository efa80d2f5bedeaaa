// Stand-in for Minecraft's EntitySelector: resolves a player name or @a / @s / @p / @r against the connected players.
package net.minecraft.commands.arguments.selector;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String selector;

    public EntitySelector(String selector) {
        this.selector = selector;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        return switch (selector) {
            case "@a" -> List.copyOf(players);
            case "@s" -> source.getPlayer() == null ? List.of() : List.of(source.getPlayer());
            // Both give the source player, or else the first listed player, unlike Minecraft's
            // nearest and random picks.
            case "@p", "@r" -> source.getPlayer() != null ? List.of(source.getPlayer()) : players.stream().limit(1).toList();
            default -> players.stream().filter(player -> player.getGameProfile().getName().equalsIgnoreCase(selector)).toList();
        };
    }
}
