package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** Stand-in for the Bukkit server API: a stack of a material, with its display name and lore. */
public class ItemStack implements Cloneable {
  private Material type;
  private int amount;
  private ItemMeta meta;
  private Map<String, Integer> enchantments = new LinkedHashMap<>();

  public ItemStack(Material type) {
    this(type, 1);
  }

  public ItemStack(Material type, int amount) {
    this.type = type;
    this.amount = amount;
  }

  public Material getType() {
    return type;
  }

  public void setType(Material type) {
    this.type = type;
  }

  public int getAmount() {
    return amount;
  }

  /** A copy of the meta, or an empty one for an item that has none; null for air. */
  public ItemMeta getItemMeta() {
    return type == Material.AIR ? null : meta == null ? new ItemMeta() : meta.clone();
  }

  public boolean setItemMeta(ItemMeta meta) {
    this.meta = meta == null ? null : meta.clone();
    // Always true here, whereas Bukkit returns false when the meta does not fit the material.
    return true;
  }

  public boolean hasItemMeta() {
    return meta != null;
  }

  public Map<String, Integer> getEnchantments() {
    return enchantments;
  }

  public void addEnchantments(Map<String, Integer> add) {
    enchantments.putAll(add);
  }

  @Override
  public ItemStack clone() {
    try {
      ItemStack copy = (ItemStack) super.clone();
      copy.setItemMeta(meta);
      copy.enchantments = new LinkedHashMap<>(enchantments);
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  /** The map that a YAML file stores for this stack. */
  public Map<String, Object> serialize() {
    // Unlike Bukkit's, this map holds its own "==" type key, always writes amount, and keeps name
    // and lore flat rather than under a meta entry.
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("==", "ItemStack");
    map.put("type", type.name());
    map.put("amount", amount);
    if (meta != null && meta.hasDisplayName()) map.put("name", meta.getDisplayName());
    if (meta != null && meta.getLore() != null) map.put("lore", meta.getLore());
    return map;
  }

  @SuppressWarnings("unchecked")
  public static ItemStack deserialize(Map<?, ?> map) {
    ItemStack stack = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.get("amount")).intValue());
    if (map.containsKey("name") || map.containsKey("lore")) {
      ItemMeta meta = new ItemMeta();
      meta.setDisplayName((String) map.get("name"));
      meta.setLore((List<String>) map.get("lore"));
      stack.setItemMeta(meta);
    }
    return stack;
  }
}
