// Paper API stand-in (stubs/).
package org.bukkit.event.entity;

import org.bukkit.block.CreatureSpawner;
import org.bukkit.event.Event;

public class SpawnerSpawnEvent extends Event {
    private final CreatureSpawner spawner;

    /**
     * Unlike Bukkit, it holds no spawned entity.
     */
    public SpawnerSpawnEvent(CreatureSpawner spawner) { this.spawner = spawner; }

    public CreatureSpawner getSpawner() { return spawner; }
}
