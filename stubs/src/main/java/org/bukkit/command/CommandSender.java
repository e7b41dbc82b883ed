package org.bukkit.command;

import org.bukkit.Bukkit;

/** Stand-in for the Bukkit server API: whoever types a command; what it is told goes to the console. */
public class CommandSender {
  private final String name;

  public CommandSender(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void sendMessage(String text) {
    Bukkit.getServer().out.println("[" + name + "] " + text);
  }
}
