package org.bukkit.block;

/** Stand-in for the Bukkit server API: the state of a block that holds a sign. */
public class Sign extends BlockState {
  private final String[] lines;

  public Sign(String[] lines) {
    this.lines = lines.clone();
  }

  public String getLine(int index) {
    return lines[index];
  }
}
