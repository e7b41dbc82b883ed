/*
 * A plain class, where Bukkit's ItemMeta is an interface the server implements; it keeps no
 * enchantments or attribute modifiers.
 */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.inventory.ItemFlag;

/** Stand-in for the Bukkit server API: an item's display name, lore and hidden tooltip parts. */
public class ItemMeta implements Cloneable {
  private String displayName;
  private List<String> lore;
  private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

  /** An unnamed item's display name is "". */
  public String getDisplayName() {
    return displayName == null ? "" : displayName;
  }

  public boolean hasDisplayName() {
    return displayName != null;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public List<String> getLore() {
    return lore == null ? null : new ArrayList<>(lore);
  }

  public boolean hasLore() {
    return lore != null && !lore.isEmpty();
  }

  public void setLore(List<String> lore) {
    this.lore = lore == null ? null : new ArrayList<>(lore);
  }

  public void addItemFlags(ItemFlag... add) {
    flags.addAll(Arrays.asList(add));
  }

  @Override
  public ItemMeta clone() {
    try {
      ItemMeta copy = (ItemMeta) super.clone();
      copy.setLore(lore);
      copy.flags = EnumSet.copyOf(flags);
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}
