package org.bukkit.inventory;

/** Stand-in for the Bukkit server API: the view a player has open, titled as its top inventory was made. */
public class InventoryView {
  private final Inventory top;

  public InventoryView(Inventory top) {
    this.top = top;
  }

  public Inventory getTopInventory() {
    return top;
  }

  public String getTitle() {
    return top.title;
  }
}
