package net.braveno.skyblock.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Small static helpers for turning the colour-coded strings used by item data
 * into Adventure {@link Component}s and loose source strings tidied up.
 *
 * <p>Colour codes are the classic Skyblock format: {@code &} followed by a
 * legacy colour/format character (0-9 a-f k-o) or {@code &#RRGGBB} for hex.
 */
public final class Text {

    private Text() {}

    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
            .character('&')
            .hexCharacter('#')
            .build();

    /**
     * Parse a colour-coded string into a non-italic component.
     *
     * @param legacy a string containing {@code &} colour codes, or {@code null}/empty
     * @return the parsed component with italics explicitly turned off
     */
    public static Component of(String legacy) {
        // A null input is treated as an empty string, so callers always get a component back.
        if (legacy == null) legacy = "";
        // Italics are switched off explicitly, because item names and lore would otherwise inherit
        // the client's default italic styling.
        return LEGACY.deserialize(legacy)
                .decoration(TextDecoration.ITALIC, false);
    }

    /** Parse a list of colour-coded lines into components. */
    public static List<Component> lore(List<String> lines) {
        List<Component> out = new ArrayList<>(lines.size());
        for (String line : lines) {
            out.add(of(line));
        }
        return out;
    }

    /** Strip all legacy {@code &} colour codes, returning plain text. */
    public static String strip(String legacy) {
        if (legacy == null) return "";
        // This also removes section-sign codes, and any code letter in either case. Hex codes
        // written as &#RRGGBB are not matched, so their digits stay in the text.
        return legacy.replaceAll("[&§][0-9a-fk-orA-FK-OR]", "");
    }

    /**
     * Convert MediaWiki (fandom) markup into the plain, colour-coded text this
     * plugin displays.
     *
     * <p>Turns line breaks into newlines, strips HTML tags, reduces templates
     * innermost first (colour templates such as {@code {{green|x}}} and
     * {@code {{Stat|NAME|value}}}; any other template keeps its last argument or
     * vanishes if it has none), then strips wiki link brackets.
     */
    /** A template: {@code {{name|arg|arg}}} with none of its own braces inside. */
    private static final Pattern TEMPLATE = Pattern.compile("\\{\\{([^{}]*)}}");

    /**
     * Templates are matched innermost first, so each pass removes one level of nesting; the cap of
     * 6 passes means anything nested deeper than six levels keeps its remaining braces.
     */
    public static String fromWiki(String markup) {
        if (markup == null || markup.isEmpty()) return "";
        String s = markup
                .replace("<br>", "\n").replace("<br/>", "\n")
                .replaceAll("</?[a-zA-Z]+[^>]*>", "");
        // Iteratively reduce the innermost templates until none remain.
        for (int pass = 0; pass < 6; pass++) {
            Matcher m = TEMPLATE.matcher(s);
            if (!m.find()) break;
            StringBuilder sb = new StringBuilder();
            // The find() above only checked whether any template remains, so the matcher must be
            // rewound before the replacement loop, or the first match would be skipped.
            m.reset();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(template(m.group(1))));
            m.appendTail(sb);
            s = sb.toString();
        }
        // Drop any internal-link brackets.
        return s.replace("[[", "").replace("]]", "");
    }

    /** Reduce one template body (the text inside {@code {{ }}}) to display text. */
    private static String template(String body) {
        // The body holds no braces, so splitting on pipes gives the name and then the positional
        // arguments; a body with no pipe yields one element, which is why every argument read
        // checks parts.length.
        String[] parts = body.split("\\|");
        String name = parts[0].trim().toLowerCase(Locale.ROOT);

        String colour = colourTemplate(name);
        if (colour != null) {
            // Colour templates keep only their last argument, so {{green|a|b}} becomes "&ab&7";
            // with no argument the result is just the colour code followed by "&7".
            String text = parts.length > 1 ? parts[parts.length - 1].trim() : "";
            return colour + text + "&7"; // re-anchor into the surrounding lore grey
        }
        // The name has been lower-cased, so both {{Stat|..}} and {{stat|..}} reach this branch.
        if (name.equals("stat") || name.equals("statname")) {
            String statKey = parts.length > 1 ? parts[1].trim() : "";
            String value = parts.length > 2 ? parts[2].trim() : "";
            return statFromWiki(statKey, value);
        }
        // Internal link {{MA|Text}} and anything else with a positional label:
        // keep just the label (the last arg). No-arg templates vanish entirely,
        // which is how {{RuneLoreBanner}} / {{FontFix}} get unwrapped.
        return parts.length > 1 ? parts[parts.length - 1].trim() : "";
    }

    /** Map a wiki colour-template name to a legacy colour code, or null if not one. */
    private static String colourTemplate(String name) {
        return switch (name) {
            case "red", "c" -> "&c";
            case "green", "g", "lime" -> "&a";
            case "green_dark", "darkgreen", "dark green" -> "&2";
            case "yellow", "e" -> "&e";
            case "gold", "orange" -> "&6";
            case "blue" -> "&9";
            case "darkblue", "dark blue" -> "&1";
            case "aqua", "cyan" -> "&b";
            case "darkaqua", "dark aqua" -> "&3";
            case "light purple", "pink", "magenta" -> "&d";
            case "purple", "dark purple" -> "&5";
            case "darkred", "dark red" -> "&4";
            case "white" -> "&f";
            case "gray", "grey" -> "&7";
            case "darkgray", "dark grey", "dark gray" -> "&8";
            case "black" -> "&0";
            default -> null;
        };
    }

    /** Render {@code {{Stat|NAME|value}}} as a colour-coded stat line. */
    private static String statFromWiki(String key, String value) {
        String k = key.trim().toLowerCase(Locale.ROOT);
        String name;
        String colour;
        switch (k) {
            case "str", "strength"               -> { colour = "&c"; name = "❁ Strength"; }
            case "dmg", "damage"                 -> { colour = "&c"; name = "❈ Damage"; }
            case "cc", "crit chance"             -> { colour = "&9"; name = "☣ Crit Chance"; }
            case "cd", "crit damage"             -> { colour = "&9"; name = "☠ Crit Damage"; }
            case "as", "attack speed", "bonus attack speed" -> { colour = "&e"; name = "⚔ Bonus Attack Speed"; }
            case "fer", "ferocity"               -> { colour = "&c"; name = "⫽ Ferocity"; }
            case "hp", "health"                  -> { colour = "&c"; name = "❤ Health"; }
            case "def", "defense"                -> { colour = "&a"; name = "❈ Defense"; }
            case "td", "true defense"            -> { colour = "&f"; name = "❂ True Defense"; }
            case "int", "intelligence"           -> { colour = "&b"; name = "✎ Intelligence"; }
            case "spd", "speed", "walk speed"    -> { colour = "&f"; name = "✦ Speed"; }
            case "mf", "magic find"              -> { colour = "&b"; name = "✯ Magic Find"; }
            case "pl", "pet luck"                -> { colour = "&d"; name = "♣ Pet Luck"; }
            case "scc", "sea creature chance"    -> { colour = "&3"; name = "α Sea Creature Chance"; }
            case "fs", "fishing speed"           -> { colour = "&b"; name = "☘ Fishing Speed"; }
            case "ms", "mining speed"            -> { colour = "&6"; name = "✳ Mining Speed"; }
            case "bp", "breaking power"          -> { colour = "&2"; name = "┃ Breaking Power"; }
            case "mend", "mending"               -> { colour = "&a"; name = "☄ Mending"; }
            case "vit", "vitality"               -> { colour = "&4"; name = "♥ Vitality"; }
            case "ff", "farming fortune"         -> { colour = "&6"; name = "☘ Farming Fortune"; }
            case "mfo", "mining fortune"         -> { colour = "&6"; name = "☘ Mining Fortune"; }
            case "ffo", "foraging fortune"       -> { colour = "&6"; name = "☘ Foraging Fortune"; }
            case "pr", "pressure resistance"     -> { colour = "&b"; name = "☘ Pressure Resistance"; }
            case "tc", "treasure chance"         -> { colour = "&6"; name = "☘ Treasure Chance"; }
            case "ad", "ability damage"          -> { colour = "&c"; name = "\u0fed Ability Damage"; }
            case "swing", "swing range"          -> { colour = "&e"; name = "↯ Swing Range"; }
            // An unknown stat key is shown as written, in grey, without the lower-casing used for
            // matching.
            default                              -> { colour = "&7"; name = key; }
        }
        // Every colour above is two characters long, so the substring keeps the whole code; for
        // example "str" with value "+20" renders as "&c+20 ❁ Strength&7".
        return colour.substring(0, 2) + value + " " + name + "&7";
    }

    /**
     * Word-wrap colour-coded prose so it fits a readable window. Long paragraphs
     * become several full-width lines and do not have to be squeezed into a single
     * line. Colour codes are zero-width so wrapping breaks on real text only.
     *
     * @param text   prose that may carry colour codes (already lore-wrapped grey)
     * @param prefix the prefix prepended to every output line (e.g. {@code "&7"})
     * @param width  maximum visible characters per line
     */
    public static List<String> wrap(String text, String prefix, int width) {
        List<String> out = new ArrayList<>();
        for (String paragraph : text.split("\n")) {
            // A blank paragraph is kept as an empty line with no prefix, so paragraph gaps survive
            // wrapping.
            if (paragraph.isBlank()) { out.add(""); continue; }
            StringBuilder line = new StringBuilder();
            int visible = 0;
            for (String word : paragraph.trim().split(" ")) {
                // Width is counted on the stripped text, so colour codes take up no room in the
                // line.
                int w = strip(word).length();
                // A word longer than the width is never split; it is placed on a line of its own
                // and goes past the limit.
                if (visible > 0 && visible + 1 + w > width) {
                    out.add(prefix + line);
                    line.setLength(0);
                    visible = 0;
                }
                if (visible > 0) { line.append(' '); visible += 1; }
                line.append(word); visible += w;
            }
            if (visible > 0) out.add(prefix + line);
        }
        return out;
    }

    /** Format a number with thousands separators, eg {@code 1234567} -> {@code "1,234,567"}. */
    public static String comma(double value) {
        // Rounding happens first because %,d needs an integer; for example 1234.6 becomes "1,235".
        return String.format("%,d", Math.round(value));
    }

    /** Compact abbreviation, eg {@code 1500000} -> {@code "1.5M"}. */
    public static String shortNum(double v) {
        if (v >= 1_000_000_000) return trim(v / 1_000_000_000) + "B";
        if (v >= 1_000_000) return trim(v / 1_000_000) + "M";
        if (v >= 1_000) return trim(v / 1_000) + "k";
        return trim(v);
    }

    private static String trim(double v) {
        // Whole numbers print with no decimal point, and others round to one decimal place; for
        // example 1.25 becomes 1.3 and 2.0 becomes "2". Values of 999.95 or more just below a
        // threshold can round up to "1000k".
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 10) / 10.0);
    }

    /** Upper-case Roman numeral for a positive number. Falls back to the number itself otherwise. */
    public static String roman(int n) {
        // Zero and negative numbers have no Roman form, so they are returned as plain digits.
        if (n <= 0) return String.valueOf(n);
        int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        String[] sym = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            while (n >= values[i]) { sb.append(sym[i]); n -= values[i]; }
        }
        return sb.toString();
    }

    /** Title-case an underscore id, eg {@code GIANT_SWORD} -> {@code "Giant Sword"}. */
    public static String titleCase(String id) {
        String[] words = id.toLowerCase(Locale.ROOT).split("_");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            // Empty pieces from doubled or edge underscores are skipped, so "A__B" becomes "A B".
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }
}
