package net.braveno.skyblock.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.util.Text;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Coordinates player-to-player trades. A trade is opened with
 * {@code /trade <player>}; the target must accept within 60 seconds. Once
 * accepted, both players get a linked {@link TradeMenu}.
 */
public final class TradeManager {

    private static final long REQUEST_TIMEOUT_MS = 60_000L;

    /**
     * Stored per target, so each player holds at most one pending incoming request, and a newer
     * request replaces the older one.
     */
    private record Request(UUID from, long sentAt) {}

    private final SkyblockPlugin plugin;
    /** target uuid -> pending request */
    private final Map<UUID, Request> requests = new HashMap<>();

    public TradeManager(SkyblockPlugin plugin) {
        this.plugin = plugin;
    }

    public void request(Player sender, Player target) {
        // If the target already sent this sender a request that has not expired, sending one back
        // accepts it and opens the trade.
        Request existing = requests.get(sender.getUniqueId());
        // Accept if the sender had a reverse request.
        if (existing != null && existing.from().equals(target.getUniqueId()) && !expired(existing)) {
            open(sender, target);
            return;
        }
        requests.put(target.getUniqueId(), new Request(sender.getUniqueId(), System.currentTimeMillis()));
        sender.sendMessage(Text.of("&aTrade request sent to &f" + target.getName() + "&a. "
                + "It expires in 60 seconds."));
        target.sendMessage(Text.of(""));
        target.sendMessage(Text.of("  &e" + sender.getName() + " &7wants to trade with you."));
        target.sendMessage(Text.of("  &7Type &a/trade " + sender.getName() + " &7to accept."));
        target.sendMessage(Text.of(""));
        target.playSound(target.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1.4f);
    }

    private boolean expired(Request r) {
        // A request counts as expired once strictly more than 60,000 ms have passed since it was
        // sent.
        return System.currentTimeMillis() - r.sentAt() > REQUEST_TIMEOUT_MS;
    }

    private void open(Player a, Player b) {
        // Both directions are removed, so neither player is left with a pending request to the
        // other.
        requests.remove(a.getUniqueId());
        requests.remove(b.getUniqueId());
        a.sendMessage(Text.of("&aTrading with &f" + b.getName() + "&a."));
        b.sendMessage(Text.of("&aTrading with &f" + a.getName() + "&a."));
        // Open both sides; the second one a tick later.
        new TradeMenu(a, b, this).open();
        // The partner's menu is opened one tick after the first menu, on the main thread.
        Bukkit.getScheduler().runTask(plugin, () ->
                new TradeMenu(b, a, this).open());
    }

    /** Clears any pending request involving this player. */
    public void clear(UUID uuid) {
        requests.remove(uuid);
        // Removes the request the player received as well as every request they sent to others.
        requests.entrySet().removeIf(e -> e.getValue().from().equals(uuid));
    }

    public void handleQuit(Player player) {
        clear(player.getUniqueId());
        TradeMenu.cancelFor(player);
    }

    /** Removes stale requests. */
    public void expireOld() {
        requests.entrySet().removeIf(e -> expired(e.getValue()));
    }
}
