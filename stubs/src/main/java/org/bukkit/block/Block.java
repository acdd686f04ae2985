// Paper API stand-in (stubs/): a block; a spawner's data lives here, read and written through
// CreatureSpawner snapshots.
package org.bukkit.block;

import org.bukkit.*;
import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataContainer;

public class Block {
    private final Location location;
    private Material type = Material.AIR;
    int delay = 20;
    EntityType spawnedType = EntityType.PIG;
    PersistentDataContainer data = new PersistentDataContainer();

    public Block(World world, int x, int y, int z) { location = new Location(world, x, y, z); }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public Location getLocation() { return location.clone(); }
    public BlockState getState() { return type == Material.SPAWNER ? new CreatureSpawner(this) : new BlockState(this); }
}
