package org.bukkit.permissions;

/** Stand-in for the Bukkit server API: a named permission node. */
public class Permission {
  private final String name;

  public Permission(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
