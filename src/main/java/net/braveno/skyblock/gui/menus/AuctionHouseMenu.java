/*
 * Shows auctions on a paged six-row grid, either every active listing or only the viewer's own,
 * with 28 per page. Each build first settles expired auctions, then fetches the chosen list,
 * clamps page and decorates a clone of each item with seller, price and time left. A click buys a
 * buy-it-now listing or bids 15% over the current price. Other buttons list the held item and flip
 * between all and own listings.
 */
package net.braveno.skyblock.gui.menus;

import java.util.ArrayList;
import java.util.List;

import net.braveno.skyblock.economy.AuctionHouse;
import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.util.Text;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Browse and buy active auctions. */
public final class AuctionHouseMenu extends Menu {

    /**
     * A 7-by-4 block in columns 1 to 7 of rows 1 to 4, leaving borders for the header, paging
     * arrows and the sell and filter buttons.
     */
    private static final int[] SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43};

    private int page;
    /**
     * When true, the grid and the title switch to the viewer's own listings.
     */
    private boolean mineOnly;

    public AuctionHouseMenu(Player player) {
        super(player);
    }

    @Override public String title() {
        return mineOnly ? "Your Auctions" : "Auction House";
    }

    @Override public int rows() {
        return 6;
    }

    @Override
    protected void build() {
        // Runs at the start of every build, before the listing query.
        plugin.auctionHouse().settleExpired();
        List<AuctionHouse.Auction> listings = mineOnly
                ? plugin.auctionHouse().ownedBy(player.getUniqueId())
                : plugin.auctionHouse().active();

        int perPage = SLOTS.length;
        // For example, 30 listings over 28 slots gives 2 pages, and 0 listings still gives 1.
        int pages = Math.max(1, (int) Math.ceil((double) listings.size() / perPage));
        page = Math.max(0, Math.min(page, pages - 1));

        for (int i = 0; i < perPage; i++) {
            int index = page * perPage + i;
            if (index >= listings.size()) break;
            AuctionHouse.Auction auction = listings.get(index);

            // Lore is edited on a clone, so the stack held by the auction is not changed by the
            // display text.
            ItemStack display = auction.item().clone();
            ItemMeta meta = display.getItemMeta();
            List<String> lore = new ArrayList<>();
            if (meta.hasLore()) {
                // Existing lore lines are serialised to legacy text with the section sign swapped
                // for '&', so they share the '&' form of the appended lines before everything goes
                // through Text.lore.
                for (Component c : meta.lore()) {
                    lore.add(LegacyComponentSerializer.legacySection().serialize(c).replace('\u00a7', '&'));
                }
            }
            lore.add("");
            lore.add("&7Seller: &b" + auction.sellerName());
            if (auction.bin()) {
                lore.add("&7Buy it now: &6" + Text.comma(auction.price()) + " coins");
            } else {
                lore.add("&7Top bid: &6" + Text.comma(auction.price()) + " coins");
                // The bidder line is added only once someone has bid.
                if (auction.topBidderName() != null) lore.add("&7Bidder: &b" + auction.topBidderName());
            }
            lore.add("&7Ends in: &e" + auction.remaining());
            lore.add("");
            lore.add(auction.bin() ? "&aClick to buy!" : "&aClick to bid!");
            meta.lore(Text.lore(lore));
            display.setItemMeta(meta);

            set(SLOTS[i], display, (p, click) -> {
                if (auction.bin()) {
                    // Without a BIN flag the click bids the current price times 1.15, so a 100,000
                    // top bid produces a 115,000 bid.
                    plugin.auctionHouse().buy(p, auction);
                } else {
                    // Bidding raises the top bid by 15%.
                    plugin.auctionHouse().bid(p, auction, auction.price() * 1.15);
                }
                // The grid is rebuilt after a purchase or bid, whatever its outcome.
                refresh();
            });
        }

        set(4, ItemBuilder.of(Material.GOLD_BLOCK).name("&6Auction House")
                .lore(lore("&7Active listings: &e" + plugin.auctionHouse().active().size(),
                        "&7Your purse: &6" + Text.comma(data.purse()), "",
                        "&7Page " + (page + 1) + " of " + pages))
                .flagAll().build());

        set(48, ItemBuilder.of(Material.NAME_TAG).name("&aSell Held Item")
                .lore(lore("&7Lists what you're holding as a", "&7buy-it-now auction for 24 hours.",
                        "", "&7Price: &6100,000 coins", "", "&eClick to list!", "&eRight-click to auction for bids!"))
                .flagAll().build(),
                (p, c) -> listHeld(!c.isRightClick()));
        set(50, ItemBuilder.of(mineOnly ? Material.CHEST : Material.ENDER_CHEST)
                .name(mineOnly ? "&aBrowse All" : "&aYour Auctions")
                .lore(lore(mineOnly ? "&7See every active listing." : "&7See only the items you listed."))
                .flagAll().build(),
                (p, c) -> {
                    // Flipping the filter resets to page 0, and open() is used here because
                    // title() also depends on mineOnly.
                    mineOnly = !mineOnly;
                    page = 0;
                    open();
                });

        if (page > 0) {
            set(45, ItemBuilder.of(Material.ARROW).name("&aPrevious Page").flagAll().build(),
                    (p, c) -> {
                        page--;
                        refresh();
                    });
        }
        if (page < pages - 1) {
            set(53, ItemBuilder.of(Material.ARROW).name("&aNext Page").flagAll().build(),
                    (p, c) -> {
                        page++;
                        refresh();
                    });
        }
        navigation();
        fillEmpty();
    }

    /** List whatever is in the player's hand. */
    private void listHeld(boolean bin) {
        ItemStack held = player.getInventory().getItemInMainHand();
        // An empty hand reads as AIR; the player is told to hold something and nothing is listed.
        if (held.getType() == Material.AIR) {
            player.sendMessage(Text.of("&cHold the item you want to sell."));
            return;
        }
        // Lists the held stack at a fixed 100,000 coins for 24 hours, as buy-it-now or, from a
        // right-click, as a bid auction starting at that price.
        plugin.auctionHouse().list(player, held, 100_000.0, bin, 24);
        // The main hand is emptied after listing, so the player no longer holds the item.
        player.getInventory().setItemInMainHand(null);
        player.sendMessage(Text.of("&aListed your item for &6100,000 coins&a."));
        refresh();
    }
}
