// ItemsAdder API replacement (stubs/): loads a content file (info.namespace, items.<id>,
// entities.<id>), hands out its items' stacks and tells which item a stack is.
package dev.lone.itemsadder.api;

import dev.lone.itemsadder.api.Events.ItemsAdderLoadDataEvent;
import java.io.File;
import java.util.*;
import org.bukkit.*;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

public class CustomStack {
    /**
     * Keyed by identity: a copied stack is unknown to byItemStack here, unlike ItemsAdder, which
     * reads the item's data.
     */
    private static final Map<ItemStack, CustomStack> STACKS = new IdentityHashMap<>();

    private final String namespace;
    private final String id;
    private final FileConfiguration config;
    private final ItemStack stack = new ItemStack(Material.PAPER);

    private CustomStack(String namespace, String id, FileConfiguration config) {
        this.namespace = namespace;
        this.id = id;
        this.config = config;
        STACKS.put(stack, this);
    }

    /** Registers the file's items and entities, then fires ItemsAdderLoadDataEvent. */
    public static List<CustomStack> load(Server server, File file) {
        FileConfiguration config = FileConfiguration.load(file);
        String namespace = config.getString("info.namespace");
        var entities = config.getConfigurationSection("entities");
        if (entities != null) entities.getKeys(false).forEach(e -> CustomEntity.DECLARED.add(namespace + ":" + e));
        List<CustomStack> items = config.getConfigurationSection("items").getKeys(false).stream()
                .map(item -> new CustomStack(namespace, item, config)).toList();
        server.callEvent(new ItemsAdderLoadDataEvent());
        return items;
    }

    /** Null for a vanilla stack. */
    public static CustomStack byItemStack(ItemStack stack) { return STACKS.get(stack); }

    public ItemStack getItemStack() { return stack; }
    public FileConfiguration getConfig() { return config; }
    public String getId() { return id; }
    public String getNamespacedID() { return namespace + ":" + id; }
}
