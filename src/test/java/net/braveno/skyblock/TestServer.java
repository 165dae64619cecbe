package net.braveno.skyblock;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import standin.StandinServer;

/** The stand-in server running the plug-in from the test class path, in a test's folder. */
public final class TestServer implements AutoCloseable {

    public final StandinServer server;

    private TestServer(StandinServer server) {
        this.server = server;
    }

    public static TestServer start(Path folder) {
        return new TestServer(StandinServer.start(folder, TestServer.class.getClassLoader(), false));
    }

    public SkyblockPlugin plugin() {
        return SkyblockPlugin.get();
    }

    /** Runs console lines; returns what they printed. */
    public List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(server.run(line));
        return out;
    }

    public Player join(String name) {
        run("join " + name);
        return Bukkit.getPlayerExact(name);
    }

    /** The player hits the entity until it is gone; returns what the hits printed. */
    public List<String> kill(String player, String id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 400 && out.stream().noneMatch(l -> l.startsWith("! ")); i++) {
            out.addAll(run(player + " attack " + id));
        }
        assertFalse(String.join("\n", run("entities")).contains("entity " + id + " "), "entity " + id + " died");
        return out;
    }

    /** Asserts that some printed line contains the text, and returns that line. */
    public static String line(List<String> out, String text) {
        String hit = out.stream().filter(l -> l.contains(text)).findFirst().orElse(null);
        assertTrue(hit != null, "no line with \"" + text + "\" in:\n" + String.join("\n", out));
        return hit;
    }

    @Override
    public void close() {
        server.stop();
    }
}
