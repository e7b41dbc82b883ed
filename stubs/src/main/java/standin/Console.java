package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for a Minecraft server's console: starts the stand-in server with Vault and one
 * plug-in, then acts out one line at a time as players (see the README). It is not Minecraft.
 */
public class Console {
  private final Server server;
  private final Vault vault = new Vault();
  private final Map<String, Block> blocks = new HashMap<>();

  private Console(Server server) {
    this.server = server;
  }

  /** Starts with the jar named, or the first jar in ./plugins, and reads standard input. */
  public static void main(String[] args) throws Exception {
    File jar = args.length > 0 ? new File(args[0]) : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))[0];
    run(new File("."), jar, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
  }

  /** Loads the plug-in in the folder's plugins/, runs the lines until stop or their end, then disables it. */
  public static void run(File folder, File jar, BufferedReader in, PrintStream out) throws Exception {
    Console console = new Console(new Server(folder, out));
    PluginManager manager = console.server.getPluginManager();
    manager.plugins.put("Vault", console.vault);
    console.server.getServicesManager().register(Economy.class, console.vault);
    manager.loadPlugin(jar);
    for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
      try {
        console.act(line.trim());
      } catch (RuntimeException e) {
        out.println("Cannot do '" + line.trim() + "': " + e);
      }
    }
    manager.disablePlugins();
  }

  private Player player(String name) {
    return server.players.computeIfAbsent(name.toLowerCase(), key -> new Player(name));
  }

  private Block block(String[] words) {
    return blocks.computeIfAbsent(words[2] + " " + words[3] + " " + words[4], key -> new Block());
  }

  private void act(String line) {
    if (line.isEmpty() || line.startsWith("#")) return;
    if (line.startsWith("/")) {
      server.dispatchCommand(server.getConsoleSender(), line.substring(1));
      return;
    }
    String[] words = line.split(" +");
    if (words.length < 2) throw new IllegalArgumentException("unknown action");
    if (words[1].startsWith("/")) {
      server.dispatchCommand(player(words[0]), line.substring(line.indexOf('/') + 1));
      return;
    }
    Player player = player(words[1]);
    PluginManager manager = server.getPluginManager();
    switch (words[0]) {
      case "join" -> manager.callEvent(new PlayerJoinEvent(player));
      case "op" -> player.op = true;
      case "perm" -> player.permissions.add(words[2]);
      // Slot 0 is treated as the main hand here; in Bukkit the main hand is whichever hotbar slot
      // 0 to 8 is selected.
      case "hold" -> player.getInventory().setItem(0, stack(words));
      case "give" -> player.getInventory().addItem(stack(words));
      case "money" -> vault.balances.put(player.getName(), Double.parseDouble(words[2]));
      case "click" -> click(player, Integer.parseInt(words[2]), words.length > 3 ? ClickType.valueOf(words[3].toUpperCase()) : ClickType.LEFT);
      case "sign" -> {
        Block block = block(words);
        SignChangeEvent event = new SignChangeEvent(block, player, Arrays.copyOf(line.split(" +", 6)[5].split("\\|", -1), 4));
        Arrays.setAll(event.getLines(), i -> event.getLine(i) == null ? "" : event.getLine(i));
        manager.callEvent(event);
        block.state = new Sign(event.getLines());
      }
      case "use" -> manager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block(words)));
      case "inv" -> print("Inventory of " + player.getName(), player.getInventory());
      case "view" -> print(view(player).getTitle(), view(player).getTopInventory());
      default -> throw new IllegalArgumentException("unknown action");
    }
  }

  private static ItemStack stack(String[] words) {
    Material material = Material.valueOf(words[2].toUpperCase());
    return material == Material.AIR ? null : new ItemStack(material, words.length > 3 ? Integer.parseInt(words[3]) : 1);
  }

  private static InventoryView view(Player player) {
    if (player.view == null) throw new IllegalStateException(player.getName() + " has no open view");
    return player.view;
  }

  /** A slot of the top inventory, or past its size one of the player's own. */
  private void click(Player player, int slot, ClickType type) {
    InventoryView view = view(player);
    int size = view.getTopInventory().getSize();
    Inventory clicked = slot < size ? view.getTopInventory() : player.getInventory();
    // Past the top inventory, slot minus size is used directly as the player's slot; in a Bukkit
    // view those raw slots reach the player's slots 9 to 35 first and the hotbar 0 to 8 last.
    int index = slot < size ? slot : slot - size;
    server.getPluginManager().callEvent(new InventoryClickEvent(view, player, clicked, clicked.getItem(index), type));
  }

  private void print(String title, Inventory inventory) {
    server.out.println(title);
    for (int slot = 0; slot < inventory.getSize(); slot++) {
      ItemStack item = inventory.getItem(slot);
      if (item == null) server.out.println(slot + " AIR");
      else server.out.println(slot + " " + item.getType() + " x" + item.getAmount() + " '" + item.getItemMeta().getDisplayName() + "' "
          + (item.getItemMeta().getLore() == null ? "[]" : item.getItemMeta().getLore()));
    }
  }
}
