// Paper API stand-in (stubs/): a snapshot of a spawner; update writes it back to the block.
package org.bukkit.block;

import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataContainer;

public class CreatureSpawner extends BlockState {
    private int delay;
    private EntityType spawnedType;
    private final PersistentDataContainer data;

    CreatureSpawner(Block block) {
        super(block);
        delay = block.delay;
        spawnedType = block.spawnedType;
        data = (PersistentDataContainer) block.data.clone();
    }

    public int getDelay() { return delay; }
    public void setDelay(int delay) { this.delay = delay; }
    public EntityType getSpawnedType() { return spawnedType; }
    public void setSpawnedType(EntityType type) { spawnedType = type; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /**
     * force is ignored and the copy is always written back; Bukkit returns false when the block
     * type changed, unless force is true.
     */
    public boolean update(boolean force) {
        block.delay = delay;
        block.spawnedType = spawnedType;
        block.data = (PersistentDataContainer) data.clone();
        return true;
    }
}
