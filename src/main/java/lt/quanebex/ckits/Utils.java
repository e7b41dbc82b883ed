/*
 * Static helpers that hook a Vault economy provider into shared static fields, count occupied
 * inventory slots, translate '&' color codes, build per-kit permission nodes and create named
 * items with lore. setupEconomy must run before economy or isEconomyInstalled is read; until then
 * they stay null and false.
 */
package lt.quanebex.ckits;

import java.util.Arrays;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;

public class Utils {

	public static Economy economy = null;
	public static boolean isEconomyInstalled = false;

	/**
	 * Returns false without touching the fields when ignoreVault is set or Vault isn't loaded;
	 * otherwise the result tracks whether a provider was stored.
	 */
	public static boolean setupEconomy(CKits instance) {
		if (instance.config.getBoolean("ignoreVault")) {
			return false;
		}
		if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Economy> economyProvider = instance.getServer().getServicesManager()
				.getRegistration(Economy.class);
		if (economyProvider != null) {
			economy = economyProvider.getProvider();
		}
		if (economy != null) {
			isEconomyInstalled = true;
		}
		return (economy != null);
	}

	public static boolean hasEnoughtSpaceFor(Player player, int amount) {
		int occupied = 0;
		// Counts slots that are neither null nor AIR.
		for (int i = 0; i < player.getInventory().getStorageContents().length; i++) {
			if (player.getInventory().getStorageContents()[i] != null) {
				if (player.getInventory().getStorageContents()[i].getType() != Material.AIR) {
					occupied++;
				}
			}
		}
		// Needs occupied + amount <= 36, a fixed limit regardless of the array length. For example,
		// 30 occupied slots allow amount 6 but not 7.
		if (occupied + (amount - 1) >= 36) {
			return false;
		} else {
			return true;
		}
	}
	
	public static String getColored(String string) {
		return string.replace("&", "§");
	}
	
	public static String getCleared(String string) {
		return ChatColor.stripColor(getColored(string));
	}

	public static String getPermIfExists(String kit) {
		if (Bukkit.getPluginManager().getPermission(getPerm(kit)) != null) {
			return getPerm(kit);
		} else {
			// Returns the literal string "null", not a null reference, when no permission is
			// registered under the derived node.
			return "null";
		}
	}

	public static String getPerm(String kit) {
		// Colors are stripped before lowercasing, so "&aStarter" becomes "ckits.starter.claim".
		return "ckits." + ChatColor.stripColor(getColored(kit)).toLowerCase() + ".claim";
	}

	public static ItemStack buildItem(Material material, String displayName, String... lore) {
		ItemStack is = new ItemStack(material);
		ItemMeta im = is.getItemMeta();
		im.setDisplayName(displayName);
		im.setLore(Arrays.asList(lore));
		is.setItemMeta(im);
		return is;
	}
}
