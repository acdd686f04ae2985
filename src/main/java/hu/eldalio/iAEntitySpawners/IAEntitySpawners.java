/*
 * Plugin entry point: on enable it saves the default config, builds the one SpawnerManager,
 * registers the three listeners plus itself and wires up the iaspawner command; on disable it
 * cancels every spawn task. Spawn tasks are (re)built from block data by
 * restartTasksInLoadedChunks, which runs one second after ItemsAdder reports its data loaded and
 * again on reloadPlugin.
 */
package hu.eldalio.iAEntitySpawners;

import dev.lone.itemsadder.api.Events.ItemsAdderLoadDataEvent;

import hu.eldalio.iAEntitySpawners.commands.SpawnerCommand;
import hu.eldalio.iAEntitySpawners.listeners.ChunkLoadListener;
import hu.eldalio.iAEntitySpawners.listeners.SpawnerInteractListener;
import hu.eldalio.iAEntitySpawners.listeners.SpawnerSpawnListener;
import hu.eldalio.iAEntitySpawners.manager.SpawnerManager;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class IAEntitySpawners extends JavaPlugin implements Listener {

    private static IAEntitySpawners instance;
    private SpawnerManager spawnerManager;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        // The manager is created before any listener or the command, because their handlers fetch
        // it through getSpawnerManager whenever an event arrives.
        spawnerManager = new SpawnerManager(this);

        // Register listeners
        getServer().getPluginManager().registerEvents(new SpawnerInteractListener(this), this);
        getServer().getPluginManager().registerEvents(new SpawnerSpawnListener(this), this);
        getServer().getPluginManager().registerEvents(new ChunkLoadListener(this), this);
        getServer().getPluginManager().registerEvents(this, this);

        // Register command
        PluginCommand cmd = getCommand("iaspawner");
        // getCommand returns null when the command is not declared in plugin.yml; the plugin then
        // runs without the command instead of failing to enable.
        if (cmd != null) {
            SpawnerCommand sc = new SpawnerCommand(this);
            cmd.setExecutor(sc);
            cmd.setTabCompleter(sc);
        }

        getLogger().info("IAEntitySpawners enabled.");
    }

    @Override
    public void onDisable() {
        // spawnerManager is still null if onEnable stopped before assigning it.
        if (spawnerManager != null) spawnerManager.cleanup();
        getLogger().info("IAEntitySpawners disabled.");
    }

    /**
     * Fires when ItemsAdder finishes loading its data; re-scans all loaded
     * chunks for custom spawners after a short delay.
     */
    @EventHandler
    public void onItemsAdderLoad(ItemsAdderLoadDataEvent event) {
        // 20 ticks is one second at the normal 20 ticks per second. Repeated ItemsAdder loads
        // start no duplicate tasks, since the rescan skips locations that are already tracked.
        getServer().getScheduler().runTaskLater(this, () -> {
            spawnerManager.restartTasksInLoadedChunks();
        }, 20L);
    }

    public void reloadPlugin() {
        reloadConfig();
        // cleanup first cancels and forgets every task, so the rescan starts all of them again
        // with the fresh config values. startTask reads those values only when it creates a task.
        spawnerManager.cleanup();
        spawnerManager.restartTasksInLoadedChunks();
        getLogger().info("IAEntitySpawners reloaded.");
    }

    public String getPrefix() {
        // The & colour codes in the prefix are turned into real colours by the legacy serializer
        // in the message senders.
        return getConfig().getString("prefix", "&8[&6IASpawners&8] &r");
    }

    public static IAEntitySpawners getInstance() { return instance; }
    public SpawnerManager getSpawnerManager() { return spawnerManager; }
}
