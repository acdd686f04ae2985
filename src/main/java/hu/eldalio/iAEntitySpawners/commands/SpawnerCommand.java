/*
 * Runs the /iaspawner command and its tab completion. Every call needs the admin permission.
 * Reload hands off to the plugin, while info and remove ask the plugin's spawner manager about the
 * block the player looks at within five blocks. Each reply is read from messages.<key> in the
 * config, falls back to a built-in default, and goes out with the plugin prefix.
 */
package hu.eldalio.iAEntitySpawners.commands;

import hu.eldalio.iAEntitySpawners.IAEntitySpawners;
import hu.eldalio.iAEntitySpawners.utils.MessageUtil;

import java.util.List;
import java.util.Optional;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /iaspawner reload|info|remove; info and remove act on the spawner the player looks at.
 */
public class SpawnerCommand implements CommandExecutor, TabCompleter {

    /**
     * Completion keeps this order, so "re" gives reload and then remove.
     */
    private static final List<String> SUBCOMMANDS = List.of("reload", "info", "remove");

    private final IAEntitySpawners plugin;

    public SpawnerCommand(IAEntitySpawners plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // This is checked before the subcommand is read, so even the usage text needs the admin
        // permission.
        if (!sender.hasPermission("iaentityspawners.admin")) {
            return send(sender, message("no-permission", "&cYou don't have permission to do this."));
        }
        // With no argument the subcommand is "", which matches nothing and ends at the usage
        // message; lowercasing lets "INFO" work as well.
        String sub = args.length > 0 ? args[0].toLowerCase() : "";

        if (sub.equals("reload")) {
            plugin.reloadPlugin();
            return send(sender, message("reloaded", "&aConfiguration reloaded."));
        }
        if (!sub.equals("info") && !sub.equals("remove")) {
            return send(sender, message("usage", "&eUsage: /iaspawner <reload|info|remove>"));
        }
        // Reload and usage also work from the console; only the subcommands that act on a block
        // need a player.
        if (!(sender instanceof Player player)) {
            return send(sender, message("players-only", "&cOnly players can use this command."));
        }

        Block block = player.getTargetBlockExact(5);
        String notCustom = message("not-custom-spawner", "&cYou are not looking at a custom spawner.");
        if (sub.equals("info")) {
            Optional<String> id = block == null ? Optional.empty()
                    : plugin.getSpawnerManager().getCustomEntityId(block);
            // For the id t:ghost the reply becomes "This spawner spawns: t:ghost"; an empty id
            // gives the not-custom text.
            return send(sender, id.map(e -> message("spawner-info", "&aThis spawner spawns: &e%entity%")
                    .replace("%entity%", e)).orElse(notCustom));
        }
        // A false result from removeCustomSpawner gets the same reply as looking at no block at
        // all.
        if (block == null || !plugin.getSpawnerManager().removeCustomSpawner(block)) {
            return send(sender, notCustom);
        }
        return send(sender, message("spawner-removed", "&aCustom spawner removed."));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) return List.of();
        return SUBCOMMANDS.stream().filter(s -> s.startsWith(args[0].toLowerCase())).toList();
    }

    private String message(String key, String def) {
        return plugin.getConfig().getString("messages." + key, def);
    }

    private boolean send(CommandSender sender, String text) {
        MessageUtil.sendRaw(sender, plugin.getPrefix() + text);
        // This always returns true, so Bukkit never prints the usage line from plugin.yml.
        return true;
    }
}
