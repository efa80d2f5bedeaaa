// Stand-in only (no Minecraft counterpart): finds game data on the class path, the way the game's
// resource and data pack loading would, and builds the registries from it.
package standin.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;

public final class GameData {
    private static final Map<TagKey<?>, Set<ResourceLocation>> TAGS = new ConcurrentHashMap<>();
    private static RegistryAccess registries;

    private GameData() {
    }

    /** Resource path -> UTF-8 content of every class path resource under folder ending with suffix. */
    public static Map<String, String> resources(String folder, String suffix) {
        Map<String, String> found = new LinkedHashMap<>();
        Deque<Path> pending = new ArrayDeque<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                pending.add(Path.of(entry).toAbsolutePath().normalize());
            }
        }
        Set<Path> seen = new HashSet<>();
        try {
            while (!pending.isEmpty()) {
                Path root = pending.poll();
                if (!seen.add(root)) {
                    continue;
                }
                if (Files.isDirectory(root)) {
                    scanDirectory(root, folder, suffix, found);
                } else if (Files.isRegularFile(root)) {
                    scanJar(root, folder, suffix, found, pending);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    /** The registries (enchantments from data/<ns>/enchantment/*.json), built once. */
    public static synchronized RegistryAccess registries() {
        if (registries == null) {
            Map<ResourceKey<?>, Registry<?>> all = new LinkedHashMap<>();
            all.put(Registries.ENCHANTMENT, loadEnchantments());
            registries = new MapRegistryAccess(all);
        }
        return registries;
    }

    /**
     * The entries of a tag: the union of every data/<ns>/tags/<registry>/<path>.json on the class
     * path, with "#other:tag" entries expanded.
     */
    public static Set<ResourceLocation> tag(TagKey<?> tag) {
        Set<ResourceLocation> cached = TAGS.get(tag);
        if (cached != null) {
            return cached;
        }
        Set<ResourceLocation> entries = new LinkedHashSet<>();
        String path = "data/" + tag.location().getNamespace() + "/tags/" + tag.registry().location().getPath() + "/"
                + tag.location().getPath() + ".json";
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources(path))) {
                try (InputStream in = url.openStream()) {
                    JsonObject json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                        if (id.startsWith("#")) {
                            // Object entries are read only for id: "required" is not checked and
                            // "replace" is ignored, so every file is unioned, unlike Minecraft,
                            // where "replace": true drops earlier entries and a missing required
                            // entry fails the tag.
                            entries.addAll(tag(TagKey.create(tag.registry(), ResourceLocation.parse(id.substring(1)))));
                        } else {
                            entries.add(ResourceLocation.parse(id));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TAGS.put(tag, Set.copyOf(entries));
        return TAGS.get(tag);
    }

    private static void scanDirectory(Path root, String folder, String suffix, Map<String, String> found)
            throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                String path = root.relativize(file).toString().replace(File.separatorChar, '/');
                if (path.startsWith(folder) && path.endsWith(suffix) && !found.containsKey(path)) {
                    found.put(path, Files.readString(file, StandardCharsets.UTF_8));
                }
            }
        }
    }

    private static void scanJar(Path jar, String folder, String suffix, Map<String, String> found, Deque<Path> pending)
            throws IOException {
        try (JarFile file = new JarFile(jar.toFile())) {
            Enumeration<JarEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String path = entry.getName();
                if (!entry.isDirectory() && path.startsWith(folder) && path.endsWith(suffix) && !found.containsKey(path)) {
                    try (InputStream in = file.getInputStream(entry)) {
                        found.put(path, new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
            }
            Manifest manifest = file.getManifest();
            String classPath = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            if (classPath != null) {
                URI base = jar.getParent().toUri();
                for (String reference : classPath.trim().split("\\s+")) {
                    if (!reference.isEmpty()) {
                        pending.add(Path.of(base.resolve(reference)).normalize());
                    }
                }
            }
        }
    }

    private static Registry<Enchantment> loadEnchantments() {
        MapRegistry<Enchantment> registry = new MapRegistry<>();
        for (Map.Entry<String, String> file : resources("data/", ".json").entrySet()) {
            String[] parts = file.getKey().split("/", 4);
            if (parts.length != 4 || !parts[2].equals("enchantment")) {
                continue;
            }
            String path = parts[3].substring(0, parts[3].length() - ".json".length());
            JsonObject json = JsonParser.parseString(file.getValue()).getAsJsonObject();
            // Reads only these fields, with supported_items and primary_items as single strings;
            // Minecraft's enchantment codec also takes a list there, requires slots and
            // anvil_cost, and reads effects and exclusive_set.
            Enchantment enchantment = new Enchantment(component(json.get("description")), json.get("supported_items").getAsString(),
                    json.has("primary_items") ? json.get("primary_items").getAsString() : null, json.get("weight").getAsInt(),
                    json.get("max_level").getAsInt(), cost(json.getAsJsonObject("min_cost")), cost(json.getAsJsonObject("max_cost")));
            registry.add(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath(parts[1], path)),
                    enchantment);
        }
        return registry;
    }

    private static Enchantment.Cost cost(JsonObject json) {
        return new Enchantment.Cost(json.get("base").getAsInt(), json.get("per_level_above_first").getAsInt());
    }

    private static Component component(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return Component.empty();
        }
        if (json.isJsonPrimitive()) {
            return Component.literal(json.getAsString());
        }
        JsonObject object = json.getAsJsonObject();
        if (object.has("translate")) {
            return Component.translatable(object.get("translate").getAsString());
        }
        // Handles only translate and text keys, and an array throws at getAsJsonObject;
        // Minecraft's component format also takes arrays, extra, with arguments and styling.
        return Component.literal(object.has("text") ? object.get("text").getAsString() : "");
    }

    private static final class MapRegistry<T> implements Registry<T> {
        private final Map<ResourceKey<T>, Holder.Reference<T>> holders = new LinkedHashMap<>();

        void add(ResourceKey<T> key, T value) {
            // The first definition found on the class path is kept, where Minecraft keeps the one
            // from the data pack applied last.
            holders.putIfAbsent(key, Holder.Reference.of(key, value));
        }

        @Override
        public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
            return Optional.ofNullable(holders.get(key));
        }

        @Override
        public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
            List<Holder<T>> contents = new ArrayList<>();
            for (ResourceLocation id : tag(tag)) {
                // An id with no registry entry is dropped silently; Minecraft fails loading a tag
                // whose required entry is missing.
                holders.keySet().stream().filter(key -> key.location().equals(id)).findFirst().ifPresent(key -> contents.add(holders.get(key)));
            }
            return Optional.of(new HolderSet.Named<>(contents));
        }

    }

    private static final class MapRegistryAccess implements RegistryAccess {
        private final Map<ResourceKey<?>, Registry<?>> registries;

        MapRegistryAccess(Map<ResourceKey<?>, Registry<?>> registries) {
            this.registries = registries;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> registry = registries.get(key);
            if (registry == null) {
                throw new IllegalStateException("Missing registry: " + key);
            }
            return (Registry<E>) registry;
        }
    }
}
