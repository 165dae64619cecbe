// Stand-in for the Paper server API.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();
    Component displayName();
    void displayName(Component name);
    /** The display name as legacy text with section-sign colour codes. */
    String getDisplayName();
    boolean hasLore();
    List<Component> lore();
    void lore(List<Component> lore);
    void addItemFlags(ItemFlag... flags);
    void setEnchantmentGlintOverride(Boolean glint);
    boolean hasItemModel();
    void setItemModel(NamespacedKey model);
    PersistentDataContainer getPersistentDataContainer();
    ItemMeta clone();
}
