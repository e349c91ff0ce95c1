/*
 * Contract for writing a display name and lore onto an ItemMeta, either from a ready list of
 * components or by letting a consumer fill a list whose entries may be null.
 */
package com.ralderel.securemc.gui.lib.builder.item;

import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NameLoreHandler {

    void name(@NotNull ItemMeta meta, @NotNull Component name);

    void lore(@NotNull ItemMeta meta, @NotNull List<Component> lore);

    void lore(@NotNull ItemMeta meta, @NotNull Consumer<List<@Nullable Component>> loreConsumer);
}
