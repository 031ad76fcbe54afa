package de.quanerio.clansystem.utils.messages;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.language.LanguagePath;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * One chat message for one receiver, built with chained calls and sent with send(). The text is
 * either given directly or read from the language file through its LanguagePath.
 */
public class Msg {

    /** Writes MiniMessage's result back as "&" codes, hex colours in the "&x&R&R&G&G&B&B" form. */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
            .character('&').hexColors().useUnusualXRepeatedCharacterHexFormat().build();

    private final CommandSender sender;
    private String text;
    private Sound sound;
    private float volume;
    private float pitch;

    public Msg(CommandSender sender, String text) {
        this.sender = sender;
        this.text = text;
    }

    /**
     * The language text is read once, here, so later changes to the language file do not affect
     * this message.
     */
    public Msg(CommandSender sender, LanguagePath languagePath) {
        this(sender, languagePath.getText());
    }

    public Msg replace(String target, String replacement) {
        // Plain text, not a regex. Replacing before translateAlternateColorCodes means inserted
        // values with "&" codes or tags get colored too.
        text = text.replace(target, replacement);
        return this;
    }

    /**
     * Puts in the prefix from settings.prefix for ":prefix:", turns MiniMessage tags such as
     * <gradient> into "&" codes (not in a text that already holds section signs, which MiniMessage
     * refuses), "&#RRGGBB" into a hex color and then every "&" color code (including the
     * "&x&R&R&G&G&B&B" form) into its section-sign code.
     */
    public Msg translateAlternateColorCodes() {
        text = text.replace(":prefix:", ClanSystem.getFileConfig().getOrElse("settings.prefix", ""));
        // A text already holding section signs skips MiniMessage and keeps only its "&" handling.
        if (text.indexOf(ChatColor.COLOR_CHAR) < 0)
            text = LEGACY.serialize(MiniMessage.miniMessage().deserialize(text));
        // For example, "&#FF8800" becomes "&x&F&F&8&8&0&0", which the next line turns into the
        // section-sign hex form.
        text = text.replaceAll("&#([0-9A-Fa-f])([0-9A-Fa-f])([0-9A-Fa-f])([0-9A-Fa-f])([0-9A-Fa-f])([0-9A-Fa-f])", "&x&$1&$2&$3&$4&$5&$6");
        text = ChatColor.translateAlternateColorCodes('&', text);
        return this;
    }

    /**
     * The sound is played to the receiver with the message, when the receiver is a player.
     */
    public Msg addSound(Sound sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
        return this;
    }

    public void send() {
        sender.sendMessage(text);
        if (sound != null && sender instanceof Player player) {
            player.playSound(player.getLocation(), sound, volume, pitch);
        }
    }
}
