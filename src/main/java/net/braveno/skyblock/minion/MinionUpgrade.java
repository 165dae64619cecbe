/*
 * Classifies minion upgrade items by registry id into speed bonuses, compactors, smelters, sellers
 * and expanders, using fixed id tables. Each query resolves the stack's id first. When the stack
 * has no registry id, the answer is false or zero.
 */
package net.braveno.skyblock.minion;

import java.util.Map;
import java.util.Set;

import net.braveno.skyblock.item.ItemRegistry;

import org.bukkit.inventory.ItemStack;

/** Effects of the minion upgrade items that go in the two upgrade slots. */
public final class MinionUpgrade {

    /**
     * No instances: all members are static.
     */
    private MinionUpgrade() {}

    /** Speed bonus in percent per upgrade item. */
    private static final Map<String, Double> SPEED = Map.of(
            "MINION_EXPANDER", 5.0,
            "FLYCATCHER", 20.0,
            "DIAMOND_SPREADING", 0.0,
            "LESSER_SOULFLOW_ENGINE", 0.0
    );

    public static final Set<String> COMPACTORS = Set.of(
            "MINION_COMPACTOR", "SUPER_COMPACTOR_3000", "DWARVEN_SUPER_COMPACTOR");

    public static final Set<String> SMELTERS = Set.of("AUTO_SMELTER", "DWARVEN_AUTO_SMELTER");

    /**
     * These three ids are the ones sellRate prices, and they also pass isUpgrade.
     */
    public static final Set<String> SELLERS = Set.of("AUTOMATED_SHIPPING", "BUDGET_HOPPER", "ENCHANTED_HOPPER");

    public static final Set<String> EXPANDERS = Set.of("MINION_EXPANDER");

    public static boolean isUpgrade(ItemStack stack) {
        String id = ItemRegistry.idOf(stack);
        if (id == null) return false;
        // Accepts any id from the tables, a few fixed ids and any id ending in _SPREADING; ids
        // mapped to 0.0 in SPEED count as upgrades but add no speed.
        return SPEED.containsKey(id) || COMPACTORS.contains(id) || SMELTERS.contains(id)
                || SELLERS.contains(id) || EXPANDERS.contains(id)
                || id.endsWith("_SPREADING") || id.equals("SOULFLOW_ENGINE")
                || id.equals("CRYSTAL_MINION_EXPANDER") || id.equals("MITHRIL_INFUSION")
                || id.equals("CORRUPT_SOIL") || id.equals("SLEEPY_HOLLOW");
    }

    public static double speedBonus(ItemStack stack) {
        String id = ItemRegistry.idOf(stack);
        // Ids missing from SPEED give 0, e.g. FLYCATCHER gives 20 and AUTO_SMELTER gives 0.
        return id == null ? 0 : SPEED.getOrDefault(id, 0.0);
    }

    public static boolean isCompactor(ItemStack stack) {
        String id = ItemRegistry.idOf(stack);
        return id != null && COMPACTORS.contains(id);
    }

    public static boolean isSeller(ItemStack stack) {
        String id = ItemRegistry.idOf(stack);
        return id != null && SELLERS.contains(id);
    }

    /** Sell price multiplier of a shipping item; 0 if the item is not one. */
    public static double sellRate(ItemStack stack) {
        String id = ItemRegistry.idOf(stack);
        if (id == null) return 0;
        // A multiplier on the sell price: ENCHANTED_HOPPER sells at 90%, so an item worth 100
        // yields 90.
        return switch (id) {
            case "AUTOMATED_SHIPPING" -> 1.0;
            case "ENCHANTED_HOPPER" -> 0.90;
            case "BUDGET_HOPPER" -> 0.50;
            default -> 0.0;
        };
    }

    /** Minion expanders add one block to the working radius. */
    public static int extraRadius(ItemStack stack) {
        String id = ItemRegistry.idOf(stack);
        if (id == null) return 0;
        // Only MINION_EXPANDER and CRYSTAL_MINION_EXPANDER add radius; the result is per item, 0
        // or 1.
        return EXPANDERS.contains(id) || id.equals("CRYSTAL_MINION_EXPANDER") ? 1 : 0;
    }
}
