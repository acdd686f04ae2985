package hu.eldalio.iAEntitySpawners.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

/**
 * Utility class for prefixed message sending and legacy color/format translation.
 */
public final class MessageUtil {

    /**
     * Ends with &r so colors or formats in the prefix do not carry over into the message text.
     */
    private static final String PREFIX = "&8[&6IASpawners&8] &r";

    private MessageUtil() {}

    /**
     * Sends a prefixed message to a command sender.
     * Color codes and formatting codes are translated using the legacy ampersand (&) system.
     */
    public static void send(CommandSender sender, String message) {
        // Null or blank input sends nothing at all, not even the prefix, so callers can pass
        // optional config messages without guarding.
        if (message == null || message.isBlank()) return;
        // The prefix is joined before parsing, so one deserialize handles both and message codes
        // follow the reset.
        Component component = LegacyComponentSerializer.legacyAmpersand()
            .deserialize(PREFIX + message);
        sender.sendMessage(component);
    }

    /**
     * Sends a message without the plugin prefix.
     */
    public static void sendRaw(CommandSender sender, String message) {
        if (message == null || message.isBlank()) return;
        Component component = LegacyComponentSerializer.legacyAmpersand()
            .deserialize(message);
        sender.sendMessage(component);
    }

    /**
     * Translates legacy ampersand formatting to Adventure components.
     */
    public static Component colorize(String text) {
        // Unlike send, there is no null or blank check here.
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text);
    }
}
