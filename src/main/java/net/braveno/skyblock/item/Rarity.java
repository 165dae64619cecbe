/*
 * Defines the rarity tiers, each with display text and an ampersand colour code, plus a one-step
 * upgrade path and tolerant parsing of tier names.
 */
package net.braveno.skyblock.item;

import java.util.Locale;

/** Item rarity tiers, ordered roughly by tier. */
public enum Rarity {
   COMMON("COMMON", "&f"),
   UNCOMMON("UNCOMMON", "&a"),
   RARE("RARE", "&9"),
   EPIC("EPIC", "&5"),
   LEGENDARY("LEGENDARY", "&6"),
   MYTHIC("MYTHIC", "&d"),
   DIVINE("DIVINE", "&b"),
   SUPREME("SUPREME", "&4"),
   SPECIAL("SPECIAL", "&c"),
   /**
    * This is the only tier whose display text differs from its constant name, which is why fromApi
    * turns spaces into underscores.
    */
   VERY_SPECIAL("VERY SPECIAL", "&c"),
   ADMIN("ADMIN", "&4"),
   UNOBTAINABLE("UNOBTAINABLE", "&4");

   private final String display;
   private final String colour;

   Rarity(String display, String colour) {
      this.display = display;
      this.colour = colour;
   }

   public String display() {
      return display;
   }

   public String colour() {
      return colour;
   }

   /** The next tier up. Stays put once at the ceiling or outside the normal tiers. */
   public Rarity upgraded() {
      // SUPREME and the special, admin and unobtainable tiers return themselves.
      return switch (this) {
         case COMMON -> UNCOMMON;
         case UNCOMMON -> RARE;
         case RARE -> EPIC;
         case EPIC -> LEGENDARY;
         case LEGENDARY -> MYTHIC;
         case MYTHIC -> DIVINE;
         case DIVINE -> SUPREME;
         default -> this;
      };
   }

   public static Rarity fromApi(String tier) {
      if (tier == null) return COMMON;
      try {
         // For example, "very special" becomes VERY_SPECIAL. Null or unmatched text falls back to
         // COMMON.
         return valueOf(tier.toUpperCase(Locale.ROOT).replace(' ', '_'));
      } catch (IllegalArgumentException ignored) {
         return COMMON;
      }
   }
}
