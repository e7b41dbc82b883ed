package org.bukkit.inventory;

import org.bukkit.Material;

/** Stand-in for the Bukkit server API: a player's 36 storage slots; slot 0 is the main hand. */
public class PlayerInventory extends Inventory {
  public PlayerInventory() {
    super(36, "Inventory");
  }

  public ItemStack getItemInMainHand() {
    return getItem(0) == null ? new ItemStack(Material.AIR) : getItem(0);
  }

  public ItemStack[] getStorageContents() {
    return getContents();
  }
}
