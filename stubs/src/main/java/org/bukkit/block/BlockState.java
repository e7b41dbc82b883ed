package org.bukkit.block;

/** Stand-in for the Bukkit server API: a block's state; the stand-in server keeps it live. */
public class BlockState {
  public boolean update() {
    return true;
  }
}
