/*
 * Builds the six-row operator screen. Six category buttons and a minion button open sub-menus with
 * this menu as parent, and two more buttons cover the full item list and search. A row of tools
 * changes the viewing player's coins, skill XP, gamemode, flight, health and inventory. Every
 * label showing a live value (purse, skill average, gamemode, flight, item counts) is computed
 * while build() runs, so the handlers that change those values call refresh() afterwards. GROUPS
 * drives both the category buttons and the per-group counts taken by countIn.
 */
package net.braveno.skyblock.gui.menus;

import java.util.List;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.item.SkyblockItem;
import net.braveno.skyblock.listener.PlayerListener;
import net.braveno.skyblock.skill.Skill;
import net.braveno.skyblock.util.Text;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

/**
 * The operator menu: item and minion browsers plus tools for coins, skills,
 * gamemode, flight, healing and clearing the inventory.
 */
public final class AdminMenu extends Menu {

    /** A top-level category shown on the entry screen of the browser. */
    public record Group(String title, Material icon, String description, List<String> categories) {
    }

    /** Listed in the order the groups appear on the menu. */
    public static final List<Group> GROUPS = List.of(
            new Group("Weapons", Material.DIAMOND_SWORD, "Swords, bows, wands and gauntlets",
                    List.of("SWORD", "LONGSWORD", "BOW", "WAND", "GAUNTLET")),
            new Group("Armor", Material.DIAMOND_CHESTPLATE, "Every armour piece, grouped into sets",
                    List.of("HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS")),
            new Group("Tools", Material.DIAMOND_PICKAXE, "Pickaxes, axes, hoes, drills and rods",
                    List.of("PICKAXE", "AXE", "SPADE", "HOE", "DRILL", "SHEARS", "FISHING_ROD")),
            new Group("Accessories", Material.GOLD_INGOT, "Talismans, rings, artifacts and equipment",
                    List.of("ACCESSORY", "NECKLACE", "BELT", "BRACELET", "CLOAK", "GLOVES")),
            new Group("Consumables", Material.POTION, "Potions, scrolls and one-use items",
                    List.of("CONSUMABLE", "TRAVEL_SCROLL", "REFORGE_STONE", "BAIT", "ARROW", "ARROW_POISON")),
            new Group("Pet Items", Material.BONE, "Pet upgrades and pet-related gear",
                    List.of("PET_ITEM", "COSMETIC")));

    public AdminMenu(Player player) {
        super(player);
    }

    @Override public String title() {
        return "Admin Menu";
    }

    @Override public int rows() {
        return 6;
    }

    /**
     * Category buttons take slots 10 to 15 on the second row, minions slot 16, the full list and
     * search slots 19 and 20, the player tools slots 29 to 34, the header slot 4 and the close
     * button slot 49.
     */
    @Override
    protected void build() {
        // Item browsers.
        int[] browseSlots = {10, 11, 12, 13, 14, 15};
        // The loop stops at whichever runs out first, GROUPS or browseSlots. A seventh group would
        // get no button unless a slot is added to browseSlots.
        for (int i = 0; i < GROUPS.size() && i < browseSlots.length; i++) {
            Group group = GROUPS.get(i);
            // countIn walks the whole item registry once per group, so each build makes six full
            // passes.
            int count = countIn(group);
            set(browseSlots[i],
                    ItemBuilder.of(group.icon()).name("&a" + group.title())
                            .lore(lore("&7" + group.description(), "",
                                    "&7Items: &e" + count, "", "&eClick to browse!"))
                            .flagAll().build(),
                    (p, c) -> {
                        // Armor is routed by comparing the title string, so renaming that group's
                        // title sends it to the generic browser instead of AdminArmorMenu.
                        if (group.title().equals("Armor")) {
                            new AdminArmorMenu(p).parent(this).open();
                        } else {
                            // Passes the group's own category list, whereas the All Items button
                            // passes null in that position.
                            new AdminBrowseMenu(p, group.title(), group.categories(), null).parent(this).open();
                        }
                    });
        }
        set(16, ItemBuilder.of(Material.PLAYER_HEAD).name("&aMinions")
                .lore(lore("&7Every minion type and tier.", "",
                        "&7Types: &e" + plugin.minions().types().size(), "", "&eClick to browse!"))
                .flagAll().build(),
                (p, c) -> new AdminMinionMenu(p).parent(this).open());

        set(19, ItemBuilder.of(Material.CHEST).name("&aAll Items")
                .lore(lore("&7Everything in the game, including", "&7materials and blocks.", "",
                        "&7Items: &e" + Text.comma(plugin.items().size()), "", "&eClick to browse!"))
                .flagAll().build(),
                (p, c) -> new AdminBrowseMenu(p, "All Items", null, null).parent(this).open());
        set(20, ItemBuilder.of(Material.COMPASS).name("&aSearch Items")
                .lore(lore("&7Find an item by name or id.", "", "&7Use &f/admin <search text>",
                        "&8e.g. /admin dragon", "", "&eClick for an example!"))
                .flagAll().build(),
                (p, c) -> {
                    // The button does no searching itself; it closes the menu and points the
                    // player at the /admin command.
                    p.closeInventory();
                    p.sendMessage(Text.of("&7Search with &f/admin <text>&7, e.g. &f/admin aspect&7."));
                });

        // Player tools.
        set(29, ItemBuilder.of(Material.GOLD_NUGGET).name("&6Give Coins")
                .lore(lore("&7Purse: &6" + Text.comma(data.purse()), "",
                        "&eClick for +1,000,000", "&eShift-click for +1,000,000,000"))
                .flagAll().build(),
                (p, click) -> {
                    // A plain click adds 1,000,000 coins and a shift-click adds 1,000,000,000,
                    // passed as doubles to addCoins.
                    data.addCoins(click.isShiftClick() ? 1_000_000_000.0 : 1_000_000.0);
                    p.sendMessage(Text.of("&aCoins added. Purse: &6" + Text.comma(data.purse())));
                    // The purse shown in this button's lore was read during build(), so it is
                    // stale until the menu is rebuilt.
                    refresh();
                });
        set(30, ItemBuilder.of(Material.EXPERIENCE_BOTTLE).name("&bMax All Skills")
                .lore(lore("&7Sets every skill to its cap.", "",
                        "&7Skill average: &e" + String.format("%.1f", data.skillAverage()), "",
                        "&eClick to max!", "&eShift-click to reset to 0"))
                .flagAll().build(),
                (p, click) -> {
                    // Shift-click writes 0 XP to every skill. A plain click writes the XP that
                    // skill's own xpForLevel gives for its maxLevel, so each skill reaches its own
                    // cap.
                    for (Skill skill : Skill.values()) {
                        data.setSkillXp(skill, click.isShiftClick() ? 0L : skill.xpForLevel(skill.maxLevel()));
                    }
                    // Stats are recomputed once, after all skills are written, rather than once
                    // per skill.
                    plugin.statEngine().recompute(p);
                    p.sendMessage(Text.of(click.isShiftClick() ? "&eAll skills reset." : "&aAll skills maxed."));
                    refresh();
                });
        // The current mode is captured at build time, and the click handler toggles relative to
        // this captured value rather than re-reading the player's mode.
        boolean creative = player.getGameMode() == GameMode.CREATIVE;
        set(31, ItemBuilder.of(creative ? Material.GRASS_BLOCK : Material.BEDROCK)
                .name("&aGamemode: &f" + player.getGameMode().name())
                .lore(lore("&7Switch between survival and creative.", "", "&eClick to toggle!"))
                .flagAll().build(),
                (p, c) -> {
                    // Only creative goes to survival. Survival, adventure or spectator all go to
                    // creative.
                    p.setGameMode(creative ? GameMode.SURVIVAL : GameMode.CREATIVE);
                    refresh();
                });
        set(32, ItemBuilder.of(player.getAllowFlight() ? Material.FEATHER : Material.PHANTOM_MEMBRANE)
                .name("&bFlight: " + (player.getAllowFlight() ? "&aON" : "&cOFF"))
                .lore(lore("&7Toggle the ability to fly.", "", "&eClick to toggle!"))
                .flagAll().build(),
                (p, c) -> {
                    // Flight permission is flipped first, and the new value is read back on the
                    // next line.
                    p.setAllowFlight(!p.getAllowFlight());
                    // Revoking permission while airborne also stops flying, so the player does not
                    // stay in flight without the ability.
                    if (!p.getAllowFlight()) p.setFlying(false);
                    refresh();
                });
        set(33, ItemBuilder.of(Material.GOLDEN_APPLE).name("&cHeal & Feed")
                .lore(lore("&7Restores health, hunger and mana.", "", "&eClick to heal!"))
                .flagAll().build(),
                (p, c) -> {
                    // If the player has no max-health attribute instance, health falls back to
                    // 20.0.
                    AttributeInstance maxHealth = p.getAttribute(Attribute.MAX_HEALTH);
                    p.setHealth(maxHealth == null ? 20.0 : maxHealth.getValue());
                    p.setFoodLevel(20);
                    p.setSaturation(20f);
                    p.setFireTicks(0);
                    // Mana is set to the maximum the stat engine reports for this player right
                    // now.
                    data.mana(plugin.statEngine().stats(p).maxMana());
                    p.sendMessage(Text.of("&aHealed."));
                });
        set(34, ItemBuilder.of(Material.LAVA_BUCKET).name("&cClear Inventory")
                .lore(lore("&7Empties your inventory and armour.", "&7The SkyBlock Menu is kept.", "",
                        "&eClick to clear!"))
                .flagAll().build(),
                (p, c) -> {
                    // Clears the main inventory, then the armour slots by passing null, then puts
                    // a copy of the menu item back in hotbar slot 8.
                    p.getInventory().clear();
                    p.getInventory().setArmorContents(null);
                    // A clone is placed so the inventory never holds the shared MENU_ITEM instance
                    // itself.
                    p.getInventory().setItem(8, PlayerListener.MENU_ITEM.clone());
                    p.sendMessage(Text.of("&aInventory cleared."));
                });

        set(4, ItemBuilder.of(Material.COMMAND_BLOCK).name("&c&lAdmin Menu")
                .lore(lore("&7Everything in SkyBlock, on tap.", "",
                        "&7Items loaded: &e" + Text.comma(plugin.items().size()),
                        "&7Reforges: &e" + plugin.reforges().size(),
                        "&7Minion types: &e" + plugin.minions().types().size(),
                        "", "&8Only you can see this menu."))
                .flagAll().build());
        set(49, ItemBuilder.of(Material.BARRIER).name("&cClose").flagAll().build(),
                (p, c) -> p.closeInventory());
        // Called after every button is placed, last in build().
        fillEmpty();
    }

    /**
     * Counts registry items whose category is one of the group's strings; items with a null
     * category are never counted. No category string appears in two groups, so no item counts
     * twice. Example: a BOW item adds 1 to Weapons only.
     */
    private int countIn(Group group) {
        int count = 0;
        for (SkyblockItem item : plugin.items().all()) {
            if (item.category() != null && group.categories().contains(item.category())) count++;
        }
        return count;
    }
}
