/*
 * Runs a player auction house where each listing is either a fixed-price sale or a timed bidding
 * auction, kept in one in-memory list and written to auctions.json after every change. Listing,
 * buying and bidding each mutate an Auction and then call save(); settleExpired() hands out items
 * and coins for auctions whose time has run out. Coins are held per player through the plugin's
 * player data: a bid takes the bidder's coins at once and refunds the previous top bidder. Sellers
 * receive 99% of the final price. Claimed listings are dropped from the saved file, so reloaded
 * listings all start unclaimed.
 */
package net.braveno.skyblock.economy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.data.Database;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.util.Text;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The Auction House - real players listing items at fixed ("bin") or
 * competitive ("bid") prices for a duration; 1% tax on proceeds.
 */
public final class AuctionHouse {

    /**
     * One shared pretty-printing instance serves both save() and load().
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** A single listing. */
    public static final class Auction {
        private final UUID id;
        private final UUID seller;
        private final String sellerName;
        private final ItemStack item;
        private final boolean bin;
        /**
         * With no bids this is the start price; after each accepted bid it holds that bid, which
         * is also the amount refunded when someone outbids it.
         */
        private double price;          // start price or current bid for bids, fixed price for bin
        /**
         * Stays null until the first accepted bid, and both the minimum-bid rule and settlement
         * branch on that.
         */
        private UUID topBidder;
        private String topBidderName;
        private final long endsAt;
        /**
         * Set once, by a purchase or by settlement, and never cleared, which takes the listing out
         * of active() and out of the saved file.
         */
        private boolean claimed;

        Auction(UUID id, UUID seller, String sellerName, ItemStack item, boolean bin, double price, long endsAt) {
            this.id = id;
            this.seller = seller;
            this.sellerName = sellerName;
            this.item = item;
            this.bin = bin;
            this.price = price;
            this.endsAt = endsAt;
        }

        public UUID id() { return id; }
        public UUID seller() { return seller; }
        public String sellerName() { return sellerName; }
        public ItemStack item() { return item; }
        public boolean bin() { return bin; }
        public double price() { return price; }
        public UUID topBidder() { return topBidder; }
        public String topBidderName() { return topBidderName; }
        public long endsAt() { return endsAt; }
        public boolean claimed() { return claimed; }

        /**
         * Uses >=, so an auction whose endsAt equals the current time already counts as ended.
         */
        public boolean expired() {
            return System.currentTimeMillis() >= endsAt;
        }

        /**
         * Formats the time left: for 5,430,000 ms, h = 1 and m = 1,830,000 / 60,000 = 30, giving
         * "1h 30m"; for 90,500 ms, h = 0, m = 1 and s = 30,500 / 1000 = 30, giving "1m 30s".
         */
        public String remaining() {
            long ms = endsAt - System.currentTimeMillis();
            if (ms <= 0) return "Ended";
            long h = ms / 3_600_000L;
            long m = (ms % 3_600_000L) / 60_000L;
            if (h > 0) return h + "h " + m + "m";
            long s = (ms % 60_000L) / 1000L;
            return m + "m " + s + "s";
        }
    }

    private final SkyblockPlugin plugin;
    /**
     * Iteration works on a snapshot, so listings added while settleExpired() or save() loops over
     * the list do not break the loop.
     */
    private final List<Auction> auctions = new CopyOnWriteArrayList<>();

    public AuctionHouse(SkyblockPlugin plugin) {
        this.plugin = plugin;
        load();
    }

    /** Active (unclaimed, not yet expired) listings. */
    public List<Auction> active() {
        // Returns a fresh list sorted by end time, soonest first, so callers can reorder or change
        // it without touching the stored listings.
        List<Auction> out = new ArrayList<>();
        for (Auction a : auctions) {
            if (!a.claimed && !a.expired()) out.add(a);
        }
        out.sort(Comparator.comparingLong(Auction::endsAt));
        return out;
    }

    /** Unclaimed listings created by a specific player. */
    public List<Auction> ownedBy(UUID player) {
        List<Auction> out = new ArrayList<>();
        for (Auction a : auctions) {
            // Keeps unclaimed listings even after they have expired, until settleExpired() claims
            // them.
            if (a.seller.equals(player) && !a.claimed) out.add(a);
        }
        return out;
    }

    public Auction list(Player seller, ItemStack item, double price, boolean bin, int hours) {
        // The stack is cloned so later changes to the seller's copy do not alter the listing, and
        // the long literal makes hours * 3_600_000 run in long arithmetic.
        Auction auction = new Auction(UUID.randomUUID(), seller.getUniqueId(), seller.getName(),
                item.clone(), bin, price, System.currentTimeMillis() + hours * 3_600_000L);
        auctions.add(auction);
        save();
        return auction;
    }

    /** Buy-it-now purchase. */
    public boolean buy(Player buyer, Auction auction) {
        // This method does not check the bin flag, so it also accepts a bidding auction at its
        // current price.
        if (auction.claimed || auction.expired()) {
            buyer.sendMessage(Text.of("&cThat auction is no longer available!"));
            return false;
        }
        if (auction.seller.equals(buyer.getUniqueId())) {
            buyer.sendMessage(Text.of("&cYou can't buy your own auction!"));
            return false;
        }
        PlayerData data = plugin.players().get(buyer);
        // Coins are taken before anything else changes, so a failed payment leaves the auction
        // untouched.
        if (!data.takeCoins(auction.price)) {
            buyer.sendMessage(Text.of("&cYou can't afford this! It costs &6"
                    + Text.comma(auction.price) + " coins&c."));
            return false;
        }
        // Marked claimed before the item is handed over, so the listing is gone from active() from
        // this point on.
        auction.claimed = true;
        HashMap<Integer, ItemStack> overflow = buyer.getInventory().addItem(auction.item.clone());
        // Whatever does not fit in the inventory is dropped at the buyer's feet instead of being
        // lost.
        overflow.values().forEach(it -> buyer.getWorld().dropItemNaturally(buyer.getLocation(), it));
        // A 1% tax: a 10,000-coin sale pays the seller 9,900.
        double proceeds = auction.price * 0.99;
        // The seller is credited through the UUID lookup, whether or not they are online; only the
        // message needs them online.
        plugin.players().get(auction.seller).addCoins(proceeds);
        Player seller = Bukkit.getPlayer(auction.seller);
        if (seller != null) {
            seller.sendMessage(Text.of("&aYour auction sold for &6" + Text.comma(proceeds) + " coins&a!"));
        }
        buyer.sendMessage(Text.of("&aYou bought this item for &6" + Text.comma(auction.price) + " coins&a!"));
        save();
        return true;
    }

    /** Place a bid (must beat the current bid by 15%, or reach the start price). */
    public boolean bid(Player bidder, Auction auction, double amount) {
        if (auction.bin) {
            bidder.sendMessage(Text.of("&cThis is a buy-it-now listing."));
            return false;
        }
        if (auction.expired()) {
            bidder.sendMessage(Text.of("&cThis auction has ended!"));
            return false;
        }
        // With no bids yet the start price is enough; after that the bid must reach 115% of the
        // current one, so a 1,000-coin top bid needs at least 1,150.
        double min = auction.topBidder == null ? auction.price : auction.price * 1.15;
        if (amount < min) {
            bidder.sendMessage(Text.of("&cYou must bid at least &6" + Text.comma(min) + " coins&c!"));
            return false;
        }
        PlayerData data = plugin.players().get(bidder);
        // The full bid is held back now and returned only if someone outbids it, so the winner is
        // never charged again at settlement.
        if (!data.takeCoins(amount)) {
            bidder.sendMessage(Text.of("&cYou can't afford that bid!"));
            return false;
        }
        // Refund the previous top bidder.
        if (auction.topBidder != null) {
            // This has to run before price is overwritten below, since the refund is the old top
            // bid.
            plugin.players().get(auction.topBidder).addCoins(auction.price);
            Player prev = Bukkit.getPlayer(auction.topBidder);
            if (prev != null) prev.sendMessage(Text.of("&cYou were outbid on an auction! Your coins have been returned."));
        }
        auction.price = amount;
        auction.topBidder = bidder.getUniqueId();
        auction.topBidderName = bidder.getName();
        bidder.sendMessage(Text.of("&aBid placed: &6" + Text.comma(amount) + " coins&a."));
        save();
        return true;
    }

    /** Settle auctions that have run out. */
    public void settleExpired() {
        boolean changed = false;
        for (Auction a : auctions) {
            // Claimed is set before delivery so a second pass cannot hand out the same auction
            // twice.
            if (a.claimed || !a.expired()) continue;
            a.claimed = true;
            changed = true;
            if (a.topBidder != null) {
                // Winner takes the item.
                deliver(a.topBidder, a.item.clone(),
                        "&aYou won an auction for &6" + Text.comma(a.price) + " coins&a!");
                // Seller collects (minus tax).
                plugin.players().get(a.seller).addCoins(a.price * 0.99);
            } else {
                // No bids - return item to seller.
                deliver(a.seller, a.item.clone(), "&eYour auction expired with no bids.");
            }
        }
        // Writes the file only if at least one auction was settled.
        if (changed) save();
    }

    /**
     * Online players get the item straight into their inventory, with any overflow dropped at
     * their feet; offline players get its serialized bytes through their player data's mail.
     */
    private void deliver(UUID recipient, ItemStack item, String notice) {
        Player online = Bukkit.getPlayer(recipient);
        if (online != null) {
            HashMap<Integer, ItemStack> overflow = online.getInventory().addItem(item);
            overflow.values().forEach(it -> online.getWorld().dropItemNaturally(online.getLocation(), it));
            online.sendMessage(Text.of(notice));
        } else {
            plugin.players().get(recipient).mail(item.serializeAsBytes());
        }
    }

    // ---- persistence ----

    private Path file() {
        return plugin.getDataFolder().toPath().resolve("auctions.json");
    }

    public void save() {
        JsonArray root = new JsonArray();
        for (Auction a : auctions) {
            if (a.claimed) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id.toString());
            o.addProperty("seller", a.seller.toString());
            o.addProperty("sellerName", a.sellerName);
            // The item is stored as Base64 text of its serialized bytes, because JSON holds only
            // text.
            o.addProperty("item", Base64.getEncoder().encodeToString(a.item.serializeAsBytes()));
            o.addProperty("bin", a.bin);
            o.addProperty("price", a.price);
            o.addProperty("endsAt", a.endsAt);
            // The bidder fields are written only when there is a bid, and load() checks for their
            // absence to leave the auction without a bidder.
            if (a.topBidder != null) {
                o.addProperty("topBidder", a.topBidder.toString());
                o.addProperty("topBidderName", a.topBidderName);
            }
            root.add(o);
        }
        try (Writer w = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
            GSON.toJson(root, w);
        } catch (Exception ex) {
            plugin.getLogger().warning("Could not save auctions: " + ex);
        }
    }

    private void load() {
        // With no file, the house starts empty.
        if (!Files.exists(file())) return;
        try (Reader r = Files.newBufferedReader(file(), StandardCharsets.UTF_8)) {
            JsonArray root = GSON.fromJson(r, JsonArray.class);
            if (root == null) return;
            for (JsonElement el : root) {
                if (!el.isJsonObject()) continue;
                JsonObject o = el.getAsJsonObject();
                ItemStack item = ItemStack.deserializeBytes(
                        Base64.getDecoder().decode(Database.str(o, "item", "")));
                // Missing fields get defaults: a random id, "?" for names, fixed price, price 0,
                // and an end time of now, so such an auction counts as expired at once.
                Auction a = new Auction(
                        UUID.fromString(Database.str(o, "id", UUID.randomUUID().toString())),
                        UUID.fromString(Database.str(o, "seller", UUID.randomUUID().toString())),
                        Database.str(o, "sellerName", "?"),
                        item,
                        Database.bool(o, "bin", true),
                        Database.dbl(o, "price", 0),
                        (long) Database.dbl(o, "endsAt", System.currentTimeMillis()));
                String topBidder = Database.str(o, "topBidder", null);
                if (topBidder != null) {
                    a.topBidder = UUID.fromString(topBidder);
                    a.topBidderName = Database.str(o, "topBidderName", "?");
                }
                auctions.add(a);
            }
        } catch (Exception ex) {
            plugin.getLogger().warning("Could not load auctions: " + ex);
        }
    }
}
