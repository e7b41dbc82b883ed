package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Bukkit server API: the server that holds the online players and the plug-ins,
 * runs typed commands and prints what senders are told to its console. It is not Minecraft.
 */
public class Server {
  public final File folder;
  public final PrintStream out;
  public final Map<String, Player> players = new HashMap<>();
  private final PluginManager pluginManager = new PluginManager(this);
  private final ServicesManager servicesManager = new ServicesManager();
  private final CommandSender console = new CommandSender("CONSOLE");

  public Server(File folder, PrintStream out) {
    this.folder = folder;
    this.out = out;
    Bukkit.server = this;
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public ServicesManager getServicesManager() {
    return servicesManager;
  }

  public CommandSender getConsoleSender() {
    return console;
  }

  public Player getPlayer(String name) {
    return players.get(name.toLowerCase());
  }

  /** Runs a typed line, without its '/', as the sender; an empty or unknown command is answered as such. */
  public boolean dispatchCommand(CommandSender sender, String line) {
    String[] words = line.trim().split(" +");
    JavaPlugin plugin = pluginManager.commands.get(words[0].toLowerCase());
    if (plugin == null) {
      sender.sendMessage("Unknown command. Type \"/help\" for help.");
      return false;
    }
    try {
      return plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0], Arrays.copyOfRange(words, 1, words.length));
    } catch (RuntimeException e) {
      out.println("Error in /" + line.trim() + ": " + e);
      sender.sendMessage("An internal error occurred while attempting to perform this command");
      return false;
    }
  }
}
