/*
 * Empty class whose only constructor is private, so it cannot be instantiated.
 */
package net.braveno.skyblock.gui.menus;

public final class SimpleMenus {
    private SimpleMenus() {}
}
