/*
 * Callback type that runs handling code against an event of type T.
 */
package com.ralderel.securemc.gui.lib.components;

import org.bukkit.event.Event;

@FunctionalInterface
public interface GuiAction<T extends Event> {
    /**
     * @param event the event.
     */
    void execute(T event);
}
