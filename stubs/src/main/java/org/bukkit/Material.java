// Paper API stand-in (stubs/).
package org.bukkit;

public enum Material {
    AIR, STONE, SPAWNER, PAPER;

    public boolean isSolid() { return this == STONE || this == SPAWNER; }
}
