package org.bukkit.block;

/** Stand-in for the Bukkit server API: a block of the stand-in world, holding its state. */
public class Block {
  public BlockState state = new BlockState();

  public BlockState getState() {
    return state;
  }
}
