// Paper API stand-in (stubs/).
package org.bukkit.entity;

import org.bukkit.Location;

public class LivingEntity extends Entity {
    public LivingEntity(Location location, String name) { super(location, name); }
}
