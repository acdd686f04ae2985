/*
 * Turns a right-click on a spawner block, made with an ItemsAdder item in the main hand, into a
 * custom spawner setup. The entity id comes from the item's entity_summoner behaviour in its
 * ItemsAdder config. The handler then checks permission and reports an unchanged id. Otherwise it
 * hands the block and id to SpawnerManager.setCustomSpawner, which stores the id and starts the
 * spawn task. Every reply goes through msg, which adds the plugin prefix and converts & colour
 * codes.
 */
package hu.eldalio.iAEntitySpawners.listeners;

import dev.lone.itemsadder.api.CustomStack;

import hu.eldalio.iAEntitySpawners.IAEntitySpawners;

import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

public class SpawnerInteractListener implements Listener {

    private final IAEntitySpawners plugin;

    public SpawnerInteractListener(IAEntitySpawners plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        // Off-hand clicks fire a second interact event. Filtering them means each click is handled
        // once.
        if (event.getHand() != EquipmentSlot.HAND) return;

        var block = event.getClickedBlock();
        if (block == null || block.getType() != Material.SPAWNER) return;

        var player = event.getPlayer();
        var item = player.getInventory().getItemInMainHand();

        if (item.getType() == Material.AIR) return;

        // A null result means the item is not an ItemsAdder item. The event is then left alone,
        // with no message.
        CustomStack cs = CustomStack.byItemStack(item);
        if (cs == null) return;

        Optional<String> entityIdOpt = getEntitySummonerId(cs);
        // A custom item without an entity id only gets a message. The event is not cancelled, so
        // the normal interaction still happens.
        if (entityIdOpt.isEmpty()) {
            msg(player, plugin.getConfig().getString("messages.not-a-spawn-egg",
                    "&cThis is not a valid custom spawn egg."));
            return;
        }

        if (!player.hasPermission("iaentityspawners.use")) {
            msg(player, plugin.getConfig().getString("messages.no-permission",
                    "&cYou don't have permission to do this."));
            event.setCancelled(true);
            return;
        }

        String entityId = entityIdOpt.get();

        Optional<String> existing = plugin.getSpawnerManager().getEntityId(block);
        // The comparison is case-sensitive. Re-applying the same id changes nothing, but the event
        // is still cancelled, so the egg is not used in the vanilla way either.
        if (existing.isPresent() && existing.get().equals(entityId)) {
            msg(player, plugin.getConfig().getString("messages.already-set",
                    "&eThis spawner is already set to: &e%entity%").replace("%entity%", entityId));
            event.setCancelled(true);
            return;
        }

        boolean ok = plugin.getSpawnerManager().setCustomSpawner(block, entityId);
        // setCustomSpawner returns false when the block state is not a CreatureSpawner. In that
        // case the player gets no message and the event goes on uncancelled.
        if (ok) {
            event.setCancelled(true); // don't consume spawn egg
            msg(player, plugin.getConfig().getString("messages.spawner-set",
                    "&aSpawner configured for entity: &e%entity%").replace("%entity%", entityId));
        }
    }

    /**
     * Looks up "behaviours.entity_summoner.entity" in the ItemsAdder config:
     *   1. items.<id>.behaviours.entity_summoner.entity
     *   2. Root-level: behaviours.entity_summoner.entity
     *   3. Scan of the sections under items for the matching id
     */
    private Optional<String> getEntitySummonerId(CustomStack cs) {
        try {
            FileConfiguration cfg = cs.getConfig();
            if (cfg == null) return Optional.empty();

            String itemId = cs.getId();
            String v;

            // --- Lookup under items.<id> ---
            v = cfg.getString("items." + itemId + ".behaviours.entity_summoner.entity");
            if (v != null && !v.isBlank()) return Optional.of(v.trim());

            // --- Root-level direct ---
            v = cfg.getString("behaviours.entity_summoner.entity");
            if (v != null && !v.isBlank()) return Optional.of(v.trim());

            // --- Scan sections under items ---
            ConfigurationSection items = cfg.getConfigurationSection("items");
            if (items != null) {
                for (String key : items.getKeys(false)) {
                    var sec = items.getConfigurationSection(key);
                    if (sec == null) continue;
                    v = sec.getString("behaviours.entity_summoner.entity");
                    // Because key must equal itemId, this reaches the same section as the first
                    // lookup. It gets there by section key, though, instead of through one dotted
                    // config path.
                    if (v != null && !v.isBlank() && key.equals(itemId)) return Optional.of(v.trim());
                }
            }

            // Log what IS in the config so we can see the real structure
            plugin.getLogger().info("entity_summoner not found for '" + cs.getNamespacedID()
                    + "'. Root keys: " + cfg.getKeys(false)
                    + " | items keys: " + (items != null ? items.getKeys(false) : "none"));

        } catch (Exception e) {
            // Any exception while reading the ItemsAdder config is logged. The item is then
            // treated as having no entity id.
            plugin.getLogger().warning("Error reading entity_summoner: " + e.getMessage());
        }
        return Optional.empty();
    }

    private void msg(Player p, String text) {
        // The prefix and text are joined before deserializing, so a colour left open at the end of
        // the prefix carries into the message. The default prefix ends with &r to reset it.
        Component c = LegacyComponentSerializer.legacyAmpersand()
                .deserialize(plugin.getPrefix() + text);
        p.sendMessage(c);
    }
}
