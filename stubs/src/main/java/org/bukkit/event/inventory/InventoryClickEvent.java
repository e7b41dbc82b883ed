package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the Bukkit server API: a click on a slot of an open view; nothing moves in the stand-in. */
public class InventoryClickEvent {
  private final InventoryView view;
  private final Player player;
  private final Inventory inventory;
  private final ItemStack current;
  private final ClickType click;
  private boolean cancelled;

  public InventoryClickEvent(InventoryView view, Player player, Inventory inventory, ItemStack current, ClickType click) {
    this.view = view;
    this.player = player;
    this.inventory = inventory;
    this.current = current;
    this.click = click;
  }

  public InventoryView getView() {
    return view;
  }

  public Player getWhoClicked() {
    return player;
  }

  /** The view's top inventory, wherever the click was. */
  public Inventory getInventory() {
    return view.getTopInventory();
  }

  /** The inventory that was clicked: the view's top one or the player's own. */
  public Inventory getClickedInventory() {
    return inventory;
  }

  public ItemStack getCurrentItem() {
    return current;
  }

  public ClickType getClick() {
    return click;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }
}
