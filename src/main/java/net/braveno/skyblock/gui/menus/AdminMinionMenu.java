/*
 * Shows every registered minion type on a paged six-row grid, with 36 types per page, a header in
 * slot 4 and arrows in slots 45 and 53. The type list is copied and sorted once in the
 * constructor; page is the only state that changes, and build() clamps it to the current page
 * count. A plain click opens AdminMinionTierMenu with this menu as parent. A shift-click calls
 * giveMinion for tier 1, which is also the path AdminMinionTierMenu's own give logic mirrors.
 */
package net.braveno.skyblock.gui.menus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.item.SkyblockItem;
import net.braveno.skyblock.minion.MinionType;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Every minion type in the registry, on a paged grid. Clicking a type opens the
 * tier picker; shift-clicking gives the first tier straight away.
 */
public final class AdminMinionMenu extends Menu {

    /**
     * Slots 9 to 44, the four middle rows, leaving the top row for the header and the bottom row
     * for paging and navigation.
     */
    private static final int[] SLOTS = {
            9, 10, 11, 12, 13, 14, 15, 16, 17,
            18, 19, 20, 21, 22, 23, 24, 25, 26,
            27, 28, 29, 30, 31, 32, 33, 34, 35,
            36, 37, 38, 39, 40, 41, 42, 43, 44};

    /**
     * A sorted copy taken when the menu is created, so types registered later appear only in a
     * newly created menu.
     */
    private final List<MinionType> types;
    private int page;

    public AdminMinionMenu(Player player) {
        super(player);
        this.types = new ArrayList<>(plugin.minions().types());
        // Sorted by category first, then by name within each category.
        types.sort(Comparator.comparing(MinionType::category).thenComparing(MinionType::name));
    }

    @Override public String title() {
        return "Minions";
    }

    @Override public int rows() {
        return 6;
    }

    @Override
    protected void build() {
        int perPage = SLOTS.length;
        // At least one page even with no types. For example, 50 types over 36 slots gives
        // ceil(1.39) = 2 pages.
        int pages = Math.max(1, (int) Math.ceil((double) types.size() / perPage));
        // Clamps page into 0..pages-1, so a page left over from a larger list cannot index past
        // the end.
        page = Math.max(0, Math.min(page, pages - 1));

        for (int i = 0; i < perPage; i++) {
            // On page 1 the first slot shows type index 36.
            int index = page * perPage + i;
            if (index >= types.size()) break;
            MinionType type = types.get(index);
            // The icon uses the tier-1 item's head skin when that item exists and has one,
            // otherwise a plain player head. The "Fastest" line shows the top tier's
            // secondsBetweenActions doubled, for example 13 becomes 26s.
            SkyblockItem base = plugin.items().get(type.itemId(1));
            ItemBuilder icon = base != null && base.skin() != null
                    ? ItemBuilder.head(base.skin()) : ItemBuilder.of(Material.PLAYER_HEAD);
            set(SLOTS[i],
                    icon.name("&a" + type.name() + " Minion")
                            .lore(lore("&7Category: &f" + type.category(),
                                    "&7Tiers: &e" + type.maxTier(),
                                    "&7Fastest: &a" + Text.shortNum(type.tier(type.maxTier()).secondsBetweenActions() * 2.0) + "s",
                                    "", "&eClick to pick a tier!", "&eShift-click for tier I"))
                            .flagAll().build(),
                    (p, click) -> {
                        if (click.isShiftClick()) {
                            giveMinion(type, 1);
                        } else {
                            new AdminMinionTierMenu(p, type).parent(this).open();
                        }
                    });
        }

        set(4, ItemBuilder.of(Material.PLAYER_HEAD).name("&aMinions")
                .lore(lore("&7Types: &e" + types.size(), "&7Page &e" + (page + 1) + "&7 of &e" + pages))
                .flagAll().build());
        // The previous arrow is placed only when an earlier page exists, and the next arrow only
        // when a later one does.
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

    /**
     * Builds one item for the given tier's item id and adds it to the menu owner's inventory.
     */
    void giveMinion(MinionType type, int tier) {
        HashMap<Integer, ItemStack> overflow = player.getInventory()
                .addItem(plugin.items().build(type.itemId(tier), 1));
        // addItem returns the stacks that did not fit, and each one is dropped at the player's
        // feet so nothing is lost when the inventory is full.
        overflow.values().forEach(s -> player.getWorld().dropItemNaturally(player.getLocation(), s));
        player.sendMessage(Text.of("&aGave a &f" + type.name() + " Minion " + Text.roman(tier) + "&a."));
    }
}
