/*
 * Runs the kit plugin: onEnable loads the kits, playerdata and messages data files and the config,
 * registers listeners and GUIs, hooks a Vault economy and registers claim permissions. Kits live
 * under "CKits.<name>" in the kits file and per-player values under
 * "PlayerData.<kit>.<uuid>.<param>" in playerdata. The /ckits command opens the kit GUI for any
 * player, and its subcommands let holders of ckits.admin create, edit, give and remove kits. The
 * static helpers all reach the data through the instance field set at the start of onEnable, so
 * none of them work before onEnable has run. Kit names typed by users are resolved to stored names
 * through findKit, which keeps a lookup cache that reloads and removals clear.
 */
package lt.quanebex.ckits;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class CKits extends JavaPlugin implements Listener {

  /**
   * Set only by setupEconomy and left null when Vault is ignored, missing or offers no provider;
   * isEconomyInstalled turns true only once a provider was obtained, and the "cost" parameter is
   * refused while it is false.
   */
  public static Economy economy = null;
  public static boolean isEconomyInstalled = false;

  /**
   * Reads instance.config, so it must run after reloadData has assigned config. It returns early
   * when ignoreVault is true or no plugin named Vault is loaded.
   */
  private static void setupEconomy() {
    if (instance.config.getBoolean("ignoreVault")) return;
    if (Bukkit.getPluginManager().getPlugin("Vault") == null) return;
    RegisteredServiceProvider<Economy> economyProvider = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);

    if (economyProvider != null)
      economy = economyProvider.getProvider();
    if (economy != null)
      isEconomyInstalled = true;
  }

  /**
   * Assigned as the first step of onEnable; every static helper dereferences it.
   */
  private static CKits instance = null;
  public static CKits getCKits() {
    return instance;
  }
  /**
   * Assigned in reloadData and null until then.
   */
  public FileConfiguration config;
  /**
   * Maps each top-level key of the messages file to its text with & turned into §. It is filled
   * once in onEnable, and reloadData does not rebuild it.
   */
  public HashMap<String, String> msg = new HashMap<>();
  public DataFile kits = null, playerdata = null, messages = null;
  public KitsGui kitsGui;
  public ViewGui viewGui;

  public void onEnable() {
    // Set first, because registerToInstance, setupEconomy and the kit helpers below all go through
    // instance.
    instance = this;
    //Creating files
    kits = new DataFile("kits", this, false);
    playerdata = new DataFile("playerdata", this, false);
    messages = new DataFile("messages", this, true);

    // saveData writes the three files and the default config before reloadData reads them back and
    // assigns config.
    saveData();
    reloadData();
    //Listeners registering
    registerToInstance(this);
    kitsGui = new KitsGui();
    viewGui = new ViewGui();
    new PreviewSign();
    //Vault Integration
    setupEconomy();
    // Guarantees the section getKits reads, and must run before forKits below. Saved, so that a
    // reload finds it too.
    if(!kits.getData().contains("CKits")) {
      kits.getData().createSection("CKits");
      kits.save();
    }
    // The empty path gives the root section, and getKeys(false) lists only top-level keys, so
    // nested message sections are not read.
    for (String s : messages.getData().getConfigurationSection("").getKeys(false)) {
      msg.put(s, messages.getData().getString(s).replace("&", "§"));
    }
    //add permissions
    forKits(kit -> {
      String permission = getKitsPermission(kit);
      if (kits.getData().getBoolean("CKits." + kit + ".needsPermission") && Bukkit.getPluginManager().getPermission(permission) == null) {
        Bukkit.getPluginManager().addPermission(new Permission(permission));
      }
    });
  }

  /**
   * Concatenating with "" turns a missing key into the text "null" instead of a null reference;
   * for example, getMsg("absent") returns "null".
   */
  public static String getMsg(String regName) {
    return "" + instance.msg.get(regName);
  }

  /**
   * Registers the listener with instance as its owning plugin, so instance must already be set.
   */
  public static <T extends Listener> void registerToInstance(T listener) {
    Bukkit.getServer().getPluginManager().registerEvents(listener, instance);
  }

  public void onDisable() {
    saveData();
  }

  private void saveData() {
    kits.save();
    playerdata.save();
    messages.save();
    saveDefaultConfig();
  }

  /**
   * The cache is cleared first so that names resolved against the old kits file do not survive the
   * reload.
   */
  private void reloadData() {
    kitCache.clear();
    kits.reload();
    playerdata.reload();
    messages.reload();
    reloadConfig();
    config = getConfig();
    // saveDefaultConfig writes config.yml only when that file does not exist yet, so it never
    // overwrites edits.
    saveDefaultConfig();
  }

  /**
   * Console senders only get the no_console message. A player with no arguments opens the kit GUI
   * without any permission check, while every subcommand requires ckits.admin. The method returns
   * false only for commands other than ckits.
   */
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    if (sender instanceof Player) {
      if (command.getName().equalsIgnoreCase("ckits")) {
        Player player = (Player) sender;
        if (args.length == 0) {
          kitsGui.openKitGui(player);
          return true;
        }
        if (args.length >= 1) {
          if (player.hasPermission("ckits.admin")) {
            if (args[0].equalsIgnoreCase("help")) {
              SendHelp(player);
              return true;
            }
            if (args[0].equalsIgnoreCase("add")) {
              if (args.length < 2) {
                sender.sendMessage(getMsg("not_enough_args"));
                sender.sendMessage(getMsg("help_add"));
                return true;
              }
              AddKit(player, args[1]);
              return true;
            }
            if (args[0].equalsIgnoreCase("remove")) {
              if (args.length < 2) {
                player.sendMessage(getMsg("help_remove"));
                return true;
              }
              // Resolved before RemoveKit runs, since after removal findKit would no longer find
              // the kit and the message could not show its stored name.
              String kitName = findKit(args[1]);
              if (RemoveKit(args[1])) {
                player.sendMessage(getMsg("kit_remove").replace("%kit%", kitName.replace("&", "§")));
                return true;
              } else {
                player.sendMessage(getMsg("kit_non_existant").replace("%kit%", args[1].replace("&", "§")));
                return true;
              }
            }
            // Expects "give <kit> <player>"; Bukkit.getPlayer matches online players only. giveKit
            // only adds the items, with no cost, cooldown, stock or permission check.
            if (args[0].equalsIgnoreCase("give")) {
              if (args.length < 3) {
                sender.sendMessage(getMsg("not_enough_args"));
                sender.sendMessage(getMsg("help_give"));
                return true;
              }
              Player pl = Bukkit.getPlayer(args[2]);
              if (pl != null) {
                if (giveKit(args[1], pl)) {
                  player.sendMessage(getMsg("kit_received").replace("%kit%", args[1].replace("&", "§")).replace("%player%", pl.getName()));
                  return true;
                } else {
                  player.sendMessage(getMsg("kit_non_existant").replace("%kit%", args[1].replace("&", "§")));
                  return true;
                }
              } else {
                player.sendMessage(getMsg("no_such_player"));
                return true;
              }
            }
            if (args[0].equalsIgnoreCase("reload")) {
              reloadData();
              player.sendMessage(getMsg("reloaded"));
              return true;
            }
            if (args[0].equalsIgnoreCase("save")) {
              saveData();
              player.sendMessage(getMsg("save"));
              return true;
            }
            // Copies each kit's stock into stockCur; a kit with stock -1 gets stockCur -1 and so
            // stays infinite.
            if (args[0].equalsIgnoreCase("stockreset")) {
              if (args.length < 1) return true;
              for (String kit : getKits()) {
                kits.getData().set("CKits." + kit + ".stockCur", kits.getData().getInt("CKits." + kit + ".stock"));
              }
              SaveReload("kits");
              player.sendMessage(getMsg("stock_reset"));
              return true;
            }
            if (args[0].equalsIgnoreCase("seticon")) {
              if (args.length < 2) {
                sender.sendMessage(getMsg("not_enough_args"));
                sender.sendMessage(getMsg("help_item_icon_set"));
                return true;
              }
              String kit = findKit(args[1]);
              // findKit signals no match with its "null" literal, which this comparison tests for.
              if (kit != "null") {
                ItemStack stack = null;
                if (player.getInventory().getItemInMainHand().getType() != Material.AIR)
                  stack = player.getInventory().getItemInMainHand();
                // With an empty main hand stack stays null, and setting null deletes the IconItem
                // key, the same result as removeicon.
                kits.getData().set("CKits." + kit + ".IconItem", stack);
                SaveReload("kits");
                player.sendMessage(getMsg("item_icon_set").replace("%kit%", kit.replace("&", "§")));
                return true;
              }
              player.sendMessage(getMsg("kit_non_existant").replace("%kit%", args[1].replace("&", "§")));
              return true;
            }
            if (args[0].equalsIgnoreCase("removeicon")) {
              if (args.length < 2) {
                sender.sendMessage(getMsg("not_enough_args"));
                sender.sendMessage(getMsg("help_item_icon_remove"));
                return true;
              }
              String kit = findKit(args[1]);
              if (kit != "null") {
                kits.getData().set("CKits." + kit + ".IconItem", null);
                SaveReload("kits");
                player.sendMessage(getMsg("item_icon_removed").replace("%kit%", kit.replace("&", "§")));
                return true;
              }
              player.sendMessage(getMsg("kit_non_existant").replace("%kit%", args[1].replace("&", "§")));
              return true;
            }
            // Expects "set <kit> <param> <value>"; a value that fails to parse throws inside
            // DynamicSet and is reported here as uknown_error.
            if (args[0].equalsIgnoreCase("set")) {
              if (args.length < 4) {
                sender.sendMessage(getMsg("not_enough_args"));
                sender.sendMessage(getMsg("kit_set"));
                return true;
              }
              try {
                DynamicSet(player, args[1], args[2], args[3]);
              } catch (Exception e) {
                player.sendMessage(getMsg("uknown_error"));
              }
              return true;
            }
            player.sendMessage(getMsg("no_such_subcommand").replace("%command%", args[0]));
            player.sendMessage(getMsg("help_subcommand"));
            return true;
          } else {
            player.sendMessage(getMsg("no_permission"));
            return true;
          }
        }
        return true;
      }
      return false;
    } else {
      if (command.getName().equalsIgnoreCase("ckits")) {
        sender.sendMessage(getMsg("no_console"));
        return true;
      } else
        return false;
    }
  }

  @EventHandler
  public void onJoin(PlayerJoinEvent e) {
    // Given once per player for the kit named in Default.FirstJoin, while that kit exists. The flag
    // is stored per kit, so pointing FirstJoin at another kit grants again.
    String kit = kits.getData().getString("Default.FirstJoin");
    // GetPlayerDataBoolean yields false when no record exists, so a player with no stored flag for
    // this kit receives it.
    if (kit != null && kits.getData().contains("CKits." + kit) && !GetPlayerDataBoolean(kit, e.getPlayer(), "ClaimedDefault")) {

      Player player = e.getPlayer();
      List<ItemStack> items = GetKitItems(kit);

      GiveItems(player, items);
      // Also starts the kit's cooldown: the stamp is the current second plus the kit's cooldown,
      // e.g. 1000 + 86400 = 87400.
      SetPlayerKitData(kit, player, "timestamp", MakeCooldownStamp(kit));
      SetPlayerKitData(kit, player, "ClaimedDefault", true);
      playerdata.save();
      playerdata.reload();
      kits.save();
      kits.reload();

    }
  }

  /**
   * Callback used by forKit and forKits so callers can pass a lambda that receives a stored kit
   * name.
   */
  public interface Invoker<T> {
    void invoke(T obj);
  }

  /**
   * Calls the invoker only when the name resolves, and passes the stored spelling rather than the
   * typed one.
   */
  public static void forKit(String kit_type, Invoker<String> invoker) {
    String kit = findKit(kit_type);
    if (kit != "null") {
      invoker.invoke(kit);
    }
  }

  public static void forKits(Invoker<String> invoker) {
    for (String kit : getKits()) invoker.invoke(kit);
  }

  /**
   * Writes only in memory; callers must save playerdata, as onJoin does, for the value to persist.
   */
  public static <T> void SetPlayerKitData(String kit, Player player, String param, T data) {
    instance.playerdata.getData().set("PlayerData." + kit + "." + player.getUniqueId() + "." + param, data);
  }

  /**
   * getLong returns 0 when the path is missing, and GetPlayerDataBoolean likewise returns false.
   */
  public static long GetPlayerDataLong(String kit, Player player, String param) {
    return instance.playerdata.getData().getLong("PlayerData." + kit + "." + player.getUniqueId() + "." + param);
  }

  public static boolean GetPlayerDataBoolean(String kit, Player player, String param) {
    return instance.playerdata.getData().getBoolean("PlayerData." + kit + "." + player.getUniqueId() + "." + param);
  }

  /**
   * Gives epoch seconds plus the cooldown in seconds; with the clock at 1,700,000,000 s and a
   * cooldown of 60 this is 1,700,000,060.
   */
  public static long MakeCooldownStamp(long cooldown) {
    return System.currentTimeMillis() / 1000 + cooldown;
  }

  /**
   * Reads the kit's cooldown, which is 0 when unset, so the stamp is then just the current second.
   */
  public static long MakeCooldownStamp(String kit) {
    return System.currentTimeMillis() / 1000 + GetParameterLong(kit, "cooldown");
  }

  public static void SendHelp(Player player) {
    player.sendMessage("§2CKits Commands:");
    player.sendMessage(" §7- §6add §7- §6Adds new kit.");
    player.sendMessage(" §7- §6remove §7- §6Removes kit.");
    player.sendMessage(" §7- §6give §7- §6Gives kit to a player.");
    player.sendMessage(" §7- §6reload §7- §6Reloads configs.");
    player.sendMessage(" §7- §6save §7- §6Saves configs.");
    player.sendMessage(" §7- §6stockreset §7- §6Resets all stocks to their default values.");
    player.sendMessage(" §7- §6set §7- §6Sets new parameter for the kit.");
    player.sendMessage(" §7- §6seticon §7- §6Sets new icon for the kit.");
    player.sendMessage(" §7- §6removeicon §7- §6Removes icon from the kit.");
    player.sendMessage(" §7- §6help §7- §6Shows this list.");
  }

  /**
   * Some parameters are linked: setting cooldown also clears isLimited, setting isLimited forces
   * cooldown to 0, and setting stock resets stockCur to the same value. The kits file is saved and
   * reloaded only on success; an unknown parameter or a refused cost leaves the changes unsaved.
   */
  public static void DynamicSet(Player sender, String kit, String type, String value) {
    String kt = findKit(kit);
    if (kt != "null") {
      Object data = null;
      boolean success = true;
      if (type.equalsIgnoreCase("needsPermission")) {
        data = Boolean.parseBoolean(value);
        SetParameter(kt, "needsPermission", data);
        String permission = getKitsPermission(kt);
        Permission perm = new Permission(permission);
        // Keeps the registered permission in step with the flag, adding it when enabled and
        // removing it when disabled, mirroring what onEnable registers at startup.
        if ((boolean) data) {
          if (Bukkit.getPluginManager().getPermission(permission) == null) {
            Bukkit.getPluginManager().addPermission(perm);
          }
        } else {
          if (Bukkit.getPluginManager().getPermission(permission) != null) {
            Bukkit.getPluginManager().removePermission(perm);
          }
        }
      } else if (type.equalsIgnoreCase("cost")) {
        // Returns before any write, so no success message is sent and nothing is saved.
        if (!isEconomyInstalled) {
          sender.sendMessage(getMsg("needed_vault"));
          return;
        }
        data = Double.parseDouble(value);
        SetParameter(kt, "cost", data);
      } else if (type.equalsIgnoreCase("cooldown")) {
        data = Long.parseLong(value);
        SetParameter(kt, "cooldown", data);
        SetParameter(kt, "isLimited", false);
      } else if (type.equalsIgnoreCase("stock")) {
        data = Integer.parseInt(value);
        SetParameter(kt, "stock", data);
        SetParameter(kt, "stockCur", data);
      } else if (type.equalsIgnoreCase("isLimited")) {
        data = Boolean.parseBoolean(value);
        // The cooldown is set to 0 whether the value parses to true or false.
        SetParameter(kt, "cooldown", 0);
        SetParameter(kt, "isLimited", data);
      } else if (type.equalsIgnoreCase("weight")) {
        data = Integer.parseInt(value);
        // A value of 0 or below deletes Weight, so getKitWeight falls back to 0; for example,
        // "weight -3" behaves like an unset weight.
        if ((int) data > 0)
          SetParameter(kt, "Weight", data);
        else
          SetParameter(kt, "Weight", null);
      } else if (type.equalsIgnoreCase("firstjoin")) {
        data = Boolean.parseBoolean(value);
        // Only one kit can be the first-join kit, and passing false clears the setting whatever
        // kit it pointed to.
        if ((boolean) data)
          instance.kits.getData().set("Default.FirstJoin", kt);
        else
          instance.kits.getData().set("Default.FirstJoin", null);
      } else {
        sender.sendMessage(getMsg("unknown_parameter"));
        success = false;
      }
      if (success) {
        SaveReload("kits");
        sender.sendMessage(getMsg("success_parameter"));
      }
    } else {
      sender.sendMessage(getMsg("no_such_kit"));
    }
  }

  /**
   * The existence check uses the exact name, not findKit. A new kit is free, has a cooldown of
   * 86400 seconds (24 hours), has infinite stock (-1 in both stock fields), needs no permission
   * and starts with an empty item list.
   */
  public static void AddKit(Player sender, String name) {
    if (instance.kits.getData().contains("CKits." + name)) {
      sender.sendMessage(getMsg("already_exists").replace("%kit%", name.replace("&", "§")));
      return;
    }
    if (!instance.kits.getData().contains("Default")) instance.kits.getData().createSection("Default");
    instance.kits.getData().createSection("CKits." + name);
    instance.kits.getData().set("CKits." + name + ".needsPermission", false);
    instance.kits.getData().set("CKits." + name + ".cost", 0);
    instance.kits.getData().set("CKits." + name + ".cooldown", 86400);
    instance.kits.getData().set("CKits." + name + ".stock", -1);
    instance.kits.getData().set("CKits." + name + ".stockCur", -1);
    instance.kits.getData().set("CKits." + name + ".isLimited", false);
    instance.kits.getData().set("CKits." + name + ".Items", new ArrayList<>());
    SaveReload("kits");
    sender.sendMessage(getMsg("success_add").replace("%kit%", name.replace("&", "§")));
  }

  /**
   * Deletes the kit section, saves, and then drops every cache entry that maps to the removed kit,
   * so no alias keeps resolving to it. Player data and any registered permission stay as they are.
   */
  public static boolean RemoveKit(String kit) {
    String kitName = findKit(kit);
    if (kitName == "null") return false;
    instance.kits.getData().set("CKits." + kitName, null);
    instance.kits.save();
    instance.kits.reload();
    kitCache.values().removeIf(kitName::equals);
    return true;
  }

  /**
   * Only "kits" and "playerdata" are handled; any other value does nothing.
   */
  public static void SaveReload(String type) {
    switch (type) {
      case "kits":
        instance.kits.save();
        instance.kits.reload();
        break;
      case "playerdata":
        instance.playerdata.save();
        instance.playerdata.reload();
        break;
    }
  }

  /**
   * Top-level keys of the CKits section; onEnable creates that section so this lookup has
   * something to read.
   */
  public static Set<String> getKits() {
    return instance.kits.getData().getConfigurationSection("CKits").getKeys(false);
  }

  /**
   * A mutable copy, so callers such as getSortedKits can reorder it.
   */
  public static List<String> getKitsList() {
    return new ArrayList<>(getKits());
  }

  public static int getKitWeight(String kit) {
    return instance.kits.getData().getInt("CKits." + kit + ".Weight", 0);
  }

  /**
   * Bubble sort in descending weight; the strict < comparison keeps equal weights in key order.
   * Kits with weights a=0 and b=5 come out as b then a. Each comparison reads the config again.
   */
  public static List<String> getSortedKits() {
    List<String> list = getKitsList();

    for (int i = 0; i < list.size() - 1; i++)
      for (int j = 0; j < list.size() - i - 1; j++)
        if (getKitWeight(list.get(j)) < getKitWeight(list.get(j + 1))) {
          String temp = list.get(j);
          list.set(j, list.get(j + 1));
          list.set(j + 1, temp);
        }

    return list;
  }

  /**
   * Maps a lowercased query to the stored kit name; it is cleared in reloadData and pruned in
   * RemoveKit.
   */
  private static HashMap<String, String> kitCache = new HashMap<>();

  // Returns the literal "null" when no kit matches
  public static String findKit(String kit) {
    // Only hits are cached, so an unknown name is scanned again each time. Matching ignores case
    // and colour codes, so the query "warrior" finds the stored "&cWarrior" and is cached under
    // "warrior". The first match in key order wins.
    if (kitCache.containsKey(kit.toLowerCase())) return kitCache.get(kit.toLowerCase());
    for (String s : getKits()) {
      if (getCleared(s).equalsIgnoreCase(getCleared(kit))) {
        kitCache.put(kit.toLowerCase(), s);
        return s;
      }
    }
    return "null";
  }

  public static boolean giveKit(String kit, Player player) {
    String k = findKit(kit);
    if (k != "null") {
      // Reads the item list through the resolved name and adds each non-null item.
      List<ItemStack> items = (List<ItemStack>) instance.kits.getData().getList("CKits." + k + ".Items");
      for (ItemStack item : items) if (item != null) player.getInventory().addItem(item);
      return true;
    }
    return false;
  }

  /**
   * True only when both stock and stockCur are positive; an infinite kit (-1) gives false here and
   * is covered by infiniteStock.
   */
  public static boolean hasStock(String kit) {
    if (instance.kits.getData().getInt("CKits." + kit + ".stock") > 0 && instance.kits.getData().getInt("CKits." + kit + ".stockCur") > 0)
      return true;
    else
      return false;
  }

  /**
   * Both fields must be -1; stock 5 with stockCur -1 does not count as infinite.
   */
  public static boolean infiniteStock(String kit) {
    int stock = instance.kits.getData().getInt("CKits." + kit + ".stock");
    int stockCur = instance.kits.getData().getInt("CKits." + kit + ".stockCur");
    if (stock == -1 && stockCur == -1)
      return true;
    else
      return false;
  }

  /**
   * Writes only in memory and does not stop at zero: stockCur 1 reduced by 2 becomes -1.
   */
  public static void reduceStock(String kit, int amount) {
    instance.kits.getData().set("CKits." + kit + ".stockCur", instance.kits.getData().getInt("CKits." + kit + ".stockCur") - amount);
  }

  /**
   * The inventory is cleared only when the config option clearInv is true; otherwise the items are
   * simply added.
   */
  public static void GiveItemsWithClearing(Player player, List<ItemStack> items) {
    ClearInventory(player);
    GiveItems(player, items);
  }

  public static void ClearInventory(Player player) {
    if (instance.config.getBoolean("clearInv")) {
      player.getInventory().clear();
    }
  }

  /**
   * Null entries in the list are skipped.
   */
  public static void GiveItems(Player player, List<ItemStack> items) {
    for (ItemStack item : items) if (item != null) player.getInventory().addItem(item);
  }

  public static void GiveItems(Inventory inventory, List<ItemStack> items) {
    for (ItemStack item : items) if (item != null) inventory.addItem(item);
  }

  /**
   * Unchecked cast of the stored list; it is null when the kit has no Items key.
   */
  public static List<ItemStack> GetKitItems(String kit) {
    return (List<ItemStack>) instance.kits.getData().getList("CKits." + kit + ".Items");
  }

  /**
   * Passing null deletes the key; nothing is saved until SaveReload or a save is called.
   */
  public static <T> void SetParameter(String kit, String param, T data) {
    instance.kits.getData().set("CKits." + kit + "." + param, data);
  }

  @Deprecated
  @SuppressWarnings("unchecked")
  public static <T extends Serializable> T GetParameter(Class<T> clzz, String kit, String param) {
    // Unchecked cast, so a stored value of a different type fails with a ClassCastException where
    // the caller uses the result.
    return (T) instance.kits.getData().get("CKits." + kit + "." + param);
  }

  /**
   * Missing or mistyped values yield the type's default: 0 here, 0L, 0.0 or false in the getters
   * below.
   */
  public static int GetParameterInt(String kit, String param) {
    return instance.kits.getData().getInt("CKits." + kit + "." + param);
  }

  public static long GetParameterLong(String kit, String param) {
    return instance.kits.getData().getLong("CKits." + kit + "." + param);
  }

  public static double GetParameterDouble(String kit, String param) {
    return instance.kits.getData().getDouble("CKits." + kit + "." + param);
  }

  public static boolean GetParameterBoolean(String kit, String param) {
    return instance.kits.getData().getBoolean("CKits." + kit + "." + param);
  }

  /**
   * Null when the kit has no icon set.
   */
  public static ItemStack GetParameterIcon(String kit) {
    return instance.kits.getData().getItemStack("CKits." + kit + ".IconItem");
  }

  /**
   * Counts occupied storage slots and adds amount as slots needed; the total must stay under 37,
   * i.e. fit the 36 storage slots. With 30 slots filled, an amount of 6 gives true and 7 gives
   * false.
   */
  public static boolean hasEnoughtSpaceFor(Player player, int amount) {
    int filled = amount;
    for (int i = 0; i < player.getInventory().getStorageContents().length; i++)
      if (player.getInventory().getStorageContents()[i] != null && player.getInventory().getStorageContents()[i].getType() != Material.AIR)
        filled++;
    if (filled < 37)
      return true;
    else
      return false;
  }

  public static boolean isTitleName(String title) {
    // A prefix match after stripping colours, so with guiName "&6Kits" the title "§6Kits - Page 2"
    // also matches.
    return getCleared(title).startsWith(getCleared(instance.config.getString("guiName")));
  }

  private static String getCleared(String string) {
    // & is turned into § first so that stripColor also removes &-style codes: "&aVIP" becomes
    // "VIP", and "A&B" becomes "A".
    return ChatColor.stripColor(string.replace("&", "§"));
  }

  public static String getPermission(String kit) {
    // Returns the permission name only when it is registered, otherwise the text "null".
    return Bukkit.getPluginManager().getPermission(getKitsPermission(kit)) != null ? getKitsPermission(kit) : "null";
  }

  public static String getKitsPermission(String kit) {
    // The kit name loses its colour codes and is lowercased, so "&cWarrior" maps to
    // "ckits.warrior.claim".
    return "ckits." + getCleared(kit).toLowerCase() + ".claim";
  }

  public static void DispatchCommand(Player player, String cmd) {
    // Runs as the console sender after replacing %player% with the player's name.
    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("%player%", player.getName()));
  }

  /**
   * Lore comes from the varargs, and an empty call gives an empty lore list.
   */
  public static ItemStack buildItem(Material material, String displayName, String... lore) {
    ItemStack is = new ItemStack(material);
    ItemMeta im = is.getItemMeta();
    im.setDisplayName(displayName);
    im.setLore(Arrays.asList(lore));
    is.setItemMeta(im);
    return is;
  }

}
