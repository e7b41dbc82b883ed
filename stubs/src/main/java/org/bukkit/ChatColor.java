package org.bukkit;

/** Stand-in for the Bukkit server API: colour codes, written with the sign \u00a7. */
public enum ChatColor {
  GRAY('7');

  private final char code;

  ChatColor(char code) {
    this.code = code;
  }

  @Override
  public String toString() {
    return "\u00a7" + code;
  }

  public static String stripColor(String text) {
    return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
  }
}
