// Stand-in for the Paper server: a player profile (id, properties such as a skin texture).
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

public final class ProfileImpl implements PlayerProfile {
    private final UUID id;
    private final Map<String, ProfileProperty> properties = new LinkedHashMap<>();

    public ProfileImpl(UUID id) {
        this.id = id;
    }

    UUID id() { return id; }
    Iterable<ProfileProperty> properties() { return properties.values(); }
    @Override public void setProperty(ProfileProperty property) { properties.put(property.getName(), property); }

    ProfileImpl copy() {
        ProfileImpl copy = new ProfileImpl(id);
        copy.properties.putAll(properties);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProfileImpl p && Objects.equals(p.id, id)
                && p.properties.equals(properties);
    }

    @Override
    public int hashCode() { return Objects.hash(id, properties); }
}
