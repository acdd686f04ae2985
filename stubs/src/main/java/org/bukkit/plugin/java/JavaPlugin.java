// Paper API stand-in (stubs/): a plug-in as the server loads it, with its data folder's config.yml.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
    private Server server;
    private String name;
    private ClassLoader loader;
    private File configFile;
    private FileConfiguration config;

    /** Called by the server as it loads the plug-in. */
    public final void init(Server server, String name, ClassLoader loader, File dataFolder) {
        this.server = server;
        this.name = name;
        this.loader = loader;
        this.configFile = new File(dataFolder, "config.yml");
    }

    public void onEnable() {}
    public void onDisable() {}
    public Server getServer() { return server; }
    public String getName() { return name; }
    public Logger getLogger() { return Logger.getLogger(name); }
    public PluginCommand getCommand(String command) { return server.getPluginCommand(command); }

    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        try (InputStream in = loader.getResourceAsStream("config.yml")) {
            Files.createDirectories(configFile.getParentFile().toPath());
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Loads only the file; Bukkit also sets the jar's config.yml as defaults, so missing keys fall
     * back to it.
     */
    public void reloadConfig() { config = FileConfiguration.load(configFile); }
}
