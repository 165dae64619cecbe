/*
 * Filters the item registry once at construction by an optional category list and an optional
 * case-insensitive substring of the name or id. It sorts the matches rarest first, then by name,
 * and pages them across 36 slots. Each entry is the built item with its own lore kept and extended
 * with the id and click hints. A click gives one, and a shift-click gives 64. The page field is
 * shared by build() and the arrow handlers.
 */
package net.braveno.skyblock.gui.menus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.item.Rarity;
import net.braveno.skyblock.item.SkyblockItem;
import net.braveno.skyblock.util.Text;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Shows a filtered list of items at FULL SIZE — each entry is the real item,
 * with its full name, rarity and lore. The list is paged.
 *
 * Click an entry for one of it; shift-click for a stack.
 */
public final class AdminBrowseMenu extends Menu {

    /** Slots the items occupy — rows 2 to 5, every column. */
    private static final int[] SLOTS = {
            9, 10, 11, 12, 13, 14, 15, 16, 17,
            18, 19, 20, 21, 22, 23, 24, 25, 26,
            27, 28, 29, 30, 31, 32, 33, 34, 35,
            36, 37, 38, 39, 40, 41, 42, 43, 44};

    private final String heading;
    /**
     * When a list is given, items with a null category are always excluded.
     */
    private final List<String> categories;   // null = any
    private final String search;             // null = any
    private final List<SkyblockItem> matches;
    private int page;

    public AdminBrowseMenu(Player player, String heading, List<String> categories, String search) {
        super(player);
        this.heading = heading;
        this.categories = categories;
        this.search = search;
        this.matches = collect();
    }

    private List<SkyblockItem> collect() {
        // Lowercasing with Locale.ROOT keeps the matching independent of the server's default
        // locale. The needle is lowercased once, and each item's name and id are lowercased per
        // check.
        String needle = search == null ? null : search.toLowerCase(Locale.ROOT);
        List<SkyblockItem> out = new ArrayList<>();
        for (SkyblockItem item : plugin.items().all()) {
            if (categories != null && (item.category() == null
                    || !categories.contains(item.category()))) continue;
            if (needle != null) {
                boolean hit = item.name().toLowerCase(Locale.ROOT).contains(needle)
                        || item.id().toLowerCase(Locale.ROOT).contains(needle);
                if (!hit) continue;
            }
            out.add(item);
        }
        // Rarest first makes the interesting things easy to find.
        out.sort(Comparator.comparingInt((SkyblockItem i) -> rank(i.rarity()))
                .thenComparing(SkyblockItem::name));
        return out;
    }

    private static int rank(Rarity rarity) {
        return switch (rarity) {
            case SUPREME, DIVINE -> 0;
            case MYTHIC -> 1;
            case LEGENDARY -> 2;
            case EPIC -> 3;
            case RARE -> 4;
            case UNCOMMON -> 5;
            case COMMON -> 6;
            default -> 7;
        };
    }

    /**
     * When a search is given, it is appended to the heading in quotes.
     */
    @Override public String title() { return heading + (search != null ? " — \"" + search + "\"" : ""); }
    @Override public int rows()     { return 6; }

    @Override
    protected void build() {
        int perPage = SLOTS.length;
        // For example, 100 matches give ceil(2.78) = 3 pages, and zero matches still give one
        // page.
        int totalPages = Math.max(1, (int) Math.ceil(matches.size() / (double) perPage));
        page = Math.max(0, Math.min(page, totalPages - 1));

        for (int i = 0; i < perPage; i++) {
            int index = page * perPage + i;
            if (index >= matches.size()) break;
            SkyblockItem item = matches.get(index);

            // Show the real item — same name, rarity and lore it will have in game.
            ItemStack display = plugin.items().build(item, 1);
            ItemMeta meta = display.getItemMeta();
            List<String> lines = new ArrayList<>();
            // The item's own lore is converted to legacy § codes and then to &. This puts the
            // existing lines in the same form as the added lines before all of them pass through
            // Text.lore together.
            if (meta.hasLore())
                meta.lore().forEach(c -> lines.add(LegacyComponentSerializer.legacySection()
                        .serialize(c).replace('§', '&')));
            lines.add("");
            lines.add("&8" + item.id());
            lines.add("");
            lines.add("&eClick for 1");
            lines.add("&eShift-click for a stack");
            meta.lore(Text.lore(lines));
            display.setItemMeta(meta);

            set(SLOTS[i], display, (p, click) -> give(item, click.isShiftClick() ? 64 : 1));
        }

        set(4, ItemBuilder.of(Material.BOOK).name("&a" + heading)
                .lore(lore("&7Matches: &e" + Text.comma(matches.size()),
                        "&7Page &e" + (page + 1) + "&7 of &e" + totalPages,
                        "",
                        search == null ? "&8Sorted by rarity" : "&8Search: " + search)).flagAll().build());

        if (page > 0)
            set(45, ItemBuilder.of(Material.ARROW).name("&aPrevious Page").flagAll().build(),
                    (p, c) -> { page--; refresh(); });
        if (page < totalPages - 1)
            set(53, ItemBuilder.of(Material.ARROW).name("&aNext Page").flagAll().build(),
                    (p, c) -> { page++; refresh(); });

        // Slot 22 lies inside SLOTS but is free here, because no entries are placed when there are
        // no matches.
        if (matches.isEmpty())
            set(22, ItemBuilder.of(Material.BARRIER).name("&cNothing found")
                    .lore(lore("&7No items match that filter.")).flagAll().build());

        navigation();
        fillEmpty();
    }

    private void give(SkyblockItem item, int amount) {
        // Whatever addItem cannot place is dropped at the player's location.
        var leftover = player.getInventory().addItem(plugin.items().build(item, amount));
        leftover.values().forEach(d -> player.getWorld().dropItemNaturally(player.getLocation(), d));
        player.sendMessage(Text.of("&aGave &f" + amount + "x " + item.rarity().colour() + item.name()));
    }
}
