// Stand-in for the Paper server API.
package com.destroystokyo.paper.profile;

import java.util.Objects;

public final class ProfileProperty {
    private final String name;
    private final String value;
    private final String signature;

    public ProfileProperty(String name, String value) { this(name, value, null); }

    public ProfileProperty(String name, String value, String signature) {
        this.name = name;
        this.value = value;
        this.signature = signature;
    }

    public String getName() { return name; }
    public String getValue() { return value; }
    public String getSignature() { return signature; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProfileProperty p && p.name.equals(name) && p.value.equals(value)
                && Objects.equals(p.signature, signature);
    }

    @Override
    public int hashCode() { return Objects.hash(name, value, signature); }
}
