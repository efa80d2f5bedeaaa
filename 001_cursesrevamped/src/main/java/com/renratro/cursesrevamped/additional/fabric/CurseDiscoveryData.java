/*
 * Stores two int bitmasks of curses for each player UUID, one for discovered curses and one for
 * revealed ones, and reads and writes both under two keys of a tag. discover sets a bit in both
 * maps, while reveal sets it only in the revealed map. setMasks overwrites both maps at once. Each
 * of the three returns false and skips method_80 when nothing would change, and calls method_80
 * once after a real change.
 */
package com.renratro.cursesrevamped.additional.fabric;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

public final class CurseDiscoveryData extends class_18 {
    private static final String ID = "cursesrevamped_additional_discovery";
    public static final class_18.class_8645<CurseDiscoveryData> FACTORY =
            new class_18.class_8645<>(CurseDiscoveryData::new, CurseDiscoveryData::load, null);

    private final Map<UUID, Integer> discoveredPlayers;
    private final Map<UUID, Integer> revealedPlayers;

    public CurseDiscoveryData() {
        this(new HashMap<>(), new HashMap<>());
    }

    private CurseDiscoveryData(Map<UUID, Integer> discoveredPlayers, Map<UUID, Integer> revealedPlayers) {
        // Copies the given maps into new HashMaps, so this instance owns the maps it later
        // mutates.
        this.discoveredPlayers = new HashMap<>(discoveredPlayers);
        this.revealedPlayers = new HashMap<>(revealedPlayers);
    }

    public static String id() {
        return ID;
    }

    /**
     * Reads the same two keys save writes; "players" holds the discovered masks.
     */
    public static CurseDiscoveryData load(class_2487 tag, class_7225.class_7874 registries) {
        Map<UUID, Integer> discoveredPlayers = new HashMap<>();
        Map<UUID, Integer> revealedPlayers = new HashMap<>();
        class_2487 playersTag = tag.method_10562("players");
        for (String key : playersTag.method_10541()) {
            try {
                discoveredPlayers.put(UUID.fromString(key), playersTag.method_10550(key));
            } catch (IllegalArgumentException ignored) {
                // Entries whose key is not a valid UUID are skipped
            }
        }
        class_2487 revealedPlayersTag = tag.method_10562("revealedPlayers");
        for (String key : revealedPlayersTag.method_10541()) {
            try {
                revealedPlayers.put(UUID.fromString(key), revealedPlayersTag.method_10550(key));
            } catch (IllegalArgumentException ignored) {
                // Entries whose key is not a valid UUID are skipped
            }
        }
        return new CurseDiscoveryData(discoveredPlayers, revealedPlayers);
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        class_2487 playersTag = new class_2487();
        discoveredPlayers.forEach((uuid, mask) -> playersTag.method_10569(uuid.toString(), mask));
        tag.method_10566("players", playersTag);
        class_2487 revealedPlayersTag = new class_2487();
        revealedPlayers.forEach((uuid, mask) -> revealedPlayersTag.method_10569(uuid.toString(), mask));
        tag.method_10566("revealedPlayers", revealedPlayersTag);
        return tag;
    }

    /**
     * A player with no entry reads as 0, and setMasks removes entries that would be 0, so a
     * missing entry and 0 mean the same.
     */
    public int discoveredMask(UUID playerId) {
        return discoveredPlayers.getOrDefault(playerId, 0);
    }

    public int revealedMask(UUID playerId) {
        return revealedPlayers.getOrDefault(playerId, 0);
    }

    public boolean discover(UUID playerId, int bit) {
        int oldMask = discoveredMask(playerId);
        int newMask = oldMask | bit;
        // A bit already set, or a bit of 0, changes nothing: return false and leave the data
        // clean. For example, old 0b0101 with bit 0b0100 stays 0b0101.
        if (newMask == oldMask) {
            return false;
        }
        discoveredPlayers.put(playerId, newMask);
        // Discovering also sets the bit in the revealed mask, e.g. revealed 0b0001 with bit 0b0100
        // becomes 0b0101.
        revealedPlayers.put(playerId, revealedMask(playerId) | bit);
        method_80();
        return true;
    }

    public boolean reveal(UUID playerId, int bit) {
        // Only the revealed map changes here; the discovered mask is left as it was.
        int oldMask = revealedMask(playerId);
        int newMask = oldMask | bit;
        if (newMask == oldMask) {
            return false;
        }
        revealedPlayers.put(playerId, newMask);
        method_80();
        return true;
    }

    public boolean setMasks(UUID playerId, int discoveredMask, int revealedMask) {
        int oldDiscovered = discoveredMask(playerId);
        int oldRevealed = revealedMask(playerId);
        // Revealed always takes in the discovered bits, e.g. discovered 0b0010 with revealed
        // 0b0001 stores revealed 0b0011.
        int newRevealed = revealedMask | discoveredMask;
        // The check compares against the merged revealed value, so discovered 0b0010 with revealed
        // 0 for a player already holding 0b0010 in both maps returns false.
        if (oldDiscovered == discoveredMask && oldRevealed == newRevealed) {
            return false;
        }
        // Zero masks drop the player's entry instead of storing 0, so method_75 writes no keys for
        // players with empty masks.
        if (discoveredMask == 0) {
            discoveredPlayers.remove(playerId);
        } else {
            discoveredPlayers.put(playerId, discoveredMask);
        }
        if (newRevealed == 0) {
            revealedPlayers.remove(playerId);
        } else {
            revealedPlayers.put(playerId, newRevealed);
        }
        method_80();
        return true;
    }
}
