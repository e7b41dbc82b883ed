package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit server API: a configuration kept in a YAML file, read and written by
 * SnakeYAML. Item stacks are stored as maps marked "==: ItemStack".
 */
public class FileConfiguration extends ConfigurationSection {
  public FileConfiguration() {
    super(new LinkedHashMap<>());
  }

  /** Reads YAML over the keys already held. */
  @SuppressWarnings("unchecked")
  public void load(Reader reader) {
    Object root = fromYaml(new Yaml().load(reader));
    if (root instanceof Map) map.putAll((Map<String, Object>) root);
  }

  /**
   * In this stub, read failures come out as UncheckedIOException, while Bukkit's load(File) throws
   * checked IOException and InvalidConfigurationException.
   */
  public void load(File file) {
    try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
      load(reader);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void save(File file) throws IOException {
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    file.getParentFile().mkdirs();
    Files.writeString(file.toPath(), new Yaml(options).dump(toYaml(map)), StandardCharsets.UTF_8);
  }

  private static Object toYaml(Object value) {
    if (value instanceof ItemStack) return ((ItemStack) value).serialize();
    if (value instanceof Map) {
      Map<Object, Object> copy = new LinkedHashMap<>();
      ((Map<?, ?>) value).forEach((key, item) -> copy.put(key, toYaml(item)));
      return copy;
    }
    if (value instanceof List) {
      List<Object> copy = new ArrayList<>();
      for (Object item : (List<?>) value) copy.add(toYaml(item));
      return copy;
    }
    return value;
  }

  private static Object fromYaml(Object value) {
    // Here any map with a "==" key is read as an item stack, whatever that key's value is; Bukkit
    // uses the value to choose the class to build.
    if (value instanceof Map && ((Map<?, ?>) value).containsKey("==")) return ItemStack.deserialize((Map<?, ?>) value);
    if (value instanceof Map) {
      Map<String, Object> copy = new LinkedHashMap<>();
      ((Map<?, ?>) value).forEach((key, item) -> copy.put(String.valueOf(key), fromYaml(item)));
      return copy;
    }
    if (value instanceof List) {
      List<Object> copy = new ArrayList<>();
      for (Object item : (List<?>) value) copy.add(fromYaml(item));
      return copy;
    }
    return value;
  }
}
