/*
 * Holds two factory interfaces that create a Bukkit Inventory from a title and a holder: one takes
 * an InventoryType, and the other takes a row count for chest inventories.
 */
package com.ralderel.securemc.gui.lib.components;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public final class InventoryProvider {

    @FunctionalInterface
    public interface Typed {
        @NotNull Inventory getInventory(final @NotNull Component title, final @NotNull InventoryHolder owner, final @NotNull InventoryType type);
    }

    @FunctionalInterface
    public interface Chest {
        @NotNull Inventory getInventory(final @NotNull Component title, final @NotNull InventoryHolder owner, final int rows);
    }
}
