package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;

/** Stand-in for the Bukkit server API: static access to the one running stand-in server. */
public final class Bukkit {
  static Server server;

  public static Server getServer() {
    return server;
  }

  public static PluginManager getPluginManager() {
    return server.getPluginManager();
  }

  public static Player getPlayer(String name) {
    return server.getPlayer(name);
  }

  public static CommandSender getConsoleSender() {
    return server.getConsoleSender();
  }

  public static Inventory createInventory(Object owner, int size, String title) {
    // This stub ignores the owner argument, while Bukkit keeps it as the inventory's holder.
    return new Inventory(size, title);
  }
}
