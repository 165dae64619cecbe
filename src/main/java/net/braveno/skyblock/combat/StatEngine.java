package net.braveno.skyblock.combat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.dungeon.DungeonClass;
import net.braveno.skyblock.dungeon.DungeonManager;
import net.braveno.skyblock.item.ItemRegistry;
import net.braveno.skyblock.item.SkyblockItem;
import net.braveno.skyblock.item.Stat;
import net.braveno.skyblock.skill.Skill;
import net.braveno.skyblock.slayer.SlayerType;
import net.braveno.skyblock.util.Text;
import net.braveno.skyblock.world.FairySouls;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * Computes a player's effective {@link StatProfile} from every contributing
 * source, then keeps the real Bukkit numbers in line with it:
 *
 *   sources: skills, armour, held weapon (+ its reforge), accessory bag, pet,
 *            fairy souls, dungeon class
 *   bukkit: max health (held at the vanilla default), walk speed
 *   engine: mana regeneration, and the action bar HUD
 */
public final class StatEngine {

    private final SkyblockPlugin plugin;
    private final Map<UUID, StatProfile> profiles = new HashMap<>();
    private BukkitTask ticker;

    public StatEngine(SkyblockPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // Runs after a 1-second delay and then every 10 ticks, twice a second. Regen, the walk
        // speed and the HUD all follow this rate.
        ticker = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20L, 10L);
    }

    public void stop() {
        if (ticker != null) ticker.cancel();
    }

    private void tick() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // The profile is rebuilt on every tick, so equipment changes show up within half a
            // second without listening for events.
            StatProfile stats = recompute(player);
            PlayerData data = plugin.players().get(player);
            regenerate(player, data, stats);
            applyToBukkit(player, stats);
            sendActionBar(player, data, stats);
        }
    }

    public StatProfile stats(Player player) {
        StatProfile cached = profiles.get(player.getUniqueId());
        // Before the first tick, or after forget, the profile is computed and cached on demand.
        return cached != null ? cached : recompute(player);
    }

    /** Rebuilds the profile from scratch and caches it. */
    public StatProfile recompute(Player player) {
        // Assumes player data is already loaded. A null data would throw on the first skill
        // lookup.
        PlayerData data = plugin.players().get(player);
        ItemRegistry registry = plugin.items();
        StatProfile stats = StatProfile.base();

        // 1. skills
        for (Skill skill : Skill.values()) {
            int level = data.skillLevel(skill);
            // Skills at level 0 or below add nothing and are skipped.
            if (level <= 0) continue;
            for (Stat stat : Stat.values()) {
                stats.add(stat, skill.bonus(stat, level));
            }
        }

        // 2. armour pieces
        for (ItemStack piece : player.getInventory().getArmorContents()) {
            addItem(stats, registry, piece);
        }

        // 3. held weapon (and its reforge)
        ItemStack held = player.getInventory().getItemInMainHand();
        SkyblockItem heldItem = registry.get(ItemRegistry.idOf(held));
        // Only a weapon counts: held armour, accessories and pets add nothing from the hand.
        if (heldItem != null && heldItem.isWeapon()) {
            stats.addAll(heldItem.statsView());
            stats.addAll(plugin.reforges().statsOf(held));
        }

        // 4. accessories — deduped by id, so wearing two Speed Talismans still
        //    counts once while two *different* ones stack
        Set<String> counted = new HashSet<>();
        for (String id : data.accessories()) {
            // HashSet.add returns false for a repeat id, so that id is skipped.
            if (!counted.add(id)) continue;
            SkyblockItem acc = registry.get(id);
            if (acc != null) stats.addAll(acc.statsView());
        }

        // 5. pet
        if (data.activePet() != null) {
            SkyblockItem pet = registry.get(data.activePet());
            if (pet != null) stats.addAll(pet.statsView());
        }

        // 6. fairy souls
        int souls = data.fairySoulsCollected();
        if (souls > 0) {
            for (Stat stat : Stat.values()) {
                stats.add(stat, FairySouls.bonus(stat, souls));
            }
        }

        // 7. dungeon class — while you are in a run your chosen class grants
        //    a bonus stat
        DungeonManager dungeons = plugin.dungeons();
        // The dungeon manager may be absent, and a player can be in a dungeon with no run or
        // class, so each step checks for null.
        if (dungeons != null && dungeons.inDungeon(player)) {
            DungeonManager.Run dungeonRun = dungeons.runOf(player);
            DungeonClass dungeonClass = dungeonRun == null ? null : dungeonRun.classOf(player.getUniqueId());
            if (dungeonClass != null) {
                stats.add(dungeonClass.bonusStat(), dungeonClass.bonusValue());
            }
        }

        // 8. slayer levels — each type's level adds its health bonus
        for (SlayerType type : SlayerType.values()) {
            stats.add(Stat.HEALTH, type.healthBonus(type.levelFor(data.slayerXp(type.name()))));
        }

        // Replaces the cached profile wholesale. Readers never see a half-built one, because the
        // new profile is only stored once complete.
        profiles.put(player.getUniqueId(), stats);
        return stats;
    }

    private void addItem(StatProfile stats, ItemRegistry registry, ItemStack stack) {
        SkyblockItem item = registry.get(ItemRegistry.idOf(stack));
        if (item == null) return;
        stats.addAll(item.statsView());
        stats.addAll(plugin.reforges().statsOf(stack));
    }

    private void regenerate(Player player, PlayerData data, StatProfile stats) {
        double maxMana = stats.maxMana();
        // Mana above a newly lowered maximum is clipped before regen. This happens after removing
        // intelligence gear.
        if (data.mana() > maxMana) data.mana(maxMana);
        if (data.mana() >= maxMana) return;
        // mana regen is 1% of max mana per tick
        double gain = maxMana * 0.01;
        data.mana(Math.min(maxMana, data.mana() + gain));
    }

    private void applyToBukkit(Player player, StatProfile stats) {
        // Our HUD owns health display; vanilla max health is kept at its default.
        AttributeInstance health = player.getAttribute(Attribute.MAX_HEALTH);
        if (health != null) {
            // The max health base is forced back to 20 on every tick. This overrides any other
            // change to the base value, though modifiers still apply to getValue.
            double target = 20.0; // vanilla default
            if (health.getBaseValue() != target) health.setBaseValue(target);
        }

        player.setWalkSpeed(stats.walkSpeed());
    }

    private void sendActionBar(Player player, PlayerData data, StatProfile stats) {
        double maxHealth = stats.maxHealth();
        // scale the vanilla health fraction onto the stat-based maximum
        AttributeInstance maxAttr = player.getAttribute(Attribute.MAX_HEALTH);
        double vanillaMax = maxAttr == null ? 20 : maxAttr.getValue();
        // A zero or negative maximum would divide by zero, so it falls back to 20.
        if (vanillaMax <= 0) vanillaMax = 20;
        double healthFraction = player.getHealth() / vanillaMax;
        // Shown health is the vanilla fraction times the stat maximum. For example, 10 of 20 with
        // 500 HEALTH shows 250/500.
        double shownHealth = maxHealth * healthFraction;

        double defense = stats.get(Stat.DEFENSE);
        double mana = data.mana();
        double maxMana = stats.maxMana();

        String bar =
                "&c" + Text.comma(shownHealth) + "/" + Text.comma(maxHealth) + "❤     "
              + "&a" + Text.comma(defense) + "&a❈ Defense     "
              + "&b" + Text.comma(mana) + "/" + Text.comma(maxMana) + "✎ Mana";
        player.sendActionBar(Text.of(bar));
    }

    /** Spends mana, returning false (and warning) if the player is short. */
    public boolean spendMana(Player player, double cost) {
        PlayerData data = plugin.players().get(player);
        // Mana is compared as a double, so spending the exact amount held is allowed and leaves 0.
        if (data.mana() < cost) {
            player.sendMessage(Text.of("&cYou do not have enough mana to do this!"));
            return false;
        }
        data.mana(data.mana() - cost);
        return true;
    }

    public void forget(UUID uuid) { profiles.remove(uuid); }
}
