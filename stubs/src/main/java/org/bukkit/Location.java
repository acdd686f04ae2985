// Paper API stand-in (stubs/): a mutable position in a world.
package org.bukkit;

import java.util.Objects;
import org.bukkit.block.Block;

/**
 * This Location has no yaw or pitch, unlike Bukkit's Location.
 */
public class Location {
    private final World world;
    private double x, y, z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Block getBlock() { return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }
    public boolean isChunkLoaded() { return world.isChunkLoaded(getBlockX() >> 4, getBlockZ() >> 4); }
    public Location clone() { return new Location(world, x, y, z); }
    public Location subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    /**
     * Worlds are not compared here; Bukkit throws IllegalArgumentException for a location in
     * another world.
     */
    public double distanceSquared(Location o) { return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z); }
    public boolean equals(Object o) { return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z; }
    public int hashCode() { return Objects.hash(world, x, y, z); }
    public String toString() { return world.getName() + " " + x + " " + y + " " + z; }
}
