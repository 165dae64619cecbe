/*
 * Shows up to twelve tiers of one minion type on a three-row screen. Each tier's icon carries its
 * speed and storage, and clicking it gives one item for that tier, dropping any overflow at the
 * player's feet.
 */
package net.braveno.skyblock.gui.menus;

import java.util.HashMap;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.item.SkyblockItem;
import net.braveno.skyblock.minion.MinionType;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** All tiers of one minion, on a single screen. */
class AdminMinionTierMenu extends Menu {

    private final MinionType type;

    AdminMinionTierMenu(Player player, MinionType type) {
        super(player);
        this.type = type;
    }

    @Override public String title() {
        return type.name() + " Minion";
    }

    @Override public int rows() {
        return 3;
    }

    @Override
    protected void build() {
        // Tier t goes in slot t+1, so tiers 1 to 12 fill slots 2 to 13 across the first two rows;
        // tiers above 12 are never shown. The stack amount equals the tier, so tier 5 shows five
        // heads.
        for (int tier = 1; tier <= type.maxTier() && tier <= 12; tier++) {
            // The loop variable changes on each pass, so this per-iteration copy is what the click
            // handler captures.
            int level = tier;
            MinionType.Tier stats = type.tier(tier);
            // Falls back to a plain player head when the tier's item is missing or has no skin.
            SkyblockItem item = plugin.items().get(type.itemId(tier));
            ItemBuilder icon = item != null && item.skin() != null
                    ? ItemBuilder.head(item.skin()) : ItemBuilder.of(Material.PLAYER_HEAD);
            set(tier + 1,
                    icon.name("&a" + type.name() + " Minion " + Text.roman(tier))
                            .lore(lore("&7Speed: &a" + Text.shortNum(stats.secondsBetweenActions() * 2.0)
                                            + "s &7per item",
                                    "&7Storage: &e" + stats.storage(),
                                    "", "&eClick to take!"))
                            .amount(Math.min(tier, 64))
                            .flagAll().build(),
                    (p, c) -> {
                        // Leftover stacks from a full inventory are dropped at the player's
                        // location rather than discarded.
                        HashMap<Integer, ItemStack> overflow = p.getInventory()
                                .addItem(plugin.items().build(type.itemId(level), 1));
                        overflow.values().forEach(s -> p.getWorld().dropItemNaturally(p.getLocation(), s));
                        p.sendMessage(Text.of("&aGave a &f" + type.name() + " Minion " + Text.roman(level) + "&a."));
                    });
        }
        navigation();
        fillEmpty();
    }
}
