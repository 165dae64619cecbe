// Stand-in for the Paper server API.
package org.bukkit;

/**
 * Stores only 0xRRGGBB, no alpha, unlike Bukkit's Color, which also carries alpha.
 */
public final class Color {
    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    public static Color fromRGB(int red, int green, int blue) {
        if ((red | green | blue) >>> 8 != 0) throw new IllegalArgumentException("colour component out of 0-255");
        return new Color(red << 16 | green << 8 | blue);
    }

    public static Color fromRGB(int rgb) {
        if (rgb >>> 24 != 0) throw new IllegalArgumentException("rgb out of 0-0xFFFFFF");
        return new Color(rgb);
    }

    public int asRGB() {
        return rgb;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color c && c.rgb == rgb;
    }

    @Override
    public int hashCode() {
        return rgb;
    }
}
