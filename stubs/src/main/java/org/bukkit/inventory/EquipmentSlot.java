// Paper API stand-in (stubs/).
package org.bukkit.inventory;

/**
 * Lacks Bukkit's armour slots.
 */
public enum EquipmentSlot { HAND, OFF_HAND }
