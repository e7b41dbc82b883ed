/*
 * Builds a paged 54-slot chest menu listing kits, 45 per page, with a navigation and balance row
 * across the bottom, and handles clicks in it to change page, preview a kit or claim one. Each
 * player's current page is held in the shared page map. openKitGui reads that map, and clicks on
 * the previous and next buttons update it before reopening the menu. A left click on a kit icon
 * passes its display name to InvokeGiveKit. That method checks stock, permission, money, cooldown
 * or limit and inventory space, then records the claim, gives the items, charges the cost, calls
 * SaveReload and reopens the menu.
 */
package lt.quanebex.ckits;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class KitsGui implements Listener
{
	/**
	 * Holds the 0-based page each player last viewed. An entry is created on the player's first
	 * open or first click, and nothing in this class removes it.
	 */
	public HashMap<Player, Integer> page = new HashMap<Player, Integer>();
	
	public final CKits plugin = CKits.getCKits();
	
	public KitsGui()
	{
		CKits.registerToInstance(this);
	}
	
	/**
	 * Builds and opens the menu for the player's stored page, starting at page 0 for a new player,
	 * and returns the inventory it opened.
	 */
	public Inventory openKitGui(Player player)
    {

    	if(!page.containsKey(player))
    	{
    		page.put(player, 0);
    	}
    	
    	int currentPage = page.get(player);

    	ItemStack blackPane = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
	
		// Highest page index, where each page holds 45 kits. For example, 100 kits gives 99/45 =
		// 2, so pages 0, 1 and 2 exist, and 45 kits give 44/45 = 0, one page.
		int lastPage = (CKits.getKits().size() - 1)/45;
		
		// The navigation buttons turn gray on the first page and when currentPage is at or past
		// lastPage. They keep their "Previous Page" and "Next Page" names, so the click handler
		// has to bound the page itself.
		Material previousPane = Material.WHITE_STAINED_GLASS_PANE;
		Material nextPane = Material.WHITE_STAINED_GLASS_PANE;
		
		if(currentPage == 0) {
			previousPane = Material.GRAY_STAINED_GLASS_PANE;
		}
		if(currentPage >= lastPage) {
			nextPane = Material.GRAY_STAINED_GLASS_PANE;
		}
	
    	ItemStack balanceItem = new ItemStack(Material.SUNFLOWER);

		// The sunflower shows the balance only when an economy is hooked. Otherwise slot 49 gets a
		// black pane.
		if (CKits.isEconomyInstalled) {
			ItemMeta balanceMeta = balanceItem.getItemMeta();
			balanceMeta.setDisplayName("\u00a76Balance\u00a77: \u00a74$" + CKits.economy.getBalance(player));
			balanceItem.setItemMeta(balanceMeta);
		}
    
    	ItemStack previousPageItem = new ItemStack(previousPane);
    	ItemStack nextPageItem = new ItemStack(nextPane);
    	// The filler material comes from the configured guiPaneColor, upper-cased, plus
    	// "_STAINED_GLASS_PANE". For example, "light_blue" becomes LIGHT_BLUE_STAINED_GLASS_PANE.
    	ItemStack filler = new ItemStack(Material.getMaterial(plugin.config.getString("guiPaneColor").toUpperCase() + "_STAINED_GLASS_PANE"));

        ItemMeta blackMeta = blackPane.getItemMeta();
        ItemMeta previousPageMeta = previousPageItem.getItemMeta();
        ItemMeta nextPageMeta = nextPageItem.getItemMeta();
        ItemMeta fillerMeta = filler.getItemMeta();

        blackMeta.setDisplayName(" ");
        previousPageMeta.setDisplayName("\u00a77Previous Page");
        nextPageMeta.setDisplayName("\u00a77Next Page");
        fillerMeta.setDisplayName("\u00a70");
        fillerMeta.setLore(Arrays.asList(new String[]{"\u00a77 "}));

        blackPane.setItemMeta(blackMeta);
        previousPageItem.setItemMeta(previousPageMeta);
        nextPageItem.setItemMeta(nextPageMeta);
        filler.setItemMeta(fillerMeta);

        // The title is the configured guiName with & codes turned into section signs, then a
        // space, then the 1-based page number. The click handler expects this title to split on
        // spaces into exactly two tokens.
        Inventory inventory = Bukkit.createInventory(null, 54, plugin.config.getString("guiName").replace("&", "\u00a7") + " " + (currentPage + 1));

        // Slots 45 to 53 form the bottom row: previous at 47, balance or pane at 49, next at 51,
        // and black panes elsewhere.
        inventory.setItem(45, blackPane);
        inventory.setItem(46, blackPane);
        inventory.setItem(47, previousPageItem);
        inventory.setItem(48, blackPane);
        inventory.setItem(49, CKits.isEconomyInstalled ? balanceItem : blackPane);
        inventory.setItem(50, blackPane);
        inventory.setItem(51, nextPageItem);
        inventory.setItem(52, blackPane);
        inventory.setItem(53, blackPane);

		// Kits are walked in getSortedKits order, and the pre-incremented index skips the first
		// currentPage*45 of them. On page 1, adding starts at index 45, the 46th kit. Because
		// addItem only fills empty slots and the bottom row is already set, at most 45 kits fit in
		// the top five rows.
		int firstIndex = currentPage*45;
        int index = -1;
        
        for (String kit : CKits.getSortedKits())
        {
        	if (firstIndex <= ++index)
        	{
				boolean isLimited = CKits.GetParameterBoolean(kit, "isLimited");
				// Gives the seconds left on the cooldown. The stored timestamp is Unix seconds,
				// set by InvokeGiveKit to now plus the cooldown, so a positive value means the
				// player is still waiting.
				long timeLeft = CKits.GetPlayerDataLong(kit, player, "timestamp") - System.currentTimeMillis()/1000;
				boolean claimedLimited = CKits.GetPlayerDataBoolean(kit, player, "ClaimedLimited");
				
				boolean canRedeem = true;
				boolean hasPermission = true;
				
				// The warning line appears only when both clearing on claim and showing its
				// warning are enabled in config.
				boolean clears = plugin.config.getBoolean("clearInv") && plugin.config.getBoolean("showClearWarning");
				
				// A limited kit is blocked once it has been claimed. Other kits are blocked while
				// cooling down unless the player has the bypass permission. The stock and
				// permission checks below can also clear canRedeem.
				if (isLimited) {
					if (claimedLimited) {
						canRedeem = false;
					}
				} else {
					if (timeLeft > 0 && !player.hasPermission("ckits.cooldown.bypass")) {
						canRedeem = false;
					}
				}
				
				if(!CKits.infiniteStock(kit) && !CKits.hasStock(kit)) {
					canRedeem = false;
				}
				
				if (plugin.kits.getData().getBoolean("CKits." + kit + ".needsPermission") && !player.hasPermission(CKits.getKitsPermission(kit))) {
					hasPermission = false;
				}
				
				if (!hasPermission) {
					canRedeem = false;
				}
				
				String timeText = "";
				if (isLimited) {
					// The text reads "Yet to be taken" when no ClaimedLimited entry exists and
					// "Taken" when the entry is true. If the entry exists but is false, timeText
					// stays empty.
					if(!plugin.playerdata.getData().contains("PlayerData." + kit + "." + player.getUniqueId() + ".ClaimedLimited")) {
						timeText = "\u00a76Limited \u00a77- \u00a72Yet to be taken";
					}
					if (plugin.playerdata.getData().getBoolean("PlayerData." + kit + "." + player.getUniqueId() + ".ClaimedLimited"))
					{
						timeText = "\u00a76Limited \u00a77- \u00a74Taken";
					}
				} else {
					// Splits the remaining time into hours and leftover minutes. For 5000 seconds:
					// 5000/3600 = 1 hour, and 5000/60 - 1*60 = 83 - 60 = 23 minutes.
					timeText = "\u00a76Wait before redeem\u00a77: " + (timeLeft <= 0 ? "\u00a720 Hours 0 Minutes" : "\u00a72 " + (timeLeft/3600) + " Hours " + ((timeLeft/60) - ((timeLeft/3600)*60)) + " Minutes");
				}
				
				String costText = "";
				if (CKits.isEconomyInstalled) {
					double cost = CKits.GetParameterDouble(kit, "cost");
					if (cost > 0) {
						// The cost shows green when the player can afford it and red when not. A
						// cost of zero or less shows as Free.
						if (CKits.economy.has(player, cost)) {
							costText = "\u00a76Cost\u00a77: \u00a72" + cost;
						} else {
							costText = "\u00a76Cost\u00a77: \u00a74" + cost;
						}
					} else {
						costText = "\u00a76Cost\u00a77: \u00a72Free";
					}
				}
				
				ItemStack display = null;
				if (CKits.isEconomyInstalled) {
					// The icon type shows the kit's state: a chest minecart when it can be
					// redeemed, a plain minecart when permitted but blocked, and a furnace
					// minecart when the player lacks permission. The display name is the kit name
					// in gray, which findKit later resolves from a click. A stock of -1 is shown
					// as Unlimited.
					display = CKits.buildItem(hasPermission ? canRedeem ? Material.CHEST_MINECART : Material.MINECART : Material.FURNACE_MINECART,
							ChatColor.GRAY + kit.replace("&", "\u00a7"), "\u00a77Left-Click to claim this kit!", "\u00a77Right-Click to view contents of this kit!", " ",
							"\u00a76Contains\u00a77: " + kit.replaceAll("&", "\u00a7"), "\u00a76Can redeem this kit\u00a77: " + (canRedeem ? "\u00a72True" : "\u00a74False"), costText,
							"\u00a76Stock\u00a77: \u00a72" + String.valueOf(plugin.kits.getData().getInt("CKits." + kit + ".stockCur")).replace("-1", "Unlimited"), timeText,
							"", clears ? "\u00a74Inventory gets cleared on claim!" : "");
				} else {
					// Builds the same item without the cost line, for servers without an economy.
					display = CKits.buildItem(hasPermission ? canRedeem ? Material.CHEST_MINECART : Material.MINECART : Material.FURNACE_MINECART,
							ChatColor.GRAY + kit.replace("&", "\u00a7"), "\u00a77Left-Click to claim this kit!", "\u00a77Right-Click to view contents of this kit!", " ",
							"\u00a76Contains\u00a77: " + kit.replaceAll("&", "\u00a7"), "\u00a76Can redeem this kit\u00a77: " + (canRedeem ? "\u00a72True" : "\u00a74False"),
							"\u00a76Stock\u00a77: \u00a72" + String.valueOf(plugin.kits.getData().getInt("CKits." + kit + ".stockCur")).replace("-1", "Unlimited"), timeText,
							"", clears ? "\u00a74Inventory gets cleared on claim!" : "");
				}
				
				// A configured icon replaces only the material and enchantments; the name and lore
				// built above are kept. The flags hide the enchantment list, attributes and
				// similar tooltip lines.
				ItemStack icon = CKits.GetParameterIcon(kit);
				if (icon != null)
				{
					display.setType(icon.getType());
					display.addEnchantments(icon.getEnchantments());
					ItemMeta meta = display.getItemMeta();
					meta.addItemFlags(new ItemFlag[] {ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_POTION_EFFECTS, ItemFlag.HIDE_DYE, ItemFlag.HIDE_UNBREAKABLE});
					display.setItemMeta(meta);
				}
				
				inventory.addItem(display);
        	}
        }

        // Every slot still empty gets the filler pane, so any unused part of a page shows the
        // configured color.
        for (int x = 0; x < inventory.getSize(); ++x)
        {
            if (inventory.getItem(x) == null)
            {
                inventory.setItem(x, filler);
            }
        }
        
        player.openInventory(inventory);
        return inventory;
    }
    
    /**
     * Acts only on menus whose title CKits.isTitleName accepts. Once the page number in the title
     * parses, the click is cancelled, and then it is routed by click type and by the clicked
     * item's name.
     */
    @EventHandler
    public void onInventoryClick(final InventoryClickEvent event)
    {
    	if (event.getView() == null)
    	{
    		return;
    	}
    	if (event.getView().getTopInventory() == null)
    	{
    		return;
    	}
    	if (event.getView().getTitle() == null)
    	{
    		return;
    	}
    	
        if (CKits.isTitleName(event.getView().getTitle()))
        {
            final Player player = (Player)event.getWhoClicked();
            
            int pagecur = 0;
            
            // The title ends with the 1-based page number
			try {
				String[] tokens = event.getView().getTitle().split(" ");
				if(tokens.length != 2) {
					return;
				}
				pagecur = Integer.parseInt(tokens[1])-1;
			} catch (NumberFormatException e) {
				return;
			}
			
			// Seeds the page map from the title when the player has no entry yet, so the
			// previous/next arithmetic below has a value to work from.
			if(!page.containsKey(player)) {
				page.put(player, pagecur);
			}
            
            event.setCancelled(true);
            
            final ItemStack clicked = event.getCurrentItem();
            if (clicked == null || clicked.getType() == Material.AIR || !clicked.hasItemMeta())
            {
                return;
            }
            if (event.getInventory() == null)
            {
            	return;
            }
            // Ignores clicks in the player's own inventory below the menu.
            if (event.getClickedInventory() != event.getView().getTopInventory())
            {
                return;
            }
                            
            // A right click on any item resolves its display name with findKit and opens the
            // preview menu if a kit is found. Click types other than right and left do nothing.
            if (event.getClick() == ClickType.RIGHT)
            {
            	String kit = CKits.findKit(event.getCurrentItem().getItemMeta().getDisplayName());
            	
            	if(kit != "null") {
            		plugin.viewGui.openKitViewGui(player, kit);
            	}
            	
            	return;
            }
            else if (event.getClick() != ClickType.LEFT)
            {
                return;
            }
            
            // Left-clicking the balance item reopens the menu, which shows a freshly read balance.
            if (clicked.getType().equals(Material.SUNFLOWER) && clicked.getItemMeta() != null
            		&& clicked.getItemMeta().getDisplayName() != null && clicked.getItemMeta().getDisplayName().startsWith("\u00a76Balance")) {
            	openKitGui(player);
        		return;
            }
            
            if(event.getCurrentItem().getItemMeta().getDisplayName().equals("\u00a77Previous Page")) {
            	
            	// Page changes are bounded here rather than by button color: previous stops at 0,
            	// and next stops at lastPage, computed the same way as in openKitGui.
            	int pageNum = page.get(player)-1;
            	if(pageNum >= 0) {
				page.put(player, pageNum);
				openKitGui(player);
            	}
            	return;
            }
			else if(event.getCurrentItem().getItemMeta().getDisplayName().equals("\u00a77Next Page")) {
            	
				int lastPage = (CKits.getKits().size() - 1)/45;
				
            	int pageNum = page.get(player)+1;
            	if(pageNum <= lastPage) {
					page.put(player, pageNum);
					openKitGui(player);
            	}
            	return;
            }
            
            // Any other left-clicked item, including filler and black panes, is passed to
            // InvokeGiveKit by its display name.
            InvokeGiveKit(event.getCurrentItem().getItemMeta().getDisplayName(), player);
        }
    }
    
    /**
     * Claims a kit after checking, in order, stock, permission, affordability, cooldown or limit,
     * and inventory space. The first check that fails sends a message and returns before any data
     * is written.
     */
    public static void InvokeGiveKit(String kit_type, Player player)
    {
    	CKits.forKit(kit_type, kit ->
    	{
    		if (!CKits.infiniteStock(kit) && !CKits.hasStock(kit))
    		{
                player.sendMessage("\u00a74Out Of Stock!");
                return;
    		}

    		boolean needPermission = CKits.GetParameterBoolean(kit, "needsPermission");
    		if (!player.hasPermission(CKits.getKitsPermission(kit)) && needPermission)
    		{
    			player.sendMessage("\u00a74You don't have permission to obtain this kit!");
    			return;
    		}
    		
    		double cost = CKits.GetParameterDouble(kit, "cost");
    		// Affordability is checked only when an economy exists and the cost is positive. The
    		// money is withdrawn only after the items are given.
    		if (CKits.isEconomyInstalled && !(cost <= 0))
    		{
            	if (!CKits.economy.has(player, cost)) {
            		player.sendMessage("\u00a74You can't afford this kit!");
            		return;
            	}
    		}
    		
    		boolean isLimited = CKits.GetParameterBoolean(kit, "isLimited");
    		long timestamp = CKits.GetPlayerDataLong(kit, player, "timestamp");
    		long cooldown = CKits.GetParameterLong(kit, "cooldown");
    		boolean claimedLimited = CKits.GetPlayerDataBoolean(kit, player, "ClaimedLimited");
    		if (!isLimited)
    		{
    			// The cooldown holds while the stored timestamp is later than now. For example, a
    			// claim at second 1000 with a cooldown of 600 stores 1600, so a retry at 1500 is
    			// refused.
    			if (timestamp > System.currentTimeMillis()/1000 && !player.hasPermission("ckits.cooldown.bypass"))
    			{
    				player.sendMessage("\u00a74This kit is still on cooldown!");
    				return;
    			}
    		}
    		else
    		{
    			if (claimedLimited)
    			{
    				player.sendMessage("\u00a74This kit is limited! You can't claim this kit no more!");
    				return;
    			}
    		}
    		
    		List<ItemStack> items = CKits.GetKitItems(kit);
    		// The space check uses the number of item stacks in the kit. When clearInv is set, a
    		// full inventory is let through.
    		boolean enoughPlace = CKits.hasEnoughtSpaceFor(player, items.size());
    		if (!enoughPlace && !CKits.getCKits().config.getBoolean("clearInv"))
    		{
    			player.sendMessage("\u00a74Your inventory is full!");
    			return;
    		}
    		
    		// The claim is recorded before the items are given. A limited kit is flagged as taken;
    		// any other kit stores its next allowed time as now plus the cooldown in seconds.
    		if (isLimited)
    		{
    			CKits.SetPlayerKitData(kit, player, "ClaimedLimited", true);
    		}
    		else
    		{
    			CKits.SetPlayerKitData(kit, player, "timestamp", System.currentTimeMillis()/1000 + cooldown);
    		}
    		
    		if(!CKits.infiniteStock(kit))
    		{
    			CKits.reduceStock(kit, 1);
    		}
    		
    		CKits.DispatchCommand(player, "");

    		CKits.GiveItemsWithClearing(player, items);
    		
            if (CKits.isEconomyInstalled && cost > 0) {
            	CKits.economy.withdrawPlayer(player, cost);
            	player.sendMessage("\u00a7c" + cost + " \u00a72just been taken away from you.");
            }
            
    		// Both data sets go to SaveReload after the change, and the menu is then reopened so
    		// stock, cooldown and claim state show their new values.
    		CKits.SaveReload("playerdata");
    		CKits.SaveReload("kits");
    		
            CKits.getCKits().kitsGui.openKitGui(player);
    		
    		player.sendMessage("\u00a72You just got \u00a77" + kit.replace("&", "\u00a7") + "\u00a72 kit!");
    	});
    }
}
