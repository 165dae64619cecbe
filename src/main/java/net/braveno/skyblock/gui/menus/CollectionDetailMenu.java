/*
 * Shows every tier of one collection as green (unlocked) or red (locked) panes with their
 * requirements and rewards, plus a header with the total collected and the tier progress. Unlock
 * state comes from comparing the tier the player's amount reaches with each tier's level.
 */
package net.braveno.skyblock.gui.menus;

import java.util.ArrayList;
import java.util.List;

import net.braveno.skyblock.collection.CollectionManager;
import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** The tiers and rewards of one collection. */
public final class CollectionDetailMenu extends Menu {

    /**
     * Three rows of seven, so at most 21 tiers are shown.
     */
    private static final int[] SLOTS = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};

    private final CollectionManager.Collection collection;

    public CollectionDetailMenu(Player player, CollectionManager.Collection collection) {
        super(player);
        this.collection = collection;
    }

    @Override public String title() { return collection.name() + " Collection"; }
    @Override public int rows() { return 5; }

    @Override
    protected void build() {
        // The header's bar is current tier over max tier, not amount over requirement. max(1, ...)
        // avoids dividing by zero for a collection with no tiers.
        long amount = data.collection(collection.name());
        int current = collection.tierFor(amount);
        List<CollectionManager.Tier> tiers = collection.tiers();

        for (int i = 0; i < tiers.size() && i < SLOTS.length; i++) {
            // Each pane's stack size shows the tier level, held between 1 and 64. Level 0 shows 1,
            // and levels above 64 show 64.
            CollectionManager.Tier tier = tiers.get(i);
            // A tier counts as unlocked once the reached tier is at least its level.
            boolean unlocked = current >= tier.level();
            List<String> lore = new ArrayList<>();
            lore.add("&7Requires &e" + Text.comma(tier.required()) + " " + collection.name() + "&7.");
            lore.add("");
            lore.add("&7Rewards:");
            for (String reward : tier.rewards()) lore.add(" &8+ " + reward);
            lore.add("");
            lore.add(unlocked ? "&aUNLOCKED" : "&cLOCKED");
            set(SLOTS[i], ItemBuilder.of(unlocked ? Material.LIME_STAINED_GLASS_PANE : Material.RED_STAINED_GLASS_PANE)
                    .name((unlocked ? "&a" : "&c") + collection.name() + " " + Text.roman(tier.level()))
                    .lore(lore).amount(Math.max(1, Math.min(tier.level(), 64))).flagAll().build());
        }

        set(4, ItemBuilder.of(Material.PAPER)
                .name("&e" + collection.name())
                .lore(lore(
                        "&7Total collected: &e" + Text.comma(amount),
                        "&7Tier: &e" + current + "&7/&e" + collection.maxTier(), "",
                        progressBar(current / (double) Math.max(1, collection.maxTier()), 20)))
                .flagAll().build());

        navigation();
        fillEmpty();
    }
}
