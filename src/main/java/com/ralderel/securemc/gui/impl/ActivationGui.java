/*
 * Opens a locked 5-row activation menu with a black fill, a cyan border, light blue inner corners
 * and a central activation item. Left-clicking the item activates the local free tier and closes
 * the menu. Right-clicking closes the menu, starts license key entry through chat, and tells the
 * player how to type or cancel. A back arrow rebuilds the main menu.
 */
package com.ralderel.securemc.gui.impl;

import com.ralderel.securemc.SecureMC;
import dev.triumphteam.gui.builder.item.ItemBuilder;
import com.ralderel.securemc.gui.lib.guis.Gui;
import dev.triumphteam.gui.guis.GuiItem;
import com.ralderel.securemc.licensing.LicensingModule;
import com.ralderel.securemc.utils.ColorUtils;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class ActivationGui {

    public static void open(Player player, SecureMC plugin) {
        Gui gui = Gui.gui()
                .title(ColorUtils.parse("<gradient:#00d2ff:#3a7bd5>🛡️ SecureMC Activation</gradient>"))
                .rows(5)
                .disableAllInteractions()
                .create();

        // FILLER / BORDERS
        GuiItem blackPane = ItemBuilder.from(Material.BLACK_STAINED_GLASS_PANE).name(ColorUtils.legacyComponent(" ")).asGuiItem();
        GuiItem bluePane = ItemBuilder.from(Material.CYAN_STAINED_GLASS_PANE).name(ColorUtils.legacyComponent(" ")).asGuiItem();
        GuiItem lightBluePane = ItemBuilder.from(Material.LIGHT_BLUE_STAINED_GLASS_PANE).name(ColorUtils.legacyComponent(" ")).asGuiItem();

        // The filler goes in first so that the border and items placed afterwards overwrite it.
        gui.getFiller().fill(blackPane);

        // BLUE BORDER
        for (int i = 1; i <= 9; i++) {
            // Slots are addressed as (row, column) starting at 1. This loop covers the top and
            // bottom rows; the next loop covers the left and right columns.
            gui.setItem(1, i, bluePane);
            gui.setItem(5, i, bluePane);
        }
        for (int i = 1; i <= 5; i++) {
            gui.setItem(i, 1, bluePane);
            gui.setItem(i, 9, bluePane);
        }

        // These four slots sit just inside the border corners.
        gui.setItem(2, 2, lightBluePane);
        gui.setItem(2, 8, lightBluePane);
        gui.setItem(4, 2, lightBluePane);
        gui.setItem(4, 8, lightBluePane);

        gui.setItem(3, 5, ItemBuilder.from(Material.NETHER_STAR)
                .name(ColorUtils.legacyComponent("<gradient:#00d2ff:#3a7bd5><b>System Activation</b></gradient>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>Status: </gray><red>INACTIVE</red>"),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<gray>Choose how to activate:</gray>"),
                        ColorUtils.legacyComponent("<blue>» </blue><white>Left-Click</white><gray> — Free tier (local)</gray>"),
                        ColorUtils.legacyComponent("<blue>» </blue><white>Right-Click</white><gray> — Enter license key (chat)</gray>"),
                        ColorUtils.legacyComponent(""),
                        ColorUtils.legacyComponent("<dark_gray>Free tier does not require an API key.</dark_gray>")
                )
                .asGuiItem(event -> {
                    LicensingModule licensing = plugin.getModuleManager().getModule(LicensingModule.class);
                    // A click that is neither left nor right does nothing. Left activates before
                    // closing; right closes first, then starts chat input and sends the two
                    // instructions.
                    if (event.isLeftClick()) {
                        licensing.activateLocalFree(player);
                        gui.close(player);
                    } else if (event.isRightClick()) {
                        gui.close(player);
                        licensing.beginLicenseChatInput(player);
                        player.sendMessage(ColorUtils.parse("<blue>🛡️ SecureMC </blue><gray>» </gray><white>Type your license key in chat.</white>"));
                        player.sendMessage(ColorUtils.parse("<dark_gray>Type </dark_gray><white>cancel</white><dark_gray> to abort.</dark_gray>"));
                    }
                }));

        // The arrow replaces the border pane at the bottom-left corner. Clicking it opens a
        // freshly built main menu in place of this one.
        gui.setItem(5, 1, ItemBuilder.from(Material.ARROW).name(ColorUtils.legacyComponent("<gray>« Back to Menu</gray>"))
                .asGuiItem(event -> MainMenuGui.open(player, plugin)));

        gui.open(player);
    }
}
