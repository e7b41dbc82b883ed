package org.bukkit.inventory;

/** Stand-in for the Bukkit server API: parts of an item's tooltip that can be hidden. */
public enum ItemFlag {
  HIDE_ENCHANTS, HIDE_ATTRIBUTES, HIDE_POTION_EFFECTS, HIDE_DYE, HIDE_UNBREAKABLE
}
