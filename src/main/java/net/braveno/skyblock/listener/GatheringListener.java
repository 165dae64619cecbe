/*
 * Rewards gathering with skill XP and collection progress, without changing what the world drops.
 * onBreak looks the broken block up in BLOCKS, ignores unmapped blocks and unripe crops, rolls an
 * amount from the matching fortune stat, and credits that amount to the collection plus base XP
 * times the amount. onFish credits a fixed fish and XP for each catch. Both send level-ups to
 * announceSkillUp, which prints the rewards, pays coins and asks the stat engine to recompute.
 */
package net.braveno.skyblock.listener;

import java.util.Map;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.combat.StatProfile;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.item.Stat;
import net.braveno.skyblock.skill.Skill;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerFishEvent;

/**
 * Turns world interaction into skills and collections: block breaks award
 * farming/mining/foraging XP and collection progress (with fortune), and
 * fish catches award fishing XP and collection progress.
 */
public final class GatheringListener implements Listener {

    /**
     * One table entry: the collection that is credited, the skill that earns XP, and the XP for
     * each unit gathered.
     */
    private record Gather(String collection, Skill skill, double xp) {}

    /**
     * Block types missing from this map give nothing. Several types share one collection: stone
     * and cobblestone, each ore's deepslate form, and beetroots, which count toward Wheat.
     * Map.ofEntries rejects duplicate keys when the class loads.
     */
    private static final Map<Material, Gather> BLOCKS = Map.ofEntries(
            Map.entry(Material.STONE, new Gather("Cobblestone", Skill.MINING, 1)),
            Map.entry(Material.COBBLESTONE, new Gather("Cobblestone", Skill.MINING, 1)),
            Map.entry(Material.COAL_ORE, new Gather("Coal", Skill.MINING, 5)),
            Map.entry(Material.DEEPSLATE_COAL_ORE, new Gather("Coal", Skill.MINING, 5)),
            Map.entry(Material.IRON_ORE, new Gather("Iron Ingot", Skill.MINING, 5)),
            Map.entry(Material.DEEPSLATE_IRON_ORE, new Gather("Iron Ingot", Skill.MINING, 5)),
            Map.entry(Material.GOLD_ORE, new Gather("Gold Ingot", Skill.MINING, 6)),
            Map.entry(Material.DEEPSLATE_GOLD_ORE, new Gather("Gold Ingot", Skill.MINING, 6)),
            Map.entry(Material.DIAMOND_ORE, new Gather("Diamond", Skill.MINING, 8)),
            Map.entry(Material.DEEPSLATE_DIAMOND_ORE, new Gather("Diamond", Skill.MINING, 8)),
            Map.entry(Material.EMERALD_ORE, new Gather("Emerald", Skill.MINING, 8)),
            Map.entry(Material.LAPIS_ORE, new Gather("Lapis Lazuli", Skill.MINING, 6)),
            Map.entry(Material.REDSTONE_ORE, new Gather("Redstone", Skill.MINING, 6)),
            Map.entry(Material.NETHER_QUARTZ_ORE, new Gather("Nether Quartz", Skill.MINING, 5)),
            Map.entry(Material.OBSIDIAN, new Gather("Obsidian", Skill.MINING, 10)),
            Map.entry(Material.GLOWSTONE, new Gather("Glowstone Dust", Skill.MINING, 4)),
            Map.entry(Material.GRAVEL, new Gather("Gravel", Skill.MINING, 2)),
            Map.entry(Material.SAND, new Gather("Sand", Skill.MINING, 2)),
            Map.entry(Material.RED_SAND, new Gather("Red Sand", Skill.MINING, 3)),
            Map.entry(Material.ICE, new Gather("Ice", Skill.MINING, 2)),
            Map.entry(Material.PACKED_ICE, new Gather("Ice", Skill.MINING, 3)),
            Map.entry(Material.END_STONE, new Gather("End Stone", Skill.MINING, 3)),
            Map.entry(Material.NETHERRACK, new Gather("Netherrack", Skill.MINING, 1)),
            Map.entry(Material.MYCELIUM, new Gather("Mycelium", Skill.MINING, 3)),
            Map.entry(Material.CLAY, new Gather("Clay Ball", Skill.MINING, 3)),
            Map.entry(Material.WHEAT, new Gather("Wheat", Skill.FARMING, 4)),
            Map.entry(Material.CARROTS, new Gather("Carrot", Skill.FARMING, 4)),
            Map.entry(Material.POTATOES, new Gather("Potato", Skill.FARMING, 4)),
            Map.entry(Material.BEETROOTS, new Gather("Wheat", Skill.FARMING, 4)),
            Map.entry(Material.PUMPKIN, new Gather("Pumpkin", Skill.FARMING, 5)),
            Map.entry(Material.MELON, new Gather("Melon Slice", Skill.FARMING, 5)),
            Map.entry(Material.CACTUS, new Gather("Cactus", Skill.FARMING, 3)),
            Map.entry(Material.SUGAR_CANE, new Gather("Sugar Cane", Skill.FARMING, 3)),
            Map.entry(Material.NETHER_WART, new Gather("Nether Wart", Skill.FARMING, 4)),
            Map.entry(Material.COCOA, new Gather("Cocoa Beans", Skill.FARMING, 4)),
            Map.entry(Material.RED_MUSHROOM, new Gather("Mushroom", Skill.FARMING, 3)),
            Map.entry(Material.BROWN_MUSHROOM, new Gather("Mushroom", Skill.FARMING, 3)),
            Map.entry(Material.OAK_LOG, new Gather("Oak Log", Skill.FORAGING, 6)),
            Map.entry(Material.BIRCH_LOG, new Gather("Birch Log", Skill.FORAGING, 6)),
            Map.entry(Material.SPRUCE_LOG, new Gather("Spruce Log", Skill.FORAGING, 6)),
            Map.entry(Material.JUNGLE_LOG, new Gather("Jungle Log", Skill.FORAGING, 6)),
            Map.entry(Material.ACACIA_LOG, new Gather("Acacia Log", Skill.FORAGING, 6)),
            Map.entry(Material.DARK_OAK_LOG, new Gather("Dark Oak Log", Skill.FORAGING, 6))
    );

    private final SkyblockPlugin plugin;

    public GatheringListener(SkyblockPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * ignoreCancelled keeps breaks that other handlers blocked, such as protected areas, from
     * paying out.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        Gather gather = BLOCKS.get(block.getType());
        if (gather == null) return;

        // Only fully-grown crops count as harvested; the age of sugar cane and cactus is a growth
        // timer, not a crop stage, so they always count.
        if (block.getBlockData() instanceof Ageable ageable && block.getType() != Material.SUGAR_CANE
                && block.getType() != Material.CACTUS && ageable.getAge() < ageable.getMaximumAge()) return;

        PlayerData data = plugin.players().get(player);

        // Fortune: every 100 points is one extra drop, the remainder a chance at one more.
        int amount = 1;
        double fortune = fortuneFor(player, gather.skill());
        // Fortune 250 gives 1 + 2 = 3 items, and the leftover 50 is a 50% chance of a fourth.
        amount += (int) (fortune / 100.0);
        if (Math.random() < (fortune % 100.0) / 100.0) amount++;

        // The collection is credited with the fortune-boosted amount even though the block's
        // actual drops are left as they are.
        plugin.collections().gather(player, gather.collection(), amount);

        // XP scales with the amount, so fortune also multiplies XP: three diamonds earn 8 × 3 =
        // 24.
        int levels = data.addSkillXp(gather.skill(), gather.xp() * amount);
        if (levels > 0) announceSkillUp(player, gather.skill(), data);
    }

    @EventHandler(ignoreCancelled = true)
    public void onFish(PlayerFishEvent event) {
        // Bites, failed reels and other fishing states are ignored.
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) return;
        Player player = event.getPlayer();
        PlayerData data = plugin.players().get(player);

        // Each catch is one Raw Fish and a flat 6 fishing XP; fortune is not consulted here.
        plugin.collections().gather(player, "Raw Fish", 1);
        int levels = data.addSkillXp(Skill.FISHING, 6);
        if (levels > 0) announceSkillUp(player, Skill.FISHING, data);
    }

    /**
     * Only the three block skills have a fortune stat; any other skill gets 0, which leaves the
     * amount at exactly 1.
     */
    private double fortuneFor(Player player, Skill skill) {
        StatProfile stats = plugin.statEngine().stats(player);
        return switch (skill) {
            case FARMING -> stats.get(Stat.FARMING_FORTUNE);
            case MINING -> stats.get(Stat.MINING_FORTUNE);
            case FORAGING -> stats.get(Stat.FORAGING_FORTUNE);
            default -> 0;
        };
    }

    /**
     * Assumes a gain of one level: the header shows level − 1 to level, and coins and stat gains
     * are computed for the final level only.
     */
    private void announceSkillUp(Player player, Skill skill, PlayerData data) {
        int level = data.skillLevel(skill);
        player.sendMessage(Text.of(""));
        player.sendMessage(Text.of("  &b&lSKILL LEVEL UP &3" + skill.display()
                + " &8" + (level - 1) + "➜&3" + level));
        player.sendMessage(Text.of(""));
        player.sendMessage(Text.of("  &a&lREWARDS"));
        player.sendMessage(Text.of("    &8+ &6" + Text.comma(skill.coinReward(level)) + " Coins"));
        for (Stat stat : Stat.values()) {
            // A stat's gain is the skill bonus at the new level minus the bonus at the level
            // before, and only stats that changed are listed.
            double gained = skill.bonus(stat, level) - skill.bonus(stat, level - 1);
            if (gained != 0) {
                player.sendMessage(Text.of("    &8+ " + stat.colour() + "+"
                        + Stat.format(gained) + " " + stat.symbol() + " " + stat.display()));
            }
        }
        player.sendMessage(Text.of(""));
        // Coins are paid after the message, and recompute runs last so the new level's bonuses
        // reach the player's stats.
        data.addCoins(skill.coinReward(level));
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
        plugin.statEngine().recompute(player);
    }
}
