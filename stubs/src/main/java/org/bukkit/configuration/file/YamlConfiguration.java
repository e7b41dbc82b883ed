package org.bukkit.configuration.file;

import java.io.File;

/** Stand-in for the Bukkit server API: a YAML configuration read from a file. */
public class YamlConfiguration extends FileConfiguration {
  /** An empty configuration where the file is missing. */
  public static YamlConfiguration loadConfiguration(File file) {
    YamlConfiguration config = new YamlConfiguration();
    if (file.exists()) config.load(file);
    return config;
  }
}
