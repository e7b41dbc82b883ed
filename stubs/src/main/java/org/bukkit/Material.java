package org.bukkit;

/** Stand-in for the Bukkit server API: the materials CKits names, and a few for players to hold. */
public enum Material {
  AIR, BOOK, SUNFLOWER, MINECART, CHEST_MINECART, FURNACE_MINECART,
  BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, WHITE_STAINED_GLASS_PANE,
  LIME_STAINED_GLASS_PANE, ORANGE_STAINED_GLASS_PANE, LIGHT_BLUE_STAINED_GLASS_PANE,
  STONE, BREAD, APPLE, DIAMOND, IRON_INGOT, DIAMOND_SWORD;

  public static Material getMaterial(String name) {
    try {
      return valueOf(name);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }
}
