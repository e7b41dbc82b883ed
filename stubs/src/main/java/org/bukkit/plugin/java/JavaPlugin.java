package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** Stand-in for the Bukkit server API: the base of a plug-in, given its server, data folder and jar. */
public class JavaPlugin {
  private Server server;
  private File dataFolder;
  private URLClassLoader loader;
  private FileConfiguration config;

  /** Called by the loader before onEnable. */
  public void init(Server server, File dataFolder, URLClassLoader loader) {
    this.server = server;
    this.dataFolder = dataFolder;
    this.loader = loader;
  }

  public void onEnable() {
  }

  public void onDisable() {
  }

  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    return false;
  }

  public Server getServer() {
    return server;
  }

  public File getDataFolder() {
    return dataFolder;
  }

  /** The plug-in jar's own file of that name, or null. */
  public InputStream getResource(String name) {
    URL url = loader.findResource(name);
    try {
      return url == null ? null : url.openStream();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Copies the jar's file into the data folder, unless it is there and replace is false. */
  public void saveResource(String name, boolean replace) {
    File file = new File(dataFolder, name);
    if (file.exists() && !replace) return;
    try (InputStream in = getResource(name)) {
      if (in == null) throw new IllegalArgumentException("The jar holds no " + name);
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), in.readAllBytes());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void saveDefaultConfig() {
    saveResource("config.yml", false);
  }

  /** Drops the copy read before, so that getConfig reads the files again. */
  public void reloadConfig() {
    config = null;
  }

  /** Read once: the data folder's config.yml over the jar's. */
  public FileConfiguration getConfig() {
    if (config != null) return config;
    config = new YamlConfiguration();
    try (InputStream in = getResource("config.yml")) {
      if (in != null) config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    File file = new File(dataFolder, "config.yml");
    if (file.exists()) config.load(file);
    return config;
  }
}
