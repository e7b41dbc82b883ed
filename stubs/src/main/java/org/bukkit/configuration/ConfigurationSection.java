package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for the Bukkit server API: a section of a configuration, read and written by dotted
 * paths. A missing path reads as 0, false or null.
 */
public class ConfigurationSection {
  protected Map<String, Object> map;

  public ConfigurationSection(Map<String, Object> map) {
    this.map = map;
  }

  @SuppressWarnings("unchecked")
  public Object get(String path) {
    Object value = map;
    for (String key : path.split("\\.")) {
      if (!(value instanceof Map)) return null;
      value = ((Map<String, Object>) value).get(key);
    }
    return value;
  }

  /** A null value removes the path. */
  @SuppressWarnings("unchecked")
  public void set(String path, Object value) {
    String[] keys = path.split("\\.");
    Map<String, Object> section = map;
    for (int i = 0; i < keys.length - 1; i++) {
      if (!(section.get(keys[i]) instanceof Map)) {
        if (value == null) return;
        section.put(keys[i], new LinkedHashMap<String, Object>());
      }
      section = (Map<String, Object>) section.get(keys[i]);
    }
    if (value == null) section.remove(keys[keys.length - 1]);
    else section.put(keys[keys.length - 1], value);
  }

  /** A new empty section at the path, in place of what was there. */
  public ConfigurationSection createSection(String path) {
    set(path, new LinkedHashMap<String, Object>());
    return getConfigurationSection(path);
  }

  public boolean contains(String path) {
    return get(path) != null;
  }

  /** "" is this section itself. */
  @SuppressWarnings("unchecked")
  public ConfigurationSection getConfigurationSection(String path) {
    if (path.isEmpty()) return this;
    return get(path) instanceof Map<?, ?> section ? new ConfigurationSection((Map<String, Object>) section) : null;
  }

  /** The keys of this level; deep keys are not listed. */
  public Set<String> getKeys(boolean deep) {
    return new LinkedHashSet<>(map.keySet());
  }

  public String getString(String path) {
    Object value = get(path);
    return value == null ? null : value.toString();
  }

  public boolean getBoolean(String path) {
    return Boolean.TRUE.equals(get(path));
  }

  public int getInt(String path) {
    return getInt(path, 0);
  }

  public int getInt(String path, int def) {
    return get(path) instanceof Number number ? number.intValue() : def;
  }

  public long getLong(String path) {
    return get(path) instanceof Number number ? number.longValue() : 0;
  }

  public double getDouble(String path) {
    return get(path) instanceof Number number ? number.doubleValue() : 0;
  }

  public List<?> getList(String path) {
    return get(path) instanceof List<?> list ? list : null;
  }

  public ItemStack getItemStack(String path) {
    return get(path) instanceof ItemStack stack ? stack : null;
  }
}
