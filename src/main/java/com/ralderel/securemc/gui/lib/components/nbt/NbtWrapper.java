/*
 * Contract for reading and writing string and boolean tags on an ItemStack by key. Each setter and
 * removeTag returns an ItemStack, and getString may return null.
 */
package com.ralderel.securemc.gui.lib.components.nbt;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NbtWrapper {
    ItemStack setString(@NotNull final ItemStack itemStack, final String key, final String value);

    ItemStack removeTag(@NotNull final ItemStack itemStack, final String key);

    ItemStack setBoolean(@NotNull final ItemStack itemStack, final String key, final boolean val);

    @Nullable String getString(@NotNull final ItemStack itemStack, final String key);
}
