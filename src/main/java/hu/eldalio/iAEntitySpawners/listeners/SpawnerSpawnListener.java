/*
 * Cancels vanilla spawns from any spawner that holds a custom entity id. It runs at LOWEST, even
 * for events that are already cancelled. It then pushes the delay back to Integer.MAX_VALUE so the
 * vanilla countdown does not soon fire again. Custom mobs come only from SpawnerManager's tasks.
 */
package hu.eldalio.iAEntitySpawners.listeners;

import hu.eldalio.iAEntitySpawners.IAEntitySpawners;

import org.bukkit.block.CreatureSpawner;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.SpawnerSpawnEvent;

public class SpawnerSpawnListener implements Listener {

    private final IAEntitySpawners plugin;

    public SpawnerSpawnListener(IAEntitySpawners plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onSpawnerSpawn(SpawnerSpawnEvent event) {
        var block = event.getSpawner().getBlock();
        if (!plugin.getSpawnerManager().isCustomSpawner(block)) return;

        event.setCancelled(true);

        if (block.getState() instanceof CreatureSpawner spawner) {
            spawner.setDelay(Integer.MAX_VALUE);
            spawner.update(true);
        }
    }
}
