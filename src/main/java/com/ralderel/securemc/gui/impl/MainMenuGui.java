/*
 * Builds and opens the locked 5-row main control menu, using the same black, cyan and light blue
 * frame as the activation menu. Four row-3 items open the activation, protection, analytics and
 * plan-features views. A license item shows the current plan, key and status, and clicking it
 * rebuilds the menu. A reload item reloads configuration and reapplies protection settings, and a
 * barrier closes the menu. Each click handler captures the player and plugin, and sub-menus are
 * reached only through their static open methods.
 */
package com.ralderel.securemc.gui.impl;

import com.ralderel.securemc.SecureMC;
import com.ralderel.securemc.analytics.AnalyticsModule;
import com.ralderel.securemc.core.ConfigModule;
import dev.triumphteam.gui.builder.item.ItemBuilder;
import com.ralderel.securemc.gui.lib.guis.Gui;
import dev.triumphteam.gui.guis.GuiItem;
import com.ralderel.securemc.licensing.LicensingModule;
import com.ralderel.securemc.protection.ProtectionModule;
import com.ralderel.securemc.utils.ColorUtils;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class MainMenuGui {

    public static void open(Player player, SecureMC plugin) {
        Gui gui = Gui.gui()
                .title(ColorUtils.parse("<gradient:#00d2ff:#3a7bd5>🛡️ SecureMC System Control</gradient>"))
                .rows(5)
                .disableAllInteractions()
                .create();

        // Filler: BLACK, border: CYAN, inner corners: LIGHT_BLUE

        GuiItem blackPane = ItemBuilder.from(Material.BLACK_STAINED_GLASS_PANE).name(ColorUtils.legacyComponent(" ")).asGuiItem();
        GuiItem bluePane = ItemBuilder.from(Material.CYAN_STAINED_GLASS_PANE).name(ColorUtils.legacyComponent(" ")).asGuiItem();
        GuiItem lightBluePane = ItemBuilder.from(Material.LIGHT_BLUE_STAINED_GLASS_PANE).name(ColorUtils.legacyComponent(" ")).asGuiItem();

        // The filler goes in first so that the border and items placed later overwrite it.
        gui.getFiller().fill(blackPane);

        // BLUE BORDER (Top, Bottom, Left, Right)
        for (int i = 1; i <= 9; i++) {
            // Rows 1 and 5, columns 1 to 9, with (row, column) counting from 1.
            gui.setItem(1, i, bluePane);
            gui.setItem(5, i, bluePane);
        }
        for (int i = 1; i <= 5; i++) {
            // Columns 1 and 9 across all five rows; the corners are set twice.
            gui.setItem(i, 1, bluePane);
            gui.setItem(i, 9, bluePane);
        }

        // LIGHT BLUE CORNERS (Inner corners of the blue border)
        gui.setItem(2, 2, lightBluePane);
        // The inner corners frame the row-3 items placed at columns 2, 4, 6 and 8.
        gui.setItem(2, 8, lightBluePane);
        gui.setItem(4, 2, lightBluePane);
        gui.setItem(4, 8, lightBluePane);

        // 1. ACTIVATION
        gui.setItem(3, 2, ItemBuilder.from(Material.NETHER_STAR)
                .name(ColorUtils.legacyComponent("<gradient:#00d2ff:#3a7bd5><b>System Activation</b></gradient>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>Manage your system license and</gray>"),
                        ColorUtils.legacyComponent("<gray>activation status.</gray>"),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<blue>» </blue><white>Click to open</white>")
                )
                .asGuiItem(event -> ActivationGui.open(player, plugin)));

        // 2. PROTECTION (LIVE CONTROL)
        gui.setItem(3, 4, ItemBuilder.from(Material.IRON_CHESTPLATE)
                .name(ColorUtils.legacyComponent("<gradient:#00d2ff:#3a7bd5><b>Protection Control</b></gradient>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>Enable or disable security features</gray>"),
                        ColorUtils.legacyComponent("<gray>manually based on your plan.</gray>"),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<blue>» </blue><white>Click to manage</white>")
                )
                .asGuiItem(event -> ProtectionGui.open(player, plugin)));

        // 3. ANALYTICS (REAL-TIME DATA)
        gui.setItem(3, 6, ItemBuilder.from(Material.BEACON)
                .name(ColorUtils.legacyComponent("<gradient:#00d2ff:#3a7bd5><b>Security Analytics</b></gradient>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>View real-time security statistics</gray>"),
                        ColorUtils.legacyComponent("<gray>and threat detection data.</gray>"),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<blue>» </blue><white>Click to view</white>")
                )
                .asGuiItem(event -> plugin.getModuleManager().getModule(AnalyticsModule.class).openDashboard(player)));

        // 4. VIEW ALL FEATURES
        gui.setItem(3, 8, ItemBuilder.from(Material.BOOK)
                .name(ColorUtils.legacyComponent("<gradient:#00d2ff:#3a7bd5><b>View All Features</b></gradient>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>Compare Free, Pro, and Ultimate</gray>"),
                        ColorUtils.legacyComponent("<gray>plan features in detail.</gray>"),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<blue>» </blue><white>Click to view</white>")
                )
                .asGuiItem(event -> PlanFeaturesGui.open(player, plugin)));

        // License values are read once, when the menu is built, so the lore shows them as they
        // were at opening. The item sits on the bottom-right border slot, and clicking it calls
        // open again to show current values. A non-empty key is shown in full; an empty one shows
        // "None".
        LicensingModule licensing = plugin.getModuleManager().getModule(LicensingModule.class);
        gui.setItem(5, 9, ItemBuilder.from(Material.PAPER)
                .name(ColorUtils.legacyComponent("<gradient:#00d2ff:#3a7bd5><b>License Information</b></gradient>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>Plan: </gray>" + licensing.getCurrentPlan().getDisplayName()),
                        ColorUtils.legacyComponent("<gray>Key: </gray><white>" + (licensing.getLicenseKey().isEmpty() ? "None" : licensing.getLicenseKey()) + "</white>"),
                        ColorUtils.legacyComponent("<gray>Status: </gray>" + (licensing.isActivated() ? "<green>Activated" : "<red>Not Activated")),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<blue>» </blue><white>Click to refresh</white>")
                )
                .asGuiItem(event -> open(player, plugin)));

        // 5. UTILITY: RELOAD & CLOSE
        gui.setItem(4, 5, ItemBuilder.from(Material.BLAZE_POWDER)
                .name(ColorUtils.legacyComponent("<gradient:#ff9a9e:#fecfef><b>System Reload</b></gradient>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>Reload all configuration files</gray>"),
                        ColorUtils.legacyComponent("<gray>and security modules.</gray>"),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<red>» </red><white>Click to reload</white>")
                ).asGuiItem(event -> {
                    // Protection settings are reapplied only after the configuration reload has
                    // run. The confirmation is sent and the inventory closed afterwards.
                    plugin.getModuleManager().getModule(ConfigModule.class).reload();
                    plugin.getModuleManager().getModule(ProtectionModule.class).applySettings();
                    player.sendMessage(ColorUtils.parse("<green>Configurations reloaded!</green>"));
                    player.closeInventory();
                }));

        // The close item replaces the border pane at the middle of the bottom row.
        gui.setItem(5, 5, ItemBuilder.from(Material.BARRIER)
                .name(ColorUtils.legacyComponent("<red><b>Close Menu</b></red>"))
                .asGuiItem(event -> gui.close(player)));

        // Nothing is shown to the player until every slot has been set.
        gui.open(player);
    }
}
