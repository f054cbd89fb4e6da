/*
 * Build tool, not a stand-in: does at source level what Fabric Loom's remap does for a mod written
 * against intermediary names. Copies a source tree and replaces every class_N / method_N / field_N
 * token by its Mojang name from intermediary-mojang.tsv (token, Mojang name, owner).
 *
 * Usage: IntermediaryRemap <source dir> <output dir>
 */
package remap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class IntermediaryRemap {
    private static final Pattern TOKEN =
            Pattern.compile("(net[./]minecraft[./])?\\b((?:class|method|field)_\\d+)\\b");

    private final Map<String, String> names = new HashMap<>();

    public static void main(String[] args) throws IOException {
        IntermediaryRemap remap = new IntermediaryRemap();
        remap.load();
        remap.copy(Path.of(args[0]), Path.of(args[1]));
    }

    private void load() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                IntermediaryRemap.class.getResourceAsStream("/intermediary-mojang.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] cols = line.split("\t");
                // Only the token and Mojang name are kept, so the owner column has no effect, and
                // a repeated token takes the name from its last line.
                if (cols.length >= 2) names.put(cols[0], cols[1]);
            }
        }
    }

    private void copy(Path from, Path to) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(from)) {
            files = walk.filter(Files::isRegularFile).toList();
        }
        for (Path file : files) {
            Path target = to.resolve(from.relativize(file).toString());
            Files.createDirectories(target.getParent());
            String text = Files.readString(file, StandardCharsets.UTF_8);
            String remapped = remap(text);
            if (!Files.exists(target) || !Files.readString(target, StandardCharsets.UTF_8).equals(remapped)) {
                Files.writeString(target, remapped, StandardCharsets.UTF_8);
            }
        }
    }

    String remap(String text) {
        Matcher m = TOKEN.matcher(text);
        StringBuilder out = new StringBuilder(text.length());
        while (m.find()) {
            String prefix = m.group(1);
            String token = m.group(2);
            String name = names.get(token);
            String replacement;
            if (name == null) {
                replacement = m.group();
            } else if (!token.startsWith("class_")) {
                replacement = (prefix == null ? "" : prefix) + name;
            } else if (prefix == null) {
                // A bare class token becomes the simple name after the last dot or dollar, so
                // a.b.Outer$Inner gives Inner; a dotted prefix gives a.b.Outer.Inner and a slashed
                // one gives a/b/Outer$Inner.
                replacement = name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('$')) + 1);
            } else if (prefix.contains("/")) {
                replacement = name.replace('.', '/');
            } else {
                replacement = name.replace('$', '.');
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }
}
