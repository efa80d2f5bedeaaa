/*
 * Saves two int bitmasks of curses for each player UUID: discovered and revealed. load rebuilds
 * both maps from the saved compound and method_75 writes them back under the same keys. discover
 * and reveal set bits at runtime and call method_80 only when a mask actually changed. Discovering
 * a curse also reveals it.
 */
package com.renratro.cursesrevamped.fabric;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

public final class CurseDiscoveryData extends class_18 {
	private static final String ID = "cursesrevamped_additional_discovery";
	/**
	 * New data comes from the no-argument constructor and saved data from load; the third argument
	 * is null.
	 */
	public static final class_18.class_8645<CurseDiscoveryData> FACTORY = new class_18.class_8645<>(
			CurseDiscoveryData::new, CurseDiscoveryData::load, null);

	private final Map<UUID, Integer> discoveredPlayers;
	private final Map<UUID, Integer> revealedPlayers;

	public CurseDiscoveryData() {
		this(new HashMap<>(), new HashMap<>());
	}

	private CurseDiscoveryData(Map<UUID, Integer> discoveredPlayers, Map<UUID, Integer> revealedPlayers) {
		// Copies the maps, so this instance owns mutable HashMaps that are separate from the
		// caller's.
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
		for (String key : playersTag.method_10541()) {
			// A key that is not a valid UUID string makes UUID.fromString throw
			// IllegalArgumentException. That entry is skipped and the rest still load.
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
		this.discoveredPlayers.forEach((uuid, mask) -> playersTag.method_10569(uuid.toString(), mask));
		tag.method_10566("players", playersTag);

		class_2487 revealedPlayersTag = new class_2487();
		this.revealedPlayers.forEach((uuid, mask) -> revealedPlayersTag.method_10569(uuid.toString(), mask));
		tag.method_10566("revealedPlayers", revealedPlayersTag);
		return tag;
	}

	/**
	 * A player with no entry reads as 0, meaning no bits are set.
	 */
	public int discoveredMask(UUID playerId) {
		return this.discoveredPlayers.getOrDefault(playerId, 0);
	}

	public int revealedMask(UUID playerId) {
		return this.revealedPlayers.getOrDefault(playerId, 0);
	}

	/**
	 * Returns true only if the bit was not already set. A bit of 0 or an already set bit changes
	 * nothing and leaves the data clean.
	 */
	public boolean discover(UUID playerId, int bit) {
		int oldMask = discoveredMask(playerId);
		int newMask = oldMask | bit;
		if (newMask == oldMask) {
			return false;
		}
		this.discoveredPlayers.put(playerId, newMask);
		// Example: revealed is 0b010 and bit 0b001 is discovered, so discovered becomes 0b001 and
		// revealed becomes 0b011.
		this.revealedPlayers.put(playerId, revealedMask(playerId) | bit);
		method_80();
		return true;
	}

	/**
	 * Changes only the revealed mask. If bit is 0 or already set, it returns false and writes
	 * nothing; for example, mask 0b011 with bit 0b010.
	 */
	public boolean reveal(UUID playerId, int bit) {
		int oldMask = revealedMask(playerId);
		int newMask = oldMask | bit;
		if (newMask == oldMask) {
			return false;
		}
		this.revealedPlayers.put(playerId, newMask);
		method_80();
		return true;
	}
}
