// Stand-in for the Paper server: item meta and its byte form.
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class MetaImpl implements ItemMeta {
    Component displayName;
    List<Component> lore;
    Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    Boolean glint;
    NamespacedKey itemModel;
    PdcImpl data = new PdcImpl();

    /** The empty meta of the kind the material takes. */
    public static MetaImpl forType(Material type) {
        // Only leather items and heads or skulls get their own meta kind in this stub; Paper has
        // many more, such as potion, book and banner meta, and here those all get the plain kind.
        String name = type.name();
        if (name.startsWith("LEATHER_") && !name.equals("LEATHER")) return new Leather();
        if (name.endsWith("_HEAD") || name.endsWith("_SKULL")) return new Skull();
        return new MetaImpl();
    }

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public Component displayName() { return displayName; }
    @Override public void displayName(Component name) { displayName = name; }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : LegacyComponentSerializer.legacySection().serialize(displayName);
    }

    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void lore(List<Component> lines) { lore = lines == null ? null : new ArrayList<>(lines); }
    @Override public void addItemFlags(ItemFlag... added) { flags.addAll(List.of(added)); }
    @Override public void setEnchantmentGlintOverride(Boolean override) { glint = override; }
    @Override public boolean hasItemModel() { return itemModel != null; }
    @Override public void setItemModel(NamespacedKey model) { itemModel = model; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public MetaImpl clone() {
        try {
            MetaImpl copy = (MetaImpl) super.clone();
            if (lore != null) copy.lore = new ArrayList<>(lore);
            copy.flags = EnumSet.copyOf(flags);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MetaImpl m && m.getClass() == getClass() && Objects.equals(m.displayName, displayName)
                && Objects.equals(m.lore, lore) && m.flags.equals(flags) && Objects.equals(m.glint, glint)
                && Objects.equals(m.itemModel, itemModel) && m.data.equals(data);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, flags, glint, itemModel, data); }

    @Override
    public String toString() { return "meta{name=" + plain(displayName) + "}"; }

    static String plain(Component c) {
        return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c);
    }

    void writeExtra(DataOutputStream out) throws IOException {}

    void readExtra(DataInputStream in) throws IOException {}

    public static void write(DataOutputStream out, ItemMeta itemMeta) throws IOException {
        MetaImpl meta = (MetaImpl) itemMeta;
        out.writeBoolean(meta.displayName != null);
        if (meta.displayName != null) writeComponent(out, meta.displayName);
        out.writeInt(meta.lore == null ? -1 : meta.lore.size());
        if (meta.lore != null) for (Component line : meta.lore) writeComponent(out, line);
        out.writeInt(meta.flags.size());
        for (ItemFlag flag : meta.flags) out.writeUTF(flag.name());
        out.writeByte(meta.glint == null ? -1 : meta.glint ? 1 : 0);
        out.writeUTF(meta.itemModel == null ? "" : meta.itemModel.toString());
        meta.data.write(out);
        meta.writeExtra(out);
    }

    public static MetaImpl read(DataInputStream in, Material type) throws IOException {
        MetaImpl meta = forType(type);
        if (in.readBoolean()) meta.displayName = readComponent(in);
        int lines = in.readInt();
        if (lines >= 0) {
            meta.lore = new ArrayList<>();
            for (int i = 0; i < lines; i++) meta.lore.add(readComponent(in));
        }
        for (int i = in.readInt(); i > 0; i--) meta.flags.add(ItemFlag.valueOf(in.readUTF()));
        byte glint = in.readByte();
        meta.glint = glint < 0 ? null : glint == 1;
        String model = in.readUTF();
        meta.itemModel = model.isEmpty() ? null : NamespacedKey.fromString(model);
        meta.data.read(in);
        meta.readExtra(in);
        return meta;
    }

    /** Text, colour, decorations and children: all a component parsed from legacy text holds. */
    private static void writeComponent(DataOutputStream out, Component c) throws IOException {
        // A component that is not a text component, such as a translatable one, is stored as its
        // plain text and read back as a text component. Click and hover events, fonts and
        // insertions are dropped, whereas Paper's item byte form keeps them.
        out.writeUTF(c instanceof TextComponent text ? text.content() : plain(c));
        out.writeInt(c.color() == null ? -1 : c.color().value());
        for (TextDecoration d : TextDecoration.values()) out.writeByte(c.decoration(d).ordinal());
        out.writeInt(c.children().size());
        for (Component child : c.children()) writeComponent(out, child);
    }

    private static Component readComponent(DataInputStream in) throws IOException {
        TextComponent.Builder b = Component.text().content(in.readUTF());
        int rgb = in.readInt();
        if (rgb >= 0) b.color(NamedTextColor.namedColor(rgb) != null ? NamedTextColor.namedColor(rgb) : TextColor.color(rgb));
        for (TextDecoration d : TextDecoration.values()) b.decoration(d, TextDecoration.State.values()[in.readByte()]);
        for (int i = in.readInt(); i > 0; i--) b.append(readComponent(in));
        return b.build();
    }

    static final class Leather extends MetaImpl implements LeatherArmorMeta {
        Color color;

        @Override public void setColor(Color c) { color = c; }

        @Override
        public boolean equals(Object o) { return super.equals(o) && Objects.equals(((Leather) o).color, color); }

        @Override
        public int hashCode() { return super.hashCode() * 31 + Objects.hashCode(color); }

        @Override
        void writeExtra(DataOutputStream out) throws IOException { out.writeInt(color == null ? -1 : color.asRGB()); }

        @Override
        void readExtra(DataInputStream in) throws IOException {
            int rgb = in.readInt();
            color = rgb < 0 ? null : Color.fromRGB(rgb);
        }
    }

    static final class Skull extends MetaImpl implements SkullMeta {
        ProfileImpl profile;

        @Override
        public void setPlayerProfile(PlayerProfile p) { profile = p == null ? null : ((ProfileImpl) p).copy(); }

        @Override
        public Skull clone() {
            Skull copy = (Skull) super.clone();
            if (profile != null) copy.profile = profile.copy();
            return copy;
        }

        @Override
        public boolean equals(Object o) { return super.equals(o) && Objects.equals(((Skull) o).profile, profile); }

        @Override
        public int hashCode() { return super.hashCode() * 31 + Objects.hashCode(profile); }

        @Override
        void writeExtra(DataOutputStream out) throws IOException {
            out.writeBoolean(profile != null);
            if (profile == null) return;
            out.writeUTF(profile.id() == null ? "" : profile.id().toString());
            List<ProfileProperty> properties = new ArrayList<>();
            profile.properties().forEach(properties::add);
            out.writeInt(properties.size());
            for (ProfileProperty p : properties) {
                out.writeUTF(p.getName());
                out.writeUTF(p.getValue());
            }
        }

        @Override
        void readExtra(DataInputStream in) throws IOException {
            if (!in.readBoolean()) return;
            String id = in.readUTF();
            profile = new ProfileImpl(id.isEmpty() ? null : UUID.fromString(id));
            for (int i = in.readInt(); i > 0; i--) {
                String key = in.readUTF(), value = in.readUTF();
                profile.setProperty(new ProfileProperty(key, value));
            }
        }
    }
}
