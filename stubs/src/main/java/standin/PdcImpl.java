// Stand-in for the Paper server: a persistent data container of strings, integers and doubles.
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class PdcImpl implements PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // The value is stored as given, without going through toPrimitive. A null value is kept as
        // an entry here, whereas Paper rejects it with an IllegalArgumentException.
        values.put(key, type.getComplexType().cast(value));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value != null && !type.getComplexType().isInstance(value)) {
            throw new IllegalArgumentException("The value under " + key + " is not a " + type.getComplexType().getSimpleName());
        }
        return type.getComplexType().cast(value);
    }

    @Override
    public void remove(NamespacedKey key) { values.remove(key); }

    PdcImpl copy() {
        PdcImpl copy = new PdcImpl();
        copy.values.putAll(values);
        return copy;
    }

    void write(DataOutputStream out) throws IOException {
        out.writeInt(values.size());
        for (Map.Entry<NamespacedKey, Object> e : values.entrySet()) {
            out.writeUTF(e.getKey().toString());
            if (e.getValue() instanceof String s) {
                out.writeByte('S');
                out.writeUTF(s);
            } else if (e.getValue() instanceof Integer i) {
                out.writeByte('I');
                out.writeInt(i);
            } else {
                out.writeByte('D');
                out.writeDouble((Double) e.getValue());
            }
        }
    }

    void read(DataInputStream in) throws IOException {
        for (int n = in.readInt(); n > 0; n--) {
            NamespacedKey key = NamespacedKey.fromString(in.readUTF());
            byte tag = in.readByte();
            values.put(key, tag == 'S' ? in.readUTF() : tag == 'I' ? (Object) in.readInt() : (Object) in.readDouble());
        }
    }

    @Override
    public boolean equals(Object o) { return o instanceof PdcImpl p && p.values.equals(values); }

    @Override
    public int hashCode() { return values.hashCode(); }
}
