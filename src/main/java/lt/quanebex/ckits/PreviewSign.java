/*
 * Turns a sign written as "[CKits]", "Preview" and a kit name into a preview sign, and opens that
 * kit's preview menu when such a sign is right-clicked. Both handlers recognise the sign by the
 * configured preview_title and preview_name messages written onto its first two lines. Changing
 * those messages therefore leaves existing signs unrecognised.
 */
package lt.quanebex.ckits;

import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class PreviewSign implements Listener
{
    public PreviewSign()
    {
		CKits.registerToInstance(this);
    }
    
    @EventHandler
    public void onSignPlace(SignChangeEvent e)
    {
    	// Creating a preview sign requires ckits.sign.preview; without it, the sign text is left
    	// as typed.
    	if (!e.getPlayer().hasPermission("ckits.sign.preview")) return;
    	
    	if (!e.getLine(0).equalsIgnoreCase("[CKits]")) return;
    	
    	if (e.getLine(1).equalsIgnoreCase("Preview"))
    	{
            // Looks up the kit named on the third line. An unknown name gets the no_such_kit
            // message and the sign keeps its typed text.
            String kit = CKits.findKit(e.getLine(2));
            if(kit != "null")
            {
	            e.setLine(0, CKits.getMsg("preview_title"));
	            e.setLine(1, CKits.getMsg("preview_name"));
	            e.setLine(2, kit.replace("&", "\u00a7"));
    			
	            e.getBlock().getState().update();
	            
                e.getPlayer().sendMessage(CKits.getMsg("preview_created").replace("%kit%", kit.replace("&", "\u00a7")));
                return;
            }
            else
            {
                e.getPlayer().sendMessage(CKits.getMsg("no_such_kit"));
                return;
            }
    	}
    }
    
    @EventHandler
    public void onSignClick(PlayerInteractEvent e)
    {
    	if (e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock().getState() instanceof Sign)
    	{
    		Sign sign = (Sign)e.getClickedBlock().getState();
    		// Matches both lines case-insensitively against the current messages, then resolves
    		// the third line again with findKit.
    		if (sign.getLine(0).equalsIgnoreCase(CKits.getMsg("preview_title"))
    			&& sign.getLine(1).equalsIgnoreCase(CKits.getMsg("preview_name")))
    		{
    			String kit = CKits.findKit(sign.getLine(2));
    			if (kit != "null")
    			{
                    CKits.getCKits().viewGui.openKitViewGui(e.getPlayer(), kit);
    			}
    		}
    	}
    }
}
