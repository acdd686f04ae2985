// Paper API stand-in (stubs/): a 16x16 column of blocks.
package org.bukkit;

import java.util.*;
import org.bukkit.block.*;

public class Chunk {
    private final World world;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    boolean loaded;

    Chunk(World world) { this.world = world; }

    Block getBlock(int x, int y, int z) { return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(world, x, y, z)); }

    /** Snapshots of the spawners in the chunk. */
    public BlockState[] getTileEntities() {
        // Only spawners, unlike Paper, which gives every tile entity.
        return blocks.values().stream().filter(b -> b.getType() == Material.SPAWNER).map(Block::getState).toArray(BlockState[]::new);
    }
}
