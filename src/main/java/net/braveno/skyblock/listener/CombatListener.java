/*
 * Turns combat events into stat-driven damage and kill rewards. onDamage works out the real
 * attacker, looking through a projectile to the player who fired it, and sends each hit to one of
 * two handlers. handlePlayerAttack covers a player hitting a non-player, and handleMobAttack
 * covers any living entity hitting a player, including another player. Both rewrite the event's
 * damage and call showDamage for a rising name-tag hologram. onDeath runs only when a player kills
 * a non-player: it replaces vanilla drops and experience with kill counts, combat XP, slayer and
 * dungeon progress, loot and coins. The one Random drives crit rolls, hologram jitter and loot
 * amounts.
 */
package net.braveno.skyblock.listener;

import java.util.Locale;
import java.util.Random;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.combat.StatProfile;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.item.ItemRegistry;
import net.braveno.skyblock.item.SkyblockItem;
import net.braveno.skyblock.item.Stat;
import net.braveno.skyblock.mob.CustomMob;
import net.braveno.skyblock.mob.MobSpawner;
import net.braveno.skyblock.skill.Skill;
import net.braveno.skyblock.util.Text;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Handles every combat interaction: player attacks (stat-based damage,
 * crits), incoming mob attacks, entity deaths, coins, and holograms.
 */
public final class CombatListener implements Listener {

    private final SkyblockPlugin plugin;
    /**
     * Shared by crit rolls, hologram offsets and loot amounts; every use is on the event or
     * scheduler callbacks this listener registers.
     */
    private final Random random = new Random();

    public CombatListener(SkyblockPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGH priority with ignoreCancelled means this runs after lower-priority handlers and never
     * rewrites a hit that one of them already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        // Resolve the attacker, looking through a player's projectile.
        Entity damager = event.getDamager();
        // A projectile from a non-player shooter stays the damager and is not a LivingEntity, so
        // neither branch below matches and its vanilla damage stands.
        if (damager instanceof Projectile projectile
                && projectile.getShooter() instanceof Player shooter) {
            damager = shooter;
        }

        // Player-versus-player is excluded here and so falls through to the mob-attack branch,
        // where the vanilla damage is scaled.
        if (damager instanceof Player player && event.getEntity() instanceof LivingEntity target
                && !(target instanceof Player)) {
            handlePlayerAttack(event, player, target);
            return;
        }

        if (event.getEntity() instanceof Player player && damager instanceof LivingEntity attacker) {
            handleMobAttack(event, attacker, player);
        }
    }

    // ---------------------------------------------------------------------
    // Player as attacker
    // ---------------------------------------------------------------------

    private void handlePlayerAttack(EntityDamageByEntityEvent event, Player player, LivingEntity target) {
        // Any armor stand a player hits, by melee or a projectile, takes no damage at all.
        if (target instanceof ArmorStand) {
            event.setCancelled(true);
            return;
        }

        StatProfile stats = plugin.statEngine().stats(player);
        PlayerData data = plugin.players().get(player);

        // With nothing recognised in the main hand, weapon is null and the item damage is 0.
        SkyblockItem weapon = plugin.items().get(ItemRegistry.idOf(player.getInventory().getItemInMainHand()));
        double itemDamage = weapon == null ? 0 : weapon.statsView().getOrDefault(Stat.DAMAGE, 0.0);

        // CRITICAL_CHANCE is a percentage: at 30 a roll in [0, 100) below 30 crits about 30% of
        // the time, and 100 or more always crits.
        boolean crit = random.nextDouble() * 100 < stats.get(Stat.CRITICAL_CHANCE);
        double damage = stats.meleeDamage(itemDamage, crit);
        // The combat-level multiplier is applied after meleeDamage, so it scales crit damage as
        // well.
        damage *= Skill.COMBAT.combatDamageMultiplier(data.skillLevel(Skill.COMBAT));

        applyDamage(event, player, target, damage, crit);
    }

    private void applyDamage(EntityDamageByEntityEvent event, Player player, LivingEntity target,
                             double statDamage, boolean crit) {
        // The hologram shows the full stat damage, not the smaller vanilla amount the entity
        // actually takes.
        showDamage(target.getLocation(), statDamage, crit);

        if (!CustomMob.isCustom(target)) {
            // Vanilla mob — scaled-down damage, capped.
            event.setDamage(Math.min(statDamage / 10.0, 2000));
            return;
        }

        // Convert Skyblock damage to vanilla hearts, then keep the display
        // name in sync with the real remaining health.
        double customMax = CustomMob.maxHealth(target);
        AttributeInstance attr = target.getAttribute(Attribute.MAX_HEALTH);
        // A missing MAX_HEALTH attribute is treated as the vanilla default of 20.
        double vanillaMax = attr == null ? 20 : attr.getValue();
        // Guards the divisions below against a zero or negative maximum by falling back to the
        // plain divide-by-ten rule.
        if (vanillaMax <= 0 || customMax <= 0) {
            event.setDamage(statDamage / 10.0);
            return;
        }
        // Damage is taken as a share of the custom maximum: 250 against a 1000-health mob with 20
        // vanilla max is 0.25, so 5 vanilla damage.
        double fraction = statDamage / customMax;
        double vanillaDamage = fraction * vanillaMax;
        event.setDamage(vanillaDamage);

        // Scales the vanilla health left after the hit back to custom units: from 20 health,
        // taking 5 leaves 15/20 × 1000 = 750, and overkill is clamped to 0. The name is updated
        // here because the event has not yet applied the damage.
        double newHealth = Math.max(0, (target.getHealth() - vanillaDamage) / vanillaMax * customMax);
        CustomMob.updateName(target, newHealth);
    }

    // ---------------------------------------------------------------------
    // Mob as attacker
    // ---------------------------------------------------------------------

    private void handleMobAttack(EntityDamageByEntityEvent event, LivingEntity attacker, Player player) {
        StatProfile stats = plugin.statEngine().stats(player);

        // Custom mobs use their own damage value; vanilla attackers and other players get their
        // vanilla damage multiplied by 5.
        double mobDamage = CustomMob.isCustom(attacker)
                ? CustomMob.damage(attacker)
                : event.getDamage() * 5; // vanilla mob → rough Skyblock scale
        // damageReduction is a fraction: at 0.4 a hit of 100 becomes 60.
        double reduced = mobDamage * (1 - stats.damageReduction());

        // Convert Skyblock damage to vanilla health damage.
        double vanillaDamage = reduced / stats.maxHealth() * 20;
        event.setDamage(Math.max(0.1, vanillaDamage));

        // Raised one block so the number appears around the player's body rather than at the feet.
        showDamage(player.getLocation().clone().add(0, 1, 0), reduced, false);
    }

    // ---------------------------------------------------------------------
    // Floating damage holograms
    // ---------------------------------------------------------------------

    private void showDamage(Location origin, double damage, boolean crit) {
        // Holograms are skipped for a location with no world, since there is nothing to spawn them
        // into.
        if (origin.getWorld() == null) return;
        // Jitters the spot by up to ±0.8 blocks horizontally and 1.2 to 1.8 blocks up, so numbers
        // from rapid hits don't stack on top of each other.
        Location spot = origin.clone().add(
                (random.nextDouble() - 0.5) * 1.6,
                1.2 + random.nextDouble() * 0.6,
                (random.nextDouble() - 0.5) * 1.6);

        String text = crit
                ? "&f✧&c" + Text.comma(damage) + "&f✧"
                : "&7" + Text.comma(damage);

        // The stand is configured inside the spawn callback, so it appears already invisible,
        // gravity-free and as a small marker.
        ArmorStand hologram = origin.getWorld().spawn(spot, ArmorStand.class, stand -> {
            stand.setVisible(false);
            stand.setGravity(false);
            stand.setMarker(true);
            stand.setSmall(true);
            stand.setInvulnerable(true);
            stand.customName(Text.of(text));
            stand.setCustomNameVisible(true);
        });

        // Each tick the stand rises 0.08 blocks, and the task cancels itself once the stand is
        // gone.
        Bukkit.getScheduler().runTaskTimer(plugin, task -> {
            if (!hologram.isValid()) {
                task.cancel();
                return;
            }
            hologram.teleport(hologram.getLocation().add(0, 0.08, 0));
        }, 1L, 1L);

        // Removes the stand after 20 ticks, which is about 19 moves or roughly 1.5 blocks of rise,
        // and that in turn stops the timer above.
        Bukkit.getScheduler().runTaskLater(plugin, hologram::remove, 20L);
    }

    // ---------------------------------------------------------------------
    // Deaths
    // ---------------------------------------------------------------------

    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        Player killer = entity.getKiller();
        // Deaths without a player killer keep their vanilla drops and experience; a player's own
        // death is PlayerListener's, whoever killed them.
        if (killer == null || entity instanceof Player) return;

        // Vanilla drops and experience are cleared for every player kill, but loot is given back
        // below only for custom mobs with a spawner definition.
        event.getDrops().clear();
        event.setDroppedExp(0);

        PlayerData data = plugin.players().get(killer);
        // A null id marks a non-custom mob, which skips the kill count, XP, slayer progress and
        // loot but still pays coins.
        String mobId = CustomMob.idOf(entity);

        // Slayer boss kill, first: it ends the quest, so the kill below cannot spawn another boss.
        if (entity.getPersistentDataContainer().has(CustomMob.KEY_SLAYER_OWNER, PersistentDataType.STRING)) {
            plugin.slayers().onBossKilled(killer, entity);
        }

        if (mobId != null) {
            data.addKill(mobId);

            double combatXp = CustomMob.combatXp(entity);
            // addSkillXp returns the number of levels gained, so the message shows the old level
            // as current minus gained.
            int levels = data.addSkillXp(Skill.COMBAT, combatXp);
            if (levels > 0) {
                killer.sendMessage(Text.of("  &b&lSKILL LEVEL UP &3Combat &8"
                        + (data.skillLevel(Skill.COMBAT) - levels) + "➜&3" + data.skillLevel(Skill.COMBAT)));
                // The coin reward is paid once, for the final level only, even when several levels
                // are gained at once.
                data.addCoins(Skill.COMBAT.coinReward(data.skillLevel(Skill.COMBAT)));
                plugin.statEngine().recompute(killer);
            }

            // Combat XP is truncated to an int for slayer progress, so 4.9 counts as 4.
            plugin.slayers().onCombatXp(killer, entity.getType(), (int) combatXp);

            MobSpawner.MobDef def = plugin.mobSpawner().definitionOf(mobId);
            // Without a spawner definition the custom mob drops nothing.
            if (def != null) {
                dropLoot(killer, entity, def);
            }
        }

        // Dungeon bookkeeping.
        if (plugin.dungeons().inDungeon(killer)) {
            // In a dungeon a kill is either the boss or a regular mob, never both.
            if (plugin.dungeons().isBossOf(killer, entity)) {
                plugin.dungeons().onBossKilled(killer);
            } else {
                plugin.dungeons().onMobKilled(killer);
            }
        }

        // Everything gives some coins.
        double coins = Math.max(1, CustomMob.maxHealth(entity) / 50.0);
        data.addCoins(coins);
    }

    private void dropLoot(Player killer, LivingEntity entity, MobSpawner.MobDef def) {
        // Picks an amount from dropMin to dropMax inclusive, so 1 to 3 is 1 + nextInt(3). If
        // dropMax is below dropMin the bound becomes 1 and the amount is exactly dropMin.
        int amount = def.dropMin() + random.nextInt(Math.max(1, def.dropMax() - def.dropMin() + 1));
        // A zero or negative amount drops nothing and adds nothing to collections.
        if (amount <= 0) return;

        SkyblockItem custom = plugin.items().byName(def.dropItem());
        // A registered custom item is used first; otherwise the name is read as a vanilla
        // material.
        ItemStack drop = custom != null
                ? plugin.items().build(custom, amount)
                : new ItemStack(matchMaterial(def.dropItem()), amount);
        entity.getWorld().dropItemNaturally(entity.getLocation(), drop);

        // Collection progress is credited when the loot drops, whether or not the killer picks it
        // up.
        plugin.collections().gather(killer, def.dropItem(), amount);
    }

    private Material matchMaterial(String name) {
        // Turns a display name into an enum-style constant, for example "Rotten Flesh" into
        // ROTTEN_FLESH; an unrecognised name falls back to rotten flesh.
        Material m = Material.matchMaterial(
                name.toUpperCase(Locale.ROOT).replace(' ', '_'));
        return m == null ? Material.ROTTEN_FLESH : m;
    }
}
