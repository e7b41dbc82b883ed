package lt.quanebex.ckits;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * One YAML file, "<name>.yml" in the plugin's data folder. A missing file is copied from the jar's
 * resource of that name when copyDefault is set; otherwise it starts empty and is written on save.
 */
public class DataFile {

  private final File file;
  private FileConfiguration data;

  public DataFile(String name, CKits plugin, boolean copyDefault) {
    file = new File(plugin.getDataFolder(), name + ".yml");
    if (copyDefault && !file.exists()) plugin.saveResource(name + ".yml", false);
    // Loaded at once, because onEnable saves before it reloads.
    reload();
  }

  public FileConfiguration getData() {
    return data;
  }

  public void save() {
    try {
      data.save(file);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void reload() {
    data = YamlConfiguration.loadConfiguration(file);
  }

}
