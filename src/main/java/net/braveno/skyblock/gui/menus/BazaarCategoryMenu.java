/*
 * Shows the products of one bazaar category as a paged six-row grid and handles buying and selling
 * them. build() reads the category's product list from plugin.bazaar(), gives each product icon a
 * click handler, and adds a purse header and page arrows. A click routes to buy or sell. These
 * move coins through data and items through the player's inventory, record the trade with the
 * bazaar, then call refresh() so the grid and purse are redrawn. The page index is the only state
 * kept between builds, and build() clamps it each time.
 */
package net.braveno.skyblock.gui.menus;

import java.util.List;

import net.braveno.skyblock.economy.Bazaar;
import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.item.ItemRegistry;
import net.braveno.skyblock.item.LegacyMaterial;
import net.braveno.skyblock.item.SkyblockItem;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** The products inside one bazaar category, buyable and sellable. */
class BazaarCategoryMenu extends Menu {

    /**
     * Twenty-eight slots: the inner seven columns of rows one to four. Border columns and the
     * bottom row are left free for the arrows at 45 and 53 and for navigation().
     */
    private static final int[] SLOTS = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};

    private final String category;
    /**
     * Zero-based page index that survives refresh(). It is changed only by the arrow handlers and
     * is clamped in build().
     */
    private int page;

    BazaarCategoryMenu(Player player, String category) {
        super(player);
        this.category = category;
    }

    @Override public String title() { return "Bazaar ➜ " + category; }
    @Override public int rows() { return 6; }

    @Override
    protected void build() {
        List<Bazaar.Product> products = plugin.bazaar().categories().getOrDefault(category, List.of());
        int pageSize = SLOTS.length;
        // Pages are rounded up, so 30 products over 28 slots give 2 pages. An empty or unknown
        // category still gives 1 page, so the header reads "Page 1 of 1".
        int pages = Math.max(1, (int) Math.ceil(products.size() / (double) pageSize));
        // Keeps the page in range if the product list shrank since the last build, for example
        // page 3 with only 2 pages drops to page 2.
        page = Math.max(0, Math.min(page, pages - 1));

        for (int i = 0; i < pageSize; i++) {
            // This is an index into the product list, not an inventory slot: on page 1, i = 0
            // picks product 28.
            int index = page * pageSize + i;
            if (index >= products.size()) break;
            Bazaar.Product product = products.get(index);
            SkyblockItem item = plugin.items().get(product.itemId());
            ItemBuilder icon;
            // Prefers a skinned head, then the item's resolved legacy material, and falls back to
            // paper when the item id is not in the registry.
            if (item != null && item.skin() != null) icon = ItemBuilder.head(item.skin());
            else if (item != null) icon = ItemBuilder.of(LegacyMaterial.resolve(item.material(), item.durability()));
            else icon = ItemBuilder.of(Material.PAPER);
            set(SLOTS[i], icon
                    .name("&a" + product.displayName())
                    .lore(lore("&8Bazaar Product", "",
                            "&7Buy price:  &6" + Text.comma(product.buyPrice()) + " coins",
                            "&7Sell price: &6" + Text.comma(product.sellPrice()) + " coins", "",
                            "&7Volume traded: &e" + Text.shortNum(product.buyVolume() + product.sellVolume()), "",
                            "&aLeft-click to buy 1",
                            "&aShift-left-click to buy 64",
                            "&cRight-click to sell 1",
                            "&cShift-right-click to sell all"))
                    .flagAll().build(),
                    (p, click) -> {
                        if (click.isLeftClick()) {
                            // Shift-left buys a full stack of 64 and a plain left click buys 1.
                            buy(product, click.isShiftClick() ? 64 : 1);
                        } else {
                            // Every click that is not a left click takes this branch. Shift sells
                            // everything held; otherwise it sells one.
                            sell(product, click.isShiftClick());
                        }
                    });
        }

        set(4, ItemBuilder.of(Material.GOLD_INGOT)
                .name("&6" + category)
                .lore(lore("&7Your purse: &6" + Text.comma(data.purse()), "",
                        "&7Page " + (page + 1) + " of " + pages))
                .flagAll().build());

        if (page > 0) {
            set(45, ItemBuilder.of(Material.ARROW).name("&aPrevious Page").flagAll().build(),
                    (p, c) -> { page--; refresh(); });
        }
        if (page < pages - 1) {
            set(53, ItemBuilder.of(Material.ARROW).name("&aNext Page").flagAll().build(),
                    (p, c) -> { page++; refresh(); });
        }
        navigation();
        fillEmpty();
    }

    private void buy(Bazaar.Product product, int amount) {
        // The cost is computed before any coins move, so the same figure is charged and shown in
        // both messages.
        double cost = plugin.bazaar().buyCost(product, amount);
        // When takeCoins reports failure, nothing is given or recorded.
        if (!data.takeCoins(cost)) {
            player.sendMessage(Text.of("&cYou need &6" + Text.comma(cost) + " coins &cto buy that!"));
            return;
        }
        player.getInventory().addItem(plugin.items().build(product.itemId(), amount)).values()
                .forEach(drop -> player.getWorld().dropItemNaturally(player.getLocation(), drop));
        plugin.bazaar().recordBuy(product, amount);
        player.sendMessage(Text.of("&aBought &f" + amount + "x " + product.displayName()
                + " &afor &6" + Text.comma(cost) + " coins&a."));
        refresh();
    }

    private void sell(Bazaar.Product product, boolean all) {
        // First pass counts every matching stack in the inventory, so "sell all" knows the total
        // and selling with none held is refused before anything changes.
        int held = 0;
        for (ItemStack stack : player.getInventory().getContents()) {
            if (stack == null) continue;
            if (product.itemId().equals(ItemRegistry.idOf(stack))) {
                held += stack.getAmount();
            }
        }
        if (held == 0) {
            player.sendMessage(Text.of("&cYou don't have any " + product.displayName() + "!"));
            return;
        }
        // Sells the whole held count, or just 1.
        int amount = all ? held : 1;
        int remaining = amount;
        for (ItemStack stack : player.getInventory().getContents()) {
            // Once remaining reaches zero the loop only skips, so later stacks are untouched. A
            // stack reduced to 0 is emptied by setAmount.
            if (stack == null || remaining <= 0) continue;
            if (product.itemId().equals(ItemRegistry.idOf(stack))) {
                int take = Math.min(remaining, stack.getAmount());
                stack.setAmount(stack.getAmount() - take);
                remaining -= take;
            }
        }
        // The payout is priced on the amount requested, which the first pass has shown is fully
        // available.
        double payout = plugin.bazaar().sellValue(product, amount);
        data.addCoins(payout);
        plugin.bazaar().recordSell(product, amount);
        player.sendMessage(Text.of("&aSold &f" + amount + "x " + product.displayName()
                + " &afor &6" + Text.comma(payout) + " coins&a."));
        // Redraws so the purse header shows the new balance.
        refresh();
    }
}
