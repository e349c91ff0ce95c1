/*
 * Chest-style gui built on triumph's BaseGui, with static entry points that each return a fresh
 * builder for one kind of gui: typed, chest, storage, paginated or scrolling. The chest, storage
 * and paginated builders come from this project's builder package, while the typed and scrolling
 * builders come straight from the triumph library.
 */
package com.ralderel.securemc.gui.lib.guis;

import com.ralderel.securemc.gui.lib.builder.gui.ChestGuiBuilder;
import com.ralderel.securemc.gui.lib.builder.gui.PaginatedBuilder;
import dev.triumphteam.gui.builder.gui.ScrollingBuilder;
import com.ralderel.securemc.gui.lib.builder.gui.StorageBuilder;
import dev.triumphteam.gui.guis.BaseGui;
import dev.triumphteam.gui.builder.gui.TypedGuiBuilder;
import dev.triumphteam.gui.components.GuiContainer;
import dev.triumphteam.gui.components.GuiType;
import dev.triumphteam.gui.components.InteractionModifier;
import dev.triumphteam.gui.components.ScrollType;

import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public class Gui extends BaseGui {

    /**
     * Passes both arguments straight to BaseGui; ChestGuiBuilder.create supplies them from its
     * inherited settings.
     */
    public Gui(@NotNull GuiContainer guiContainer,
               @NotNull Set<InteractionModifier> interactionModifiers) {
        super(guiContainer, interactionModifiers);
    }

    @Contract("_ -> new")
    public static @NotNull TypedGuiBuilder gui(@NotNull GuiType type) {
        return new TypedGuiBuilder(type);
    }

    @Contract(" -> new")
    public static @NotNull ChestGuiBuilder gui() {
        return new ChestGuiBuilder();
    }

    @Contract(" -> new")
    public static @NotNull StorageBuilder storage() {
        return new StorageBuilder();
    }

    @Contract(" -> new")
    public static @NotNull PaginatedBuilder paginated() {
        return new PaginatedBuilder();
    }

    @Contract("_ -> new")
    public static @NotNull ScrollingBuilder scrolling(@NotNull ScrollType scrollType) {
        return new ScrollingBuilder(scrollType);
    }

    /**
     * The no-argument form fixes the direction to vertical. The ScrollType it uses is triumph's,
     * not the enum of the same name in this project's components package.
     */
    @Contract(" -> new")
    public static @NotNull ScrollingBuilder scrolling() {
        return scrolling(ScrollType.VERTICAL);
    }
}
