package com.ralderel.securemc.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;

public class ColorUtils {

    /**
     * The post-processor clears italics on every component MiniMessage builds, so nested parts
     * lose italics too.
     */
    private static final MiniMessage MINI_MESSAGE = MiniMessage.builder()
            .postProcessor(component -> component.decoration(TextDecoration.ITALIC, TextDecoration.State.FALSE))
            .build();

    private static final LegacyComponentSerializer LEGACY_SERIALIZER = LegacyComponentSerializer.legacyAmpersand();
    /**
     * Keeps hex colors in the §x§R§R§G§G§B§B form instead of reducing them to named colors.
     */
    private static final LegacyComponentSerializer SECTION_SERIALIZER = LegacyComponentSerializer.builder()
            .useUnusualXRepeatedCharacterHexFormat()
            .hexColors()
            .build();

    public static Component parse(String input) {
        if (input == null)
            return Component.empty();
        // Remove legacy italics codes (&o or section-o) before parsing
        String clean = input.replace("&o", "").replace("§o", "");
        // The outer decoration call also clears italics on the root component.
        return MINI_MESSAGE.deserialize(clean).decoration(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }

    /**
     * Convierte un texto MiniMessage en un string con códigos de sección (§),
     * sin cursiva.
     * Los colores HEX se serializan como §x§R§R§G§G§B§B.
     *
     * @param input El texto a colorear.
     * @return El string coloreado listo para usar.
     */
    public static String legacy(String input) {
        if (input == null)
            return "";
        // Strips any §o left after serializing so the string stays non-italic.
        return SECTION_SERIALIZER.serialize(parse(input)).replace("§o", "");
    }

    public static Component legacyComponent(String input) {
        if (input == null)
            return Component.empty();
        return parse(input).decoration(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }

    public static String color(String input) {
        if (input == null)
            return "";
        // Same conversion as legacy(), but it writes & codes instead of §.
        return LEGACY_SERIALIZER.serialize(parse(input));
    }

    public static void log(String message) {
        Bukkit.getConsoleSender().sendMessage(parse(message));
    }
}
