// Stand-in for the Paper server: a boss bar; each player it is shown to sees its title and percentage.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public final class BossBarImpl implements BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;
    private double progress = 1.0;

    public BossBarImpl(String title) { this.title = title; }

    private String text() { return "[bossbar] " + StandinServer.strip(title) + " " + Math.round(progress * 100) + "%"; }

    /**
     * Players see an update only when the text changes: progress from 0.501 to 0.504 still reads
     * 50% and shows nothing, while Paper sends every change.
     */
    private void showAll(String before) {
        if (!text().equals(before)) for (Player p : players) show(p, text());
    }

    private static void show(Player p, String text) {
        if (p.isOnline()) ((PlayerImpl) p).show(text);
    }

    @Override
    public void setTitle(String value) {
        String before = text();
        title = value;
        showAll(before);
    }

    @Override
    public void setProgress(double value) {
        if (value < 0 || value > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + value + ")");
        String before = text();
        progress = value;
        showAll(before);
    }

    @Override
    public void addPlayer(Player player) {
        if (players.contains(player)) return;
        players.add(player);
        show(player, text());
    }

    @Override
    public void removePlayer(Player player) {
        if (players.remove(player)) show(player, "[bossbar] removed");
    }

    @Override
    public void removeAll() {
        for (Player p : new ArrayList<>(players)) removePlayer(p);
    }
}
