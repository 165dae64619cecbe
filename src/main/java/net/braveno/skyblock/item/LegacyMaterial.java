/*
 * Translates legacy material names, optionally paired with a damage value, into Bukkit Materials
 * through two lookup tables filled once in the static initializer. The helpers s and d register
 * plain and "NAME:damage" entries, and fixed colour, dye and wood orderings let loops generate the
 * numbered variants. resolve tries the damage table first, then the plain table, then Bukkit's own
 * name matching. When all three miss it returns STONE, so it never returns null.
 */
package net.braveno.skyblock.item;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;

/**
 * Maps SkyBlock's legacy (pre-1.13 flattened) material names to Bukkit
 * {@link Material}s.
 *
 * <p>Both plain names ({@code SULPHUR}) and damage-suffixed names
 * ({@code INK_SACK:4}) can appear in item ids; {@link #resolve} handles both
 * and falls back to {@link Material#STONE} when nothing fits.
 */
public final class LegacyMaterial {

   private LegacyMaterial() {
   }

   /** Plain legacy name → modern material. Anything not listed is tried
    *  as a modern name directly. */
   private static final Map<String, Material> SIMPLE = new HashMap<>();
   /** "LEGACY:damage" → modern material, for data-suffixed ids. */
   private static final Map<String, Material> DATA = new HashMap<>();

   /**
    * Registers a plain rename only when the running Bukkit recognises the modern name. Otherwise
    * the legacy key is left out, and resolve falls through to direct matching and then to STONE. A
    * later call with the same legacy key replaces the earlier entry.
    */
   private static void s(String legacy, String modern) {
      Material m = Material.matchMaterial(modern);
      if (m != null) SIMPLE.put(legacy, m);
   }

   /**
    * Builds the DATA key by joining the name and the damage with a colon, the same form resolve
    * looks up; for example, ("INK_SACK", 4) gives "INK_SACK:4". Unknown modern names are skipped,
    * as in s.
    */
   private static void d(String legacy, int data, String modern) {
      Material m = Material.matchMaterial(modern);
      if (m != null) DATA.put(legacy + ":" + data, m);
   }

   /**
    * Indexed by damage value: WOOL:14 resolves to RED_WOOL because COLOURS[14] is RED. Banners
    * read this array from the other end.
    */
   private static final String[] COLOURS = {"WHITE", "ORANGE", "MAGENTA", "LIGHT_BLUE", "YELLOW", "LIME",
      "PINK", "GRAY", "LIGHT_GRAY", "CYAN", "PURPLE", "BLUE", "BROWN", "GREEN", "RED", "BLACK"};
   /**
    * Damage-indexed dye order, which differs from COLOURS: INK_SACK:0 is INK_SAC, INK_SACK:4 is
    * LAPIS_LAZULI and INK_SACK:15 is BONE_MEAL.
    */
   private static final String[] DYE_ORDER = {
      "INK_SAC", "RED_DYE", "GREEN_DYE", "COCOA_BEANS", "LAPIS_LAZULI",
      "PURPLE_DYE", "CYAN_DYE", "LIGHT_GRAY_DYE", "GRAY_DYE", "PINK_DYE",
      "LIME_DYE", "YELLOW_DYE", "LIGHT_BLUE_DYE", "MAGENTA_DYE", "ORANGE_DYE", "BONE_MEAL"};
   /**
    * The first four entries serve the LOG and LEAVES damage values. ACACIA and DARK_OAK, at
    * indices 4 and 5, are reached through LOG_2 and LEAVES_2 or through the extra WOOD and SAPLING
    * entries.
    */
   private static final String[] WOODS = {"OAK", "SPRUCE", "BIRCH", "JUNGLE", "ACACIA", "DARK_OAK"};

   static {
      // --- plain renames ---
      for (String kind : new String[]{"SWORD", "AXE", "PICKAXE", "HOE"}) {
         // Covers WOOD_SWORD to WOODEN_SWORD, GOLD_PICKAXE to GOLDEN_PICKAXE and so on. Shovels
         // are listed separately because their legacy name uses SPADE.
         s("WOOD_" + kind, "WOODEN_" + kind);
         s("GOLD_" + kind, "GOLDEN_" + kind);
      }
      s("WOOD_SPADE", "WOODEN_SHOVEL");
      s("GOLD_SPADE", "GOLDEN_SHOVEL");
      s("STONE_SPADE", "STONE_SHOVEL");
      s("IRON_SPADE", "IRON_SHOVEL");
      s("DIAMOND_SPADE", "DIAMOND_SHOVEL");

      for (String piece : new String[]{"HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS"}) {
         s("GOLD_" + piece, "GOLDEN_" + piece);
      }
      s("GOLD_BARDING", "GOLDEN_HORSE_ARMOR");
      s("IRON_BARDING", "IRON_HORSE_ARMOR");
      s("DIAMOND_BARDING", "DIAMOND_HORSE_ARMOR");

      s("SKULL_ITEM", "PLAYER_HEAD");                 // plain/unknown skull → a real head
      d("SKULL_ITEM", 0, "SKELETON_SKULL");
      d("SKULL_ITEM", 1, "WITHER_SKELETON_SKULL");
      d("SKULL_ITEM", 2, "ZOMBIE_HEAD");
      d("SKULL_ITEM", 3, "PLAYER_HEAD");
      d("SKULL_ITEM", 4, "CREEPER_HEAD");
      d("SKULL_ITEM", 5, "DRAGON_HEAD");

      // A plain entry sits beside each damage-suffixed family so that unlisted damage values still
      // resolve; for example, RAW_FISH:9 misses DATA and gives COD.
      s("RAW_FISH", "COD");
      d("RAW_FISH", 0, "COD");
      d("RAW_FISH", 1, "SALMON");
      d("RAW_FISH", 2, "TROPICAL_FISH");
      d("RAW_FISH", 3, "PUFFERFISH");
      s("COOKED_FISH", "COOKED_COD");
      d("COOKED_FISH", 0, "COOKED_COD");
      d("COOKED_FISH", 1, "COOKED_SALMON");

      s("PORK", "PORKCHOP");
      s("GRILLED_PORK", "COOKED_PORKCHOP");
      s("RAW_BEEF", "BEEF");
      s("RAW_CHICKEN", "CHICKEN");
      s("MUSHROOM_SOUP", "MUSHROOM_STEW");
      s("SPECKLED_MELON", "GLISTERING_MELON_SLICE");
      // Plain entries are checked before Bukkit's direct match, so a name that is both legacy and
      // modern takes its legacy meaning. For example, resolve("MELON", 0) gives MELON_SLICE, and
      // only MELON_BLOCK yields the block.
      s("MELON", "MELON_SLICE");
      s("MELON_BLOCK", "MELON");
      s("CARROT_ITEM", "CARROT");
      s("POTATO_ITEM", "POTATO");
      s("SEEDS", "WHEAT_SEEDS");
      s("NETHER_STALK", "NETHER_WART");
      s("SULPHUR", "GUNPOWDER");
      s("SNOW_BALL", "SNOWBALL");
      s("CLAY_BRICK", "BRICK");
      s("NETHER_BRICK_ITEM", "NETHER_BRICK");
      s("CARROT_STICK", "CARROT_ON_A_STICK");
      s("EYE_OF_ENDER", "ENDER_EYE");
      s("EXP_BOTTLE", "EXPERIENCE_BOTTLE");
      s("WATCH", "CLOCK");
      s("LEASH", "LEAD");
      s("FIREWORK", "FIREWORK_ROCKET");
      s("FIREWORK_CHARGE", "FIREWORK_STAR");
      s("FIREBALL", "FIRE_CHARGE");
      s("BOOK_AND_QUILL", "WRITABLE_BOOK");
      s("EMPTY_MAP", "MAP");
      s("MONSTER_EGG", "PIG_SPAWN_EGG");               // generic spawn egg
      s("BOAT", "OAK_BOAT");
      s("COMMAND", "COMMAND_BLOCK");
      s("BED", "RED_BED");
      s("SIGN", "OAK_SIGN");
      s("WOOD_DOOR", "OAK_DOOR");
      s("BREWING_STAND_ITEM", "BREWING_STAND");
      s("CAULDRON_ITEM", "CAULDRON");
      s("FLOWER_POT_ITEM", "FLOWER_POT");
      s("ENCHANTMENT_TABLE", "ENCHANTING_TABLE");
      s("WORKBENCH", "CRAFTING_TABLE");
      s("ENDER_PORTAL_FRAME", "END_PORTAL_FRAME");
      s("ENDER_STONE", "END_STONE");
      s("MYCEL", "MYCELIUM");
      s("HARD_CLAY", "TERRACOTTA");
      s("WEB", "COBWEB");
      s("THIN_GLASS", "GLASS_PANE");
      s("IRON_FENCE", "IRON_BARS");
      s("FENCE", "OAK_FENCE");
      s("FENCE_GATE", "OAK_FENCE_GATE");
      s("NETHER_FENCE", "NETHER_BRICK_FENCE");
      s("COBBLE_WALL", "COBBLESTONE_WALL");
      s("TRAP_DOOR", "OAK_TRAPDOOR");
      s("WATER_LILY", "LILY_PAD");
      s("LONG_GRASS", "SHORT_GRASS");
      s("GRASS", "GRASS_BLOCK");
      s("YELLOW_FLOWER", "DANDELION");
      s("RAILS", "RAIL");
      s("PISTON_BASE", "PISTON");
      s("PISTON_STICKY_BASE", "STICKY_PISTON");
      s("QUARTZ_ORE", "NETHER_QUARTZ_ORE");
      s("DIODE", "REPEATER");
      s("REDSTONE_COMPARATOR", "COMPARATOR");
      s("REDSTONE_TORCH_ON", "REDSTONE_TORCH");
      s("REDSTONE_LAMP_OFF", "REDSTONE_LAMP");
      s("STORAGE_MINECART", "CHEST_MINECART");
      s("POWERED_MINECART", "FURNACE_MINECART");
      s("EXPLOSIVE_MINECART", "TNT_MINECART");
      s("HUGE_MUSHROOM_1", "BROWN_MUSHROOM_BLOCK");
      s("HUGE_MUSHROOM_2", "RED_MUSHROOM_BLOCK");
      s("SMOOTH_BRICK", "STONE_BRICKS");
      s("SMOOTH_STAIRS", "STONE_BRICK_STAIRS");
      s("WOOD_STAIRS", "OAK_STAIRS");
      s("BIRCH_WOOD_STAIRS", "BIRCH_STAIRS");
      s("JUNGLE_WOOD_STAIRS", "JUNGLE_STAIRS");
      s("SPRUCE_WOOD_STAIRS", "SPRUCE_STAIRS");
      s("STEP", "STONE_SLAB");
      s("WOOD_STEP", "OAK_SLAB");
      s("WOOD_BUTTON", "OAK_BUTTON");
      s("WOOD_PLATE", "OAK_PRESSURE_PLATE");
      s("STONE_PLATE", "STONE_PRESSURE_PLATE");
      s("IRON_PLATE", "HEAVY_WEIGHTED_PRESSURE_PLATE");
      s("GOLD_PLATE", "LIGHT_WEIGHTED_PRESSURE_PLATE");
      for (String w : WOODS) {
         s(w + "_DOOR_ITEM", w + "_DOOR");
      }
      s("GOLD_RECORD", "MUSIC_DISC_13");
      s("GREEN_RECORD", "MUSIC_DISC_CAT");
      String[] discs = {"BLOCKS", "CHIRP", "FAR", "MALL", "MELLOHI", "STAL",
         "STRAD", "WARD", "11", "WAIT"};
      // Numbering starts at 3, so RECORD_3 maps to MUSIC_DISC_BLOCKS and the last of the ten,
      // RECORD_12, maps to MUSIC_DISC_WAIT.
      for (int i = 0; i < discs.length; i++) s("RECORD_" + (i + 3), "MUSIC_DISC_" + discs[i]);

      // --- damage-suffixed ---
      for (int i = 0; i < DYE_ORDER.length; i++) d("INK_SACK", i, DYE_ORDER[i]);
      // Fallback for damage values past the sixteen dyes; for example, INK_SACK:20 gives INK_SAC.
      s("INK_SACK", "INK_SAC");

      // One pass covers every dyed family for damage 0 to 15 in COLOURS order. Banners use the
      // mirrored index, so BANNER:0 is BLACK_BANNER and BANNER:15 is WHITE_BANNER.
      for (int i = 0; i < COLOURS.length; i++) {
         String c = COLOURS[i];
         d("WOOL", i, c + "_WOOL");
         d("CARPET", i, c + "_CARPET");
         d("STAINED_CLAY", i, c + "_TERRACOTTA");
         d("STAINED_GLASS", i, c + "_STAINED_GLASS");
         d("STAINED_GLASS_PANE", i, c + "_STAINED_GLASS_PANE");
         // Banner damage values run in reverse colour order.
         d("BANNER", i, COLOURS[COLOURS.length - 1 - i] + "_BANNER");
      }
      // Fallbacks for unknown damage use the white variant. This matches damage 0 for every family
      // here except BANNER, whose damage 0 is black.
      s("WOOL", "WHITE_WOOL");
      s("CARPET", "WHITE_CARPET");
      s("STAINED_CLAY", "WHITE_TERRACOTTA");
      s("STAINED_GLASS", "WHITE_STAINED_GLASS");
      s("STAINED_GLASS_PANE", "WHITE_STAINED_GLASS_PANE");
      s("BANNER", "WHITE_BANNER");

      // Logs and leaves hold the first four woods; ACACIA and DARK_OAK are in LOG_2 / LEAVES_2.
      for (int i = 0; i < 4; i++) {
         // Legacy WOOD is the planks block, so WOOD:2 gives BIRCH_PLANKS. The WOOD_-prefixed names
         // registered earlier are separate keys.
         d("LOG", i, WOODS[i] + "_LOG");
         d("LEAVES", i, WOODS[i] + "_LEAVES");
         d("WOOD", i, WOODS[i] + "_PLANKS");
         d("SAPLING", i, WOODS[i] + "_SAPLING");
      }
      for (int i = 0; i < 2; i++) {
         // Offset by 4 into WOODS: LOG_2:0 is ACACIA_LOG and LOG_2:1 is DARK_OAK_LOG.
         d("LOG_2", i, WOODS[4 + i] + "_LOG");
         d("LEAVES_2", i, WOODS[4 + i] + "_LEAVES");
      }
      // Planks and saplings carry all six wood types.
      d("WOOD", 4, "ACACIA_PLANKS");
      d("WOOD", 5, "DARK_OAK_PLANKS");
      d("SAPLING", 4, "ACACIA_SAPLING");
      d("SAPLING", 5, "DARK_OAK_SAPLING");
      s("LOG", "OAK_LOG");
      // Plain LOG_2 and LEAVES_2 fall back to acacia, the damage-0 member of that pair.
      s("LOG_2", "ACACIA_LOG");
      s("LEAVES", "OAK_LEAVES");
      s("LEAVES_2", "ACACIA_LEAVES");
      s("WOOD", "OAK_PLANKS");
      s("SAPLING", "OAK_SAPLING");

      String[] ROSES = {"POPPY", "BLUE_ORCHID", "ALLIUM", "AZURE_BLUET",
         "RED_TULIP", "ORANGE_TULIP", "WHITE_TULIP", "PINK_TULIP", "OXEYE_DAISY"};
      // RED_ROSE:8 gives OXEYE_DAISY. Damage values beyond the nine entries fall back to POPPY.
      for (int i = 0; i < ROSES.length; i++) d("RED_ROSE", i, ROSES[i]);
      s("RED_ROSE", "POPPY");

      String[] TALL = {"SUNFLOWER", "LILAC", "TALL_GRASS", "LARGE_FERN", "ROSE_BUSH", "PEONY"};
      // DOUBLE_PLANT:2 gives TALL_GRASS, and the plain fallback matches damage 0.
      for (int i = 0; i < TALL.length; i++) d("DOUBLE_PLANT", i, TALL[i]);
      s("DOUBLE_PLANT", "SUNFLOWER");
   }

   /**
    * Resolve a legacy material name (plus optional damage) to a modern Material.
    * Falls back to a direct modern name match, then {@link Material#STONE}.
    */
   public static Material resolve(String legacyName, int data) {
      // A null name yields STONE rather than an exception, which keeps the result non-null.
      if (legacyName == null) return Material.STONE;
      // Upper-casing with the ROOT locale makes lookups case-insensitive without locale-specific
      // letter changes.
      String key = legacyName.toUpperCase(Locale.ROOT);

      // The damage table is checked first so the exact variant wins: ("skull_item", 1) gives
      // WITHER_SKELETON_SKULL, while ("SKULL_ITEM", 9) misses here and takes the plain
      // PLAYER_HEAD.
      Material variant = DATA.get(key + ":" + data);
      if (variant != null) return variant;

      Material simple = SIMPLE.get(key);
      if (simple != null) return simple;

      // Already a modern name — let Bukkit match it.
      Material direct = Material.matchMaterial(key);
      if (direct != null) return direct;

      // Reached for names that are neither registered here nor known to Bukkit.
      return Material.STONE;
   }
}
