/*
 * Groups every armour item in the registry into sets by stripping a trailing piece word from its
 * name, then pages those sets across 36 slots of a six-row menu. The grouping runs once in the
 * constructor, so the list stays fixed for the life of the menu. Each entry's icon carries the
 * pieces and their summed stats. Its click handler either adds every piece to the inventory or
 * replaces the worn armour with the set. The page field is shared by build() and the arrow
 * handlers, which change it and call refresh().
 */
package net.braveno.skyblock.gui.menus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.item.Rarity;
import net.braveno.skyblock.item.SkyblockItem;
import net.braveno.skyblock.item.Stat;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Administrator menu that groups every armour piece into COMPLETE SETS and
 * shows them one per entry.
 *
 * Pieces whose names differ only by their final word (the piece type:
 * Helmet / Chestplate / Leggings / Boots / Cap / Tunic / Trousers / Shoes /
 * Hat / Mask / Crown / Hood) are treated as one set.
 *
 * Click an entry to give the whole set — every piece into the inventory.
 * Shift-click an entry to wear the set. The icon's lore lists every piece
 * and the combined stats.
 */
public final class AdminArmorMenu extends Menu {

    /**
     * These are rows two to five, 36 slots in all. Row one holds the header at slot 4, and row six
     * holds the page arrows at 45 and 53.
     */
    private static final int[] SLOTS = {
            9, 10, 11, 12, 13, 14, 15, 16, 17,
            18, 19, 20, 21, 22, 23, 24, 25, 26,
            27, 28, 29, 30, 31, 32, 33, 34, 35,
            36, 37, 38, 39, 40, 41, 42, 43, 44};

    private final List<ArmorSet> sets;
    private int page;

    public AdminArmorMenu(Player player) {
        super(player);
        this.sets = collect();
    }

    // --- grouping -----------------------------------------------------------

    private record ArmorSet(String name, List<SkyblockItem> pieces) {}

    private List<ArmorSet> collect() {
        // Group armour by its set stem — the name minus the trailing piece word.
        Map<String, List<SkyblockItem>> grouped = new LinkedHashMap<>();
        for (SkyblockItem item : plugin.items().all()) {
            if (!item.isArmour()) continue;
            // The match ignores case and also removes surrounding whitespace, so "Storm Boots" and
            // "Storm Helmet" both become "Storm". Only a listed final word is removed: "Storm
            // Sandals" keeps its full name and forms its own group. Stems are compared
            // case-sensitively, so "storm" and "Storm" become two groups.
            String stem = item.name().replaceAll(
                    "(?i)\\s*(Helmet|Chestplate|Leggings|Boots|Cap|Tunic|Trousers|"
                            + "Shoes|Hat|Mask|Crown|Hood)\\s*$", "").trim();
            // An item named only by a piece word, such as "Helmet", strips to empty. It keeps its
            // full name as the stem so that it does not join a nameless group.
            if (stem.isEmpty()) stem = item.name();
            grouped.computeIfAbsent(stem, k -> new ArrayList<>()).add(item);
        }

        List<ArmorSet> out = new ArrayList<>();
        grouped.forEach((name, pieces) -> {
            // Order: helmet, chestplate, leggings, boots.
            pieces.sort(Comparator.comparingInt(AdminArmorMenu::slotOrder));
            out.add(new ArmorSet(name, pieces));
        });
        // Complete sets first, then by top rarity, then alphabetically.
        out.sort(Comparator
                .comparingInt((ArmorSet s) -> s.pieces().size() >= 4 ? 0 : 1)
                .thenComparingInt(s -> rank(topRarity(s)))
                .thenComparing(ArmorSet::name));
        return out;
    }

    private static int slotOrder(SkyblockItem item) {
        return switch (item.category()) {
            case "HELMET" -> 0;
            case "CHESTPLATE" -> 1;
            case "LEGGINGS" -> 2;
            case "BOOTS" -> 3;
            default -> 4;
        };
    }

    private static Rarity topRarity(ArmorSet set) {
        // The search starts from COMMON, so a set whose pieces all have unlisted rarities (rank 7)
        // still reports COMMON. Every group has at least one piece.
        Rarity best = Rarity.COMMON;
        for (SkyblockItem piece : set.pieces())
            if (rank(piece.rarity()) < rank(best)) best = piece.rarity();
        return best;
    }

    /** Lower rank = rarer, used for sorting. */
    private static int rank(Rarity rarity) {
        // SUPREME and DIVINE share rank 0. Any other rarity gets 7 and sorts last.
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

    // --- display ------------------------------------------------------------

    @Override public String title() { return "Armor Sets"; }
    @Override public int rows()     { return 6; }

    @Override
    protected void build() {
        int perPage = SLOTS.length;
        // For example, 40 sets at 36 per page gives ceil(1.11) = 2 pages. Zero sets still gives
        // one page, so the header reads "Page 1 of 1".
        int totalPages = Math.max(1, (int) Math.ceil(sets.size() / (double) perPage));
        // This keeps page within 0 to totalPages - 1 before any index is derived from it.
        page = Math.max(0, Math.min(page, totalPages - 1));

        for (int i = 0; i < perPage; i++) {
            // On page 1, slot index 0 shows set 36.
            int index = page * perPage + i;
            if (index >= sets.size()) break;
            ArmorSet set = sets.get(index);

            // Build the lore: every piece, then the combined stats.
            Map<Stat, Double> totals = new EnumMap<>(Stat.class);
            for (SkyblockItem piece : set.pieces())
                piece.statsView().forEach((s, v) -> totals.merge(s, v, Double::sum));

            List<String> lines = new ArrayList<>();
            // The denominator is fixed at 4, so a five-piece group reads 5/4.
            lines.add("&7Pieces: &e" + set.pieces().size() + "&7/&e4");
            for (SkyblockItem piece : set.pieces())
                lines.add("  &8- " + piece.rarity().colour() + piece.name());
            if (!totals.isEmpty()) {
                lines.add("");
                lines.add("&7Full set totals:");
                for (Stat stat : Stat.values()) {
                    Double v = totals.get(stat);
                    if (v == null || v == 0) continue;
                    lines.add("  " + stat.colour() + "+" + Stat.format(v) + " "
                            + stat.symbol() + " &7" + stat.display());
                }
            }
            lines.add("");
            lines.add("&eClick for the whole set");
            lines.add("&eShift-click to wear it");

            // The icon is the first piece (helmet when there is one).
            SkyblockItem headline = set.pieces().get(0);
            ItemStack icon = plugin.items().build(headline, 1);
            ItemMeta meta = icon.getItemMeta();
            // The built item's name and lore are replaced by the set stem, coloured by its rarest
            // piece, and the summary lines.
            meta.displayName(Text.of(topRarity(set).colour() + set.name()));
            meta.lore(Text.lore(lines));
            icon.setItemMeta(meta);

            set(SLOTS[i], icon, (p, click) -> giveSet(set, click.isShiftClick()));
        }

        set(4, ItemBuilder.of(Material.DIAMOND_CHESTPLATE).name("&aArmor Sets")
                .lore(lore("&7Sets found: &e" + sets.size(),
                        "&7Page &e" + (page + 1) + "&7 of &e" + totalPages,
                        "",
                        "&8Complete sets are listed first")).flagAll().build());

        if (page > 0)
            set(45, ItemBuilder.of(Material.ARROW).name("&aPrevious Page").flagAll().build(),
                    (p, c) -> { page--; refresh(); });
        if (page < totalPages - 1)
            set(53, ItemBuilder.of(Material.ARROW).name("&aNext Page").flagAll().build(),
                    (p, c) -> { page++; refresh(); });

        navigation();
        fillEmpty();
    }

    private void giveSet(ArmorSet set, boolean wear) {
        if (wear) {
            // Equip the whole set, pushing anything already worn back to the inventory.
            ItemStack[] armour = new ItemStack[4];
            for (SkyblockItem piece : set.pieces()) {
                // Armour contents run boots at 0 to helmet at 3. A chestplate (order 1) therefore
                // lands at index 2. Order 4 gives -1 and is skipped, and a second piece of the
                // same category overwrites the first.
                int slot = 3 - slotOrder(piece); // helmet=3 … boots=0 (armour contents run boots to helmet)
                if (slot >= 0 && slot < 4) armour[slot] = plugin.items().build(piece, 1);
            }
            // Worn armour goes back into the inventory before it is replaced, and any overflow is
            // dropped. Array slots left null empty that armour slot.
            for (ItemStack old : player.getInventory().getArmorContents())
                if (old != null && old.getType() != Material.AIR)
                    player.getInventory().addItem(old).values().forEach(d -> player.getWorld()
                            .dropItemNaturally(player.getLocation(), d));
            player.getInventory().setArmorContents(armour);
            // Stats are recomputed only on this path, because only wearing changes equipment.
            plugin.statEngine().recompute(player);
            player.sendMessage(Text.of("&aEquipped &f" + set.name() + "&a."));
        } else {
            // Put every piece into the inventory.
            for (SkyblockItem piece : set.pieces()) {
                // Each piece is added on its own, and whatever does not fit is dropped at the
                // player.
                var leftover = player.getInventory().addItem(plugin.items().build(piece, 1));
                leftover.values().forEach(d -> player.getWorld()
                        .dropItemNaturally(player.getLocation(), d));
            }
            player.sendMessage(Text.of("&aGave the &f" + set.name() + "&a set ("
                    + set.pieces().size() + " pieces)."));
        }
    }
}
