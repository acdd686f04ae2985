// Paper API stand-in (stubs/): the host. It loads a plug-in through its plugin.yml, delivers
// events, runs tasks by ticks and dispatches commands; it is its own plugin manager and scheduler.
package org.bukkit;

import java.io.File;
import java.lang.reflect.*;
import java.util.*;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.*;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private record Handler(EventHandler meta, Listener listener, Method method) {}

    private final class Task implements BukkitTask {
        final Runnable run;
        final long period;
        long next;
        boolean cancelled;

        Task(Runnable run, long delay, long period) {
            this.run = run;
            this.next = tick + Math.max(1, delay);
            this.period = period;
        }

        public void cancel() { cancelled = true; }
    }

    private final Logger logger = Logger.getLogger("Server");
    private final File pluginsFolder;
    private final List<World> worlds = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private long tick;
    private final CommandSender console = new CommandSender() {
        public void sendMessage(Component message) { logger.info(PlainTextComponentSerializer.plainText().serialize(message)); }
        public boolean hasPermission(String permission) { return true; }
    };

    public Server(File pluginsFolder) { this.pluginsFolder = pluginsFolder; }

    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws ReflectiveOperationException {
        Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        String name = (String) yml.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getConstructor().newInstance();
        plugin.init(this, name, loader, new File(pluginsFolder, name));
        ((Map<String, ?>) yml.getOrDefault("commands", Map.of())).keySet()
                .forEach(c -> commands.put(c, new PluginCommand(c)));
        // The plugin is enabled as soon as it is loaded; Bukkit's PluginManager.loadPlugin only
        // loads it, and enabling is a separate step.
        plugin.onEnable();
        return plugin;
    }

    /**
     * Only onDisable runs here, so tasks and listeners stay registered; Bukkit cancels the
     * plugin's tasks and unregisters its listeners on disable.
     */
    public void disablePlugin(JavaPlugin plugin) { plugin.onDisable(); }

    public World createWorld(String name) {
        worlds.add(new World(this, name));
        return worlds.get(worlds.size() - 1);
    }

    public List<World> getWorlds() { return worlds; }
    public Server getPluginManager() { return this; }
    public Server getScheduler() { return this; }
    public CommandSender getConsoleSender() { return console; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are scanned; Bukkit also registers non-public handler methods that
        // the listener class declares.
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class)) handlers.add(new Handler(m.getAnnotation(EventHandler.class), listener, m));
        }
    }

    /** Handlers run in priority order; ignoreCancelled ones are skipped once the event is cancelled. */
    public <T extends Event> T callEvent(T event) {
        List<Handler> matching = new ArrayList<>(handlers);
        matching.removeIf(h -> !h.method.getParameterTypes()[0].isInstance(event));
        matching.sort(Comparator.comparing(h -> h.meta.priority()));
        for (Handler h : matching) {
            if (h.meta.ignoreCancelled() && event.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (ReflectiveOperationException e) {
                // A handler's exception reaches the caller here, whereas Bukkit logs it and goes
                // on with the remaining handlers.
                throw new IllegalStateException(e.getCause());
            }
        }
        return event;
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable run, long delay) { return runTaskTimer(plugin, run, delay, 0); }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable run, long delay, long period) {
        tasks.add(new Task(run, delay, period));
        return tasks.get(tasks.size() - 1);
    }

    /** Advances time, running each task that is due and not cancelled. */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            tick++;
            for (Task task : List.copyOf(tasks)) {
                if (task.cancelled || task.next != tick) continue;
                task.next += task.period;
                task.cancelled = task.period == 0;
                task.run.run();
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = commands.get(words[0]);
        if (command == null || command.getExecutor() == null) {
            logger.info("Unknown command: " + line);
            return false;
        }
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
