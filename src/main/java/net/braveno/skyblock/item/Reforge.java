/*
 * Holds one reforge's per-rarity stat bonuses and application costs, which only parseAll builds,
 * from the "reforges" data. parseAll walks categories and then reforges, translating single-letter
 * rarity keys through rarityOf and stat keys through statOf. It keeps only reforges that end up
 * with at least one stat. statsFor answers lookups with a fallback across tiers, costFor reads the
 * cost table, and appliesTo matches a category name against an item.
 */
package net.braveno.skyblock.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.braveno.skyblock.data.Database;

/** A reforge: the extra stats it grants an item at each rarity. */
public final class Reforge {

   private final String name;
   private final String category;                  // "Armor", "Sword", ...
   private final String source;
   /**
    * Filled only during parseAll, and each stored map is non-empty because empty per-rarity maps
    * are never inserted.
    */
   private final Map<Rarity, Map<Stat, Double>> byRarity = new EnumMap<>(Rarity.class);
   /**
    * Independent of byRarity: a tier may have a cost without stats, and stats without a cost.
    */
   private final Map<Rarity, Integer> costs = new EnumMap<>(Rarity.class);

   private Reforge(String name, String category, String source) {
      this.name = name;
      this.category = category;
      this.source = source;
   }

   public String name() {
      return name;
   }

   public String category() {
      return category;
   }

   public String source() {
      return source;
   }

   /** The stat bonuses this reforge grants at the given rarity, or empty if none are defined. */
   public Map<Stat, Double> statsFor(Rarity rarity) {
      // The stored map itself is returned, not a copy, so changes a caller makes alter this
      // reforge.
      Map<Stat, Double> exact = byRarity.get(rarity);
      if (exact != null) {
         return exact;
      }
      // Fall back to the next lower tier that is defined, then to the highest defined one.
      Rarity[] order = {Rarity.DIVINE, Rarity.MYTHIC, Rarity.LEGENDARY, Rarity.EPIC,
         Rarity.RARE, Rarity.UNCOMMON, Rarity.COMMON};
      // seenTarget turns on at the requested tier, so only that tier and lower ones qualify. With
      // EPIC and LEGENDARY defined, MYTHIC gives LEGENDARY, while RARE finds nothing at or below
      // it and the second loop returns LEGENDARY as the highest defined tier. Tiers absent from
      // order, such as SUPREME or ADMIN, never set the flag and go straight to the highest defined
      // tier.
      boolean seenTarget = false;
      for (Rarity r : order) {
         if (r == rarity) {
            seenTarget = true;
         }
         if (seenTarget && byRarity.containsKey(r)) {
            return byRarity.get(r);
         }
      }
      for (Rarity r : order) {
         if (byRarity.containsKey(r)) {
            return byRarity.get(r);
         }
      }
      // Reached only when no tier has stats, which never happens for reforges from parseAll.
      return Map.of();
   }

   /** The cost to apply this reforge at the given rarity (0 if unknown). */
   public int costFor(Rarity rarity) {
      // Absent tiers, including any whose cost was non-numeric, give 0.
      return costs.getOrDefault(rarity, 0);
   }

   private static Rarity rarityOf(String letter) {
      // Only the seven normal tiers have letters. Unknown letters give null, and parseAll drops
      // those entries.
      return switch (letter) {
         case "c" -> Rarity.COMMON;
         case "u" -> Rarity.UNCOMMON;
         case "r" -> Rarity.RARE;
         case "e" -> Rarity.EPIC;
         case "l" -> Rarity.LEGENDARY;
         case "m" -> Rarity.MYTHIC;
         case "d" -> Rarity.DIVINE;
         default -> null;
      };
   }

   /**
    * Maps a reforge stat key to its {@link Stat}; {@code null} for keys that are
    * unknown or not used as item stats.
    */
   static Stat statOf(String key) {
      // Several keys alias one stat, and parseAll sums aliases found in the same tier; for
      // example, def 10 with xdef 5 gives DEFENSE 15. A null result means parseAll drops the key.
      return switch (key.toLowerCase(Locale.ROOT)) {
         case "str" -> Stat.STRENGTH;
         case "dmg", "bas" -> Stat.DAMAGE;
         case "cd" -> Stat.CRITICAL_DAMAGE;
         case "cc" -> Stat.CRITICAL_CHANCE;
         case "def", "xdef" -> Stat.DEFENSE;
         case "td" -> Stat.TRUE_DEFENSE;
         case "spd", "extraspeed" -> Stat.SPEED;
         case "hp" -> Stat.HEALTH;
         case "int" -> Stat.INTELLIGENCE;
         case "as" -> Stat.ATTACK_SPEED;
         case "fer" -> Stat.FEROCITY;
         case "ad" -> Stat.ABILITY_DAMAGE_PERCENT;
         case "mf" -> Stat.MAGIC_FIND;
         case "scc" -> Stat.SEA_CREATURE_CHANCE;
         case "fs" -> Stat.FISHING_SPEED;
         case "vit", "vt" -> Stat.VITALITY;
         case "fear" -> Stat.FEAR;
         case "bp" -> Stat.BREAKING_POWER;
         case "mns", "miningspread", "miningspr" -> Stat.MINING_SPEED;
         case "mnf", "miningfort", "xtramnf", "extramnf" -> Stat.MINING_FORTUNE;
         case "fmf", "farmingfortune" -> Stat.FARMING_FORTUNE;
         case "frf", "forf" -> Stat.FORAGING_FORTUNE;
         case "blkfrt" -> Stat.BLOCK_FORTUNE;
         case "mw" -> Stat.MINING_WISDOM;
         case "fmw", "farmingwisdom" -> Stat.FARMING_WISDOM;
         case "frw", "foragingwis" -> Stat.FORAGING_WISDOM;
         case "hrs" -> Stat.HEALTH_REGEN;
         case "bpc" -> Stat.BONUS_PEST_CHANCE;
         case "xpbonus" -> null;
         case "mpowder" -> null;
         default -> null;
      };
   }

   /**
    * Parse the "reforges" data into a lookup keyed by the lower-cased reforge name.
    * Reforges without any usable stats are skipped.
    */
   public static Map<String, Reforge> parseAll(Database db) {
      // Insertion-ordered and keyed by lower-cased name, so a name that recurs in a later category
      // replaces the earlier reforge.
      Map<String, Reforge> out = new LinkedHashMap<>();
      for (Map.Entry<String, JsonElement> cat : db.all("reforges").entrySet()) {
         // Non-object entries at the category and reforge levels are skipped rather than failing
         // the whole parse.
         if (!cat.getValue().isJsonObject()) {
            continue;
         }
         String category = cat.getKey();
         for (Map.Entry<String, JsonElement> e : cat.getValue().getAsJsonObject().entrySet()) {
            if (!e.getValue().isJsonObject()) {
               continue;  // not an object — nothing to read
            }
            JsonObject o = e.getValue().getAsJsonObject();
            // source stays null when absent.
            Reforge r = new Reforge(e.getKey(), category, Database.str(o, "source", null));

            JsonObject stats = Database.obj(o, "stats");
            if (stats != null) {
               for (Map.Entry<String, JsonElement> rar : stats.entrySet()) {
                  Rarity rarity = rarityOf(rar.getKey());
                  if (rarity == null || !rar.getValue().isJsonObject()) {
                     continue;
                  }
                  Map<Stat, Double> values = new EnumMap<>(Stat.class);
                  for (Map.Entry<String, JsonElement> sv : rar.getValue().getAsJsonObject().entrySet()) {
                     Stat stat = statOf(sv.getKey());
                     if (stat == null) {
                        continue;
                     }
                     try {
                        // Gson throws a RuntimeException for values that are not numbers, such as
                        // a nested object, and the catch drops just that stat.
                        values.merge(stat, sv.getValue().getAsDouble(), Double::sum);
                     } catch (RuntimeException ex) {
                        // non-numeric stat value — skip it
                     }
                  }
                  // Tiers whose stats were all unknown or non-numeric are left out, so statsFor
                  // falls back for them.
                  if (!values.isEmpty()) {
                     r.byRarity.put(rarity, values);
                  }
               }
            }
            // Costs are read even for reforges that are later discarded.
            JsonObject costs = Database.obj(o, "costs");
            if (costs != null) {
               for (Map.Entry<String, JsonElement> c : costs.entrySet()) {
                  Rarity rarity = rarityOf(c.getKey());
                  if (rarity == null) {
                     continue;
                  }
                  try {
                     r.costs.put(rarity, c.getValue().getAsInt());
                  } catch (RuntimeException ex) {
                     // non-numeric cost — skip it
                  }
               }
            }
            // A reforge with costs but no usable stats is not returned.
            if (!r.byRarity.isEmpty()) {
               out.put(e.getKey().toLowerCase(Locale.ROOT), r);
            }
         }
      }
      return out;
   }

   /** Whether this reforge {@code category} may be applied to {@code item}'s category. */
   public static boolean appliesTo(String category, SkyblockItem item) {
      // A null item matches no category.
      if (item == null) {
         return false;
      }
      // A null item category becomes empty text, so only Armor and Accessory, which ask the item
      // itself, can match it.
      String c = item.category() == null ? "" : item.category();
      // category must match the JSON category key exactly, including case, and unknown categories
      // give false. BELT items qualify for both Belts and Equipment.
      return switch (category) {
         case "Armor" -> item.isArmour();
         case "Sword" -> c.equals("SWORD") || c.equals("LONGSWORD") || c.equals("GAUNTLET");
         case "Ranged Weapon" -> c.equals("BOW");
         case "Tool" -> c.equals("PICKAXE") || c.equals("AXE") || c.equals("HOE")
            || c.equals("SPADE") || c.equals("DRILL") || c.equals("SHEARS");
         case "Fishing Rod" -> c.equals("FISHING_ROD");
         case "Accessory" -> item.isAccessory();
         case "Belts" -> c.equals("BELT");
         case "Equipment" -> c.equals("NECKLACE") || c.equals("CLOAK") || c.equals("BELT")
            || c.equals("GLOVES") || c.equals("BRACELET");
         default -> false;
      };
   }
}
