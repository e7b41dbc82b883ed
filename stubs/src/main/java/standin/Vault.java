package standin;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the Vault plug-in: its Economy keeps each player's balance in memory. */
public class Vault extends JavaPlugin implements Economy {
  public final Map<String, Double> balances = new HashMap<>();

  public double getBalance(Player player) {
    return balances.getOrDefault(player.getName(), 0.0);
  }

  public boolean has(Player player, double amount) {
    return getBalance(player) >= amount;
  }

  /**
   * Returns nothing, unlike Vault's EconomyResponse, and lets balances go below zero.
   */
  public void withdrawPlayer(Player player, double amount) {
    balances.put(player.getName(), getBalance(player) - amount);
  }
}
