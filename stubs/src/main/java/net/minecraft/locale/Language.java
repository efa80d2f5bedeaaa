// Stand-in for Minecraft's Language: the English strings of every assets/<ns>/lang/en_us.json
// on the class path, loaded once on first use.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.HashMap;
import java.util.Map;
import standin.data.GameData;

public class Language {
    private static volatile Language instance;

    private final Map<String, String> strings;

    private Language(Map<String, String> strings) {
        this.strings = strings;
    }

    public static Language getInstance() {
        Language current = instance;
        if (current == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = load();
                }
                current = instance;
            }
        }
        return current;
    }

    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }

    private static Language load() {
        Map<String, String> strings = new HashMap<>();
        for (Map.Entry<String, String> file : GameData.resources("assets/", "/lang/en_us.json").entrySet()) {
            if (file.getKey().split("/").length != 4) {
                continue;
            }
            JsonObject json = JsonParser.parseString(file.getValue()).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    // The first file read wins a shared key; Minecraft lets later packs override.
                    strings.putIfAbsent(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
        return new Language(strings);
    }
}
