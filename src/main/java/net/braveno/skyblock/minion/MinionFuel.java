/*
 * Static lookup of minion fuel stats keyed by the item id that ItemRegistry.idOf reports, each
 * entry giving a speed bonus percentage and a burn time in minutes. An item whose id is null or
 * absent from the table gives a bonus of 0 and a duration of 0 and is not fuel. Ids in the
 * infinite set return a duration of 0 before the table is consulted.
 */
package net.braveno.skyblock.minion;

import java.util.Map;
import java.util.Set;

import net.braveno.skyblock.item.ItemRegistry;

import org.bukkit.inventory.ItemStack;

public final class MinionFuel {

    private MinionFuel() {}

    /** itemId -> { speed bonus %, minutes. 0 minutes = infinite }. */
    private static final Map<String, double[]> FUELS = Map.ofEntries(
            Map.entry("COAL_BLOCK",             new double[]{5, 0}),
            Map.entry("ENCHANTED_BREAD",        new double[]{5, 0}),
            Map.entry("ENCHANTED_COAL",         new double[]{10, 0}),
            Map.entry("ENCHANTED_CHARCOAL",     new double[]{20, 0}),
            Map.entry("ENCHANTED_LAVA_BUCKET",  new double[]{25, 0}),
            Map.entry("MAGMA_BUCKET",           new double[]{30, 0}),
            Map.entry("PLASMA_BUCKET",          new double[]{35, 0}),
            Map.entry("EVERBURNING_FLAME",      new double[]{40, 0}),
            Map.entry("SOLAR_PANEL",            new double[]{25, 0}),
            Map.entry("HAMSTER_WHEEL",          new double[]{50, 0}),
            Map.entry("FOUL_FLESH",             new double[]{90, 30}),
            Map.entry("CATALYST",               new double[]{300, 3}),
            Map.entry("BIOFUEL",                new double[]{20, 0}),
            Map.entry("HYPER_CATALYST",         new double[]{400, 3})
    );

    /**
     * Every id here also has 0 minutes in FUELS, so for these ids the early return gives the same
     * 0 the table would.
     */
    private static final Set<String> INFINITE = Set.of(
            "ENCHANTED_LAVA_BUCKET", "MAGMA_BUCKET", "PLASMA_BUCKET",
            "EVERBURNING_FLAME", "SOLAR_PANEL");

    public static boolean isFuel(ItemStack item) {
        String id = ItemRegistry.idOf(item);
        // Only ids present in the FUELS table count as fuel.
        return id != null && FUELS.containsKey(id);
    }

    public static double speedBonus(ItemStack item) {
        String id = ItemRegistry.idOf(item);
        if (id == null) return 0;
        double[] data = FUELS.get(id);
        return data == null ? 0 : data[0];
    }

    /** Burn duration in millis; 0 means the fuel item is not finite (no duration). */
    public static long durationMillis(ItemStack item) {
        String id = ItemRegistry.idOf(item);
        if (id == null || isInfinite(item)) return 0;
        double[] data = FUELS.get(id);
        // Minutes convert at 60,000 ms each: CATALYST's 3 minutes give 180,000 ms, and entries
        // with 0 minutes give 0.
        return data == null ? 0 : (long) (data[1] * 60_000);
    }

    public static boolean isInfinite(ItemStack item) {
        String id = ItemRegistry.idOf(item);
        return id != null && INFINITE.contains(id);
    }
}
