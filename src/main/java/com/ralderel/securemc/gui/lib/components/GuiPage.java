/*
 * Final class with no members and no behaviour of its own.
 */
package com.ralderel.securemc.gui.lib.components;

public final class GuiPage {
}
