package net.braveno.skyblock.gui.menus;

import java.nio.file.Path;
import java.util.List;

import net.braveno.skyblock.TestServer;
import net.braveno.skyblock.TestTools;
import net.braveno.skyblock.item.Stat;

import org.bukkit.Bukkit;

/** What the menu tests share: a started server with Alice joined, and reading one slot of a screen. */
public final class MenuSupport {

    private MenuSupport() {}

    /** Starts the server with the public world marked as built (no test here needs it), Alice joined. */
    public static TestServer start(Path folder) throws Exception {
        TestTools.skipWorldBuild(folder);
        TestServer s = TestServer.start(folder);
        s.run("join Alice");
        s.server.tick(1);
        return s;
    }

    /** The `[slot]` line of a `screen` listing with its lore lines, or "" when the slot is empty. */
    static String slot(List<String> screen, int slot) {
        StringBuilder out = new StringBuilder();
        boolean in = false;
        for (String l : screen) {
            if (l.matches("\\S+ {3}\\[\\d+\\] .*")) in = l.contains("   [" + slot + "] ");
            else if (!l.contains("       | ")) in = false;
            if (in) out.append(l).append('\n');
        }
        return out.toString();
    }

    /** Alice's stat as the stat engine last computed it. */
    static double stat(TestServer s, Stat stat) {
        return s.plugin().statEngine().stats(Bukkit.getPlayerExact("Alice")).get(stat);
    }

    /** How many items `Alice inv` lists whose line ends in `what`, e.g. {@code COBBLESTONE ""}. */
    static int count(List<String> inv, String what) {
        int n = 0;
        for (String l : inv) {
            if (!l.matches("\\S+ slot \\d+: \\d+x .*") || !l.endsWith(" " + what)) continue;
            String amount = l.substring(l.indexOf(": ") + 2);
            n += Integer.parseInt(amount.substring(0, amount.indexOf('x')));
        }
        return n;
    }
}
