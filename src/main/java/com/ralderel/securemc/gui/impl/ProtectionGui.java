/*
 * Builds and opens a five-row control menu where each item shows one protection setting and flips
 * it when clicked. open reads every setting from the protection module and the plan gates from
 * PlanFeatures while building, and captures those values in the click lambdas. After a successful
 * toggle the lambda calls open again, so the menu is rebuilt from fresh module state instead of
 * being edited in place. Free settings toggle with no plan check, Pro settings return early when
 * their gate fails, and the threat-correlation item only displays status.
 */
package com.ralderel.securemc.gui.impl;

import com.ralderel.securemc.SecureMC;
import dev.triumphteam.gui.builder.item.ItemBuilder;
import com.ralderel.securemc.gui.lib.guis.Gui;
import dev.triumphteam.gui.guis.GuiItem;
import com.ralderel.securemc.licensing.LicensingModule;
import com.ralderel.securemc.licensing.PlanFeatures;
import com.ralderel.securemc.protection.ProtectionModule;
import com.ralderel.securemc.utils.ColorUtils;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class ProtectionGui {

    /**
     * Each call builds a complete new menu; item states are snapshots taken here, and every toggle
     * reopens this method to replace the old view with one built from the updated module state.
     */
    public static void open(Player player, SecureMC plugin) {
        LicensingModule licensing = plugin.getModuleManager().getModule(LicensingModule.class);
        // Both modules are fetched once per build and captured by every click lambda below.
        ProtectionModule protection = plugin.getModuleManager().getModule(ProtectionModule.class);

        // disableAllInteractions keeps items from being taken or rearranged, so clicking only runs
        // the attached actions.
        Gui gui = Gui.gui()
                .title(ColorUtils.parse("<gradient:#00d2ff:#3a7bd5>🛡️ Protection Control</gradient>"))
                .rows(5)
                .disableAllInteractions()
                .create();

        GuiItem blackPane = ItemBuilder.from(Material.BLACK_STAINED_GLASS_PANE).name(ColorUtils.legacyComponent(" ")).asGuiItem();
        GuiItem bluePane = ItemBuilder.from(Material.CYAN_STAINED_GLASS_PANE).name(ColorUtils.legacyComponent(" ")).asGuiItem();
        // The fill runs before the border loops so they overwrite the outer ring with cyan panes;
        // rows are 1 to 5 and columns 1 to 9.
        gui.getFiller().fill(blackPane);
        for (int i = 1; i <= 9; i++) {
            gui.setItem(1, i, bluePane);
            gui.setItem(5, i, bluePane);
        }
        for (int i = 1; i <= 5; i++) {
            gui.setItem(i, 1, bluePane);
            gui.setItem(i, 9, bluePane);
        }

        // 1. Dynamic Attack Mode (PRO)
        boolean isAttackMode = protection.isAttackMode();
        // Captured at build time, so if the license changes while the menu is open the click still
        // uses this value until the menu is rebuilt.
        boolean hasPro = PlanFeatures.dynamicAttackMode(licensing);
        // The material encodes the state: red concrete while attack mode is on, lime while off.
        gui.setItem(3, 2, ItemBuilder.from(isAttackMode ? Material.RED_CONCRETE : Material.LIME_CONCRETE)
                .name(ColorUtils.legacyComponent("<red><b>Dynamic Attack Mode</b></red>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>Current Status: </gray>" + (isAttackMode ? "<red>ENABLED" : "<green>DISABLED")),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<gray>Engages dynamic server lockdown</gray>"),
                        ColorUtils.legacyComponent("<gray>and adaptive security protocols.</gray>"),
                        ColorUtils.legacyComponent(""),
                        hasPro ? ColorUtils.legacyComponent("<blue>» </blue><white>Click to toggle</white>") : ColorUtils.legacyComponent("<red>Requires PRO plan</red>")
                )
                .asGuiItem(event -> {
                    // Without the plan the click returns before any change and before reopening,
                    // so the menu stays exactly as shown.
                    if (!hasPro) return;
                    // Writes the negation of the value captured at build time, not a fresh read;
                    // if the menu showed DISABLED (false), the click sets manual attack mode to
                    // true.
                    protection.setManualAttackMode(!isAttackMode);
                    // Reopening rebuilds every item so the status text, material and next toggle
                    // all reflect the new value; the next click negates that new snapshot.
                    open(player, plugin);
                }));

        // 2. GUI CAPTCHA Verification (PRO)
        boolean isAutoCaptcha = protection.isAutoCaptchaEnabled();
        // Captured once like the attack-mode gate, so the lore and the click agree for the
        // lifetime of this menu.
        boolean hasProForCaptcha = PlanFeatures.guiCaptcha(licensing);
        // MAP while auto-CAPTCHA is on, PAPER while off.
        gui.setItem(3, 4, ItemBuilder.from(isAutoCaptcha ? Material.MAP : Material.PAPER)
                .name(ColorUtils.legacyComponent("<aqua><b>GUI CAPTCHA Verification</b></aqua>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>Current Status: </gray>" + (isAutoCaptcha ? "<green>ON" : "<red>OFF")),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<gray>Automatically triggers CAPTCHA</gray>"),
                        ColorUtils.legacyComponent("<gray>to verify real players from bots.</gray>"),
                        ColorUtils.legacyComponent(""),
                        hasProForCaptcha ? ColorUtils.legacyComponent("<blue>» </blue><white>Click to toggle</white>") : ColorUtils.legacyComponent("<red>Requires PRO plan</red>")
                )
                .asGuiItem(event -> {
                    // Gate checked before the setter, so an unlicensed click neither changes the
                    // setting nor reopens the menu.
                    if (!hasProForCaptcha) return;
                    protection.setAutoCaptchaEnabled(!isAutoCaptcha);
                    open(player, plugin);
                }));

        // 3. Chat Spam Protection (Free)
        boolean isChatProt = protection.isChatProtection();
        // A free setting: the lore always offers the toggle and the click has no plan check.
        gui.setItem(3, 6, ItemBuilder.from(isChatProt ? Material.WRITABLE_BOOK : Material.BOOK)
                .name(ColorUtils.legacyComponent("<yellow><b>Chat Spam Protection</b></yellow>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>Current Status: </gray>" + (isChatProt ? "<green>ON" : "<red>OFF")),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<gray>Prevents players from spamming</gray>"),
                        ColorUtils.legacyComponent("<gray>the global chat.</gray>"),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<blue>» </blue><white>Click to toggle</white>")
                )
                .asGuiItem(event -> {
                    // Negates the snapshot taken when this item was built, then rebuilds the menu.
                    protection.setChatProtection(!isChatProt);
                    open(player, plugin);
                }));

        // 4. Command Spam Protection (Free)
        boolean isCmdProt = protection.isCommandProtection();
        // COMMAND_BLOCK while command protection is on, BARRIER while off.
        gui.setItem(3, 8, ItemBuilder.from(isCmdProt ? Material.COMMAND_BLOCK : Material.BARRIER)
                .name(ColorUtils.legacyComponent("<gold><b>Command Spam Protection</b></gold>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>Current Status: </gray>" + (isCmdProt ? "<green>ON" : "<red>OFF")),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<gray>Prevents players from spamming</gray>"),
                        ColorUtils.legacyComponent("<gray>commands and exploits.</gray>"),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<blue>» </blue><white>Click to toggle</white>")
                )
                .asGuiItem(event -> {
                    // Same negate-then-reopen pattern as the other free toggles.
                    protection.setCommandProtection(!isCmdProt);
                    open(player, plugin);
                }));

        // 5. Reconnect Cooldowns (Free)
        boolean isReconnect = protection.isReconnectCooldown();
        // The material is CLOCK in both states, so only the status line shows whether cooldowns
        // are on.
        gui.setItem(4, 2, ItemBuilder.from(Material.CLOCK)
                .name(ColorUtils.legacyComponent("<light_purple><b>Reconnect Cooldowns</b></light_purple>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>Current Status: </gray>" + (isReconnect ? "<green>ON" : "<red>OFF")),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<gray>Forces a delay between player</gray>"),
                        ColorUtils.legacyComponent("<gray>reconnections.</gray>"),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<blue>» </blue><white>Click to toggle</white>")
                )
                .asGuiItem(event -> {
                    // Flips the reconnect-cooldown setting using the value read at build time.
                    protection.setReconnectCooldown(!isReconnect);
                    open(player, plugin);
                }));

        // 6. Basic Alt Detection (Free)
        boolean isAccLim = protection.isAccountLimiting();
        // Reads and toggles the account-limiting setting; the material stays PLAYER_HEAD in both
        // states.
        gui.setItem(4, 3, ItemBuilder.from(Material.PLAYER_HEAD)
                .name(ColorUtils.legacyComponent("<green><b>Basic Alt Detection</b></green>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>Current Status: </gray>" + (isAccLim ? "<green>ON" : "<red>OFF")),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<gray>Limits the number of accounts</gray>"),
                        ColorUtils.legacyComponent("<gray>allowed per IP address.</gray>"),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<blue>» </blue><white>Click to toggle</white>")
                )
                .asGuiItem(event -> {
                    // Flips account limiting from the captured value and reopens to show the
                    // result.
                    protection.setAccountLimiting(!isAccLim);
                    open(player, plugin);
                }));

        // 7. Packet Filtering (Free)
        boolean isPacket = protection.isPacketFiltering();
        // REPEATER in both states; the status line alone reports packet filtering.
        gui.setItem(4, 4, ItemBuilder.from(Material.REPEATER)
                .name(ColorUtils.legacyComponent("<blue><b>Packet Filtering</b></blue>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>Current Status: </gray>" + (isPacket ? "<green>ON" : "<red>OFF")),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<gray>Filters and limits incoming</gray>"),
                        ColorUtils.legacyComponent("<gray>network packets for stability.</gray>"),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<blue>» </blue><white>Click to toggle</white>")
                )
                .asGuiItem(event -> {
                    // Flips packet filtering from the captured value, then rebuilds.
                    protection.setPacketFiltering(!isPacket);
                    open(player, plugin);
                }));

        // 8. Anti-Crash Protection (Free)
        boolean isCrash = protection.isAntiCrash();
        // OBSIDIAN in both states; only the lore reflects the anti-crash setting.
        gui.setItem(4, 6, ItemBuilder.from(Material.OBSIDIAN)
                .name(ColorUtils.legacyComponent("<red><b>Anti-Crash Protection</b></red>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>Current Status: </gray>" + (isCrash ? "<green>ON" : "<red>OFF")),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<gray>Prevents malformed packets from</gray>"),
                        ColorUtils.legacyComponent("<gray>crashing the server instance.</gray>"),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<blue>» </blue><white>Click to toggle</white>")
                )
                .asGuiItem(event -> {
                    // Flips anti-crash from the captured value, then rebuilds.
                    protection.setAntiCrash(!isCrash);
                    open(player, plugin);
                }));

        // 9. Join Queue System (PRO)
        boolean isQueue = protection.isJoinQueue();
        // Unlike the two gated items above, the plan check here is not stored: it runs once for
        // the lore and again inside the click, so a license change between build and click is
        // honored.
        gui.setItem(4, 7, ItemBuilder.from(Material.HOPPER)
                .name(ColorUtils.legacyComponent("<aqua><b>Join Queue System</b></aqua>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>Current Status: </gray>" + (isQueue ? "<green>ON" : "<red>OFF")),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<gray>Throttles incoming connections</gray>"),
                        ColorUtils.legacyComponent("<gray>during heavy join floods.</gray>"),
                        ColorUtils.legacyComponent(""),
                        PlanFeatures.joinQueueSystem(licensing) ? ColorUtils.legacyComponent("<blue>» </blue><white>Click to toggle</white>") : ColorUtils.legacyComponent("<red>Requires PRO plan</red>")
                )
                .asGuiItem(event -> {
                    // Re-evaluated at click time; if the license no longer allows the queue, the
                    // click does nothing and the stale lore stays until the next rebuild.
                    if (!PlanFeatures.joinQueueSystem(licensing)) return;
                    protection.setJoinQueue(!isQueue);
                    open(player, plugin);
                }));

        // 10. Intelligent Threat Correlation (ULTIMATE)
        boolean correlation = PlanFeatures.intelligentThreatCorrelation(licensing);
        // Created with asGuiItem() and no action, so clicking this item changes nothing and does
        // not reopen the menu.
        gui.setItem(4, 8, ItemBuilder.from(Material.ENCHANTED_BOOK)
                .name(ColorUtils.legacyComponent("<gradient:#f83600:#f9d423><b>Intelligent Threat Correlation</b></gradient>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>Status: </gray>" + (correlation ? "<green>ACTIVE" : "<red>INACTIVE")),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<gray>Correlates repeat blocks and escalates</gray>"),
                        ColorUtils.legacyComponent("<gray>bad networks into silent removal lists.</gray>"),
                        ColorUtils.legacyComponent(""),
                        correlation ? ColorUtils.legacyComponent("<green>Running in Ultimate mode</green>") : ColorUtils.legacyComponent("<red>Requires ULTIMATE plan</red>")
                )
                .asGuiItem());

        // Set after the border loops so it replaces the cyan corner pane at row 5, column 1;
        // clicking calls MainMenuGui.open for the same player.
        gui.setItem(5, 1, ItemBuilder.from(Material.ARROW)
                .name(ColorUtils.legacyComponent("<gray>« Back to Menu</gray>"))
                .asGuiItem(event -> {
                    MainMenuGui.open(player, plugin);
                }));

        // Opened only after every slot is placed, so each rebuild after a toggle shows the
        // complete updated layout.
        gui.open(player);
    }
}
