/*
 * Keeps one slayer quest per player UUID and moves it through three stages. start charges the
 * quest cost and registers a Quest. onCombatXp adds XP from kills of the quest's mob type until
 * the tier's spawn requirement is met, then spawnBoss places the boss and a boss bar. onBossKilled
 * pays slayer XP, tokens and coins before dropping the quest. tick refreshes every bar from its
 * boss's current health and is meant to be called repeatedly. cancel and clear both remove the
 * quest, hide its bar and despawn a living boss; cancel also messages the player, while clear
 * needs only a UUID.
 */
package net.braveno.skyblock.slayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.item.SkyblockItem;
import net.braveno.skyblock.mob.CustomMob;
import net.braveno.skyblock.util.Text;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

/**
 * Drives a player's active slayer quest: spawning the boss, tracking its
 * health in a boss bar, and awarding XP / drops when it dies.
 */
public final class SlayerManager {

    /** State of one player's active slayer quest. */
    public static final class Quest {
        /**
         * Fixed at start. The tier is stored exactly as given, while the SlayerType lookups clamp
         * it into 1..maxTier.
         */
        private final SlayerType type;
        private final int tier;
        /**
         * Running total of qualifying combat XP. It is never reset within a quest, so once the
         * boss has been due it stays at or above the requirement.
         */
        private int combatXp;
        private LivingEntity boss;
        private BossBar bar;
        /**
         * Millisecond timestamp taken at spawn, used only to report the kill time.
         */
        private long bossSpawnedAt;

        Quest(SlayerType type, int tier) {
            this.type = type;
            this.tier = tier;
        }

        public SlayerType type() {
            return type;
        }

        public int tier() {
            return tier;
        }

        public int combatXp() {
            return combatXp;
        }

        public LivingEntity boss() {
            return boss;
        }

        /**
         * False both before spawning and after the boss dies, which lets onCombatXp resume
         * counting once a boss is gone.
         */
        public boolean bossSpawned() {
            return boss != null && !boss.isDead();
        }

        /**
         * Fraction of the spawn requirement reached, capped at 1. The requirement is always
         * positive, so this never divides by zero. Example: tier 2 needs 1,000, so 400 XP gives
         * 0.4.
         */
        public double progress() {
            return Math.min(1.0, (double) combatXp / type.spawnRequirement(tier));
        }
    }

    private final SkyblockPlugin plugin;
    /**
     * Keyed by player UUID, so a player holds at most one quest at a time.
     */
    private final Map<UUID, Quest> active = new HashMap<>();

    public SlayerManager(SkyblockPlugin plugin) {
        this.plugin = plugin;
    }

    public Quest questOf(Player player) {
        return active.get(player.getUniqueId());
    }

    public boolean start(Player player, SlayerType type, int tier) {
        PlayerData data = plugin.players().get(player);
        // The duplicate check comes before charging, so a refused start costs nothing.
        if (active.containsKey(player.getUniqueId())) {
            player.sendMessage(Text.of("&cYou already have an active Slayer quest!"));
            return false;
        }
        int cost = type.questCost(tier);
        // When takeCoins returns false, no quest is registered. The cost comes from the clamped
        // tier.
        if (!data.takeCoins(cost)) {
            player.sendMessage(Text.of("&cYou need &6" + Text.comma(cost) + " coins &cto start this quest!"));
            return false;
        }
        active.put(player.getUniqueId(), new Quest(type, tier));
        player.sendMessage(Text.of(""));
        player.sendMessage(Text.of("  &5&lSLAYER QUEST STARTED!"));
        player.sendMessage(Text.of("   &7Slay &c" + type.display() + "s &7to summon the &c"
                + type.bossName() + " " + Text.roman(tier) + "&7."));
        player.sendMessage(Text.of(""));
        player.playSound(player.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.5f, 1.8f);
        return true;
    }

    public void cancel(Player player) {
        // The quest is removed before cleanup so later callbacks for this player find no quest.
        // Coins taken by start are not given back here.
        Quest quest = active.remove(player.getUniqueId());
        if (quest == null) {
            player.sendMessage(Text.of("&cYou don't have an active Slayer quest."));
            return;
        }
        if (quest.bar != null) {
            quest.bar.removeAll();
        }
        // Only a living boss is despawned; a dead entity reference is simply dropped with the
        // quest.
        if (quest.boss != null && !quest.boss.isDead()) {
            quest.boss.remove();
        }
        player.sendMessage(Text.of("&cSlayer quest cancelled."));
    }

    /** Count combat XP toward the spawn requirement; spawn the boss when reached. */
    public void onCombatXp(Player player, EntityType killed, int xp) {
        Quest quest = active.get(player.getUniqueId());
        // XP earned while the boss is alive does not count.
        if (quest == null || quest.bossSpawned()) {
            return;
        }
        if (killed != quest.type.mob()) {
            return;
        }
        // Example: tier 1 needs 250, so with kills worth 100 each the third kill reaches 300 and
        // spawns the boss, while the first two only update the action bar.
        quest.combatXp += xp;
        int needed = quest.type.spawnRequirement(quest.tier);
        if (quest.combatXp >= needed) {
            spawnBoss(player, quest);
        } else {
            player.sendActionBar(Text.of("&5Slayer Quest &7- &c" + quest.type.display()
                    + " &7- &e" + quest.combatXp + "&7/&e" + needed));
        }
    }

    private void spawnBoss(Player player, Quest quest) {
        // Spawn the boss a few blocks in front of the player, on the ground.
        Location location = player.getLocation().clone().add(
                player.getLocation().getDirection().multiply(3));
        // The offset is three blocks along the view direction, pitch included. Resetting Y to one
        // above the highest block in that column puts the boss on the surface.
        location.setY(player.getWorld().getHighestBlockYAt(location) + 1);

        double health = quest.type.bossHealth(quest.tier);
        // The last argument is 2% of the boss health, for example 10 for a 500-health boss.
        LivingEntity boss = CustomMob.spawnBoss(plugin, location, quest.type.mob(),
                "&c" + quest.type.bossName() + " " + Text.roman(quest.tier), health, health * 0.02);
        // On a null result the quest keeps no boss, so the next matching kill tries again, since
        // combatXp is still over the requirement.
        if (boss == null) {
            return;
        }
        quest.boss = boss;
        quest.bossSpawnedAt = System.currentTimeMillis();
        // Tag the boss with its owner's UUID.
        boss.getPersistentDataContainer().set(CustomMob.KEY_SLAYER_OWNER, PersistentDataType.STRING,
                player.getUniqueId().toString());

        // A bar left from a boss that died without crediting the owner is cleared first.
        if (quest.bar != null) quest.bar.removeAll();
        // The bar title is the boss name and roman tier with color codes stripped, and the bar
        // starts full.
        quest.bar = Bukkit.createBossBar(Text.strip("§c" + quest.type.bossName() + " "
                + Text.roman(quest.tier)), BarColor.RED, BarStyle.SEGMENTED_10);
        quest.bar.addPlayer(player);
        quest.bar.setProgress(1.0);

        player.sendMessage(Text.of(""));
        player.sendMessage(Text.of("  &c&lSLAYER BOSS SLAIN? Not yet — &f" + quest.type.bossName()
                + " " + Text.roman(quest.tier) + " &chas spawned!"));
        player.sendMessage(Text.of(""));
        player.playSound(player.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1f, 0.8f);
        player.showTitle(Title.title(Text.of("&c" + quest.type.bossName()),
                Text.of("&7Tier " + Text.roman(quest.tier) + " has spawned!")));
    }

    /** Keep boss bars in sync with the boss's health. */
    public void tick() {
        // Bars of quests without a living boss are left untouched.
        for (Map.Entry<UUID, Quest> entry : active.entrySet()) {
            Quest quest = entry.getValue();
            if (quest.bar == null || quest.boss == null || quest.boss.isDead()) {
                continue;
            }
            AttributeInstance attr = quest.boss.getAttribute(Attribute.MAX_HEALTH);
            // A missing or non-positive max health would make the ratio undefined, so that boss is
            // skipped on this pass.
            if (attr == null || attr.getValue() <= 0) {
                continue;
            }
            double max = attr.getValue();
            // Clamped into 0..1 because BossBar.setProgress rejects values outside that range. For
            // example, 250 of 500 health gives 0.5.
            quest.bar.setProgress(Math.max(0, Math.min(1, quest.boss.getHealth() / max)));
        }
    }

    /**
     * Called when a slayer boss is killed. Pays out slayer XP and drops, then
     * clears the quest.
     */
    public void onBossKilled(Player player, LivingEntity boss) {
        Quest quest = active.get(player.getUniqueId());
        // Only the exact boss stored for this player's quest pays out; any other entity is
        // ignored.
        if (quest == null || quest.boss == null || !quest.boss.equals(boss)) {
            return;
        }
        PlayerData data = plugin.players().get(player);
        SlayerType type = quest.type;
        // Levels are read before and after adding XP, so the level-up message appears only when
        // the reward crosses a threshold.
        int before = type.levelFor(data.slayerXp(type.name()));

        int reward = type.xpReward(quest.tier);
        data.addSlayerXp(type.name(), reward);

        int after = type.levelFor(data.slayerXp(type.name()));
        long seconds = (System.currentTimeMillis() - quest.bossSpawnedAt) / 1000L;

        player.sendMessage(Text.of(""));
        player.sendMessage(Text.of("  &a&lSLAYER QUEST COMPLETE!"));
        player.sendMessage(Text.of("   &7Killed in &e" + seconds + "s&7."));
        player.sendMessage(Text.of("   &5+" + reward + " " + type.display() + " Slayer XP"));

        // Signature drop: tier + 1 tokens.
        SkyblockItem token = plugin.items().byName(type.tokenDrop());
        if (token != null) {
            // The amount uses the stored tier, so tier 3 gives 4 tokens. Nothing is given when the
            // token name does not resolve to an item.
            int amount = quest.tier + 1;
            player.getInventory().addItem(plugin.items().build(token, amount));
            player.sendMessage(Text.of("   &8+ &f" + amount + "x " + type.tokenDrop()));
        }
        // Coin payout: 1.5x the quest cost.
        double coins = type.questCost(quest.tier) * 1.5;
        // Example: Zombie tier 1 costs 2,000, so the payout is 3,000 coins.
        data.addCoins(coins);
        player.sendMessage(Text.of("   &8+ &6" + Text.comma(coins) + " coins"));

        if (after > before) {
            player.sendMessage(Text.of(""));
            player.sendMessage(Text.of("  &5&lSLAYER LEVEL UP &d" + type.display() + " &8"
                    + before + " ➜ &d" + after));
        }
        player.sendMessage(Text.of(""));
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);

        if (quest.bar != null) {
            quest.bar.removeAll();
        }
        // The quest is removed last, so a new quest can start only after all rewards are paid.
        active.remove(player.getUniqueId());
    }

    public void clear(UUID uuid) {
        // Does the same cleanup as cancel, but keyed by UUID and without messages.
        Quest quest = active.remove(uuid);
        if (quest == null) {
            return;
        }
        if (quest.bar != null) {
            quest.bar.removeAll();
        }
        if (quest.boss != null && !quest.boss.isDead()) {
            quest.boss.remove();
        }
    }
}
