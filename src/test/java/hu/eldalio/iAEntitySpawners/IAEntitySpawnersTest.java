/*
 * Runs the plugin in a fresh Server built for each test and checks its behaviour end to end. The
 * start method lays a stone floor, places a spawner at 0 64 0 and an admin player at 2 64 2 aiming
 * at it, then loads and enables the plugin. Tests drive the plugin through interaction, spawner
 * and chunk events, ItemsAdder content loads, command lines and server.tick. They then read back
 * the spawner state, the number of non-player entities and the player's last message.
 */
package hu.eldalio.iAEntitySpawners;

import static org.bukkit.event.block.Action.*;
import static org.bukkit.inventory.EquipmentSlot.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.lone.itemsadder.api.CustomStack;
import java.nio.file.*;
import java.util.*;
import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.*;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** The plug-in as the stand-in server loads it; the default spawn-interval is 300 ticks. */
class IAEntitySpawnersTest {
    /**
     * The item egg names t:ghost as its entity_summoner entity; hold adds namespace t and declares
     * the ghost entity.
     */
    static final String EGG = "items: {egg: {behaviours: {entity_summoner: {entity: t:ghost}}}}";

    @TempDir Path dir;
    /**
     * This collects each command line given to dispatchCommand, whether the test or the plugin
     * sent it.
     */
    final List<String> dispatched = new ArrayList<>();
    Server server;
    World world;
    Block spawner;
    Player player;
    IAEntitySpawners plugin;

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir.toFile()) {
            public boolean dispatchCommand(CommandSender sender, String line) {
                dispatched.add(line);
                return super.dispatchCommand(sender, line);
            }
        };
        world = server.createWorld("world");
        // The floor spans x and z from -9 to 8, which covers chunks -1 and 0 on each axis, so four
        // chunks are loaded.
        for (int x = -9; x < 9; x++) for (int z = -9; z < 9; z++) world.getBlockAt(x, 63, z).setType(Material.STONE);
        spawner = world.getBlockAt(0, 64, 0);
        spawner.setType(Material.SPAWNER);
        player = player("p");
        player.addPermission("iaentityspawners.use");
        player.addPermission("iaentityspawners.admin");
        player.setTargetBlock(spawner);
        plugin = (IAEntitySpawners) server.loadPlugin(getClass().getClassLoader());
    }

    Player player(String name) { return world.addEntity(new Player(new Location(world, 2, 64, 2), name)); }

    /** Loads content declaring t:ghost and puts its first item in the player's hand. */
    void hold(String items) throws Exception {
        // Each call also fires ItemsAdderLoadDataEvent, so every hold counts as an ItemsAdder
        // reload.
        Path file = Files.writeString(dir.resolve("c.yml"), "info: {namespace: t}\nentities: {ghost: {}}\n" + items);
        player.getInventory().setItemInMainHand(CustomStack.load(server, file.toFile()).get(0).getItemStack());
    }

    boolean click(Player who, Block block, org.bukkit.event.block.Action action, boolean offHand) {
        return server.callEvent(new PlayerInteractEvent(who, action, block, offHand ? OFF_HAND : HAND)).isCancelled();
    }

    boolean click() { return click(player, spawner, RIGHT_CLICK_BLOCK, false); }
    CreatureSpawner state() { return (CreatureSpawner) spawner.getState(); }
    String id() { return plugin.getSpawnerManager().getEntityId(spawner).orElse(null); }
    long spawned() { return world.getEntities().stream().filter(e -> !(e instanceof Player)).count(); }
    /**
     * The default texts begin with colour codes such as &a, so these checks pass only if the codes
     * are gone from what the player receives.
     */
    void said(Player who, String text) { assertEquals("[IASpawners] " + text, who.getMessages().get(who.getMessages().size() - 1)); }
    void command(CommandSender who, String line) { server.dispatchCommand(who, line); }

    /** Sets the id as an earlier run left it, with no task. */
    void persisted(String id) {
        CreatureSpawner s = state();
        s.getPersistentDataContainer().set(plugin.getSpawnerManager().getEntityIdKey(), PersistentDataType.STRING, id);
        s.update(true);
    }

    @Test
    void startWritesConfigAndDisableCancelsTasks() throws Exception {
        // The server's disablePlugin cancels nothing, so the empty interval after it shows that
        // onDisable cancels the task itself.
        assertTrue(Files.exists(dir.resolve("IAEntitySpawners/config.yml")));
        hold(EGG);
        click();
        server.disablePlugin(plugin);
        server.tick(300);
        assertEquals(0, spawned());
    }

    @Test
    void spawnEggConfiguresSpawnerThatSpawnsOnTimer() throws Exception {
        hold(EGG);
        assertTrue(click());
        assertEquals("t:ghost", id());
        assertEquals(EntityType.MARKER, state().getSpawnedType());
        assertEquals(Integer.MAX_VALUE, state().getDelay());
        said(player, "Spawner configured for entity: t:ghost");
        // The first spawn comes exactly 300 ticks after the click: none at tick 299 and one at
        // tick 300.
        server.tick(299);
        assertEquals(0, spawned());
        server.tick(1);
        // Index 0 is the player. The spawn stands at a block centre on the floor's top, and abs
        // turns -0.5 from a negative x or z into 0.5.
        Location at = world.getEntities().get(1).getLocation();
        assertEquals(List.of(0.5, 64.0, 0.5), List.of(Math.abs(at.getX() % 1), at.getY(), Math.abs(at.getZ() % 1)));
    }

    @Test
    void entityIdLookupOrder() throws Exception {
        String root = "behaviours: {entity_summoner: {entity: t:root}}\n";
        hold(root + EGG);
        click();
        assertEquals("t:ghost", id());
        // A blank id on the item falls back to the root id, and clicking with a different id
        // reconfigures the spawner.
        hold(root + "items: {egg: {behaviours: {entity_summoner: {entity: ' '}}}}");
        click();
        assertEquals("t:root", id());
        // hold uses the first item, egg, which names no entity, so the click is refused without
        // cancelling the event and the spawner keeps t:root.
        hold("items: {egg: {}, other: {behaviours: {entity_summoner: {entity: t:ghost}}}}");
        assertFalse(click());
        said(player, "This is not a valid custom spawn egg.");
        assertEquals("t:root", id());
    }

    @Test
    void interactionErrorPaths() throws Exception {
        hold(EGG);
        // An already-cancelled click, a left click and an off-hand click are all ignored; the
        // empty message list checked below shows that none of them replied.
        PlayerInteractEvent cancelled = new PlayerInteractEvent(player, RIGHT_CLICK_BLOCK, spawner, HAND);
        cancelled.setCancelled(true);
        server.callEvent(cancelled);
        click(player, spawner, LEFT_CLICK_BLOCK, false);
        click(player, spawner, RIGHT_CLICK_BLOCK, true);
        Player guest = player("guest");
        guest.getInventory().setItemInMainHand(player.getInventory().getItemInMainHand());
        assertTrue(click(guest, spawner, RIGHT_CLICK_BLOCK, false));
        said(guest, "You don't have permission to do this.");
        player.getInventory().setItemInMainHand(new ItemStack(Material.STONE));
        // After a vanilla item and all the ignored clicks, the spawner still has no id.
        assertFalse(click());
        assertTrue(player.getMessages().isEmpty());
        assertNull(id());

        hold(EGG);
        click();
        server.tick(150);
        // A click with the same id halfway through the interval is refused and leaves the timer
        // alone, so the spawn still comes at tick 300, not at tick 450.
        assertTrue(click());
        said(player, "This spawner is already set to: t:ghost");
        server.tick(150);
        assertEquals(1, spawned());
    }

    @Test
    void spawnTaskConditions() throws Exception {
        hold(EGG);
        click();
        // With the only player 17 blocks away, nothing spawns during a full interval.
        world.getEntities().remove(player);
        world.addEntity(new Player(new Location(world, 17, 64, 0), "far"));
        server.tick(300);
        assertEquals(0, spawned());

        world.addEntity(player);
        // Six mobs near the spawner block the spawn, so the count stays at the six mobs.
        for (int i = 0; i < 6; i++) world.addEntity(new LivingEntity(new Location(world, 5, 64, 0), "mob"));
        server.tick(300);
        assertEquals(6, spawned());
        world.getEntities().removeIf(e -> e.getName().equals("mob"));

        // The task runs once with no id. Restoring the id without any event then brings no spawn
        // in 600 ticks, so the task ended rather than skipped.
        persisted(null);
        server.tick(300);
        persisted("t:ghost");
        server.tick(600);
        assertEquals(0, spawned());

        // ItemsAdder cannot spawn this id, so no entity appears and the first dispatched line is
        // an iaentity summon with one-digit x and z.
        plugin.getSpawnerManager().setCustomSpawner(spawner, "t:unknown");
        server.tick(300);
        assertEquals(0, spawned());
        assertTrue(dispatched.get(0).matches("iaentity summon t:unknown -?\\d -?\\d+ -?\\d world"));
    }

    @Test
    void vanillaSpawnBlockedOnlyOnCustomSpawner() throws Exception {
        assertFalse(server.callEvent(new SpawnerSpawnEvent(state())).isCancelled());
        hold(EGG);
        click();
        CreatureSpawner s = state();
        // Even after the delay is set to 5, a vanilla spawn on a custom spawner is cancelled and
        // the delay goes back to Integer.MAX_VALUE.
        s.setDelay(5);
        s.update(true);
        assertTrue(server.callEvent(new SpawnerSpawnEvent(state())).isCancelled());
        assertEquals(Integer.MAX_VALUE, state().getDelay());
    }

    /** Each restart is triggered twice: a doubled task would spawn twice. */
    @Test
    void chunkLoadRestoresSpawner() throws Exception {
        hold(EGG);
        persisted("t:ghost");
        for (int i = 0; i < 2; i++) {
            world.unloadChunk(0, 0);
            world.getChunkAt(0, 0);
        }
        assertEquals(Integer.MAX_VALUE, state().getDelay());
        server.tick(300);
        assertEquals(1, spawned());
        world.unloadChunk(0, 0);
        server.tick(300);
        // The spawn task must not reload chunk 0 0, which any getBlockAt call here would do.
        assertEquals(3, world.getLoadedChunks().length);
        world.getChunkAt(0, 0);
        server.tick(300);
        // A total of 2 means nothing spawned while the chunk was unloaded.
        assertEquals(2, spawned());
    }

    @Test
    void itemsAdderLoadRestartsAfterOneSecond() throws Exception {
        persisted("t:ghost");
        hold(EGG);
        hold(EGG);
        // The restart waits 20 ticks and then a full interval, so the first spawn comes at 20 +
        // 300 = 320, and only one appears despite two load events.
        server.tick(319);
        assertEquals(0, spawned());
        server.tick(1);
        assertEquals(1, spawned());
    }

    @Test
    void reloadPicksUpNewInterval() throws Exception {
        hold(EGG);
        click();
        Path config = dir.resolve("IAEntitySpawners/config.yml");
        // This replace works only while the written config contains "spawn-interval: 15"; a value
        // of 1 means a 20-tick interval.
        Files.writeString(config, Files.readString(config).replace("spawn-interval: 15", "spawn-interval: 1"));
        command(player, "iaspawner reload");
        command(player, "iaspawner reload");
        said(player, "Configuration reloaded.");
        server.tick(20);
        assertEquals(1, spawned());
    }

    @Test
    void infoAndRemove() throws Exception {
        command(player, "iaspawner remove");
        said(player, "You are not looking at a custom spawner.");
        hold(EGG);
        click();
        command(player, "iaspawner info");
        said(player, "This spawner spawns: t:ghost");
        command(player, "iaspawner remove");
        said(player, "Custom spawner removed.");
        command(player, "iaspawner info");
        said(player, "You are not looking at a custom spawner.");
        // The id is back but no event follows, and nothing spawns, so remove also stopped the
        // task.
        persisted("t:ghost");
        server.tick(300);
        assertEquals(0, spawned());
    }

    @Test
    void commandUsageCompletionAndPermission() {
        command(player, "iaspawner what");
        said(player, "Usage: /iaspawner <reload|info|remove>");
        var command = plugin.getCommand("iaspawner");
        assertEquals(List.of("reload", "remove"), command.getTabCompleter().onTabComplete(player, command, "", new String[] {"re"}));
        List<Component> console = new ArrayList<>();
        command(new CommandSender() {
            public void sendMessage(Component message) { console.add(message); }
            public boolean hasPermission(String permission) { return true; }
        }, "iaspawner info");
        assertTrue(console.get(0).toString().contains("Only players can use this command."));
        Player guest = player("guest");
        command(guest, "iaspawner reload");
        said(guest, "You don't have permission to do this.");
    }
}
