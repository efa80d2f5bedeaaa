// Stand-in for the Fabric/NeoForge loaders' Mixin bootstrap: a Java agent applying mod mixins to
// net.minecraft classes.
package standin.mixin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinAgent {
    public static void premain(String args, Instrumentation inst) throws Exception {
        if (!"fabric".equals(args) && !"neoforge".equals(args)) {
            throw new IllegalArgumentException("usage: -javaagent:<jar>=fabric|neoforge, got " + args);
        }
        System.setProperty("standin.loader", args);
        MixinBootstrap.init();
        for (String config : args.equals("fabric") ? fabricConfigs() : neoforgeConfigs()) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                // Only net.minecraft classes pass through Mixin here, so a mixin aimed at a mod's
                // or library's class is never applied, unlike under the loaders, which offer every
                // class they load.
                if (name == null || !name.startsWith("net/minecraft/")) {
                    return null;
                }
                try {
                    String dotted = name.replace('/', '.');
                    byte[] out = AgentMixinService.transformer.transformClass(MixinEnvironment.getCurrentEnvironment(), dotted, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    System.err.println("[standin.mixin] failed to transform " + name);
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }

    private static List<String> fabricConfigs() throws Exception {
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                if (!mod.has("mixins")) {
                    continue;
                }
                for (JsonElement e : mod.getAsJsonArray("mixins")) {
                    // An object entry's environment field is ignored, so each listed config is
                    // added whatever side it names.
                    configs.add(e.isJsonPrimitive() ? e.getAsString() : e.getAsJsonObject().get("config").getAsString());
                }
            }
        }
        return configs;
    }

    private static List<String> neoforgeConfigs() throws Exception {
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            try (var reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                boolean inMixins = false;
                for (String line; (line = reader.readLine()) != null; ) {
                    line = line.trim();
                    if (line.startsWith("[")) {
                        inMixins = line.equals("[[mixins]]");
                    } else if (inMixins && line.startsWith("config") && line.contains("=")) {
                        configs.add(line.substring(line.indexOf('=') + 1).trim().replace("\"", ""));
                    }
                }
            }
        }
        return configs;
    }
}
