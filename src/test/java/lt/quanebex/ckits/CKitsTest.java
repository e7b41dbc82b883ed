/*
 * Drives CKits end to end. Each test feeds console lines to Console.run on a JUnit temporary
 * folder, then checks the captured console text, the YAML files under plugins/CKits, or static
 * state read through Bukkit and CKits. The folder lasts for the whole test, so a test often builds
 * a kit in one run and uses it in a later run that reads the saved files. Lines starting with "#"
 * reach the mark hook as they are read, so a test can edit, delete or check files at a chosen
 * point between commands.
 */
package lt.quanebex.ckits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Console;

/** Each job of CKits and the rules they rest on, driven through the stand-in server's console lines. */
public class CKitsTest {
  /** Admin a makes kit k, which holds BREAD x3, through the kit view. */
  private static final String[] KIT = {"op a", "a /ckits add k", "hold a BREAD 3", "a /ckits", "click a 0 RIGHT", "click a 53"};

  /**
   * Called with each line that starts with "#" as run reads it; anything it throws except an Error
   * comes back out of readLine wrapped in an IOException.
   */
  interface Mark {
    void at(String line) throws Exception;
  }

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  /**
   * Does nothing by default; a test replaces it before calling run, and the new hook stays for
   * every later run in that test.
   */
  private Mark mark = line -> { };

  /**
   * CKits keeps economy and isEconomyInstalled in static fields, so without this reset one test's
   * Vault hook would carry into the next; one test asserts the flag turns true on enable and
   * another that it stays false.
   */
  @Before
  public void freshStatics() {
    // As in a server's new JVM.
    CKits.economy = null;
    CKits.isEconomyInstalled = false;
  }

  /** Starts the server on the folder, acts the lines ("#..." lines call mark) and stops; gives the console's text. */
  private String run(String... lines) throws Exception {
    // Wraps the script so mark runs on "#" lines before they are handed on; the "#" line itself is
    // still returned to the reader.
    BufferedReader in = new BufferedReader(new StringReader(String.join("\n", lines))) {
      @Override
      public String readLine() throws IOException {
        String line = super.readLine();
        try {
          if (line != null && line.startsWith("#")) mark.at(line);
        } catch (Exception e) {
          // readLine may only throw IOException, so an exception from mark, such as a file error,
          // is wrapped to get out; a failed assertion is an AssertionError, which is not an
          // Exception, so this catch lets it through unwrapped.
          throw new IOException(e);
        }
        return line;
      }
    };
    // Autoflush in UTF-8, so the § colour signs come through intact in the returned string.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Console.run(folder.getRoot(), new File("target/classes"), in, new PrintStream(out, true, StandardCharsets.UTF_8));
    return out.toString(StandardCharsets.UTF_8);
  }

  /**
   * data("") is the data folder itself, which config creates before writing into it.
   */
  private Path data(String name) {
    return folder.getRoot().toPath().resolve("plugins/CKits/" + name);
  }

  private String read(String name) throws IOException {
    return Files.readString(data(name));
  }

  /**
   * Writes config.yml as the packaged default with one text replaced, for example "clearInv:
   * false" to "clearInv: true". DataFile copies the default only when the file is missing, so this
   * version is kept on the next start. If from is not found, replace changes nothing and the test
   * runs on the plain default.
   */
  private void config(String from, String to) throws IOException {
    Files.createDirectories(data(""));
    Files.writeString(data("config.yml"), Files.readString(Path.of("src/main/resources/config.yml")).replace(from, to));
  }

  /**
   * Parts that contain "\n" pin consecutive console lines in that order, not just their presence.
   */
  private static void has(String out, String... parts) {
    for (String part : parts) assertTrue("missing: " + part + "\nin:\n" + out, out.contains(part));
  }

  /**
   * A run with no lines only starts and stops the server; the later empty run checks that a kit
   * with needsPermission true has its claim node registered after a fresh start.
   */
  @Test
  public void enableWritesTheFilesHooksVaultAndRegistersKitPermissions() throws Exception {
    run();
    assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), read("config.yml"));
    assertEquals(Files.readString(Path.of("src/main/resources/messages.yml")), read("messages.yml"));
    assertTrue(Files.exists(data("kits.yml")) && Files.exists(data("playerdata.yml")));
    assertEquals("§cNo such kit.", CKits.getMsg("no_such_kit"));
    assertTrue(CKits.isEconomyInstalled);
    run("op a", "a /ckits add vip", "a /ckits set vip needsPermission true");
    run();
    assertNotNull(Bukkit.getPluginManager().getPermission("ckits.vip.claim"));
  }

  /**
   * Calls SetParameter and SaveReload directly, so the sword's name and lore must survive being
   * written to kits.yml and read back.
   */
  @Test
  public void kitItemsComeBackAfterSaveAndReload() throws Exception {
    run("op a", "a /ckits add k");
    CKits.SetParameter("k", "Items", List.of(new ItemStack(Material.BREAD, 3), CKits.buildItem(Material.DIAMOND_SWORD, "§bBlade", "§7sharp")));
    CKits.SaveReload("kits");
    List<ItemStack> items = CKits.GetKitItems("k");
    assertEquals(Material.BREAD, items.get(0).getType());
    assertEquals(3, items.get(0).getAmount());
    assertEquals(Material.DIAMOND_SWORD, items.get(1).getType());
    assertEquals("§bBlade", items.get(1).getItemMeta().getDisplayName());
    assertEquals(List.of("§7sharp"), items.get(1).getItemMeta().getLore());
  }

  /**
   * The three adds cover a new kit, a duplicate and a missing name; kits.yml then holds every
   * default, with both stock and stockCur at -1.
   */
  @Test
  public void addMakesAKitWithTheDefaults() throws Exception {
    has(run("op a", "a /ckits add k", "a /ckits add k", "a /ckits add"),
        "[a] §aKit k added.\n[a] §cKit k already exists.\n[a] §cNot enough arguments.\n[a] §7Usage: /ckits add <kit>");
    has(read("kits.yml"), "needsPermission: false", "cost: 0", "cooldown: 86400", "stock: -1", "stockCur: -1", "isLimited: false", "Items: []");
  }

  @Test
  public void removeDropsTheKit() throws Exception {
    // "remove K" removes kit k, so names match regardless of case; the second remove then finds no
    // kit.
    has(run("op a", "a /ckits add k", "a /ckits remove K", "a /ckits remove k"), "[a] §aKit k removed.\n[a] §cKit k does not exist.");
    assertFalse(read("kits.yml").contains(" k:"));
  }

  @Test
  public void giveHandsTheItemsToAnOnlinePlayer() throws Exception {
    // KIT runs on its own, so the next run starts with kit k already saved.
    run(KIT);
    has(run("op a", "join b", "a /ckits give k b", "a /ckits give k nobody", "a /ckits give x b", "inv b"),
        "[a] §aKit k given to b.\n[a] §cNo such player online.\n[a] §cKit x does not exist.\nInventory of b\n0 BREAD x3");
  }

  @Test
  public void setEachParameter() throws Exception {
    // Setting needsPermission true registers ckits.k.claim at once; setting it false in the next
    // run removes it again.
    run("op a", "a /ckits add k", "a /ckits set k needsPermission true");
    assertNotNull(Bukkit.getPluginManager().getPermission("ckits.k.claim"));
    String out = run("op a", "a /ckits set k needsPermission false", "a /ckits set k cost 5", "a /ckits set k stock 3",
        "a /ckits set k weight 2", "a /ckits set k cooldown 60", "a /ckits set k firstjoin true",
        "a /ckits set k color red", "a /ckits set k stock many", "a /ckits set x stock 1", "a /ckits set k");
    assertNull(Bukkit.getPluginManager().getPermission("ckits.k.claim"));
    // The tail fixes the error order: unknown parameter, non-numeric value, unknown kit, too few
    // words.
    has(out, "[a] §aParameter set.", "[a] §cUnknown parameter.\n[a] §cThat value is not a number.\n[a] §cNo such kit.\n[a] §cNot enough arguments.");
    // stock 3 also sets stockCur 3, cost is stored as the double 5.0, and firstjoin true stores
    // the kit's name under FirstJoin.
    has(read("kits.yml"), "needsPermission: false", "cost: 5.0", "stock: 3", "stockCur: 3", "Weight: 2", "cooldown: 60", "FirstJoin: k");
    // After this run, kits.yml holds cooldown 0 and no Weight key at all, because weight 0 removes
    // the key.
    run("op a", "a /ckits set k isLimited true", "a /ckits set k weight 0");
    has(read("kits.yml"), "cooldown: 0", "isLimited: true");
    assertFalse(read("kits.yml").contains("Weight"));
  }

  @Test
  public void setAndRemoveIcon() throws Exception {
    // The menu icon follows the held item after seticon and goes back to CHEST_MINECART after
    // removeicon, while the label '§7k' stays the same.
    String out = run("op a", "a /ckits add k", "hold a DIAMOND", "a /ckits seticon k", "a /ckits", "view a",
        "a /ckits removeicon k", "a /ckits", "view a");
    has(out, "[a] §aIcon of kit k set.\n§8Kits 1\n0 DIAMOND x1 '§7k'", "[a] §aIcon of kit k removed.\n§8Kits 1\n0 CHEST_MINECART x1 '§7k'");
  }

  @Test
  public void reloadReadsAndSaveWritesTheFiles() throws Exception {
    // None of these commands may get the server's "internal error" reply, which it sends when a
    // command throws.
    assertFalse(run("op a", "a /ckits reload", "a /ckits", "a /ckits add k").contains("internal error"));
    // #rename turns k into j in kits.yml and changes the menu title in config.yml, which only the
    // reload picks up; #delete removes kits.yml so that #saved can check that save writes the file
    // again with kit j.
    mark = line -> {
      if (line.equals("#rename")) {
        Files.writeString(data("kits.yml"), read("kits.yml").replace(" k:", " j:"));
        config("'&8Kits'", "'&8Sets'");
      }
      if (line.equals("#delete")) Files.delete(data("kits.yml"));
      if (line.equals("#saved")) assertTrue(read("kits.yml").contains(" j:"));
    };
    has(run("op a", "#rename", "a /ckits reload", "a /ckits give j a", "a /ckits", "view a", "#delete", "a /ckits save", "#saved"),
        "[a] §aFiles reloaded.\n[a] §aKit j given to a.\n§8Sets 1", "[a] §aFiles saved.");
  }

  @Test
  public void disableSavesTheFiles() throws Exception {
    // Deletes playerdata.yml while the server runs; the file is back after run returns, which
    // shows that shutdown writes the data files.
    mark = line -> Files.delete(data("playerdata.yml"));
    run("#");
    assertTrue(Files.exists(data("playerdata.yml")));
  }

  @Test
  public void helpPermissionUnknownSubcommandAndConsole() throws Exception {
    // The first help comes before op and is refused; "/ckits" with no name in front is typed at
    // the console, which the command turns away.
    has(run("a /ckits help", "op a", "a /ckits help", "a /ckits foo", "/ckits"), "[a] §cYou do not have permission.",
        "[a] §2CKits Commands:", "[a] §cUnknown subcommand foo.\n[a] §7Type /ckits help", "[CONSOLE] §cOnly players can use this command.");
  }

  @Test
  public void menuShowsEachKitAndTheBalance() throws Exception {
    run(KIT);
    // Slot 49 shows the balance set by "money a 3"; the empty entry after "0 Minutes" is part of
    // the lore the test expects.
    has(run("op a", "a /ckits set k cost 5", "a /ckits set k stock 2", "money a 3", "a /ckits", "view a"),
        "0 CHEST_MINECART x1 '§7k' [§7Left-Click to claim this kit!", "§6Can redeem this kit§7: §2True, §6Cost§7: §45.0, §6Stock§7: §22, "
            + "§6Wait before redeem§7: §20 Hours 0 Minutes, , ]", "49 SUNFLOWER x1 '§6Balance§7: §4$3.0'");
  }

  @Test
  public void claimGivesChargesStartsCooldownAndReducesStock() throws Exception {
    run(KIT);
    // b pays 5 of 8, leaving 3; stock drops from 2 to 1, and the default cooldown of 86400 seconds
    // shows as 24 hours, so the kit reads as not claimable.
    String out = run("op a", "a /ckits set k cost 5", "a /ckits set k stock 2", "join b", "money b 8", "b /ckits", "click b 0",
        "inv b", "view b");
    has(out, "[b] §c5.0 §2just been taken away from you.\n[b] §2You just got §7k§2 kit!\nInventory of b\n0 BREAD x3",
        "§6Balance§7: §4$3.0", "§6Can redeem this kit§7: §4False", "§6Stock§7: §21", "§2 24 Hours 0 Minutes");
    // The claim time is stored per player in playerdata.yml.
    assertTrue(read("playerdata.yml").contains("timestamp:"));
  }

  @Test
  public void cooldownBlocksASecondClaimUnlessBypassed() throws Exception {
    run(KIT);
    // The second click is refused by the cooldown; the third succeeds after the bypass node is
    // granted, so BREAD fills slots 0 and 1 and slot 2 stays empty.
    String out = run("join b", "b /ckits", "click b 0", "click b 0", "perm b ckits.cooldown.bypass", "click b 0", "inv b");
    has(out, "[b] §4This kit is still on cooldown!", "0 BREAD x3", "1 BREAD x3", "2 AIR");
  }

  @Test
  public void limitedKitIsClaimedOnce() throws Exception {
    run(KIT);
    // One claim changes the lore from "Yet to be taken" to "Taken", and the second click is
    // refused.
    has(run("op a", "a /ckits set k isLimited true", "join b", "b /ckits", "view b", "click b 0", "click b 0", "view b"),
        "§6Limited §7- §2Yet to be taken", "[b] §4This kit is limited! You can't claim this kit no more!", "§6Limited §7- §4Taken");
  }

  @Test
  public void stockRunsOutAndStockresetRefillsIt() throws Exception {
    run(KIT);
    // With stock 1, b's claim leaves 0, so c sees the MINECART icon and is refused; stockreset
    // restores 1 for c's next view.
    String out = run("op a", "a /ckits set k stock 1", "join b", "b /ckits", "click b 0", "join c", "c /ckits", "view c",
        "click c 0", "a /ckits stockreset", "c /ckits", "view c");
    has(out, "0 MINECART x1 '§7k'", "§6Stock§7: §20", "[c] §4Out Of Stock!\n[a] §aStock of every kit reset.", "§6Stock§7: §21");
  }

  @Test
  public void claimNeedsThePermissionAndTheMoney() throws Exception {
    run(KIT);
    // b has 2 against a cost of 5: the first click fails on the permission, the second on money,
    // and the third, after more money, is charged. Before the grant, b sees the FURNACE_MINECART
    // icon.
    String out = run("op a", "a /ckits set k needsPermission true", "a /ckits set k cost 5", "join b", "money b 2", "b /ckits",
        "view b", "click b 0", "perm b ckits.k.claim", "click b 0", "money b 5", "click b 0");
    has(out, "0 FURNACE_MINECART x1 '§7k'", "[b] §4You don't have permission to obtain this kit!\n[b] §4You can't afford this kit!\n",
        "[b] §c5.0 §2just been taken away from you.");
  }

  @Test
  public void fullInventoryStopsTheClaimUnlessClearInv() throws Exception {
    run(KIT);
    // Thirty-six "give b STONE" lines fill b's inventory before the claim is tried.
    String[] full = Stream.concat(IntStream.range(0, 36).mapToObj(i -> "give b STONE"), Stream.of("b /ckits", "view b", "click b 0", "inv b"))
        .toArray(String[]::new);
    has(run(full), "[b] §4Your inventory is full!");
    // With clearInv true the lore warns about clearing, and the claim empties the inventory before
    // giving the kit, so slot 1 is AIR.
    config("clearInv: false", "clearInv: true");
    has(run(full), "§4Inventory gets cleared on claim!", "[b] §2You just got §7k§2 kit!\nInventory of b\n0 BREAD x3 '' []\n1 AIR");
  }

  @Test
  public void menuPagesPast45KitsAndBalanceClickRefreshes() throws Exception {
    // Makes 46 kits, k100 to k145, so they do not fit on one page.
    String[] lines = Stream.concat(Stream.of("op a"), IntStream.range(0, 46).mapToObj(i -> "a /ckits add k" + (100 + i))).toArray(String[]::new);
    run(lines);
    // Slot 51 goes to page 2, where k145 is in slot 0; slot 47 goes back; clicking slot 49 after
    // "money a 7" redraws the balance as $7.0.
    String out = run("op a", "a /ckits", "view a", "click a 51", "view a", "click a 47", "money a 7", "click a 49", "view a");
    has(out, "44 CHEST_MINECART x1 '§7k144'", "51 WHITE_STAINED_GLASS_PANE x1 '§7Next Page'", "§8Kits 2\n0 CHEST_MINECART x1 '§7k145'",
        "1 LIGHT_BLUE_STAINED_GLASS_PANE", "47 WHITE_STAINED_GLASS_PANE x1 '§7Previous Page'", "§8Kits 1\n0 CHEST_MINECART x1 '§7k100'",
        "§6Balance§7: §4$7.0");
  }

  @Test
  public void heavierKitsComeFirst() throws Exception {
    // Weight 5 puts heavy in slot 0, ahead of light, even though light was added first.
    has(run("op a", "a /ckits add light", "a /ckits add heavy", "a /ckits set heavy weight 5", "a /ckits", "view a"),
        "0 CHEST_MINECART x1 '§7heavy'", "1 CHEST_MINECART x1 '§7light'");
  }

  @Test
  public void kitNamesMatchWithoutCaseOrColour() throws Exception {
    // The kit added as "&aVIP" is stored as §aVIP. give finds it as "vip" and as "§Avip", ignoring
    // case and colour, and each reply repeats the name as it was typed.
    has(run("op a", "a /ckits add &aVIP", "join b", "a /ckits give vip b", "a /ckits give §Avip b", "b /ckits", "click b 0"),
        "[a] §aKit vip given to b.", "[a] §aKit §Avip given to b.", "[b] §2You just got §7§aVIP§2 kit!");
  }

  @Test
  public void rightClickShowsTheKitAndBackReturnsToTheMenu() throws Exception {
    run(KIT);
    // Right-click opens the kit view, with an Info book in slot 4 and the kit's items from slot 9;
    // slot 45 goes back to page 1 of the menu.
    has(run("join b", "b /ckits", "click b 0 RIGHT", "view b", "click b 45", "view b"),
        "§8Kits Items\n", "4 BOOK x1 '§6Info' [§6Name§7: k]", "9 BREAD x3", "53 BLACK_STAINED_GLASS_PANE x1 ' ' []\n§8Kits 1\n");
  }

  @Test
  public void kitViewLetsAdminsEditTheKit() throws Exception {
    run(KIT);
    // Slot 52 of the kit view resets the stock, so kits.yml ends with stockCur 2 even after the
    // claims made through the view.
    String out = run("op a", "a /ckits set k stock 2", "give a APPLE 2", "give a STONE", "a /ckits", "click a 0",
        "click a 0 RIGHT", "click a 53 SHIFT_LEFT", "click a 9 SHIFT_RIGHT", "click a 54 SHIFT_RIGHT", "click a 52", "view a");
    has(out, "[a] §2Items were added to §7k §2kit!\n[a] §2Item was removed from §7k §2kit!\n"
        + "[a] §2Stock of §7k §2was reset to it's original value!", "9 APPLE x2 ''", "10 STONE x1 ''", "11 BREAD x3 ''");
    has(read("kits.yml"), "stockCur: 2");
  }

  @Test
  public void firstJoinGivesTheKitOnceEvenAfterAnotherKitIsAdded() throws Exception {
    run(KIT);
    // c joins twice but gets the kit only once. d joins after k is removed, and that join must not
    // print a "Could not pass" error.
    String out = run("op a", "a /ckits set k firstjoin true", "a /ckits add other", "join c", "join c", "inv c", "a /ckits remove k", "join d");
    has(out, "0 BREAD x3", "1 AIR");
    assertFalse(out, out.contains("Could not pass"));
    has(read("playerdata.yml"), "ClaimedDefault: true");
  }

  @Test
  public void previewSignOpensTheKitView() throws Exception {
    run(KIT);
    // Sign text matches regardless of case: "[ckits]|preview|K" makes a preview sign for k. Using
    // that sign after k is removed must not raise a listener error.
    String out = run("join b", "sign b 0 64 0 [CKits]|Preview|k", "perm b ckits.sign.preview", "sign b 0 64 0 [CKits]|Preview|x",
        "sign b 0 64 0 [ckits]|preview|K", "use b 0 64 0", "view b", "op a", "a /ckits remove k", "use b 0 64 0");
    has(out, "[b] §cNo such kit.\n[b] §aPreview sign for kit k made.\n§8Kits Items\n", "9 BREAD x3");
    assertFalse(out, out.contains("Could not pass"));
  }

  @Test
  public void withoutVaultCostIsRefusedAndNoBalanceShows() throws Exception {
    // With ignoreVault true, CKits does not hook the economy, so a cost is refused and slot 49
    // shows a plain pane instead of the balance.
    config("ignoreVault: false", "ignoreVault: true");
    String out = run("op a", "a /ckits add k", "a /ckits set k cost 5", "a /ckits", "view a");
    has(out, "[a] §cCosts need Vault with an economy.", "49 BLACK_STAINED_GLASS_PANE");
    assertFalse(out.contains("Cost§7"));
    assertFalse(CKits.isEconomyInstalled);
  }
}
