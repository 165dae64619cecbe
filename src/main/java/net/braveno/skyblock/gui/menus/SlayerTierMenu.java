/*
 * Shows every tier of one slayer type as a button with its boss health, summon requirement, cost
 * and XP reward. A tier is unlocked when the player's level for the type is at least twice the
 * tier's index minus one. Clicking an unlocked tier asks the slayer manager to start that quest,
 * and the menu closes only if the start succeeds. Locked tiers show a grey icon and send a message
 * when clicked.
 */
package net.braveno.skyblock.gui.menus;

import java.util.List;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.slayer.SlayerType;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** Picks which tier of a slayer to fight. */
public final class SlayerTierMenu extends Menu
{
    /**
     * The slayer whose tiers this menu lists. It is fixed at construction and also sets the menu
     * title.
     */
    private final SlayerType type;

    public SlayerTierMenu(Player player, SlayerType type)
    {
        super(player);
        this.type = type;
    }

    @Override public String title() { return type.display() + " Slayer"; }
    @Override public int rows() { return 4; }

    @Override protected void build()
    {
        // The level is worked out once per build. Both the unlock checks and the header use this
        // value.
        int level = type.levelFor(data.slayerXp(type.name()));
        for (int tier = 1; tier <= type.maxTier(); tier++)
        {
            // The loop variable changes on each pass, so the click handler captures this per-tier
            // copy instead.
            final int chosen = tier;
            // Tier t needs level (t - 1) * 2. For example, tier 1 needs level 0 and tier 3 needs
            // level 4.
            boolean unlocked = level >= (tier - 1) * 2;
            int cost = type.questCost(tier);
            List<String> lore = lore(
                "&7Boss: &c" + type.bossName() + " " + Text.roman(tier),
                "&7Health: &a" + Text.shortNum(type.bossHealth(tier)) + "&c\u2764",
                "&7Combat XP to summon: &e" + Text.comma(type.spawnRequirement(tier)),
                "",
                "&7Cost: &6" + Text.comma(cost) + " coins",
                "&7Reward: &5" + type.xpReward(tier) + " Slayer XP",
                "");
            // The button goes in slot 10 + tier, plus one from tier 5 on. Tiers 1 to 4 land in
            // slots 11 to 14 and tier 5 lands in slot 16, leaving slot 15 empty.
            lore.add(unlocked ? "&eClick to start!" : "&cRequires " + type.display()
                + " Slayer " + ((tier - 1) * 2));

            set(10 + tier + (tier > 4 ? 1 : 0),
                ItemBuilder.of(unlocked ? type.icon() : Material.GRAY_DYE)
                    .name((unlocked ? "&a" : "&7") + type.bossName() + " " + Text.roman(tier))
                    .lore(lore).flagAll().build(),
                (p, c) ->
                {
                    // The unlocked flag is captured at build time, so a level gained while the
                    // menu is open only counts after a rebuild.
                    if (!unlocked)
                    {
                        p.sendMessage(Text.of("&cYou haven't unlocked this tier yet!"));
                        return;
                    }
                    // The menu stays open if start returns false.
                    if (plugin.slayers().start(p, type, chosen)) p.closeInventory();
                });
        }

        set(4, ItemBuilder.of(type.icon()).name("&c" + type.display() + " Slayer").lore(lore(
            "&7Level: &e" + level + "&7/&e" + type.maxLevel(),
            "&7Total XP: &e" + Text.comma(data.slayerXp(type.name()))))
            .flagAll().build());
        navigation();
        fillEmpty();
    }
}
