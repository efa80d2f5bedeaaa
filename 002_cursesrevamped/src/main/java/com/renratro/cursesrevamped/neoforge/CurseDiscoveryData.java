/*
 * Stores two curse bitmasks for each player UUID, one for discovered curses and one for revealed
 * curses, and persists them as world saved data. discover and reveal only add bits, while setMasks
 * replaces both masks. Each of them calls setDirty only when a mask actually changed, so the world
 * saves them. load and save map each mask to an int entry keyed by the UUID string under the
 * "players" and "revealedPlayers" compounds. Every discovered bit is also written into the
 * revealed mask.
 */
package com.renratro.cursesrevamped.neoforge;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public final class CurseDiscoveryData extends SavedData {
    private static final String ID = "cursesrevamped_discovery";
    public static final String LEGACY_ADDITIONAL_ID = "cursesrevamped_additional_discovery";
    /**
     * Gives the saved-data storage a fresh empty instance when nothing is stored and load
     * otherwise, with null for the data-fix type.
     */
    public static final Factory<CurseDiscoveryData> FACTORY = new Factory<>(CurseDiscoveryData::new, CurseDiscoveryData::load, null);

    private final Map<UUID, Integer> discoveredPlayers;
    private final Map<UUID, Integer> revealedPlayers;

    public CurseDiscoveryData() {
        this(new HashMap<>(), new HashMap<>());
    }

    /**
     * Copies both maps so this instance owns mutable maps whatever the caller passed.
     */
    private CurseDiscoveryData(Map<UUID, Integer> discoveredPlayers, Map<UUID, Integer> revealedPlayers) {
        this.discoveredPlayers = new HashMap<>(discoveredPlayers);
        this.revealedPlayers = new HashMap<>(revealedPlayers);
    }

    public static String id() {
        return ID;
    }

    /**
     * Entries whose key is not a UUID string are dropped, and a missing compound reads as empty,
     * so that player has no bits.
     */
    public static CurseDiscoveryData load(CompoundTag tag, HolderLookup.Provider registries) {
        Map<UUID, Integer> discoveredPlayers = new HashMap<>();
        Map<UUID, Integer> revealedPlayers = new HashMap<>();
        CompoundTag playersTag = tag.getCompound("players");
        for (String key : playersTag.getAllKeys()) {
            try {
                discoveredPlayers.put(UUID.fromString(key), playersTag.getInt(key));
            } catch (IllegalArgumentException ignored) {
                // Skip entries whose key is not a valid UUID.
            }
        }
        CompoundTag revealedPlayersTag = tag.getCompound("revealedPlayers");
        for (String key : revealedPlayersTag.getAllKeys()) {
            try {
                revealedPlayers.put(UUID.fromString(key), revealedPlayersTag.getInt(key));
            } catch (IllegalArgumentException ignored) {
                // Skip entries whose key is not a valid UUID.
            }
        }
        return new CurseDiscoveryData(discoveredPlayers, revealedPlayers);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag playersTag = new CompoundTag();
        discoveredPlayers.forEach((uuid, mask) -> playersTag.putInt(uuid.toString(), mask));
        tag.put("players", playersTag);
        CompoundTag revealedPlayersTag = new CompoundTag();
        revealedPlayers.forEach((uuid, mask) -> revealedPlayersTag.putInt(uuid.toString(), mask));
        tag.put("revealedPlayers", revealedPlayersTag);
        return tag;
    }

    public int discoveredMask(UUID playerId) {
        return discoveredPlayers.getOrDefault(playerId, 0);
    }

    public int revealedMask(UUID playerId) {
        return revealedPlayers.getOrDefault(playerId, 0);
    }

    /**
     * Returns true only when the bit is new. For example, mask 0b0101 with bit 0b0010 becomes
     * 0b0111, is stored and marks the data dirty. Bit 0b0100 leaves the mask unchanged and returns
     * false without marking anything. The revealed mask gets the same bit.
     */
    public boolean discover(UUID playerId, int bit) {
        int oldMask = discoveredMask(playerId);
        int newMask = oldMask | bit;
        if (newMask == oldMask) {
            return false;
        }
        discoveredPlayers.put(playerId, newMask);
        revealedPlayers.put(playerId, revealedMask(playerId) | bit);
        setDirty();
        return true;
    }

    public boolean reveal(UUID playerId, int bit) {
        int oldMask = revealedMask(playerId);
        int newMask = oldMask | bit;
        if (newMask == oldMask) {
            return false;
        }
        revealedPlayers.put(playerId, newMask);
        setDirty();
        return true;
    }

    /**
     * Replaces both masks rather than merging them, so bits can be cleared. The stored revealed
     * mask is revealed | discovered, so (0b01, 0b10) stores revealed 0b11. Returns false when
     * neither stored mask would change.
     */
    public boolean setMasks(UUID playerId, int discoveredMask, int revealedMask) {
        int oldDiscovered = discoveredMask(playerId);
        int oldRevealed = revealedMask(playerId);
        int newRevealed = revealedMask | discoveredMask;
        if (oldDiscovered == discoveredMask && oldRevealed == newRevealed) {
            return false;
        }
        // A zero mask removes the player's entry so save writes no empty entries; reads still give
        // 0 through getOrDefault.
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
        setDirty();
        return true;
    }
}
