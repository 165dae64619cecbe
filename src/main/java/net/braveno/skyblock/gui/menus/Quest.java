/*
 * An immutable quest row, where done is computed by whoever builds it.
 */
package net.braveno.skyblock.gui.menus;

record Quest(String name, String description, boolean done) {}
