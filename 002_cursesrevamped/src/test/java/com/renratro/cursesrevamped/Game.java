/*
 * Lets the base part's tests run under either loader: each method asks Host.loader() and calls the
 * same-named Fabric or NeoForge class, so no test names a loader package itself. It also builds
 * enchanted stacks, plants masks under the legacy saved-data id, makes the loader report the
 * add-on, and turns chat components into strings.
 */
package com.renratro.cursesrevamped;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import standin.host.Host;

/** Reaches the part's classes of the loader this JVM was started with. */
final class Game {
    private Game() {
    }

    static boolean fabric() {
        // Any loader other than "fabric" takes the NeoForge branch in every helper below.
        return Host.loader().equals("fabric");
    }

    /**
     * Reads CurseDiscoveryClientState, the copy the tests check after a command, a join or a
     * disconnect, not the server's masks.
     */
    static boolean clientDiscovered(ResourceKey<Enchantment> curse) {
        return fabric() ? com.renratro.cursesrevamped.fabric.CurseDiscoveryClientState.isDiscovered(curse)
                : com.renratro.cursesrevamped.neoforge.CurseDiscoveryClientState.isDiscovered(curse);
    }

    static boolean clientRevealed(ResourceKey<Enchantment> curse) {
        return fabric() ? com.renratro.cursesrevamped.fabric.CurseDiscoveryClientState.isRevealed(curse)
                : com.renratro.cursesrevamped.neoforge.CurseDiscoveryClientState.isRevealed(curse);
    }

    /**
     * A server-side check through CursesSharedApi, against the player's own masks.
     */
    static boolean discovered(ServerPlayer player, ResourceKey<Enchantment> curse) {
        return fabric() ? com.renratro.cursesrevamped.fabric.CursesSharedApi.isDiscovered(player, curse)
                : com.renratro.cursesrevamped.neoforge.CursesSharedApi.isDiscovered(player, curse);
    }

    static boolean debugActionBarMessages() {
        return fabric() ? com.renratro.cursesrevamped.fabric.CursesConfig.debugActionBarMessages()
                : com.renratro.cursesrevamped.neoforge.CursesConfig.debugActionBarMessages();
    }

    /** Stores masks under the older add-on's saved-data id, as an older world holds them. */
    static void storeLegacyMasks(MinecraftServer server, ServerPlayer player, int discovered, int revealed) {
        var storage = server.overworld().getDataStorage();
        if (fabric()) {
            var factory = com.renratro.cursesrevamped.fabric.CurseDiscoveryData.FACTORY;
            // computeIfAbsent creates the data under LEGACY_ADDITIONAL_ID if the world has none,
            // so the masks can be planted on a fresh world.
            storage.computeIfAbsent(factory, com.renratro.cursesrevamped.fabric.CurseDiscoveryData.LEGACY_ADDITIONAL_ID).setMasks(player.getUUID(), discovered, revealed);
        } else {
            var factory = com.renratro.cursesrevamped.neoforge.CurseDiscoveryData.FACTORY;
            storage.computeIfAbsent(factory, com.renratro.cursesrevamped.neoforge.CurseDiscoveryData.LEGACY_ADDITIONAL_ID).setMasks(player.getUUID(), discovered, revealed);
        }
    }

    static ItemStack enchanted(MinecraftServer server, Item item, ResourceKey<Enchantment> enchantment, int level) {
        ItemStack stack = new ItemStack(item);
        // registryOrThrow and getHolderOrThrow throw for a missing registry or key, so a bad key
        // fails at setup instead of giving a plain stack.
        stack.enchant(server.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(enchantment), level);
        return stack;
    }

    /** Makes the loader report the add-on installed beside the base, as a game with both parts does. */
    static void reportAddOnLoaded(Path gameDir) {
        // The stand-aside checks in both mixins look for cursesrevamped_additional in what the
        // loader reports.
        Set<String> mods = Set.of("cursesrevamped", "cursesrevamped_additional");
        if (fabric()) {
            net.fabricmc.loader.api.FabricLoader.getInstance().setup(gameDir, mods);
        } else {
            net.neoforged.fml.ModList.of(mods);
        }
    }

    static List<String> text(List<Component> lines) {
        // getString drops styling, so the tests compare plain text.
        return lines.stream().map(Component::getString).toList();
    }
}
