// Paper API stand-in (stubs/).
package org.bukkit.entity;

import org.bukkit.Location;

public class Entity {
    private final Location location;
    private final String name;

    public Entity(Location location, String name) {
        this.location = location.clone();
        this.name = name;
    }

    public Location getLocation() { return location.clone(); }
    public String getName() { return name; }
}
