// Stand-in for the Paper server API.
package com.destroystokyo.paper.profile;

import java.util.Objects;

/**
 * Unlike Paper's, this stub keeps no signature.
 */
public final class ProfileProperty {
    private final String name;
    private final String value;

    public ProfileProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public String getValue() { return value; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProfileProperty p && p.name.equals(name) && p.value.equals(value);
    }

    @Override
    public int hashCode() { return Objects.hash(name, value); }
}
