/*
 * Builds StorageGui instances from the inherited chest builder's container and interaction
 * modifiers, then hands the new gui to the builder's consumer, when one is set, before returning
 * it.
 */
package com.ralderel.securemc.gui.lib.builder.gui;

import dev.triumphteam.gui.guis.StorageGui;
import dev.triumphteam.gui.builder.gui.BaseChestGuiBuilder;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public final class StorageBuilder extends BaseChestGuiBuilder<StorageGui, StorageBuilder> {
    @Override
    public @NotNull @Contract(" -> new") StorageGui create() {
        final var gui = new StorageGui(createContainer(), getModifiers());
        final var consumer = getConsumer();
        if (consumer != null)
            consumer.accept(gui);

        return gui;
    }
}
