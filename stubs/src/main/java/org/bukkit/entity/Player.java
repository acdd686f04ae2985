// Paper API stand-in (stubs/): a player with permissions, a main-hand item, the block they look
// at and the messages they were sent.
package org.bukkit.entity;

import java.util.*;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public class Player extends LivingEntity implements CommandSender {
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private ItemStack mainHand = new ItemStack(Material.AIR);
    private Block target;

    public Player(Location location, String name) { super(location, name); }

    public void sendMessage(Component message) { messages.add(PlainTextComponentSerializer.plainText().serialize(message)); }
    public List<String> getMessages() { return messages; }
    /**
     * Only added permissions count; no defaults or op rights.
     */
    public boolean hasPermission(String permission) { return permissions.contains(permission); }
    public void addPermission(String permission) { permissions.add(permission); }
    /** The player stands in for the inventory too. */
    public Player getInventory() { return this; }
    public ItemStack getItemInMainHand() { return mainHand; }
    public void setItemInMainHand(ItemStack item) { mainHand = item; }
    /**
     * maxDistance is ignored, unlike Bukkit's ray trace.
     */
    public Block getTargetBlockExact(int maxDistance) { return target; }
    public void setTargetBlock(Block block) { target = block; }
}
