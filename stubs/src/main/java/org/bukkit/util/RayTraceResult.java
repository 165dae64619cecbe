// Stand-in for the Paper server API.
package org.bukkit.util;

public final class RayTraceResult {
    private final Vector hitPosition;

    public RayTraceResult(Vector hitPosition) { this.hitPosition = hitPosition; }

    public Vector getHitPosition() { return hitPosition.clone(); }
}
