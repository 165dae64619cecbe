package net.braveno.skyblock.item;

import java.util.List;
import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import net.braveno.skyblock.util.Text;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Fluent helper for menu icons and registry items. Every setter changes the wrapped stack's meta
 * and returns this builder, so a caller may ignore the result.
 */
public final class ItemBuilder {

    private final ItemStack stack;
    private final ItemMeta meta;

    private ItemBuilder(ItemStack stack) {
        this.stack = stack;
        this.meta = stack.getItemMeta();
    }

    public static ItemBuilder of(Material material) {
        return new ItemBuilder(new ItemStack(material));
    }

    /** A player head wearing the given skin (the items.json texture value). */
    public static ItemBuilder head(String skin) {
        return of(Material.PLAYER_HEAD).skull(skin);
    }

    /** Builds on the stack's material and amount; its meta is edited and set back on build(). */
    public static ItemBuilder wrap(ItemStack stack) {
        return new ItemBuilder(stack);
    }

    public ItemBuilder name(String name) {
        meta.displayName(Text.of(name));
        return this;
    }

    public ItemBuilder lore(List<String> lines) {
        meta.lore(Text.lore(lines));
        return this;
    }

    public ItemBuilder amount(int amount) {
        stack.setAmount(amount);
        return this;
    }

    public ItemBuilder flagAll() {
        meta.addItemFlags(ItemFlag.values());
        return this;
    }

    public ItemBuilder glow() {
        meta.setEnchantmentGlintOverride(true);
        return this;
    }

    /** Leather colour; any item that is not leather armour is left as it is. */
    public ItemBuilder dye(int r, int g, int b) {
        if (meta instanceof LeatherArmorMeta leather) leather.setColor(Color.fromRGB(r, g, b));
        return this;
    }

    public ItemBuilder skull(String skin) {
        if (skin != null && meta instanceof SkullMeta skull) {
            PlayerProfile profile = Bukkit.createProfile(UUID.nameUUIDFromBytes(skin.getBytes()));
            profile.setProperty(new ProfileProperty("textures", skin));
            skull.setPlayerProfile(profile);
        }
        return this;
    }

    public ItemBuilder itemModel(NamespacedKey model) {
        meta.setItemModel(model);
        return this;
    }

    public ItemBuilder tag(NamespacedKey key, String value) {
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, value);
        return this;
    }

    public ItemBuilder tagInt(NamespacedKey key, int value) {
        meta.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, value);
        return this;
    }

    public ItemStack build() {
        stack.setItemMeta(meta);
        return stack;
    }
}
