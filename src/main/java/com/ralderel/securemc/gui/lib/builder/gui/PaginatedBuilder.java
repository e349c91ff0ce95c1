/*
 * Builds PaginatedGui instances from the inherited chest builder settings plus a page size kept on
 * this builder. pageSize may be called at any point before create, and the value held then goes to
 * the PaginatedGui constructor.
 */
package com.ralderel.securemc.gui.lib.builder.gui;

import dev.triumphteam.gui.guis.PaginatedGui;
import dev.triumphteam.gui.builder.gui.BaseChestGuiBuilder;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public class PaginatedBuilder extends BaseChestGuiBuilder<PaginatedGui, PaginatedBuilder> {

    /**
     * Passed to PaginatedGui unchanged, and stays 0 if pageSize is never called.
     */
    private int pageSize = 0;

    @Contract("_ -> this")
    public @NotNull PaginatedBuilder pageSize(final int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    @Override
    public @NotNull @Contract(" -> new") PaginatedGui create() {
        final var gui = new PaginatedGui(createContainer(), pageSize, getModifiers());
        final var consumer = getConsumer();
        if (consumer != null)
            consumer.accept(gui);

        return gui;
    }


}
