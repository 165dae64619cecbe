/*
 * Pages through the player's unlocked recipe ids in sorted order. Each one is shown as the real
 * item, with its lore extended by ingredient lines read from the recipes database by display name.
 * Clicking an entry calls craft, which parses the amounts back out of those same display lines. It
 * checks every ingredient against the inventory before consuming any, then gives one crafted item.
 * countOf and consume share matches, so the counting and the removal pick the same stacks.
 */
package net.braveno.skyblock.gui.menus;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.item.ItemRegistry;
import net.braveno.skyblock.item.SkyblockItem;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Lists the player's unlocked recipes with their ingredients from the recipe database, and crafts them. */
public final class RecipeBookMenu extends Menu {

    private static final int[] SLOTS = {
        10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};

    private int page;

    public RecipeBookMenu(Player player) { super(player); }

    @Override public String title() { return "Recipe Book"; }
    @Override public int rows() { return 6; }

    @Override
    protected void build() {
        // The ids are copied before sorting so the player's stored collection keeps its own order.
        // The alphabetical order also keeps page contents stable.
        List<String> unlocked = new ArrayList<>(data.unlockedRecipes());
        unlocked.sort(String::compareTo);
        int perPage = SLOTS.length;
        int pages = Math.max(1, (int) Math.ceil(unlocked.size() / (double) perPage));
        page = Math.max(0, Math.min(page, pages - 1));

        for (int i = 0; i < perPage; i++) {
            int index = page * perPage + i;
            if (index >= unlocked.size()) break;
            String id = unlocked.get(index);
            SkyblockItem item = plugin.items().get(id);
            if (item == null) continue;

            // Recipes are keyed by the item's display name, not its id.
            List<String> ingredients = ingredientsFor(item.name());
            List<String> lore = new ArrayList<>(plugin.items().renderLore(item));
            lore.add("");
            if (ingredients.isEmpty()) {
                lore.add("&8No recorded recipe.");
            } else {
                lore.add("&7Requires:");
                lore.addAll(ingredients);
                lore.add("");
                lore.add("&eClick to craft!");
            }

            // A real built item is used so its material and skin match, and its lore is then
            // replaced by the combined lore.
            ItemStack display = plugin.items().build(item, 1);
            ItemMeta meta = display.getItemMeta();
            meta.lore(Text.lore(lore));
            display.setItemMeta(meta);
            set(SLOTS[i], display, (p, c) -> craft(item, ingredients));
        }

        set(4, ItemBuilder.of(Material.BOOK).name("&aRecipe Book")
            .lore(lore(
                "&7Unlocked recipes: &e" + unlocked.size(),
                "&7Total in SkyBlock: &e" + plugin.database().size("recipes"),
                "",
                "&7Recipes unlock as you level up",
                "&7your collections.",
                "",
                "&7Page " + (page + 1) + " of " + pages)).flagAll().build());

        if (page > 0) set(45, ItemBuilder.of(Material.ARROW).name("&aPrevious Page").flagAll().build(),
            (p, c) -> { page--; refresh(); });
        if (page < pages - 1) set(53, ItemBuilder.of(Material.ARROW).name("&aNext Page").flagAll().build(),
            (p, c) -> { page++; refresh(); });

        navigation();
        fillEmpty();
    }

    /** Builds ingredient lines like {@code  &8- &fOak Log &7x64} from the item's recipe database entry. */
    private List<String> ingredientsFor(String itemName) {
        List<String> out = new ArrayList<>();
        JsonObject db = plugin.database().file("recipes");
        // A missing or non-object entry gives an empty list. The entry then shows "No recorded
        // recipe" and craft refuses it.
        JsonElement el = db.get(itemName);
        if (el == null || !el.isJsonObject()) return out;
        JsonObject recipe = el.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : recipe.entrySet()) {
            // Nested values are skipped, and the type and result keys are treated as metadata
            // rather than ingredients.
            if (!entry.getValue().isJsonPrimitive()) continue;
            String key = entry.getKey();
            if (key.equals("type") || key.equals("result")) continue;
            // For example, the entry "Oak Log": 64 becomes the line "  &8- &fOak Log &7x64".
            out.add("  &8- &f" + key + " &7x" + entry.getValue().getAsString());
        }
        return out;
    }

    /** Validates ingredients in the player's inventory, consumes them, and grants the crafted item. */
    private void craft(SkyblockItem item, List<String> ingredientLines) {
        if (ingredientLines.isEmpty()) {
            player.sendMessage(Text.of("&cThis recipe has no recorded ingredients."));
            return;
        }

        List<String[]> needed = new ArrayList<>();
        for (String line : ingredientLines) {
            // If a line's stripped form is "- Oak Log x64", removing "- " and trimming leaves "Oak
            // Log x64". lastIndexOf(" x") then splits it into the name "Oak Log" and the amount
            // "64", so a name that itself contains " x" still splits at the last one.
            String plain = Text.strip(line).replace("- ", "").trim();
            int x = plain.lastIndexOf(" x");
            if (x < 0) continue;
            needed.add(new String[] {plain.substring(0, x).trim(), plain.substring(x + 2).trim()});
        }

        // All amounts are checked before any are consumed, so a missing ingredient leaves the
        // inventory untouched. Commas are removed so "1,000" parses, and amounts that still fail
        // to parse are skipped rather than blocking the craft.
        for (String[] need : needed) {
            int amount;
            try { amount = Integer.parseInt(need[1].replace(",", "")); } catch (NumberFormatException e) { continue; }
            if (countOf(need[0]) < amount) {
                player.sendMessage(Text.of("&cYou need &f" + Text.comma(amount)
                    + "x " + need[0] + "&c to craft this."));
                return;
            }
        }

        for (String[] need : needed) {
            try { consume(need[0], Integer.parseInt(need[1].replace(",", ""))); } catch (NumberFormatException ignored) {}
        }
        player.getInventory().addItem(plugin.items().build(item, 1)).values()
                .forEach(drop -> player.getWorld().dropItemNaturally(player.getLocation(), drop));
        player.sendMessage(Text.of("&aCrafted &f" + item.name() + "&a!"));
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.6f);
        refresh();
    }

    private int countOf(String itemName) {
        // byName may give null. Matching then relies only on the vanilla material name.
        var target = plugin.items().byName(itemName);
        int found = 0;
        for (ItemStack stack : player.getInventory().getContents()) {
            if (stack == null) continue;
            if (!matches(stack, target, itemName)) continue;
            found += stack.getAmount();
        }
        return found;
    }

    private void consume(String itemName, int amount) {
        var target = plugin.items().byName(itemName);
        int remaining = amount;
        for (ItemStack stack : player.getInventory().getContents()) {
            // Once the need is met, the remaining stacks are passed over without change.
            if (stack == null || remaining <= 0) continue;
            if (!matches(stack, target, itemName)) continue;
            // For example, needing 100 against stacks of 64 and 64 takes 64, then 36, which leaves
            // 28 in the second stack.
            int take = Math.min(remaining, stack.getAmount());
            stack.setAmount(stack.getAmount() - take);
            remaining -= take;
        }
    }

    /**
     * A stack matches when its custom id equals the target's id, or when it has no custom id and
     * its material name equals the item name upper-cased with spaces turned to underscores, so
     * "Oak Log" matches OAK_LOG.
     */
    private boolean matches(ItemStack stack, SkyblockItem target, String itemName) {
        String id = ItemRegistry.idOf(stack);
        if (target != null && target.id().equals(id)) return true;
        return id == null && stack.getType().name().equalsIgnoreCase(
            itemName.toUpperCase(Locale.ROOT).replace(' ', '_'));
    }
}
