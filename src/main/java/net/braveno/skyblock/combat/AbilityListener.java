/*
 * Turns a main-hand right-click with a registry item that has an ability into an in-world effect.
 * onUse filters the event and enforces a per-player 500 ms cooldown kept in lastUse. It then
 * charges mana through the stat engine, and only after that records the use and calls fire. fire
 * picks one effect family by lowercase substring match, tested in a fixed order, and reports the
 * ability name and mana spent. Burst damage is read from the player's StatProfile.
 */
package net.braveno.skyblock.combat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.item.ItemRegistry;
import net.braveno.skyblock.item.SkyblockItem;
import net.braveno.skyblock.item.Stat;
import net.braveno.skyblock.util.Text;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Right-clicking an item that carries an {@link SkyblockItem#abilityName()}
 * fires a class based effect. Ability damage scales from Strength and the
 * ability damage stat.
 *
 * The long tail of obscure boss abilities degrades to a sensible generic effect
 * keyed on what the ability does ("teleport", "heal", "speed", …) rather than
 * doing nothing at all.
 */
public final class AbilityListener implements Listener {

    private final SkyblockPlugin plugin;
    /**
     * Player UUID to the millisecond time of their last successful ability use; forget is the only
     * removal path here.
     */
    private final Map<UUID, Long> lastUse = new HashMap<>();
    private static final long COOLDOWN_MS = 500;

    public AbilityListener(SkyblockPlugin plugin) { this.plugin = plugin; }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onUse(PlayerInteractEvent event) {
        if (!event.getAction().isRightClick()) return;
        // The interact event can arrive once per hand, so off-hand events are dropped to stop one
        // click firing twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        // let block interactions (chests, doors etc) through untouched
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK
                && event.getClickedBlock() != null
                && event.getClickedBlock().getType().isInteractable()) return;

        Player player = event.getPlayer();
        ItemStack held = event.getItem();
        SkyblockItem item = plugin.items().get(ItemRegistry.idOf(held));
        if (item == null || item.abilityName() == null) return;
        // Armour is excluded even when it carries an ability name.
        if (item.isArmour()) return;

        long now = System.currentTimeMillis();
        Long last = lastUse.get(player.getUniqueId());
        // Example: a use at 1000 ms followed by a click at 1400 ms gives 400 < 500 and is ignored;
        // a click at 1500 ms passes.
        if (last != null && now - last < COOLDOWN_MS) return;

        int cost = manaCost(item);
        // spendMana warns the player itself when short. Returning here leaves the cooldown unset,
        // and a cost of 0 skips spending entirely.
        if (cost > 0 && !plugin.statEngine().spendMana(player, cost)) return;

        // Stamped only after mana is paid, so failed attempts never start the cooldown.
        lastUse.put(player.getUniqueId(), now);
        fire(player, item, cost);
    }

    /** Mana cost scaled by rarity when the item does not define one. */
    private int manaCost(SkyblockItem item) {
        // A positive item-defined cost wins; zero or negative falls through to the rarity table,
        // e.g. an EPIC item with no cost pays 50.
        if (item.manaCost() > 0) return item.manaCost();
        return switch (item.rarity()) {
            case COMMON, UNCOMMON -> 20;
            case RARE -> 30;
            case EPIC -> 50;
            case LEGENDARY -> 80;
            case MYTHIC, DIVINE, SUPREME -> 100;
            // Any rarity not listed above costs 40.
            default -> 40;
        };
    }

    private void fire(Player player, SkyblockItem item, int cost) {
        String ability = item.abilityName().toLowerCase(Locale.ROOT);
        StatProfile stats = plugin.statEngine().stats(player);

        // Branch order decides names that match several lists, e.g. "healing leap" teleports
        // rather than heals. Wither impact teleports 10 blocks and then bursts with radius 2.5 at
        // range 5.
        if (contains(ability, "transmission", "teleport", "leap", "wither impact")) {
            teleport(player, contains(ability, "wither impact") ? 10 : 8);
            if (contains(ability, "wither impact")) burst(player, stats, 2.5, 5);
        } else if (contains(ability, "heal", "wish", "regen")) {
            heal(player, stats);
        } else if (contains(ability, "speed", "focus", "attunement", "boost")) {
            buff(player, ability);
        } else if (contains(ability, "vacuum", "webcutter", "parley")) {
            utility(player, ability);
        } else {
            // generic: a burst of magic damage in front of the player
            burst(player, stats, 2.0, 4.5);
        }
        // Uses the original-case ability name, while matching used the lowercased copy.
        player.sendMessage(Text.of("&aUsed &6" + item.abilityName() + "&a! &b(-" + cost + " Mana)"));
    }

    /**
     * Plain substring test, so "heal" also matches "healing"; callers pass a lowercased haystack
     * against lowercase needles.
     */
    private boolean contains(String haystack, String... needles) {
        for (String n : needles) {
            if (haystack.contains(n)) return true;
        }
        return false;
    }

    private void teleport(Player player, int distance) {
        Location from = player.getLocation();
        Vector direction = from.getDirection().normalize();
        // stop short of the first block hit; a solid target block cancels the move
        RayTraceResult hit = player.getWorld().rayTraceBlocks(
                from.clone().add(0, 1.5, 0), direction, distance);
        Location to;
        if (hit != null && hit.getHitPosition() != null) {
            // The player is backed off 0.6 blocks along the look direction from the hit point.
            // Without this, they would land inside the face of the block. The ray starts at eye
            // height, so the feet go 1.5 below the hit point.
            to = hit.getHitPosition().toLocation(player.getWorld())
                    .subtract(direction.clone().multiply(0.6)).subtract(0, 1.5, 0);
        } else {
            // No block within range, so the player moves the full distance along the look
            // direction.
            to = from.clone().add(direction.multiply(distance));
        }
        to.setYaw(from.getYaw());
        to.setPitch(from.getPitch());
        // A solid block at the landing spot turns the move into a teleport to the starting point,
        // while the particles and sound still play.
        if (to.getBlock().getType().isSolid()) to = from;
        player.getWorld().spawnParticle(Particle.PORTAL, from, 40, 0.4, 1.0, 0.4, 0.4);
        player.teleport(to);
        player.getWorld().spawnParticle(Particle.PORTAL, to, 40, 0.4, 1.0, 0.4, 0.4);
        player.playSound(to, Sound.ENTITY_ENDERMAN_TELEPORT, 0.7f, 1.4f);
    }

    private void burst(Player player, StatProfile stats, double radius, double range) {
        Location origin = player.getEyeLocation();
        Vector direction = origin.getDirection().normalize();
        // The centre sits 60% of the range ahead of the eyes, e.g. range 4.5 puts it 2.7 blocks
        // out.
        Location centre = origin.clone().add(direction.clone().multiply(range * 0.6));
        // Melee damage with no weapon and no crit, boosted by ability damage percent, then by 1.5.
        // Example: strength 100 and 0% ability damage gives (5 + 20) × 2 × 1.5 = 75.
        double damage = stats.meleeDamage(0, false) * (1 + stats.get(Stat.ABILITY_DAMAGE_PERCENT) / 100.0) * 1.5;
        int hits = 0;
        // The search is a box with half-size radius on each axis, not a sphere.
        for (Entity entity : player.getWorld().getNearbyEntities(centre, radius, radius, radius)) {
            if (entity instanceof LivingEntity living && !entity.equals(player)) {
                // Applied as a tenth of the computed damage, capped at 2000, so the 75 example
                // deals 7.5.
                living.damage(Math.min(damage / 10.0, 2_000), player);
                hits++;
            }
        }
        player.getWorld().spawnParticle(Particle.SWEEP_ATTACK, centre, 8, radius / 2, 0.4, radius / 2, 0);
        player.getWorld().spawnParticle(Particle.CRIT, centre, 30, radius, 0.6, radius, 0.2);
        player.playSound(origin, Sound.ENTITY_GENERIC_EXPLODE, 0.5f, 1.8f);
        if (hits == 0) player.getWorld().spawnParticle(Particle.SMOKE, centre, 10, 0.3, 0.3, 0.3, 0.02);
    }

    private void heal(Player player, StatProfile stats) {
        AttributeInstance attribute = player.getAttribute(Attribute.MAX_HEALTH);
        // Falls back to 20 when the player has no max-health attribute.
        double max = attribute == null ? 20 : attribute.getValue();
        // Restores 35% of max, capped at max; e.g. max 20 at health 10 becomes 17.
        player.setHealth(Math.min(max, player.getHealth() + max * 0.35));
        player.getWorld().spawnParticle(Particle.HEART, player.getLocation().add(0, 1, 0), 8, 0.4, 0.5, 0.4, 0);
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.6f, 2.0f);
    }

    private void buff(Player player, String ability) {
        // 160 ticks at amplifier 1 (Speed II), ambient, with particles hidden.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 160, 1, true, false));
        if (ability.contains("focus") || ability.contains("attunement")) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 160, 0, true, false));
        }
        player.getWorld().spawnParticle(Particle.END_ROD,
                player.getLocation().add(0, 1, 0), 20, 0.4, 0.6, 0.4, 0.02);
        player.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 0.6f, 1.6f);
    }

    private void utility(Player player, String ability) {
        if (ability.contains("webcutter")) {
            Location eye = player.getEyeLocation();
            Vector dir = eye.getDirection().normalize();
            int cleared = 0;
            // Samples six points at one-block steps from the eye along the look direction; only
            // cobwebs are cleared.
            for (int i = 1; i <= 6; i++) {
                Block block = eye.clone().add(dir.clone().multiply(i)).getBlock();
                if (block.getType() == Material.COBWEB) {
                    block.setType(Material.AIR);
                    cleared++;
                }
            }
            player.sendMessage(Text.of("&aCleared &f" + cleared + " &awebs."));
            return;
        }
        // vacuum / parley: pull nearby dropped items to the player
        int pulled = 0;
        // Every dropped item within 8 blocks horizontally and 4 vertically is moved to the
        // player's feet; vacuum and parley share this path.
        for (Entity entity : player.getNearbyEntities(8, 4, 8)) {
            if (entity instanceof Item drop) {
                drop.teleport(player.getLocation());
                pulled++;
            }
        }
        player.getWorld().spawnParticle(Particle.CLOUD, player.getLocation(), 20, 1, 0.5, 1, 0.02);
        player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 0.8f, 1.2f);
        player.sendMessage(Text.of("&aVacuumed &f" + pulled + " &aitems."));
    }

    /**
     * Removes a player's cooldown entry; nothing else in this class shrinks the map.
     */
    public void forget(UUID uuid) { lastUse.remove(uuid); }
}
