// Paper API stand-in (stubs/): a snapshot of a block.
package org.bukkit.block;

import org.bukkit.Location;

public class BlockState {
    protected final Block block;

    BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public Location getLocation() { return block.getLocation(); }
    /**
     * Writes nothing, unlike Bukkit.
     */
    public boolean update(boolean force) { return true; }
}
