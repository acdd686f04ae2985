// Example host (stubs/): loads the plug-in jar and an ItemsAdder content file, sets a spawner with
// the file's first item, lets two spawn intervals pass, then runs each input line as the player's
// command. Usage: Start <plugin jar> <content file>
package example;

import dev.lone.itemsadder.api.CustomStack;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.java.JavaPlugin;

public class Start {
    public static void main(String[] args) throws Exception {
        // Bukkit's Server is an interface and cannot be constructed like this.
        Server server = new Server(Files.createTempDirectory("plugins").toFile());
        World world = server.createWorld("world");
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) world.getBlockAt(x, 63, z).setType(Material.STONE);
        Block spawner = world.getBlockAt(0, 64, 0);
        spawner.setType(Material.SPAWNER);
        Player player = world.addEntity(new Player(new Location(world, 2, 64, 2), "Steve"));
        player.addPermission("iaentityspawners.use");
        player.addPermission("iaentityspawners.admin");
        // Bukkit's Player has no setTargetBlock; there the targeted block comes from a ray trace.
        player.setTargetBlock(spawner);
        URL[] jar = {new File(args[0]).toURI().toURL()};
        JavaPlugin plugin = server.loadPlugin(new URLClassLoader(jar, Start.class.getClassLoader()));
        CustomStack item = CustomStack.load(server, new File(args[1])).get(0);
        player.getInventory().setItemInMainHand(item.getItemStack());
        System.out.println("> right-click on the spawner with " + item.getNamespacedID());
        server.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, spawner, EquipmentSlot.HAND));
        print(player);
        long ticks = 40L * plugin.getConfig().getInt("spawn-interval", 15);
        server.tick(ticks);
        System.out.println("> " + ticks + " ticks later, spawned:");
        world.getEntities().stream().filter(e -> e != player).forEach(e -> System.out.println(e.getName() + " at " + e.getLocation()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; print(player)) {
            System.out.println("> /" + line);
            server.dispatchCommand(player, line);
        }
        server.disablePlugin(plugin);
    }

    private static void print(Player player) {
        // getMessages is not part of Bukkit's Player, which keeps no record of the messages sent
        // to it.
        player.getMessages().forEach(System.out::println);
        player.getMessages().clear();
    }
}
