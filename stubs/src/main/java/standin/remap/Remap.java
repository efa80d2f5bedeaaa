// Stand-in for the loaders' toolchain remapping: copies a source tree, replacing every Fabric
// intermediary token (class_N, method_N, field_N, comp_N) by its Mojang name from a table, so the
// Fabric-side files compile against the one Mojang-named Minecraft stand-in. Lines stay in place.
package standin.remap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class Remap {
    private static final Pattern TOKEN = Pattern.compile("\\b(net\\.minecraft\\.)?((?:class|method|field|comp)_\\d+)\\b");

    private Remap() {
    }

    /**
     * Arguments: the table (token TAB name a line), the source folder, the output folder, then any
     * source-relative paths (files or folders) to leave out of the copy.
     */
    public static void main(String[] args) throws IOException {
        Map<String, String> names = new HashMap<>();
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            String[] parts = line.split("\t");
            if (parts.length == 2) {
                names.put(parts[0], parts[1]);
            }
        }
        Path source = Path.of(args[1]);
        Path target = Path.of(args[2]);
        List<Path> files;
        try (Stream<Path> walk = Files.walk(source)) {
            List<Path> left = Stream.of(args).skip(3).map(source::resolve).toList();
            files = walk.filter(Files::isRegularFile).filter(file -> left.stream().noneMatch(file::startsWith)).toList();
        }
        for (Path file : files) {
            Path out = target.resolve(source.relativize(file).toString());
            Files.createDirectories(out.getParent());
            Files.writeString(out, remap(Files.readString(file), names));
        }
    }

    /**
     * Tokens are replaced as plain text, so ones inside strings and comments are renamed too.
     * Tokens missing from the table stay as written.
     */
    static String remap(String text, Map<String, String> names) {
        Matcher matcher = TOKEN.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String name = names.get(matcher.group(2));
            String replacement;
            if (name == null) {
                replacement = matcher.group();
            } else if (!matcher.group(2).startsWith("class_")) {
                replacement = (matcher.group(1) == null ? "" : matcher.group(1)) + name;
            } else if (matcher.group(1) != null) {
                // An import names the class in full; a nested class is written Outer.Inner.
                replacement = name.replace('$', '.');
            } else {
                replacement = name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('$')) + 1);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
