// Stand-in for a Minecraft server that runs the plug-in, written for this project; not a real server.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import me.clip.placeholderapi.PlaceholderAPI;

/**
 * Runs the plug-in named by plugin.yml (on the class path) in the in-memory server and plays
 * the part of the players, one action per line of standard input.
 *
 * <pre>
 * Usage: mvn -q compile exec:java [-Dexec.args="DATA_FOLDER"]   (default run/plugins/ClanSystem)
 *
 * join NAME [op] [PERM1,PERM2,...]   NAME comes online (PlayerJoinEvent)
 * quit NAME                          NAME goes offline (is remembered as offline player)
 * NAME: /COMMAND LINE                NAME runs a command (console: /... for the console)
 * NAME: TEXT                         NAME chats (AsyncPlayerChatEvent; printed unless cancelled)
 * click NAME SLOT [left|right|shift_left|shift_right]
 *                                    click a raw slot of NAME's open view (InventoryClickEvent);
 *                                    top inventory first, then NAME's own 36 slots
 * close NAME                         close NAME's open view (InventoryCloseEvent)
 * hit ATTACKER VICTIM                EntityDamageByEntityEvent; says whether it was cancelled
 * kill KILLER|- VICTIM               PlayerDeathEvent, with the killer (or none: -)
 * break NAME MATERIAL                NAME breaks a block of that material below them (BlockBreakEvent)
 * throw NAME potion                  NAME throws a splash potion (PlayerInteractEvent, right click
 *                                    at the air, holding one)
 * chest X Y Z [SIZE] [MATERIAL[:AMOUNT]...]
 *                                    place a chest (27 or 54 slots) in "world", filled from slot 0
 * rightclick NAME X Y Z              PlayerInteractEvent on that block; opens a chest unless cancelled
 * move NAME X Y Z                    NAME walks there (in "world")
 * wait SECONDS                       advance the scheduler by SECONDS*20 ticks (decimals allowed)
 * papi NAME TEXT                     print PlaceholderAPI.setPlaceholders(NAME, TEXT)
 * inv NAME                           print NAME's inventory
 * stop                               disable the plug-in and exit (so does the end of input)
 * # ...                              comment; empty lines are skipped
 * </pre>
 *
 * Every line read is echoed as "&gt; line". Each message a player or the console receives is
 * printed as "[NAME] message" ("[console] ..."), an opened inventory as "[NAME] opens "title""
 * followed by its filled slots, a teleport as "[NAME] teleported to world x y z".
 */
public final class Launcher {

    private final Server server = new Server();
    private JavaPlugin plugin;
    private World world;

    public Launcher() {
    }

    public Server getServer() {
        return server;
    }

    public static void main(String[] args) throws Exception {
        logToStandardOutput();
        File dataFolder = new File(args.length > 0 ? args[0] : "run/plugins/ClanSystem");
        Launcher launcher = new Launcher();
        launcher.start(dataFolder);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("stop")) break;
            try {
                launcher.handle(line);
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
            launcher.server.getScheduler().awaitAsyncTasks();
        }
        launcher.stop();
        System.out.flush();
        System.exit(0);
    }

    /** java.util.logging (the plug-in's logger) prints "[logger LEVEL] message" in line with the rest. */
    private static void logToStandardOutput() {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s %4$s] %5$s%6$s%n");
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) root.removeHandler(h);
        Handler out = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (isLoggable(record)) System.out.print(getFormatter().format(record));
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        };
        out.setFormatter(new SimpleFormatter());
        root.addHandler(out);
    }

    public void start(File dataFolder) throws Exception {
        // The libraries log through logback, whose default set-up prints everything down to DEBUG.
        ((ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME))
                .setLevel(ch.qos.logback.classic.Level.INFO);
        Bukkit.setServer(server);
        server.setPrinter(System.out::println);
        world = server.createWorld("world");

        Map<String, Object> description;
        try (InputStream yml = Launcher.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (yml == null) throw new IllegalStateException("plugin.yml is not on the class path");
            description = new Yaml(new SafeConstructor(new LoaderOptions())).load(yml);
        }
        String name = String.valueOf(description.get("name"));
        String main = String.valueOf(description.get("main"));

        PluginManager pm = server.getPluginManager();
        PseudoPlugin vault = new PseudoPlugin("Vault");
        PseudoPlugin papi = new PseudoPlugin("PlaceholderAPI");
        for (PseudoPlugin p : new PseudoPlugin[] {vault, papi}) {
            pm.addPlugin(p);
            pm.enablePlugin(p);
        }
        server.getServicesManager().register(Economy.class, new MemoryEconomy(), vault, ServicePriority.Normal);

        plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
        plugin.init(name, dataFolder);
        pm.addPlugin(plugin);
        System.out.println("Loading " + name + " (" + main + ") with data folder " + dataFolder);
        plugin.onLoad();
        pm.enablePlugin(plugin);
        server.getScheduler().awaitAsyncTasks();
        System.out.println(name + (plugin.isEnabled() ? " is enabled" : " is NOT enabled"));
    }

    public void stop() {
        server.getPluginManager().disablePlugin(plugin);
        server.getScheduler().awaitAsyncTasks();
        System.out.println(plugin.getName() + " disabled");
    }

    public void handle(String line) {
        int colon = line.indexOf(':');
        int space = line.indexOf(' ');
        if (colon > 0 && (space < 0 || colon < space)) {
            String who = line.substring(0, colon);
            String text = line.substring(colon + 1).trim();
            CommandSender sender = who.equals("console") ? server.getConsoleSender() : player(who);
            if (text.startsWith("/")) command(sender, text.substring(1));
            else if (sender instanceof Player) chat((Player) sender, text);
            else System.out.println("The console can only run commands (console: /...)");
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "join" -> join(a);
            case "quit" -> {
                server.quit(player(arg(a, 1)));
                System.out.println(a[1] + " left");
            }
            case "click" -> click(player(arg(a, 1)), Integer.parseInt(arg(a, 2)),
                    a.length > 3 ? ClickType.valueOf(a[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
            case "close" -> close(player(arg(a, 1)));
            case "hit" -> hit(player(arg(a, 1)), player(arg(a, 2)));
            case "kill" -> kill(arg(a, 1).equals("-") ? null : player(a[1]), player(arg(a, 2)));
            case "break" -> breakBlock(player(arg(a, 1)), Material.valueOf(arg(a, 2).toUpperCase(Locale.ROOT)));
            case "throw" -> throwPotion(player(arg(a, 1)));
            case "chest" -> chest(a);
            case "rightclick" -> rightClick(player(arg(a, 1)), block(a, 2));
            case "move" -> move(player(arg(a, 1)), a);
            case "wait" -> server.getScheduler().tick(Math.round(Double.parseDouble(arg(a, 1)) * 20));
            case "papi" -> papi(player(arg(a, 1)), line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "");
            case "inv" -> inv(player(arg(a, 1)));
            default -> System.out.println("Unknown action '" + a[0] + "' (see the comment at the top of stubs/Launcher.java)");
        }
    }

    private static String arg(String[] a, int i) {
        if (i >= a.length) throw new IllegalArgumentException("'" + a[0] + "' needs more arguments");
        return a[i];
    }

    private Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("No player named " + name + " is online");
        return p;
    }

    private Block block(String[] a, int from) {
        return world.getBlockAt(Integer.parseInt(arg(a, from)), Integer.parseInt(arg(a, from + 1)),
                Integer.parseInt(arg(a, from + 2)));
    }

    private void join(String[] a) {
        String name = arg(a, 1);
        boolean op = false;
        Set<String> perms = new HashSet<>();
        for (int i = 2; i < a.length; i++) {
            if (a[i].equals("op")) op = true;
            else perms.addAll(Arrays.asList(a[i].split(",")));
        }
        server.join(name, op, perms);
        System.out.println(name + " joined" + (op ? " (op)" : "") + (perms.isEmpty() ? "" : " with " + perms));
    }

    private void command(CommandSender sender, String commandLine) {
        try {
            if (!server.getCommandMap().dispatch(sender, commandLine)) {
                sender.sendMessage("Unknown command. Type \"/help\" for help.");
            }
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
        }
    }

    private void chat(Player player, String text) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        server.getPluginManager().callEvent(event);
        // Printed as "<name> message" whatever the event's format and recipients; a real server
        // builds the line from the format and sends it only to the recipients.
        System.out.println(event.isCancelled() ? "(chat of " + player.getName() + " cancelled)"
                : "<" + player.getName() + "> " + event.getMessage());
    }

    private void click(Player player, int rawSlot, ClickType type) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            System.out.println(player.getName() + " has no inventory open");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
        server.getPluginManager().callEvent(event);
        System.out.println(player.getName() + " " + type.name().toLowerCase(Locale.ROOT) + "-clicked slot " + rawSlot
                + (event.isCancelled() ? " (cancelled)" : " (not cancelled)"));
    }

    private void close(Player player) {
        if (player.getOpenInventory() == null) System.out.println(player.getName() + " has no inventory open");
        else player.closeInventory();
    }

    private void hit(Player attacker, Player victim) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(attacker, victim);
        server.getPluginManager().callEvent(event);
        System.out.println(attacker.getName() + " hits " + victim.getName() + (event.isCancelled() ? ": cancelled" : ": damage done"));
    }

    private void kill(Player killer, Player victim) {
        victim.setKiller(killer);
        server.getPluginManager().callEvent(new PlayerDeathEvent(victim));
        victim.setKiller(null);
        System.out.println(victim.getName() + " died" + (killer == null ? "" : ", killed by " + killer.getName()));
    }

    private void breakBlock(Player player, Material type) {
        Location at = player.getLocation();
        Block block = at.getWorld().getBlockAt(at.getBlockX(), at.getBlockY() - 1, at.getBlockZ());
        block.setType(type);
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) block.setType(Material.AIR);
        System.out.println(player.getName() + " breaks " + type + (event.isCancelled() ? ": cancelled" : ": broken"));
    }

    private void throwPotion(Player player) {
        PlayerInventory inventory = player.getInventory();
        if (!inventory.getItemInMainHand().getType().name().endsWith("POTION")) {
            inventory.setItemInMainHand(new ItemStack(Material.SPLASH_POTION));
        }
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, null);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            ItemStack held = inventory.getItemInMainHand();
            held.setAmount(held.getAmount() - 1);
            inventory.setItemInMainHand(held.getAmount() > 0 ? held : null);
        }
        System.out.println(player.getName() + " throws a potion" + (event.isCancelled() ? ": cancelled" : ""));
    }

    private void chest(String[] a) {
        Block block = block(a, 1);
        int next = 4;
        int size = 27;
        if (a.length > 4 && a[4].matches("\\d+")) {
            size = Integer.parseInt(a[4]);
            next = 5;
        }
        block.placeChest(size);
        Inventory inventory = block.getChestInventory();
        for (int i = next, slot = 0; i < a.length; i++, slot++) {
            String[] item = a[i].split(":");
            inventory.setItem(slot, new ItemStack(Material.valueOf(item[0].toUpperCase(Locale.ROOT)),
                    item.length > 1 ? Integer.parseInt(item[1]) : 1));
        }
        System.out.println("chest (" + size + " slots) placed at world " + a[1] + " " + a[2] + " " + a[3]);
    }

    private void rightClick(Player player, Block block) {
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block);
        server.getPluginManager().callEvent(event);
        System.out.println(player.getName() + " right-clicks " + block.getType() + (event.isCancelled() ? ": cancelled" : ""));
        if (!event.isCancelled() && block.getType() == Material.CHEST) {
            player.openInventory(block.getChestInventory());
        }
    }

    private void move(Player player, String[] a) {
        Location to = new Location(world, Double.parseDouble(arg(a, 2)), Double.parseDouble(arg(a, 3)),
                Double.parseDouble(arg(a, 4)));
        player.setLocation(to);
        System.out.println(player.getName() + " moved to " + to);
    }

    private void papi(OfflinePlayer player, String text) {
        System.out.println(PlaceholderAPI.setPlaceholders(player, text));
    }

    private void inv(Player player) {
        System.out.println("[" + player.getName() + "] inventory:");
        for (String line : player.getInventory().describe()) System.out.println("  " + line);
    }
}
