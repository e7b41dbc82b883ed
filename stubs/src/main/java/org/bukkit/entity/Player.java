package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** Stand-in for the Bukkit server API: an online player, its permissions, inventory and open view. */
public class Player extends CommandSender {
  public boolean op;
  public final Set<String> permissions = new HashSet<>();
  public InventoryView view;
  private final PlayerInventory inventory = new PlayerInventory();

  public Player(String name) {
    super(name);
  }

  public UUID getUniqueId() {
    return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes(StandardCharsets.UTF_8));
  }

  public boolean hasPermission(String node) {
    // In this stub an op holds every node, while in Bukkit an op lacks nodes registered with
    // default false.
    return op || permissions.contains(node);
  }

  public PlayerInventory getInventory() {
    return inventory;
  }

  public InventoryView openInventory(Inventory top) {
    return view = new InventoryView(top);
  }
}
