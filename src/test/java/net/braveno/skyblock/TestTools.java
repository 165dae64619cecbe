package net.braveno.skyblock;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What several of these tests share besides {@link TestServer}. */
public final class TestTools {

    private TestTools() {}

    /** Writes the public world's built marker before start, so its ~117-tick build is skipped. */
    public static void skipWorldBuild(Path folder) {
        try {
            Files.createDirectories(folder.resolve("plugins/SkyBlock"));
            Files.writeString(folder.resolve("plugins/SkyBlock/.worldbuilt"), "built");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The slot of the first item named {@code name} in a printed screen. */
    public static int slot(List<String> screen, String name) {
        Pattern p = Pattern.compile("\\[(\\d+)] \\d+x \\w+ \"" + Pattern.quote(name) + "\"");
        for (String line : screen) {
            Matcher m = p.matcher(line);
            if (m.find()) return Integer.parseInt(m.group(1));
        }
        assertTrue(false, "no \"" + name + "\" in:\n" + String.join("\n", screen));
        return -1;
    }
}
