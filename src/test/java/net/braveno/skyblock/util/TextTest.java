/*
 * Feeds fixed inputs to Text's static helpers and compares each result with an exact literal,
 * including null for of, strip and fromWiki, so a change to colour handling, rounding or wiki
 * templates shows up as a mismatch.
 */
package net.braveno.skyblock.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.junit.jupiter.api.Test;

/** Colour codes, numbers and wiki markup turned into display text. */
class TextTest {

    @Test
    void colourCodesParseAndStrip() {
        Component c = Text.of("&aGreen &#ff0000Red");
        assertEquals("Green Red", PlainTextComponentSerializer.plainText().serialize(c));
        // The italic state is FALSE rather than unset, so the component overrides any inherited
        // italic style.
        assertEquals(TextDecoration.State.FALSE, c.decoration(TextDecoration.ITALIC));
        assertEquals(TextColor.color(0xFF0000), c.children().get(1).color());
        assertEquals("", PlainTextComponentSerializer.plainText().serialize(Text.of(null)));
        // Both & and § codes are removed, including the uppercase &R.
        assertEquals("Hi there x", Text.strip("&aHi §lthere &Rx"));
        assertEquals("", Text.strip(null));
    }

    @Test
    void numbers() {
        assertEquals("1,235", Text.comma(1234.6));
        assertEquals("999", Text.shortNum(999));
        // 1250 is 1.25 thousand, shown with one decimal as 1.3k, so a half rounds up here.
        assertEquals("1.3k", Text.shortNum(1250));
        assertEquals("1.5M", Text.shortNum(1_500_000));
        assertEquals("2B", Text.shortNum(2e9));
        assertEquals("MCMXCIV", Text.roman(1994));
        // Zero has no numeral, so it comes back as the digit 0.
        assertEquals("0", Text.roman(0));
        assertEquals("Giant Sword", Text.titleCase("GIANT_SWORD"));
        assertEquals("A B", Text.titleCase("_a__b_"));
    }

    @Test
    void wrapCountsVisibleCharactersOnly() {
        // Width 10 counts only visible letters: "one two" is 7, and adding " three" would make 13.
        // Each line gets the &7 prefix, the blank line stays empty, and the 16-letter word is kept
        // whole rather than split.
        assertEquals(List.of("&7&aone two", "&7three four", "&7five", "", "&7a-very-long-word"),
                Text.wrap("&aone two three four five\n\na-very-long-word", "&7", 10));
    }

    @Test
    void wikiMarkupBecomesColouredText() {
        // Tags are dropped, <br> becomes a newline, [[Page]] keeps its text, FontFix vanishes, and
        // each coloured template ends with &7 to return to the base colour; the unknown stat zzz
        // gives its value, then its name.
        assertEquals("Deal &a+50%&7 damage\n&c+20 ❁ Strength&7 Link Page &73 zzz&7",
                Text.fromWiki("<b>Deal</b> {{green|+50%}} damage<br>{{Stat|STR|+20}} {{MA|Link}}{{FontFix}} [[Page]] {{stat|zzz|3}}"));
        // Templates nest: the inner red one becomes &cx&7 and MA keeps it.
        assertEquals("&cx&7", Text.fromWiki("{{MA|{{red|x}}}}"));
        assertEquals("", Text.fromWiki(null));
    }
}
