/*
 * Builds the six-row main menu. The header item at slot 4 summarises the profile and its stats.
 * Five rows of buttons each open another menu, with this menu set as its parent, except for the
 * crafting table, ender chest and close buttons, which act on the player directly. Several button
 * descriptions show live counts read from the player's data, the calendar, the minion manager and
 * the fairy soul total. Because the text is built once in build(), the counts are only as fresh as
 * the last build.
 */
package net.braveno.skyblock.gui.menus;

import java.util.ArrayList;
import java.util.List;

import net.braveno.skyblock.combat.StatProfile;
import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.item.Stat;
import net.braveno.skyblock.skill.Skill;
import net.braveno.skyblock.util.Text;
import net.braveno.skyblock.world.FairySouls;
import net.braveno.skyblock.world.SkyblockCalendar;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** The main SkyBlock menu. */
public final class SkyblockMenu extends Menu
{
    public SkyblockMenu(Player player)
    {
        super(player);
    }

    /**
     * This text becomes the title of the opened inventory.
     */
    @Override public String title() { return "SkyBlock Menu"; }
    /**
     * Six rows gives 54 slots, numbered 0 to 53 as row * 9 + column, so every slot used in build()
     * fits.
     */
    @Override public int rows()     { return 6; }

    /**
     * Slots follow row * 9 + column. 4 is the middle of the top row, 20 to 24 and 29 to 33 and 38
     * to 42 are columns 2 to 6 of rows 2, 3 and 4, and 48 to 50 sit at the centre of the bottom
     * row, with Close at 49. Each set call here pairs an item with a click handler (player,
     * click). The crafting table handler closes the menu and calls openWorkbench with a null
     * location and force true, so a table opens without a real crafting table block.
     */
    @Override protected void build()
    {
        set(4, profileHead());

        set(20, ItemBuilder.of(Material.DIAMOND_SWORD).name("&aYour Skills").lore(skillsLore()).flagAll().build(),
            (p, c) -> new SkillsMenu(p).parent(this).open());
        set(21, ItemBuilder.of(Material.PAINTING).name("&aCollection").lore(lore(
            "&7View all of the items you have", "&7ever collected in SkyBlock.",
            "", "&eClick to view!")).flagAll().build(),
            (p, c) -> new CollectionsMenu(p).parent(this).open());
        set(22, ItemBuilder.of(Material.BOOK).name("&aRecipe Book").lore(lore(
            "&7View and craft the recipes you", "&7have unlocked.",
            "", "&7Unlocked: &e" + data.unlockedRecipes().size(),
            "", "&eClick to view!")).flagAll().build(),
            (p, c) -> new RecipeBookMenu(p).parent(this).open());
        set(23, ItemBuilder.of(Material.WRITABLE_BOOK).name("&aQuest Log").lore(lore(
            "&7Track your progress through", "&7SkyBlock's quests.",
            "", "&eClick to view!")).flagAll().build(),
            (p, c) -> new QuestLogMenu(p).parent(this).open());
        set(24, ItemBuilder.of(Material.CLOCK).name("&aCalendar and Events").lore(lore(
            "&7See what is happening in", "&7SkyBlock right now.", "",
            "&7Season: &e" + SkyblockCalendar.seasonName(),
            "&7Date: &e" + SkyblockCalendar.dateString(),
            "&7Time: &e" + SkyblockCalendar.timeString(),
            "", "&eClick to view!")).flagAll().build(),
            (p, c) -> new CalendarMenu(p).parent(this).open());

        set(29, ItemBuilder.of(Material.CRAFTING_TABLE).name("&aCrafting Table").lore(lore(
            "&7Craft items anywhere.", "", "&eClick to open!")).flagAll().build(),
            (p, c) -> { p.closeInventory(); p.openWorkbench(null, true); });
        set(30, ItemBuilder.of(Material.ENDER_CHEST).name("&aEnder Chest").lore(lore(
            "&7Access your personal Ender Chest", "&7from anywhere.",
            "", "&eClick to open!")).flagAll().build(),
            (p, c) ->
            {
                // The menu is closed before the ender chest opens, so the player is left viewing
                // only their own ender chest inventory.
                p.closeInventory();
                p.openInventory(p.getEnderChest());
            });
        set(31, ItemBuilder.of(Material.CHEST).name("&aStorage").lore(lore(
            "&7Store items in your personal", "&7storage pages.",
            "", "&eClick to view!")).flagAll().build(),
            (p, c) -> new StorageMenu(p).parent(this).open());
        set(32, ItemBuilder.of(Material.LEATHER_CHESTPLATE).name("&aWardrobe").lore(lore(
            "&7Save and swap your armour sets", "&7with a single click.",
            "", "&eClick to view!")).flagAll().build(),
            (p, c) -> new WardrobeMenu(p).parent(this).open());
        set(33, ItemBuilder.of(Material.GOLD_INGOT).name("&aAccessory Bag").lore(lore(
            "&7All the talismans, rings and", "&7artifacts you own apply their",
            "&7stats from in here.", "", "&7Accessories: &e" + data.accessories().size(),
            "", "&eClick to view!")).flagAll().build(),
            (p, c) -> new AccessoryBagMenu(p).parent(this).open());

        set(38, ItemBuilder.of(Material.BONE).name("&aPets").lore(lore(
            "&7Pets grant stats and perks", "&7while summoned.",
            "", "&7Owned: &e" + data.pets().size(), "", "&eClick to view!")).flagAll().build(),
            (p, c) -> new PetsMenu(p).parent(this).open());
        set(39, ItemBuilder.of(Material.PLAYER_HEAD).name("&aMinions").lore(lore(
            "&7Minions gather resources for", "&7you, even while you are offline.",
            "", "&7Placed: &e" + plugin.minions().minionsOf(player.getUniqueId()).size()
            + "&7/&e" + data.minionSlots(),
            "&7Unique crafts: &e" + data.craftedMinions().size(),
            "", "&eClick to view!")).flagAll().build(),
            (p, c) -> new MinionOverviewMenu(p).parent(this).open());
        set(40, ItemBuilder.of(Material.NETHER_STAR).name("&dFairy Souls").lore(lore(
            "&7Find Fairy Souls hidden across", "&7the islands and exchange them",
            "&7for permanent stat upgrades.", "",
            "&7Found: &d" + data.fairySoulsCollected() + "&7/&d" + FairySouls.total(),
            "", "&eClick to view!")).flagAll().build(),
            (p, c) -> new FairySoulsMenu(p).parent(this).open());
        set(41, ItemBuilder.of(Material.ZOMBIE_HEAD).name("&cBestiary").lore(lore(
            "&7Track every mob you have", "&7defeated in SkyBlock.", "",
            "&7Kinds recorded: &e" + data.bestiary().size(),
            "", "&eClick to view!")).flagAll().build(),
            (p, c) -> new BestiaryMenu(p).parent(this).open());
        set(42, ItemBuilder.of(Material.IRON_SWORD).name("&cSlayer").lore(lore(
            "&7Take on Slayer bosses for", "&7powerful drops.",
            "", "&eClick to view!")).flagAll().build(),
            (p, c) -> new SlayerMenu(p).parent(this).open());

        set(48, ItemBuilder.of(Material.GOLD_NUGGET).name("&6Banking").lore(lore(
            "&7Purse: &6" + Text.comma(data.purse()) + " coins",
            "&7Bank: &6" + Text.comma(data.bank()) + " coins",
            "", "&eClick to manage!")).flagAll().build(),
            (p, c) -> new BankMenu(p).parent(this).open());
        set(50, ItemBuilder.of(Material.REDSTONE_TORCH).name("&aSettings").lore(lore(
            "&7Adjust your SkyBlock settings.", "", "&eClick to view!")).flagAll().build(),
            (p, c) -> new SettingsMenu(p).parent(this).open());

        set(49, ItemBuilder.of(Material.BARRIER).name("&cClose").flagAll().build(), (p, c) -> p.closeInventory());

        // Called after every button is placed.
        fillEmpty();
    }

    /**
     * Builds the head shown at slot 4 from the profile name, skill average, purse and the stat
     * engine's current values for seven stats.
     */
    private ItemStack profileHead()
    {
        // Reads the stats at the moment the menu is built, so later gear or buff changes only show
        // after a rebuild.
        StatProfile stats = plugin.statEngine().stats(player);
        List<String> lore = new ArrayList<>();
        lore.add("&7Profile: &a" + data.profileName());
        lore.add("");
        // Uses one decimal place with half-up rounding in the default locale, so 12.35 prints as
        // 12.4, or 12,4 in a locale that uses a decimal comma.
        lore.add("&7Skill Average: &e" + String.format("%.1f", data.skillAverage()));
        lore.add("&7Purse: &6" + Text.comma(data.purse()));
        lore.add("");
        // The stats are listed in this fixed order, one lore line each.
        for (Stat stat : new Stat[] {Stat.HEALTH, Stat.DEFENSE, Stat.STRENGTH,
                                     Stat.INTELLIGENCE, Stat.CRITICAL_CHANCE, Stat.CRITICAL_DAMAGE, Stat.SPEED})
        {
            // Each line is the stat name, its colour code, the formatted value, a % sign only for
            // percentage stats, and then the stat's symbol.
            lore.add("&7" + stat.display() + ": " + stat.colour() + Stat.format(stats.get(stat))
                + (stat.percent() ? "%" : "") + stat.symbol());
        }
        return ItemBuilder.of(Material.PLAYER_HEAD).name("&aYour SkyBlock Profile")
            .lore(lore).flagAll().build();
    }

    /**
     * Builds the lore for the skills button: one level line per skill, then the average and a
     * click prompt.
     */
    private List<String> skillsLore()
    {
        // The list returned by lore(...) is extended with add below, so that helper must return a
        // modifiable list.
        List<String> lore = lore("&7View your skill progression.", "");
        // These eight skills are listed in this fixed order. A skill left out of this array is not
        // shown here.
        for (Skill skill : new Skill[] {
            Skill.FARMING, Skill.MINING,
            Skill.COMBAT, Skill.FORAGING,
            Skill.FISHING, Skill.ENCHANTING,
            Skill.ALCHEMY, Skill.TAMING})
        {
            lore.add("&7" + skill.display() + ": &a" + data.skillLevel(skill));
        }
        lore.add("");
        // Uses the same one-decimal format as the profile head, so both averages read the same.
        lore.add("&7Skill Average: &e" + String.format("%.1f", data.skillAverage()));
        lore.add("");
        lore.add("&eClick to view!");
        return lore;
    }
}
