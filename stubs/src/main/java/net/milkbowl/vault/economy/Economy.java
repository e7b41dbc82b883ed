package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

/** Stand-in for Vault's Economy API: a player's balance, as CKits reads and charges it. */
public interface Economy {
  double getBalance(Player player);

  boolean has(Player player, double amount);

  void withdrawPlayer(Player player, double amount);
}
