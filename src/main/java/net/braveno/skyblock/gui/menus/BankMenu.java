/*
 * Moves coins between the player's purse and bank balance. The deposit and withdraw buttons share
 * one pattern: pick 1,000 or the full source balance, reject an amount that is zero or above that
 * balance, apply it through data, then refresh. The balance figures in the lore are read during
 * build(), which is why each handler calls refresh() after a change.
 */
package net.braveno.skyblock.gui.menus;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** The bank account: deposit and withdraw coins. */
public final class BankMenu extends Menu {

    public BankMenu(Player player) {
        super(player);
    }

    @Override public String title() {
        return "Bank Account";
    }

    @Override public int rows() {
        return 4;
    }

    @Override
    protected void build() {
        set(4, ItemBuilder.of(Material.GOLD_BLOCK).name("&6Bank Account")
                .lore(lore("&7Balance: &6" + Text.comma(data.bank()) + " coins",
                        "&7Purse: &6" + Text.comma(data.purse()) + " coins", "",
                        "&7Interest is paid every SkyBlock", "&7day on your stored balance."))
                .flagAll().build());

        set(11, ItemBuilder.of(Material.HOPPER).name("&aDeposit Coins")
                .lore(lore("&7Move coins from your purse", "&7into the bank.", "",
                        "&eClick to deposit 1,000", "&eShift-click to deposit everything"))
                .flagAll().build(),
                (p, click) -> {
                    // Shift-click takes the whole purse, and a plain click a fixed 1,000.
                    double amount = click.isShiftClick() ? data.purse() : 1_000;
                    // With a purse of 600, a plain click is rejected because 1,000 exceeds 600,
                    // while a shift-click deposits 600. An empty purse makes the shift amount 0,
                    // which is also rejected.
                    if (amount <= 0 || data.purse() < amount) {
                        p.sendMessage(Text.of("&cYou don't have that many coins!"));
                        return;
                    }
                    data.deposit(amount);
                    p.sendMessage(Text.of("&aDeposited &6" + Text.comma(amount) + " coins&a."));
                    refresh();
                });

        set(13, ItemBuilder.of(Material.CHEST).name("&eBalance")
                .lore(lore("&7Bank: &6" + Text.comma(data.bank()),
                        "&7Purse: &6" + Text.comma(data.purse()), "",
                        "&7Total: &6" + Text.comma(data.bank() + data.purse())))
                .flagAll().build());

        set(15, ItemBuilder.of(Material.DROPPER).name("&cWithdraw Coins")
                .lore(lore("&7Move coins from the bank", "&7into your purse.", "",
                        "&eClick to withdraw 1,000", "&eShift-click to withdraw everything"))
                .flagAll().build(),
                (p, click) -> {
                    // Same rule as the deposit side, read against the bank balance: shift-click
                    // takes all of it.
                    double amount = click.isShiftClick() ? data.bank() : 1_000;
                    // An empty bank gives a shift amount of 0, and a balance under 1,000 rejects
                    // the plain click.
                    if (amount <= 0 || data.bank() < amount) {
                        p.sendMessage(Text.of("&cYou don't have that much in the bank!"));
                        return;
                    }
                    data.withdraw(amount);
                    p.sendMessage(Text.of("&aWithdrew &6" + Text.comma(amount) + " coins&a."));
                    refresh();
                });

        navigation();
        fillEmpty();
    }
}
