/*
 * Stores two int bit masks of curses for each player UUID: one for discovered curses and one for
 * revealed curses. load rebuilds both maps from the "players" and "revealedPlayers" compound tags,
 * and method_75 writes them back under the same keys. discover, reveal and setMasks return whether
 * anything changed, and they call method_80 only when it did. Through these three methods, every
 * discovered bit is also set in the revealed mask.
 */
package com.renratro.cursesrevamped.fabric;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

public final class CurseDiscoveryData extends class_18 {
    private static final String ID = "cursesrevamped_discovery";
    public static final String LEGACY_ADDITIONAL_ID = "cursesrevamped_additional_discovery";
    /**
     * Pairs the no-arg constructor for a fresh store with load for a saved one; the third argument
     * is null.
     */
    public static final class_18.class_8645<CurseDiscoveryData> FACTORY = new class_18.class_8645<>(CurseDiscoveryData::new, CurseDiscoveryData::load, null);

    private final Map<UUID, Integer> discoveredPlayers;
    private final Map<UUID, Integer> revealedPlayers;

    public CurseDiscoveryData() {
        this(new HashMap<>(), new HashMap<>());
    }

    private CurseDiscoveryData(Map<UUID, Integer> discoveredPlayers, Map<UUID, Integer> revealedPlayers) {
        // Both maps are copied, so this instance owns its maps apart from whatever the caller
        // passed.
        this.discoveredPlayers = new HashMap<>(discoveredPlayers);
        this.revealedPlayers = new HashMap<>(revealedPlayers);
    }

    public static String id() {
        return ID;
    }

    public static CurseDiscoveryData load(class_2487 tag, class_7225.class_7874 registries) {
        Map<UUID, Integer> discoveredPlayers = new HashMap<>();
        Map<UUID, Integer> revealedPlayers = new HashMap<>();

        class_2487 playersTag = tag.method_10562("players");
        // A key that is not a valid UUID string throws IllegalArgumentException and is skipped,
        // and the remaining entries still load.
        for (String key : playersTag.method_10541()) {
            try {
                discoveredPlayers.put(UUID.fromString(key), playersTag.method_10550(key));
            } catch (IllegalArgumentException ignored) {
            }
        }

        class_2487 revealedPlayersTag = tag.method_10562("revealedPlayers");
        for (String key : revealedPlayersTag.method_10541()) {
            try {
                revealedPlayers.put(UUID.fromString(key), revealedPlayersTag.method_10550(key));
            } catch (IllegalArgumentException ignored) {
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

    public int discoveredMask(UUID playerId) {
        // A player with no entry reads as 0, meaning nothing is set.
        return discoveredPlayers.getOrDefault(playerId, 0);
    }

    public int revealedMask(UUID playerId) {
        return revealedPlayers.getOrDefault(playerId, 0);
    }

    public boolean discover(UUID playerId, int bit) {
        int oldMask = discoveredMask(playerId);
        int newMask = oldMask | bit;
        // If every bit in bit is already set, nothing is written or marked. For example, old 0b101
        // with bit 0b100 gives newMask 0b101.
        if (newMask == oldMask) {
            return false;
        }

        discoveredPlayers.put(playerId, newMask);
        // The same bit goes into the revealed mask, so a discovered curse also reads as revealed.
        revealedPlayers.put(playerId, revealedMask(playerId) | bit);
        method_80();
        return true;
    }

    public boolean reveal(UUID playerId, int bit) {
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
        int newRevealed = revealedMask | discoveredMask;
        // The change check uses the merged revealed mask. For example, stored discovered 0b01 and
        // revealed 0b01 with a call of (0b01, 0b00) merges to revealed 0b01 and returns false.
        if (oldDiscovered == discoveredMask && oldRevealed == newRevealed) {
            return false;
        }

        // A zero mask removes the entry instead of storing 0. Reads still give 0 through
        // getOrDefault, and the key drops out of the saved tag.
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
