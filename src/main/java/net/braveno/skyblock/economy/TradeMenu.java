/*
 * Runs a two-sided trade screen for a pair of players, where each player's menu shares one Session
 * found in the static SESSIONS map under an order-independent key of both UUIDs. Because the state
 * is shared, either side's additions, removals and confirmations show up on both screens. Any
 * change to an offer clears both confirmations and refreshes both views. Once both flags are true,
 * tryComplete swaps the item lists and drops the session. Closing the screen without a finished
 * trade schedules a delayed cancel that returns items, and cancelFor does the same when a player
 * leaves.
 */
package net.braveno.skyblock.economy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.gui.MenuManager;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.util.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** Side-by-side player-to-player trade GUI. */
public final class TradeMenu extends Menu {

    /**
     * Shared state of one trade: each participant's offered items and confirmation flag, keyed by
     * UUID; completed stops the offers being paid out or refunded a second time.
     */
    private static final class Session {
        final Map<UUID, List<ItemStack>> offers = new HashMap<>();
        final Map<UUID, Boolean> confirmed = new HashMap<>();
        boolean completed;
    }

    /**
     * Sessions keyed by key(a, b), so the two menus opened for the same pair resolve to one
     * Session.
     */
    private static final Map<String, Session> SESSIONS = new HashMap<>();

    /**
     * Cancels every open trade involving the given player — returning all offered
     * items — and closes the other party's GUI.
     */
    public static void cancelFor(Player quitter) {
        UUID id = quitter.getUniqueId();
        // Iterates a copy of the entries so SESSIONS can be modified inside the loop.
        for (var entry : new ArrayList<>(SESSIONS.entrySet())) {
            // Keys are the two UUID strings joined by "|", so a substring match selects every
            // session the quitter takes part in.
            if (!entry.getKey().contains(id.toString())) continue;
            Session s = entry.getValue();
            SESSIONS.remove(entry.getKey());
            // A completed or already cancelled session has nothing left to return; it is only
            // removed from the map.
            if (s.completed) continue;
            s.completed = true;
            s.offers.forEach((owner, items) -> {
                // The quitter's own Player object is used as is, while the other owner is looked
                // up by UUID; items whose owner is not found are skipped but still cleared.
                Player target = owner.equals(id) ? quitter : Bukkit.getPlayer(owner);
                for (ItemStack item : items) {
                    if (item == null || target == null) continue;
                    // addItem returns whatever did not fit, and that remainder is dropped at the
                    // player's location.
                    var leftover = target.getInventory().addItem(item);
                    leftover.values().forEach(l -> target.getWorld().dropItemNaturally(target.getLocation(), l));
                }
                items.clear();
            });
            for (UUID other : s.offers.keySet()) {
                // Only the remaining party is messaged and has its screen closed.
                Player op = other.equals(id) ? null : Bukkit.getPlayer(other);
                if (op != null) {
                    op.sendMessage(Text.of("&cThe other player left — the trade was cancelled and your items returned."));
                    op.closeInventory();
                }
            }
        }
    }

    private final Player other;
    private final TradeManager manager;
    private final Session session;

    public TradeMenu(Player player, Player other, TradeManager manager) {
        super(player);
        this.other = other;
        this.manager = manager;
        // When the second player's menu is built with the roles swapped, key gives the same
        // string, so it joins the Session the first menu created.
        this.session = SESSIONS.computeIfAbsent(key(player, other), k -> new Session());
        // Guarantees both offer lists exist, so build and addHeld can call get without null
        // checks.
        this.session.offers.computeIfAbsent(player.getUniqueId(), k -> new ArrayList<>());
        this.session.offers.computeIfAbsent(other.getUniqueId(), k -> new ArrayList<>());
    }

    private static String key(Player a, Player b) {
        String ia = a.getUniqueId().toString();
        String ib = b.getUniqueId().toString();
        // Ordering the two strings makes key(a, b) equal key(b, a); ids "aa" and "bb" give "aa|bb"
        // in either order.
        return ia.compareTo(ib) < 0 ? ia + "|" + ib : ib + "|" + ia;
    }

    @Override
    public String title() {
        return "Trading with " + other.getName();
    }

    @Override
    public int rows() {
        return 4;
    }

    /**
     * In a 9-wide grid MINE takes columns 0–3 of rows 0–2 and THEIRS columns 5–8, leaving column 4
     * as a gap; the 12 slots also cap the size of one offer in addHeld.
     */
    private static final int[] MINE = {0, 1, 2, 3, 9, 10, 11, 12, 18, 19, 20, 21};
    private static final int[] THEIRS = {5, 6, 7, 8, 14, 15, 16, 17, 23, 24, 25, 26};

    @Override
    protected void build() {
        List<ItemStack> mine = session.offers.get(player.getUniqueId());
        List<ItemStack> theirs = session.offers.get(other.getUniqueId());

        // My offer — click an item to take it back
        for (int i = 0; i < MINE.length; i++) {
            // The captured index is removed on click; taking back item 2 shifts items 3.. down,
            // and the rebuild triggered by refreshBoth redraws them in their new slots.
            final int index = i;
            if (i < mine.size()) {
                set(MINE[i], mine.get(i), (p, c) -> {
                    ItemStack back = mine.remove(index);
                    give(p, back);
                    // Changing an offer voids both confirmations, so nobody stays confirmed for
                    // terms that changed after they agreed.
                    session.confirmed.clear();
                    refreshBoth();
                });
            }
        }

        // Their offer — view only
        for (int i = 0; i < THEIRS.length && i < theirs.size(); i++) {
            set(THEIRS[i], theirs.get(i));
        }

        // A missing map entry counts as not confirmed.
        boolean iConfirmed = Boolean.TRUE.equals(session.confirmed.get(player.getUniqueId()));
        boolean theyConfirmed = Boolean.TRUE.equals(session.confirmed.get(other.getUniqueId()));

        set(29, ItemBuilder.of(Material.HOPPER)
                .name("&aAdd Held Item")
                .lore(lore("&7Put the item you're holding", "&7into the trade.", "", "&eClick to add!"))
                .flagAll().build(), (p, c) -> addHeld());

        set(31, ItemBuilder.of(iConfirmed ? Material.LIME_DYE : Material.GRAY_DYE)
                .name(iConfirmed ? "&aYou have confirmed" : "&eClick to confirm")
                .lore(lore("&7Both sides must confirm", "&7before anything is exchanged.", "",
                        "&7You:  " + (iConfirmed ? "&aready" : "&cnot ready"),
                        "&7Them: " + (theyConfirmed ? "&aready" : "&cnot ready")))
                .flagAll().build(), (p, c) -> {
                    // Toggles against the value captured at build time; tryComplete runs before
                    // the refresh so the second confirmation pays out on that same click.
                    session.confirmed.put(p.getUniqueId(), !iConfirmed);
                    tryComplete();
                    refreshBoth();
                });

        set(33, ItemBuilder.of(Material.BARRIER)
                .name("&cCancel Trade")
                .lore(lore("&7Returns everything and closes."))
                .flagAll().build(), (p, c) -> cancel());

        // Runs after every button is placed, so only unused slots receive filler.
        fillEmpty();
    }

    private void addHeld() {
        ItemStack held = player.getInventory().getItemInMainHand();
        if (held.getType() == Material.AIR) {
            player.sendMessage(Text.of("&cHold the item you want to trade."));
            return;
        }
        List<ItemStack> mine = session.offers.get(player.getUniqueId());
        if (mine.size() >= MINE.length) {
            player.sendMessage(Text.of("&cYour side of the trade is full."));
            return;
        }
        // A clone is stored and the hand emptied, so the item exists only in the offer until it is
        // given back or traded.
        mine.add(held.clone());
        player.getInventory().setItemInMainHand(null);
        session.confirmed.clear();
        refreshBoth();
    }

    private void tryComplete() {
        // Both flags must be true; the completed check allows just one payout even though either
        // side's menu can call this.
        if (session.completed) return;
        if (!Boolean.TRUE.equals(session.confirmed.get(player.getUniqueId()))) return;
        if (!Boolean.TRUE.equals(session.confirmed.get(other.getUniqueId()))) return;
        session.completed = true;

        List<ItemStack> mine = session.offers.get(player.getUniqueId());
        List<ItemStack> theirs = session.offers.get(other.getUniqueId());

        theirs.forEach(item -> give(player, item));
        mine.forEach(item -> give(other, item));
        mine.clear();
        theirs.clear();

        for (Player p : new Player[]{player, other}) {
            p.sendMessage(Text.of("&aTrade complete!"));
            p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.4f);
            // The close is deferred to a scheduled task rather than done inside the click
            // handling; the onClose it triggers sees completed and does not cancel.
            Bukkit.getScheduler().runTask(plugin, p::closeInventory);
        }
        SESSIONS.remove(key(player, other));
        plugin.minions().save(player.getUniqueId());
    }

    private void cancel() {
        // completed makes cancel one-shot, so the other menu's onClose finds it already done and
        // returns.
        if (session.completed) return;
        session.completed = true;
        session.offers.forEach((uuid, items) -> {
            Player p = Bukkit.getPlayer(uuid);
            // Items of an owner not found online are cleared without being returned.
            if (p != null) items.forEach(i -> give(p, i));
            items.clear();
        });
        SESSIONS.remove(key(player, other));
        for (Player p : new Player[]{player, other}) {
            p.sendMessage(Text.of("&cTrade cancelled."));
            Bukkit.getScheduler().runTask(plugin, p::closeInventory);
        }
    }

    /** Updates the other party's open trade GUI so both sides stay in sync. */
    private void refreshBoth() {
        // Redraws this viewer's screen, then the other player's, but only if MenuManager reports a
        // TradeMenu open for them.
        refresh();
        Menu theirs = MenuManager.openMenu(other);
        if (theirs instanceof TradeMenu tm) tm.refresh();
    }

    private void give(Player p, ItemStack item) {
        var leftover = p.getInventory().addItem(item);
        leftover.values().forEach(i -> p.getWorld().dropItemNaturally(p.getLocation(), i));
    }

    @Override
    public void onClose() {
        // Only cancel if the viewer didn't switch into another trade GUI.
        if (!session.completed) {
            // Waiting 5 ticks gives the viewer time to reopen a trade screen; if any TradeMenu is
            // then open for them, or the trade finished, nothing is cancelled.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (session.completed) return;
                Menu now = MenuManager.openMenu(player);
                if (now instanceof TradeMenu) return;
                cancel();
            }, 5L);
        }
    }
}
