package hu.eldalio.iAEntitySpawners.listeners;

import hu.eldalio.iAEntitySpawners.IAEntitySpawners;

import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.persistence.PersistentDataType;

public class ChunkLoadListener implements Listener {

    private final IAEntitySpawners plugin;

    public ChunkLoadListener(IAEntitySpawners plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkLoad(ChunkLoadEvent event) {
        // Iterate over all tile entities in the loaded chunk and re-apply our logic
        for (BlockState te : event.getChunk().getTileEntities()) {
            // Custom spawners are recognised only by the entity id stored in their persistent
            // data.
            if (!(te instanceof CreatureSpawner spawner)) continue;
            String entityId = spawner.getPersistentDataContainer().get(
                    plugin.getSpawnerManager().getEntityIdKey(), PersistentDataType.STRING);
            if (entityId == null || entityId.isBlank()) continue;

            // Restore the MAX_VALUE delay
            spawner.setDelay(Integer.MAX_VALUE);
            // The delay must be reapplied on every load so the vanilla spawner never counts down
            // to its own spawn.
            spawner.update(true);

            // Restart spawn tasks for all custom spawners in loaded chunks
            plugin.getSpawnerManager().restartTasksInLoadedChunks();
            // The rescan covers every loaded chunk, so one trigger per chunk is enough; chunks
            // without a custom spawner cause no rescan.
            break;
        }
    }
}
