package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

/** Stand-in for the Bukkit server API: a chest-like inventory; it keeps copies of the stacks put in. */
public class Inventory {
  private final ItemStack[] items;
  final String title;

  public Inventory(int size, String title) {
    items = new ItemStack[size];
    this.title = title;
  }

  public int getSize() {
    return items.length;
  }

  public ItemStack getItem(int slot) {
    return items[slot];
  }

  public void setItem(int slot, ItemStack item) {
    items[slot] = item == null ? null : item.clone();
  }

  /** Puts each stack into the first empty slot; those that find none are handed back. */
  public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
    HashMap<Integer, ItemStack> left = new HashMap<>();
    for (int i = 0; i < add.length; i++) {
      int slot = Arrays.asList(items).indexOf(null);
      if (slot < 0) left.put(i, add[i]);
      else setItem(slot, add[i]);
    }
    return left;
  }

  public ItemStack[] getContents() {
    return items.clone();
  }

  public void clear() {
    Arrays.fill(items, null);
  }
}
