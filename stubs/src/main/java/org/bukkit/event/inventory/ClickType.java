package org.bukkit.event.inventory;

/** Stand-in for the Bukkit server API: the kinds of click in an inventory view. */
public enum ClickType {
  LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT
}
