// Stand-in for the Paper server API.
package com.destroystokyo.paper.profile;

public interface PlayerProfile {
    /** Replaces any property of the same name. */
    void setProperty(ProfileProperty property);
}
