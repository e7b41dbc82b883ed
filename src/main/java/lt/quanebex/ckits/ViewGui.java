/*
 * Builds a 54-slot chest view of one kit's items and handles clicks in that view. openKitViewGui
 * frames the top row around an info book in slot 4 and fills the bottom row with Back, balance,
 * stock-reset and insert controls. It then adds the kit's items and fills every slot still empty
 * with a pane whose colour comes from the config. onInventoryClick recognises the view by its
 * title and cancels clicks in it. For admins it reads the kit name back from the book's lore to
 * add items, remove items or reset stock, saving and reopening the view after each item change. A
 * left click on Back opens the kits menu held by plugin.kitsGui for anyone.
 */
package lt.quanebex.ckits;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ViewGui implements Listener
{
	public final CKits plugin = CKits.getCKits();
	
	public ViewGui() 
	{
        // Bukkit only calls onInventoryClick on a listener that has been registered with the
        // plugin manager.
        CKits.registerToInstance(this);
	}
	
	public Inventory openKitViewGui(Player player, String kit)
	{
	    ItemStack blackPane = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
			
	    ItemStack balanceItem = new ItemStack(Material.SUNFLOWER);
	    
	    // Without an economy the sunflower stays unnamed, and slot 49 gets the black pane instead
	    // (see the setItem call for slot 49).
	    if(CKits.isEconomyInstalled)
	    {
	      ItemMeta balanceMeta = balanceItem.getItemMeta();
	      balanceMeta.setDisplayName("§6Balance§7: §4$" + CKits.economy.getBalance(player));
	      balanceItem.setItemMeta(balanceMeta);
	    }
	      
	    ItemStack backItem = new ItemStack(Material.WHITE_STAINED_GLASS_PANE);
			
	    // The material name is built from config, e.g. guiPaneColor "red" becomes
	    // "RED_STAINED_GLASS_PANE".
	    ItemStack filler = new ItemStack(Material.getMaterial(plugin.config.getString("guiPaneColor").toUpperCase() + "_STAINED_GLASS_PANE"));
	    
	    ItemMeta backMeta = backItem.getItemMeta();
	    ItemMeta blackMeta = blackPane.getItemMeta();
	    ItemMeta fillerMeta = filler.getItemMeta();
			
	    backMeta.setDisplayName("§7Back");
	    blackMeta.setDisplayName(" ");
	    fillerMeta.setDisplayName("§0");
	    fillerMeta.setLore(Arrays.asList(new String[] { "§7 " }));
	    backItem.setItemMeta(backMeta);
	    blackPane.setItemMeta(blackMeta);
	    filler.setItemMeta(fillerMeta);
		
	    // The title ends in " Items", and onInventoryClick checks for that word before handling
	    // any click.
	    Inventory inventory = Bukkit.createInventory(null, 54, plugin.config.getString("guiName").replace("&", "§") + " Items");
	    
	    ItemStack insertItem = CKits.buildItem(Material.LIME_STAINED_GLASS_PANE, "§6Insert",
	    		new String[] {
	    				"§7LeftClick adds item from hand to this kit",
	    				"§7ShiftLeftClick adds whole inventory",
	    				"§7ShiftRightClick removes item from this kit"
	    				});
	    
	    inventory.setItem(0, blackPane);
	    inventory.setItem(1, blackPane);
	    inventory.setItem(2, blackPane);
	    inventory.setItem(3, blackPane);
	    // The permission line is shown only when the kit's permission is registered, coloured
	    // green if the player holds it and red if not.
	    if(Bukkit.getPluginManager().getPermission(CKits.getKitsPermission(kit)) != null)
	    {
	    	inventory.setItem(4, CKits.buildItem(Material.BOOK, "§6Info",
	    			new String[] {
	    					"§6Name§7: " + kit.replace("&", "§"),
	    					"§6PermissionNode§7: " + (player.hasPermission(CKits.getKitsPermission(kit)) ? "§2" : "§4") + CKits.getPermission(kit)
	    			}));
	    }
	    else
	    {
	    	inventory.setItem(4, CKits.buildItem(Material.BOOK, "§6Info",
	    			new String[] {
	    					"§6Name§7: " + kit.replace("&", "§")
	    			}));
	    }
	    inventory.setItem(5, blackPane);
	    inventory.setItem(6, blackPane);
	    inventory.setItem(7, blackPane);
	    inventory.setItem(8, blackPane);
        inventory.setItem(45, backItem);
        
        inventory.setItem(46, blackPane);
        inventory.setItem(47, blackPane);
        inventory.setItem(48, blackPane);
        inventory.setItem(49, CKits.isEconomyInstalled ? balanceItem : blackPane);
        inventory.setItem(50, blackPane);
        inventory.setItem(51, blackPane);
        // Stock reset and insert are admin-only controls; other players see plain black panes in
        // slots 52 and 53.
        inventory.setItem(52, player.hasPermission("ckits.admin") ? CKits.buildItem(Material.ORANGE_STAINED_GLASS_PANE, "§6StockReset",
        		new String[] {
        				"§7Click this to reset stock"
        		}) : blackPane);
        inventory.setItem(53, player.hasPermission("ckits.admin") ? insertItem : blackPane);
	    
	    // Kit items go in before the filler loop, so they take free slots first and only the slots
	    // still null become filler.
	    CKits.GiveItems(inventory, CKits.GetKitItems(kit));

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
	
	@EventHandler
	  public void onInventoryClick(final InventoryClickEvent event) 
	  {
	    // Each title check returns before the click is cancelled, so other inventories are left
	    // alone.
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
	    if (!CKits.isTitleName(event.getView().getTitle())) 
	    {
	      return;
	    }
	    if (!event.getView().getTitle().contains("Items")) 
	    {
	      return;
	    }
	    final Player player = (Player)event.getWhoClicked();
	    // Cancelling before the item checks keeps clicks on empty slots from moving anything into
	    // or out of the view.
	    event.setCancelled(true);
	    
	    if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) 
	    {
	      return;
	    }
	    if (event.getInventory() == null) 
	    {
	      return;
	    }
	    
	    // Clicks in the player's own lower inventory stay cancelled but trigger no action.
	    if(event.getClickedInventory() != event.getView().getTopInventory())
	    {
	    	return;
	    }

	    if (player.hasPermission("ckits.admin"))
	    {
	    	// Slot 4 of the top inventory holds the info book. Any failed check below returns from
	    	// the whole handler, so the Back check at the end is skipped as well.
	    	ItemStack item = event.getInventory().getItem(4);
	    	
	    	if(!item.hasItemMeta()) return;
	    	if(!item.getItemMeta().hasDisplayName()) return;
	    	if(!item.getItemMeta().getDisplayName().equals("§6Info")) return;
	    	if(!item.getItemMeta().hasLore()) return;

	    	// The kit name is read back from the first lore line of the info book
	    	CKits.forKit(CKits.findKit(item.getItemMeta().getLore().get(0).split(": ")[1]), kit ->
	    	{
		    	    // A return inside this lambda only leaves the lambda, so after it runs,
		    	    // control still reaches the Back check below.
		    	    if(event.getClick() == ClickType.LEFT)
		    	    {
		    	    	if(!event.getCurrentItem().hasItemMeta()) return;
		    	    	if(!event.getCurrentItem().getItemMeta().hasDisplayName()) return;
		    	    	if(event.getCurrentItem().getItemMeta().getDisplayName().equals("§6Insert"))
		    	    	{
		    	    		// The main-hand stack is appended to the kit's item list, which is
		    	    		// written back and saved. The view is then rebuilt so the new item
		    	    		// shows.
		    	    		if(player.getInventory().getItemInMainHand() != null && player.getInventory().getItemInMainHand().getType() != Material.AIR)
		    	    		{
			    	    		List<ItemStack> list = CKits.GetKitItems(kit);
			    	    		list.add(player.getInventory().getItemInMainHand());
			    	    		CKits.SetParameter(kit, "Items", list);
			    	    		CKits.SaveReload("kits");
			    	    		openKitViewGui(player, kit);
			    	    		player.sendMessage("§2Item was added to §7" + kit.replace("&", "§") + " §2kit!");
		    	    		}
		    	    		else
		    	    		{
		    	    			player.sendMessage("§4Hand doesn't contain anything!");
		    	    		}
		    	    		return;
		    	    	}
		    	    	if(event.getCurrentItem().getItemMeta().getDisplayName().equals("§6StockReset"))
		    	    	{
		    	    		// Sets the current stock counter back to the kit's configured stock
		    	    		// value.
		    	    		CKits.SetParameter(kit, "stockCur", CKits.GetParameterInt(kit, "stock"));
		    	    		CKits.SaveReload("kits");
		    	    		player.sendMessage("§2Stock of §7" + kit.replace("&", "§") + " §2was reset to it's original value!");
		    	    		return;
		    	    	}
		    	    }
		    	    // Every non-null stack in the player's inventory contents is appended.
		    	    // hasItems keeps an empty inventory from triggering a save.
		    	    if(event.getClick() == ClickType.SHIFT_LEFT)
		    	    {
		    	    	if(event.getCurrentItem().getItemMeta().getDisplayName().equals("§6Insert"))
		    	    	{
		    	    		List<ItemStack> list = CKits.GetKitItems(kit);
		    	    		
		    	    		boolean hasItems = false;
		    	    		
		    	    		for(ItemStack is : player.getInventory().getContents())
		    	    		{
		    	    			if(is != null)
		    	    			{
		    	    				hasItems = true;
		    	    				list.add(is);
		    	    			}
		    	    		}
		    	    		
		    	    		if(!hasItems) return;
		    	    		
		    	    		CKits.SetParameter(kit, "Items", list);
		    	    		CKits.SaveReload("kits");
		    	    		openKitViewGui(player, kit);
		    	    		player.sendMessage("§2Items were added to §7" + kit.replace("&", "§") + " §2kit!");
		    	    	}
		    	    	return;
		    	    }
		    	    // Removes the first kit entry whose material matches the clicked item,
		    	    // ignoring amount and meta. For example, if the kit holds two DIAMOND stacks,
		    	    // clicking either one removes the first.
		    	    if(event.getClick() == ClickType.SHIFT_RIGHT)
		    	    {
		    	    	if(event.getCurrentItem() == null) return;
		    	    	
		    	    	List<ItemStack> list = CKits.GetKitItems(kit);
		    	    	
		    	    	boolean result = false;
		    	    	
		    	    	for(int i = 0; i < list.size(); i++)
		    	    	{
		    	    		if(list.get(i) == null) continue;
		    	    		if(list.get(i).getType() == event.getCurrentItem().getType())
		    	    		{
		    	    			// The break stops the loop right after the removal, so only one
		    	    			// entry is removed and the shifted indexes are never read.
		    	    			list.remove(i);
		    	    			result = true;
		    	    			break;
		    	    		}
		    	    	}
		    	    	
		    	    	// When nothing matched, such as a click on a filler pane, nothing is saved
		    	    	// and the view stays as it is.
		    	    	if(!result) return;
		    	    	
		    	    	CKits.SetParameter(kit, "Items", list);
		    	    	CKits.SaveReload("kits");
		    	    	openKitViewGui(player, kit);
		    	    	player.sendMessage("§2Item was removed from §7" + kit.replace("&", "§") + " §2kit!");
		    	    	return;
		    	    }
			});
	    }

	    // The Back button works for every player, admin or not.
	    if(event.getClick() == ClickType.LEFT)
	    {
	    	if(!event.getCurrentItem().hasItemMeta()) return;
	    	if(!event.getCurrentItem().getItemMeta().hasDisplayName()) return;
	    	if(event.getCurrentItem().getItemMeta().getDisplayName().equals("§7Back"))
	    	{
	    		this.plugin.kitsGui.openKitGui(player);
	    		return;
	    	}
	    }
	  }
}
