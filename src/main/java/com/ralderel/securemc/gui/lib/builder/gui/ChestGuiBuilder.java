/*
 * Builds plain chest Gui instances from the settings inherited from triumph's BaseChestGuiBuilder.
 * create assembles the Gui from the inherited container and interaction modifiers, while type
 * switches to a TypedGuiBuilder for other inventory types.
 */
package com.ralderel.securemc.gui.lib.builder.gui;

import dev.triumphteam.gui.components.GuiType;
import com.ralderel.securemc.gui.lib.guis.Gui;
import dev.triumphteam.gui.builder.gui.BaseChestGuiBuilder;
import dev.triumphteam.gui.builder.gui.TypedGuiBuilder;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public final class ChestGuiBuilder extends BaseChestGuiBuilder<Gui, ChestGuiBuilder> {

    /**
     * Returns a fresh typed builder for the given type.
     */
    @Contract("_ -> new")
    public @NotNull TypedGuiBuilder type(final @NotNull GuiType guiType) {
        return new TypedGuiBuilder(guiType);
    }

    @Override
    public @NotNull @Contract(" -> new") Gui create() {
        final var gui = new Gui(createContainer(), getModifiers());
        // The consumer is optional; when none is set the Gui is returned as built, otherwise it
        // runs on the new Gui before create returns.
        final var consumer = getConsumer();
        if (consumer != null)
            consumer.accept(gui);

        return gui;
    }
}
