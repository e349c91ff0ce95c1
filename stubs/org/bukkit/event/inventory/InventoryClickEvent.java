// Stand-in for the Paper 1.20.4 API, which no registry serves: only the members SecureMC and triumph-gui call.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final ClickType click;
    private final InventoryAction action;
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, int slot, ClickType click, InventoryAction action) {
        super(view);
        this.rawSlot = slot;
        this.click = click;
        this.action = action;
    }

    /**
     * Unlike Bukkit, this is always the top inventory, even for a slot in the bottom inventory,
     * and it is never null for a click outside the window.
     */
    public Inventory getClickedInventory() {
        return getView().getTopInventory();
    }

    /**
     * Unlike Bukkit, this returns the raw slot unconverted, not the index within the clicked
     * inventory.
     */
    public int getSlot() {
        return rawSlot;
    }

    public ItemStack getCurrentItem() {
        return getView().getTopInventory().getItem(rawSlot);
    }

    public InventoryAction getAction() {
        return action;
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }
}
