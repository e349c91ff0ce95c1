package com.ralderel.securemc.gui.lib.components;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Round-trip contract in which decodeGui() takes the list that encodeGui() produces. This is a
 * separate type from java.io.Serializable.
 */
public interface Serializable {
    /**
     * Encodes the items and the layout of the gui.
     *
     * @return a list of encoded data.
     */
    List<String> encodeGui();

    /**
     * Decode the data and set the related items to the inventory.
     *
     * @param encodedGuis the encoded data that this
     *                    class should set.
     */
    void decodeGui(@NotNull final List<String> encodedGuis);
}
