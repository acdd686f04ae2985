// Paper API stand-in (stubs/).
package org.bukkit.entity;

/**
 * Only two of Bukkit's many entity types.
 */
public enum EntityType { PIG, MARKER }
