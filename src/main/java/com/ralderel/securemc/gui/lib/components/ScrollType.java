package com.ralderel.securemc.gui.lib.components;

/**
 * Scroll direction for scrolling guis. Gui.scrolling() without an argument uses VERTICAL.
 */
public enum ScrollType {
    /**
     * Represents a horizontal scrolling gui.
     */
    HORIZONTAL,
    /**
     * Represents a vertical scrolling gui.
     */
    VERTICAL
}
