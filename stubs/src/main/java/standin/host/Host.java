// The host: does what the loader and the game do for these mods. It finds the mods on the class
// path from fabric.mod.json or META-INF/neoforge.mods.toml, boots them on the loader the mixin agent
// was started with (system property standin.loader), starts a server with one level and a command
// dispatcher, and connects players; the first player connected is this JVM's client.
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import standin.data.GameData;

public final class Host {
    private static final Pattern TOML_VALUE = Pattern.compile("^\\s*(\\w+)\\s*=\\s*\"([^\"]*)\"");
    private final MinecraftServer server;
    private int containerId;

    private Host(MinecraftServer server) {
        this.server = server;
    }

    public static String loader() {
        String loader = System.getProperty("standin.loader");
        if (loader == null) {
            throw new IllegalStateException("Start the JVM with -javaagent:stubs.jar=fabric or =neoforge");
        }
        return loader;
    }

    /** Boots the mods found on the class path and starts a server in the given game folder. */
    public static Host boot(Path gameDir) {
        Event.clearAll();
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        Network.reset();
        FMLPaths.loadAbsolutePaths(gameDir);
        MinecraftServer server = new MinecraftServer(GameData.registries(), gameDir.resolve("world"));
        if (loader().equals("fabric")) {
            Map<String, JsonObject> mods = fabricMods();
            FabricLoader.getInstance().setup(gameDir, mods.keySet());
            mods.values().forEach(mod -> entrypoints(mod, "main").forEach(name -> ((ModInitializer) instantiate(name)).onInitialize()));
            mods.values().forEach(mod -> entrypoints(mod, "client").forEach(name -> ((ClientModInitializer) instantiate(name)).onInitializeClient()));
            // Passes null as the CommandBuildContext, where Fabric API passes a real one built
            // from the registries.
            CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(), null, Commands.CommandSelection.INTEGRATED);
        } else {
            Map<String, URL> mods = neoForgeMods();
            ModList.of(mods.keySet());
            List<IEventBus> modBuses = new ArrayList<>();
            // The @Mod class needs a public constructor taking exactly one IEventBus here;
            // NeoForge also accepts constructors taking a ModContainer or Dist in any mix.
            mods.forEach((modId, toml) -> modBuses.add(constructNeoForgeMod(modId, toml)));
            modBuses.forEach(bus -> bus.post(new RegisterPayloadHandlersEvent()));
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        }
        return new Host(server);
    }

    public MinecraftServer server() {
        return server;
    }

    /** Connects a player by name (offline UUID, so the same name is the same player after a restart). */
    public ServerPlayer connect(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        server.getPlayerList().getPlayers().add(player);
        server.overworld().addFreshEntity(player);
        if (Network.clientPlayer() == null) {
            Network.setClientPlayer(id);
            Minecraft.getInstance().player = new LocalPlayer(new ClientLevel(server.registryAccess()), player.getGameProfile());
            Minecraft.getInstance().gameMode = new MultiPlayerGameMode(player);
            Minecraft.getInstance().setScreen(null);
        }
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, payload -> Network.sendToPlayer(player, payload), server);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** One game tick: the level and everything in it, players included. */
    public void tick() {
        server.overworld().tick();
    }

    /**
     * One client tick: the client's player gets the slots, levels and effects of its server player,
     * as the server sends them, then ticks (reading its keys), and so does the open screen.
     */
    public void clientTick() {
        LocalPlayer local = Minecraft.getInstance().player;
        ServerPlayer player = server.getPlayerList().getPlayers().stream()
                .filter(candidate -> candidate.getUUID().equals(local.getUUID())).findFirst().orElseThrow();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            local.getInventory().setItem(slot, player.getInventory().getItem(slot));
        }
        local.experienceLevel = player.experienceLevel;
        local.getActiveEffects().clear();
        player.getActiveEffects().forEach(effect -> local.addEffect(new MobEffectInstance(effect)));
        local.tick();
        if (Minecraft.getInstance().screen != null) {
            Minecraft.getInstance().screen.tick();
        }
    }

    /** The player uses an enchanting table at the position; the client shows its screen. */
    public EnchantmentMenu openEnchantingTable(ServerPlayer player, BlockPos pos) {
        // One counter for all players that never wraps; Minecraft counts each player's container
        // ids from 1 to 100, then starts again at 1.
        EnchantmentMenu menu = new EnchantmentMenu(++containerId, player.getInventory(), ContainerLevelAccess.create(player.level(), pos));
        // Set directly: no menu packet is sent and a menu already open is not closed first, as
        // player.openMenu does in Minecraft.
        player.containerMenu = menu;
        if (player.getUUID().equals(Network.clientPlayer())) {
            Minecraft.getInstance().setScreen(new EnchantmentScreen(menu, Minecraft.getInstance().player.getInventory(), Component.translatable("container.enchant")));
        }
        return menu;
    }

    /** The player dies, dropping the inventory, and respawns: a new player object takes over from the old one. */
    public ServerPlayer respawn(ServerPlayer old) {
        // Always drops the inventory; Minecraft keeps it when the keepInventory game rule is on.
        old.getInventory().dropAll();
        ServerPlayer player = new ServerPlayer(server, server.overworld(), old.getGameProfile());
        player.restoreFrom(old, false);
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        players.set(players.indexOf(old), player);
        old.discard();
        server.overworld().addFreshEntity(player);
        return player;
    }

    public void disconnect(ServerPlayer player) {
        // Fires no server-side logout event, neither ServerPlayConnectionEvents.DISCONNECT nor
        // PlayerLoggedOutEvent, which a real server fires here.
        server.getPlayerList().getPlayers().remove(player);
        player.discard();
        if (player.getUUID().equals(Network.clientPlayer())) {
            Network.setClientPlayer(null);
            Minecraft.getInstance().player = null;
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(), Minecraft.getInstance());
        }
    }

    /** Runs a command from the server console and returns its feedback lines. */
    public List<String> console(String line) {
        List<String> feedback = new ArrayList<>();
        run(new CommandSourceStack(server, null, 4, message -> feedback.add(message.getString())), line);
        return feedback;
    }

    /** Runs a command as the player; the feedback goes to the player's chat. */
    public void run(ServerPlayer player, String line) {
        run(player.createCommandSourceStack(), line);
    }

    private void run(CommandSourceStack source, String line) {
        server.getCommands().performPrefixedCommand(source, line);
    }

    /** Disconnects everyone and saves the world. */
    public void stop() {
        new ArrayList<>(server.getPlayerList().getPlayers()).forEach(this::disconnect);
        server.saveAll();
    }

    private static Map<String, JsonObject> fabricMods() {
        Map<String, JsonObject> mods = new LinkedHashMap<>();
        Map<String, List<String>> dependencies = new LinkedHashMap<>();
        for (URL url : resources("fabric.mod.json")) {
            JsonObject mod = JsonParser.parseString(read(url)).getAsJsonObject();
            String id = mod.get("id").getAsString();
            mods.put(id, mod);
            dependencies.put(id, mod.has("depends") ? List.copyOf(mod.getAsJsonObject("depends").keySet()) : List.of());
        }
        Map<String, JsonObject> ordered = new LinkedHashMap<>();
        dependenciesFirst(dependencies).forEach(id -> ordered.put(id, mods.get(id)));
        return ordered;
    }

    private static List<String> entrypoints(JsonObject mod, String kind) {
        List<String> names = new ArrayList<>();
        if (mod.has("entrypoints") && mod.getAsJsonObject("entrypoints").has(kind)) {
            for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
                names.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
            }
        }
        return names;
    }

    /** Mod ids from every neoforge.mods.toml; the later modId lines name its dependencies. */
    private static Map<String, URL> neoForgeMods() {
        Map<String, URL> mods = new LinkedHashMap<>();
        Map<String, List<String>> dependencies = new LinkedHashMap<>();
        for (URL url : resources("META-INF/neoforge.mods.toml")) {
            String modId = null;
            List<String> needs = new ArrayList<>();
            for (String line : read(url).split("\n")) {
                Matcher matcher = TOML_VALUE.matcher(line);
                if (matcher.find() && matcher.group(1).equals("modId")) {
                    if (modId == null) {
                        modId = matcher.group(2);
                    } else {
                        // Every later modId counts as a dependency that this mod loads after,
                        // whatever its type, ordering or side; NeoForge orders mods only by a
                        // dependency's ordering value.
                        needs.add(matcher.group(2));
                    }
                }
            }
            mods.put(modId, url);
            dependencies.put(modId, needs);
        }
        Map<String, URL> ordered = new LinkedHashMap<>();
        dependenciesFirst(dependencies).forEach(id -> ordered.put(id, mods.get(id)));
        return ordered;
    }

    /** Orders the mod ids so that each comes after the found mods it depends on. */
    private static List<String> dependenciesFirst(Map<String, List<String>> dependencies) {
        List<String> ordered = new ArrayList<>();
        while (ordered.size() < dependencies.size()) {
            int before = ordered.size();
            dependencies.forEach((id, needs) -> {
                // A dependency that is not among the found mods is treated as met; Fabric Loader
                // and NeoForge refuse to start when a required one is missing.
                if (!ordered.contains(id) && needs.stream().allMatch(need -> ordered.contains(need) || !dependencies.containsKey(need))) {
                    ordered.add(id);
                }
            });
            if (ordered.size() == before) {
                throw new IllegalStateException("The mods depend on each other in a circle: " + dependencies);
            }
        }
        return ordered;
    }

    /** Finds the @Mod class beside the mod's toml and constructs it with a mod event bus. */
    private static IEventBus constructNeoForgeMod(String modId, URL toml) {
        IEventBus modBus = BusBuilder.builder().build();
        for (String name : classesBeside(toml)) {
            byte[] marker = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
            if (!contains(classBytes(name), marker)) {
                continue;
            }
            try {
                Class<?> type = Class.forName(name);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    type.getConstructor(IEventBus.class).newInstance(modBus);
                    return modBus;
                }
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot construct mod " + modId, exception);
            }
        }
        throw new IllegalStateException("No @Mod class for " + modId);
    }

    private static List<String> classesBeside(URL toml) {
        String url = toml.toString();
        String root = url.substring(0, url.length() - "META-INF/neoforge.mods.toml".length());
        try {
            List<String> entries;
            if (root.startsWith("jar:")) {
                try (JarFile jar = new JarFile(Path.of(new URL(root.substring(4, root.length() - 2)).toURI()).toFile())) {
                    entries = jar.stream().map(entry -> entry.getName()).toList();
                }
            } else {
                Path dir = Path.of(new URL(root).toURI());
                try (Stream<Path> walk = Files.walk(dir)) {
                    entries = walk.map(path -> dir.relativize(path).toString().replace('\\', '/')).toList();
                }
            }
            return entries.stream().filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.')).toList();
        } catch (IOException | java.net.URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static byte[] classBytes(String name) {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? new byte[0] : in.readAllBytes();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static boolean contains(byte[] bytes, byte[] marker) {
        outer:
        for (int i = 0; i <= bytes.length - marker.length; i++) {
            for (int j = 0; j < marker.length; j++) {
                if (bytes[i + j] != marker[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    private static Object instantiate(String name) {
        try {
            return Class.forName(name).getConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot start entry point " + name, exception);
        }
    }

    private static List<URL> resources(String name) {
        try {
            return Collections.list(ClassLoader.getSystemResources(name));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static String read(URL url) {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
