package net.braveno.skyblock.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.data.Database;
import net.braveno.skyblock.util.Text;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Reforge state on stacks plus the is-rarity-upgraded ("recombobulated") state, and the item rebuilder
 * that composes the item's own rarity with any reforge - so a reforged item that is recombobulated
 * upgrades its rarity along with its numbers.
 */
public final class ReforgeManager {

    private final SkyblockPlugin plugin;
    private final Map<String, Reforge> reforges;
    private final Random random = new Random();

    public ReforgeManager(SkyblockPlugin plugin, Database db) {
        this.plugin = plugin;
        this.reforges = Reforge.parseAll(db);
        plugin.getLogger().info("Loaded " + reforges.size() + " reforges.");
    }

    public int size() { return reforges.size(); }

    public Reforge get(String name) {
        // Lookup lowercases the name, so the keys from Reforge.parseAll are expected in lower
        // case; a null name gives null instead of throwing.
        return name == null ? null : reforges.get(name.toLowerCase(Locale.ROOT));
    }

    public Collection<Reforge> all() { return reforges.values(); }

    /** Reforges that can be rolled onto this item's category. */
    public List<Reforge> applicableTo(SkyblockItem item) {
        List<Reforge> out = new ArrayList<>();
        for (Reforge reforge : reforges.values()) {
            if (Reforge.appliesTo(reforge.category(), item)) out.add(reforge);
        }
        return out;
    }

    /** The reforge on a stack, or null. */
    public Reforge on(ItemStack stack) {
        if (stack == null || !stack.hasItemMeta()) return null;
        String name = stack.getItemMeta().getPersistentDataContainer()
                .get(ItemRegistry.KEY_REFORGE, PersistentDataType.STRING);
        // A stack that has meta but no reforge key yields a null name, which get turns into null.
        return get(name);
    }

    /** The numbers a reforge adds on one stack, at its (possibly recombobulated) rarity. */
    public Map<Stat, Double> statsOf(ItemStack stack) {
        Reforge reforge = on(stack);
        if (reforge == null) return Map.of();
        // An unknown item id falls back to COMMON rarity, so the reforge still contributes numbers
        // at the lowest tier.
        SkyblockItem item = plugin.items().get(ItemRegistry.idOf(stack));
        Rarity rarity = item == null ? Rarity.COMMON : effectiveRarity(stack, item);
        return reforge.statsFor(rarity);
    }

    /** The rarity a stack carries: the item's own, upgraded one step when recombobulated. */
    public Rarity effectiveRarity(ItemStack stack, SkyblockItem item) {
        Rarity base = item.rarity();
        // Only the presence of the integer key counts; its stored value is never read.
        if (stack != null && stack.hasItemMeta()
                && stack.getItemMeta().getPersistentDataContainer()
                        .has(ItemRegistry.KEY_RECOMB, PersistentDataType.INTEGER)) {
            return base.upgraded();
        }
        return base;
    }

    /** Put a reforge on a stack; false if the item is unknown or the reforge doesn't fit it. */
    public boolean apply(ItemStack stack, Reforge reforge) {
        SkyblockItem item = plugin.items().get(ItemRegistry.idOf(stack));
        // The category check repeats the one in applicableTo, so a reforge chosen by hand cannot
        // be put on an item it doesn't fit.
        if (item == null || reforge == null || !Reforge.appliesTo(reforge.category(), item)) return false;
        ItemMeta meta = stack.getItemMeta();
        meta.getPersistentDataContainer().set(ItemRegistry.KEY_REFORGE, PersistentDataType.STRING,
                reforge.name());
        stack.setItemMeta(meta);
        // The name and lore are rebuilt from the container, so the meta has to be written back
        // first or the old reforge would be rendered.
        rerender(stack, item);
        return true;
    }

    /** A reforge to roll for this item - uniform over what fits its category. */
    public Reforge randomFor(SkyblockItem item) {
        List<Reforge> options = applicableTo(item);
        // Null when no reforge fits the category; nextInt would throw on a bound of zero.
        return options.isEmpty() ? null : options.get(random.nextInt(options.size()));
    }

    public void remove(ItemStack stack) {
        SkyblockItem item = plugin.items().get(ItemRegistry.idOf(stack));
        // An unknown item is left untouched, since without its definition the name and lore can't
        // be rebuilt.
        if (item == null) return;
        ItemMeta meta = stack.getItemMeta();
        meta.getPersistentDataContainer().remove(ItemRegistry.KEY_REFORGE);
        stack.setItemMeta(meta);
        rerender(stack, item);
    }

    /** Rebuild name, lore and rarity line for the item's reforge and its recombobulated state. */
    public void rerender(ItemStack stack, SkyblockItem item) {
        Reforge reforge = on(stack);
        Rarity rarity = effectiveRarity(stack, item);
        // Recombobulated is derived rather than read from the stack; if upgraded() on the top
        // rarity returns the same rarity, no marker is shown.
        boolean recombobulated = rarity != item.rarity();
        ItemMeta meta = stack.getItemMeta();

        String prefix = reforge == null ? "" : reforge.name() + " ";
        meta.displayName(Text.of(rarity.colour() + prefix + item.name()));

        // The reforge numbers are taken at the effective rarity, so recombobulating also raises
        // the reforge bonus.
        Map<Stat, Double> extra = reforge == null ? Map.of() : reforge.statsFor(rarity);
        List<String> lore = new ArrayList<>();
        for (Stat stat : Stat.values()) {
            double base = item.statsView().getOrDefault(stat, 0.0);
            double bonus = extra.getOrDefault(stat, 0.0);
            // A stat is listed only when the item or the reforge gives it; if both are zero the
            // line is skipped.
            if (base == 0 && bonus == 0) continue;
            String line = "&7" + stat.display() + ": " + stat.loreColour()
                    + ((base + bonus) >= 0 ? "+" : "") + Stat.format(base + bonus)
                    + (stat.percent() ? "%" : "");
            // The bonus is nonzero only when extra came from a reforge, so reforge is not null
            // here.
            if (bonus != 0) line += " &9(" + reforge.name() + (bonus > 0 ? " +" : " ")
                    + Stat.format(bonus) + (stat.percent() ? "%" : "") + ")";
            lore.add(line);
        }
        if (item.abilityDesc() != null && !item.abilityDesc().isBlank()) {
            // The blank line separates stats from the ability, and is left out when no stat line
            // came before it.
            if (!lore.isEmpty()) lore.add("");
            if (item.abilityName() != null) {
                String trigger = item.abilityTrigger() != null
                        ? "  &e&l" + item.abilityTrigger().toUpperCase(Locale.ROOT) : "";
                lore.add("&6Ability: " + item.abilityName() + trigger);
            }
            lore.addAll(Text.wrap(item.abilityDesc(), "&7", 36));
            if (item.manaCost() > 0) lore.add("&8Mana Cost: &3" + item.manaCost());
        }

        lore.add("");
        // A category of "BOW_SWORD" shows as " BOW SWORD"; a null or "NONE" category gives no type
        // word.
        String type = item.category() != null && !item.category().equals("NONE")
                ? " " + item.category().replace('_', ' ') : "";
        String label = rarity.colour() + "&l" + rarity.display() + type.toUpperCase(Locale.ROOT);
        // Recombobulated items get an obfuscated " #" marker on the rarity line.
        lore.add(recombobulated ? label + " &k#" : label);
        meta.lore(Text.lore(lore));
        stack.setItemMeta(meta);
    }

    /** Recombobulate a stack: its rarity goes up a step, once. */
    public boolean recombobulate(ItemStack stack) {
        SkyblockItem item = plugin.items().get(ItemRegistry.idOf(stack));
        if (item == null) return false;
        ItemMeta meta = stack.getItemMeta();
        // A second recombobulate returns false and changes nothing, so the rarity goes up at most
        // one step.
        if (meta.getPersistentDataContainer().has(ItemRegistry.KEY_RECOMB, PersistentDataType.INTEGER)) {
            return false;   // already done
        }
        meta.getPersistentDataContainer().set(ItemRegistry.KEY_RECOMB, PersistentDataType.INTEGER, 1);
        stack.setItemMeta(meta);
        rerender(stack, item);
        return true;
    }
}
