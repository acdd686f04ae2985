/*
 * Keeps custom spawner state. The ItemsAdder entity id is stored in each spawner's persistent data
 * under the plugin's entity_id key, and one repeating Bukkit task per spawner location spawns that
 * entity. setCustomSpawner writes the id and restarts the task, and removeCustomSpawner deletes
 * the id and stops it. restartTasksInLoadedChunks rebuilds tasks for marked spawners in loaded
 * chunks. activeTasks is the registry that stopTask and cleanup cancel from, and each task also
 * stops itself once its block no longer holds the same id.
 */
package hu.eldalio.iAEntitySpawners.manager;

import dev.lone.itemsadder.api.CustomEntity;

import hu.eldalio.iAEntitySpawners.IAEntitySpawners;

import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;

public class SpawnerManager {

    private final IAEntitySpawners plugin;
    private final NamespacedKey entityIdKey;
    /**
     * Keys come from block or block-state locations, with whole-number coordinates. This lets
     * setCustomSpawner, stopTask and the rescan address the same block with equal keys.
     */
    private final Map<Location, BukkitTask> activeTasks = new ConcurrentHashMap<>();

    public SpawnerManager(IAEntitySpawners plugin) {
        this.plugin = plugin;
        this.entityIdKey = new NamespacedKey(plugin, "entity_id");
    }

    // -----------------------------------------------------------------------
    // Spawner read/write
    // -----------------------------------------------------------------------

    public boolean setCustomSpawner(Block block, String iaEntityId) {
        // getState gives a snapshot; nothing below reaches the world until update(true).
        if (!(block.getState() instanceof CreatureSpawner spawner)) return false;

        spawner.getPersistentDataContainer().set(entityIdKey, PersistentDataType.STRING, iaEntityId);

        // MARKER = zero vanilla mob behaviour
        spawner.setSpawnedType(EntityType.MARKER);
        // A delay of Integer.MAX_VALUE ticks keeps the vanilla countdown from reaching zero. If a
        // vanilla spawn still fires, SpawnerSpawnListener cancels it and resets the delay.
        spawner.setDelay(Integer.MAX_VALUE);
        spawner.update(true);

        // Stopping first means a spawner switched to a new id is left with exactly one task, for
        // the new id.
        stopTask(block.getLocation());
        startTask(block.getLocation(), iaEntityId);

        plugin.getLogger().info("Spawner set -> " + iaEntityId + " @ " + fmtLoc(block.getLocation()));
        return true;
    }

    public Optional<String> getEntityId(Block block) {
        if (!(block.getState() instanceof CreatureSpawner spawner)) return Optional.empty();
        String id = spawner.getPersistentDataContainer().get(entityIdKey, PersistentDataType.STRING);
        // A missing key gives an empty result. A blank stored string still counts as present here,
        // while the rescan skips blank ids.
        return Optional.ofNullable(id);
    }

    public boolean isCustomSpawner(Block block) {
        return getEntityId(block).isPresent();
    }

    public boolean removeCustomSpawner(Block block) {
        if (!(block.getState() instanceof CreatureSpawner spawner)) return false;
        var pdc = spawner.getPersistentDataContainer();
        if (!pdc.has(entityIdKey, PersistentDataType.STRING)) return false;

        pdc.remove(entityIdKey);
        spawner.update(true);
        // The task would also notice the missing id on its next run; stopping it here ends it at
        // once.
        stopTask(block.getLocation());
        return true;
    }

    public Optional<String> getCustomEntityId(Block block) {
        return getEntityId(block);
    }

    // -----------------------------------------------------------------------
    // Tick-based spawn task
    // -----------------------------------------------------------------------

    private void startTask(Location spawnerLoc, String iaEntityId) {
        int intervalSeconds = plugin.getConfig().getInt("spawn-interval", 15);
        // Seconds are converted to ticks at 20 per second: the default 15 gives 300 ticks, used as
        // both the first delay and the period.
        long intervalTicks  = intervalSeconds * 20L;
        int count           = plugin.getConfig().getInt("spawn-count", 1);
        int maxNearby       = plugin.getConfig().getInt("max-nearby-entities", 6);
        int playerRange     = plugin.getConfig().getInt("required-player-range", 16);
        int spawnRange      = plugin.getConfig().getInt("spawn-range", 4);

        BukkitTask task = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            // Reading the block would load its chunk again, so runs pause while it is unloaded.
            if (!spawnerLoc.isChunkLoaded()) return;
            var current = getEntityId(spawnerLoc.getBlock());
            // The task ends itself when the block is no longer custom or now holds another id.
            // After a switch, setCustomSpawner has already started a new task for that id.
            if (current.isEmpty() || !current.get().equals(iaEntityId)) {
                stopTask(spawnerLoc);
                return;
            }

            World world = spawnerLoc.getWorld();
            if (world == null) return;

            // Require at least one player in range
            boolean playerNear = world.getPlayers().stream()
                    .anyMatch(p -> p.getLocation().distanceSquared(spawnerLoc) <= playerRange * playerRange);
            if (!playerNear) return;

            // Count nearby non-player living entities to cap spawning
            double r = spawnRange + 1.0;
            long nearby = world.getNearbyEntities(spawnerLoc, r, r, r).stream()
                    .filter(e -> e instanceof LivingEntity && !(e instanceof Player))
                    .count();
            // The cap is checked once per run, before spawning, so a run can go past it. With a
            // cap of 6, 5 already nearby and a count of 3, the run ends with 8.
            if (nearby >= maxNearby) return;

            for (int i = 0; i < count; i++) {
                Location spawnLoc = pickSpawnLocation(spawnerLoc, spawnRange);
                if (spawnLoc != null) spawnEntity(iaEntityId, spawnLoc);
            }
        }, intervalTicks, intervalTicks);

        activeTasks.put(spawnerLoc, task);
    }

    private void spawnEntity(String iaEntityId, Location loc) {
        try {
            CustomEntity entity = CustomEntity.spawn(iaEntityId, loc);
            // A non-null entity means the spawn worked. The console command is tried only when the
            // API returns null.
            if (entity != null) return;

            plugin.getLogger().warning("CustomEntity.spawn() returned null for '" + iaEntityId
                    + "' - trying console command fallback.");

            World world = loc.getWorld();
            if (world == null) return;
            String cmd = String.format("iaentity summon %s %d %d %d %s",
                    iaEntityId, loc.getBlockX(), loc.getBlockY(), loc.getBlockZ(), world.getName());
            plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), cmd);

        } catch (Exception e) {
            plugin.getLogger().severe("Error spawning '" + iaEntityId + "': " + e.getMessage());
        }
    }

    private void stopTask(Location loc) {
        // When the location has no task, remove returns null and nothing happens.
        BukkitTask old = activeTasks.remove(loc);
        if (old != null) old.cancel();
    }

    // -----------------------------------------------------------------------
    // Startup / restart
    // -----------------------------------------------------------------------

    public void restartTasksInLoadedChunks() {
        int count = 0;
        for (World world : plugin.getServer().getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                for (BlockState te : chunk.getTileEntities()) {
                    if (!(te instanceof CreatureSpawner spawner)) continue;
                    var pdc = spawner.getPersistentDataContainer();
                    String entityId = pdc.get(entityIdKey, PersistentDataType.STRING);
                    if (entityId == null || entityId.isBlank()) continue;

                    Location loc = spawner.getLocation();

                    // Restore MAX_VALUE delay
                    spawner.setDelay(Integer.MAX_VALUE);
                    spawner.update(true);

                    // Tracked locations are skipped, so repeated calls never double a task. The
                    // stored id of an existing task is not rechecked here; the task checks it
                    // itself on each run.
                    if (!activeTasks.containsKey(loc)) {
                        startTask(loc, entityId);
                        count++;
                    }
                }
            }
        }
        if (count > 0) plugin.getLogger().info("Restarted " + count + " spawner task(s).");
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    private Location pickSpawnLocation(Location center, int range) {
        World world = center.getWorld();
        if (world == null) return null;
        Random rng = new Random();

        for (int attempt = 0; attempt < 6; attempt++) {
            // dx and dz are uniform in [-range, range): with range 4, a candidate lands anywhere
            // in an 8 by 8 square around the spawner's corner.
            double dx = (rng.nextDouble() * 2 - 1) * range;
            double dz = (rng.nextDouble() * 2 - 1) * range;
            Location candidate = center.clone().add(dx, 0, dz);

            // The scan goes from range above to range below, so the highest spot wins. A spot
            // needs a solid block underneath and two non-solid blocks for the body.
            for (int dy = range; dy >= -range; dy--) {
                Location check = candidate.clone().add(0, dy, 0);
                Block below = check.clone().subtract(0, 1, 0).getBlock();
                Block at    = check.getBlock();
                Block above = check.clone().add(0, 1, 0).getBlock();
                if (below.getType().isSolid() && !at.getType().isSolid() && !above.getType().isSolid()) {
                    return at.getLocation().add(0.5, 0, 0.5);
                }
            }
        }
        // After six columns without a spot, the entity is placed at the centre of the spawner
        // block itself.
        return center.clone().add(0.5, 0.5, 0.5);
    }

    private String fmtLoc(Location loc) {
        return String.format("%s [%d,%d,%d]",
                loc.getWorld() != null ? loc.getWorld().getName() : "?",
                loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }

    public void cleanup() {
        // Only the tasks are cancelled. The ids stay in block data, so restartTasksInLoadedChunks
        // can rebuild the tasks later.
        activeTasks.values().forEach(BukkitTask::cancel);
        activeTasks.clear();
    }

    public NamespacedKey getEntityIdKey() { return entityIdKey; }
}
