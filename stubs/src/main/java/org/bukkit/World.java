// Paper API stand-in (stubs/): a world of blocks in 16x16 chunks, and of entities.
package org.bukkit;

import java.util.*;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.event.world.ChunkLoadEvent;

public class World {
    private final Server server;
    private final String name;
    private final Map<List<Integer>, Chunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }

    /** Loads the chunk when it is not loaded, firing ChunkLoadEvent. */
    public Chunk getChunkAt(int x, int z) {
        Chunk chunk = chunks.computeIfAbsent(List.of(x, z), k -> new Chunk(this));
        if (!chunk.loaded) {
            chunk.loaded = true;
            // Loading fires ChunkLoadEvent, but unloadChunk fires no ChunkUnloadEvent, which
            // Bukkit does fire.
            server.callEvent(new ChunkLoadEvent(chunk));
        }
        return chunk;
    }

    /** The chunk keeps its blocks. */
    public void unloadChunk(int x, int z) { getChunkAt(x, z).loaded = false; }

    public boolean isChunkLoaded(int x, int z) { Chunk c = chunks.get(List.of(x, z)); return c != null && c.loaded; }

    public Chunk[] getLoadedChunks() { return chunks.values().stream().filter(c -> c.loaded).toArray(Chunk[]::new); }

    public Block getBlockAt(int x, int y, int z) { return getChunkAt(x >> 4, z >> 4).getBlock(x, y, z); }

    public <T extends Entity> T addEntity(T entity) {
        entities.add(entity);
        return entity;
    }

    public List<Entity> getEntities() { return entities; }

    public List<Player> getPlayers() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    /**
     * Only entity positions are compared here, whereas Bukkit tests whether each entity's bounding
     * box overlaps the box.
     */
    public List<Entity> getNearbyEntities(Location at, double x, double y, double z) {
        return entities.stream().filter(e -> Math.abs(e.getLocation().getX() - at.getX()) <= x
                && Math.abs(e.getLocation().getY() - at.getY()) <= y
                && Math.abs(e.getLocation().getZ() - at.getZ()) <= z).toList();
    }
}
