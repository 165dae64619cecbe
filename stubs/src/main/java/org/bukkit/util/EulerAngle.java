// Stand-in for the Paper server API.
package org.bukkit.util;

/** Radians about the x, y and z axes. */
public final class EulerAngle {
    private final double x;

    public EulerAngle(double x, double y, double z) {
        this.x = x;
    }

    public double getX() {
        return x;
    }
}
