/*
 * Handles the securemc command and its tab completion for admins. onEnable binds this object as
 * both executor and completer. onCommand lets any sender with the admin permission manage the
 * captcha whitelist through handleWhitelist. All other subcommands need a player, because they
 * open a menu or send chat lines to that player. Whitelist changes go through ConfigModule, which
 * writes them to settings.yml at once, and reload refreshes ConfigModule before ProtectionModule
 * reapplies its settings.
 */
package com.ralderel.securemc.commands;

import com.ralderel.securemc.SecureMC;
import com.ralderel.securemc.analytics.AnalyticsModule;
import com.ralderel.securemc.core.BaseModule;
import com.ralderel.securemc.core.ConfigModule;
import com.ralderel.securemc.gui.impl.ActivationGui;
import com.ralderel.securemc.gui.impl.MainMenuGui;
import com.ralderel.securemc.licensing.LicensingModule;
import com.ralderel.securemc.protection.ProtectionModule;
import com.ralderel.securemc.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class CommandModule extends BaseModule implements CommandExecutor, TabCompleter {

    public CommandModule(SecureMC plugin) {
        super(plugin);
    }

    @Override
    public void onEnable() {
        // The command must be declared in plugin.yml; otherwise getCommand returns null, the
        // plugin keeps running with only a warning, and no subcommand is reachable.
        if (plugin.getCommand("securemc") != null) {
            plugin.getCommand("securemc").setExecutor(this);
            plugin.getCommand("securemc").setTabCompleter(this);
        } else {
            plugin.getLogger().warning("Command 'securemc' not found in plugin.yml");
        }
    }

    @Override
    public void onDisable() {
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The whitelist branch comes before the player check so the console can use it, which is
        // why the admin permission is checked here as well as below for players.
        if (args.length > 0 && args[0].equalsIgnoreCase("whitelist")) {
            if (!sender.hasPermission("securemc.admin")) {
                sender.sendMessage(ColorUtils.parse(plugin.getModuleManager().getModule(ConfigModule.class).getMessages().getString("general.no-permission")));
                return true;
            }
            return handleWhitelist(sender, args);
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command is for players only. (Console may use /smc whitelist …)");
            return true;
        }

        if (!player.hasPermission("securemc.admin")) {
            player.sendMessage(ColorUtils.parse(plugin.getModuleManager().getModule(ConfigModule.class).getMessages().getString("general.no-permission")));
            return true;
        }

        // A bare command opens the main menu, as an unknown subcommand does further down.
        if (args.length == 0) {
            MainMenuGui.open(player, plugin);
            return true;
        }

        // Subcommands match case-insensitively, and Locale.ROOT keeps lowercasing independent of
        // the server locale, so "RELOAD" always becomes "reload".
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "menu" -> MainMenuGui.open(player, plugin);
            case "activate" -> ActivationGui.open(player, plugin);
            case "analytics", "stats" -> plugin.getModuleManager().getModule(AnalyticsModule.class).openDashboard(player);
            case "plan", "license" -> {
                LicensingModule licensing = plugin.getModuleManager().getModule(LicensingModule.class);
                player.sendMessage(ColorUtils.parse("<gradient:#00d2ff:#3a7bd5><b>Current Plan</b></gradient> <gray>» </gray>" + licensing.getCurrentPlan().getDisplayName()));
                // Sends the raw activation flag and the stored license key to the player who ran
                // the command.
                player.sendMessage(ColorUtils.parse("<gray>Activated:</gray> <white>" + licensing.isActivated() + "</white> <dark_gray>|</dark_gray> <gray>Key:</gray> <white>" + licensing.getLicenseKey() + "</white>"));
            }
            case "reload" -> {
                // The order matters: the files are reread first so that applySettings works from
                // the new values rather than the old ones.
                plugin.getModuleManager().getModule(ConfigModule.class).reload();
                plugin.getModuleManager().getModule(ProtectionModule.class).applySettings();
                player.sendMessage(ColorUtils.parse("<green>Configurations reloaded!</green>"));
            }
            case "help" -> sendHelp(player);
            default -> MainMenuGui.open(player, plugin);
        }
        // Every path returns true, so Bukkit never prints the usage text from plugin.yml.
        return true;
    }

    /**
     * Dispatches on argument count, where args[0] is "whitelist". One argument, or "list" as the
     * second, prints the entries. Exactly two arguments add the second as a name, unless it is
     * "add" or "remove". Three or more use args[1] as the action and the rest as the name.
     * Anything else, such as "whitelist foo bar", ends in the usage lines. The messages rely on
     * ConfigModule returning false for duplicates, missing entries and blank names.
     */
    private boolean handleWhitelist(CommandSender sender, String[] args) {
        ConfigModule config = plugin.getModuleManager().getModule(ConfigModule.class);
        if (args.length == 1 || (args.length == 2 && args[1].equalsIgnoreCase("list"))) {
            // getCaptchaWhitelist returns a fresh list, so reading it here leaves the stored
            // settings untouched.
            List<String> w = config.getCaptchaWhitelist();
            if (w.isEmpty()) {
                sender.sendMessage(ColorUtils.parse("<gray>Captcha whitelist is empty. Add with </gray><white>/smc whitelist &lt;player&gt;</white><gray> or </gray><white>/smc whitelist add &lt;player&gt;</white><gray>.</gray>"));
            } else {
                sender.sendMessage(ColorUtils.parse("<gray>Captcha whitelist (skips join captcha): </gray><white>" + String.join(", ", w) + "</white>"));
            }
            return true;
        }
        if (args.length == 2) {
            String token = args[1];
            // Because "list", "add" and "remove" are read as actions, a player literally named one
            // of them can only be added with the explicit form, e.g. "/smc whitelist add list".
            if (!token.equalsIgnoreCase("add") && !token.equalsIgnoreCase("remove")) {
                if (config.addCaptchaWhitelist(token)) {
                    sender.sendMessage(ColorUtils.parse("<green>Added <white>" + token + "</white> to the captcha whitelist.</green>"));
                } else {
                    sender.sendMessage(ColorUtils.parse("<yellow><white>" + token + "</white> is already on the captcha whitelist.</yellow>"));
                }
                return true;
            }
            sender.sendMessage(ColorUtils.parse("<red>Usage: /smc whitelist add <player>   or   /smc whitelist remove <player></red>"));
            return true;
        }
        if (args.length >= 3) {
            String sub = args[1].toLowerCase(Locale.ROOT);
            // Everything after the action is joined with single spaces, so "/smc whitelist add Foo
            // Bar" passes "Foo Bar", which ConfigModule stores trimmed and lowercased as "foo
            // bar".
            String name = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
            if (sub.equals("add")) {
                if (config.addCaptchaWhitelist(name)) {
                    sender.sendMessage(ColorUtils.parse("<green>Added <white>" + name + "</white> to the captcha whitelist.</green>"));
                } else {
                    sender.sendMessage(ColorUtils.parse("<yellow><white>" + name + "</white> is already on the captcha whitelist.</yellow>"));
                }
                return true;
            }
            if (sub.equals("remove")) {
                if (config.removeCaptchaWhitelist(name)) {
                    sender.sendMessage(ColorUtils.parse("<green>Removed <white>" + name + "</white> from the captcha whitelist.</green>"));
                } else {
                    sender.sendMessage(ColorUtils.parse("<yellow><white>" + name + "</white> was not on the captcha whitelist.</yellow>"));
                }
                return true;
            }
        }
        sender.sendMessage(ColorUtils.parse("<gray>Usage: </gray><white>/smc whitelist</white><gray> — list</gray>"));
        sender.sendMessage(ColorUtils.parse("<gray>       </gray><white>/smc whitelist &lt;player&gt;</white><gray> — add player</gray>"));
        sender.sendMessage(ColorUtils.parse("<gray>       </gray><white>/smc whitelist add|remove &lt;player&gt;</white>"));
        return true;
    }

    private void sendHelp(Player player) {
        player.sendMessage(ColorUtils.parse("<gradient:#00d2ff:#3a7bd5><b>🛡️ SecureMC System Help</b></gradient>"));
        player.sendMessage(ColorUtils.parse("<blue>» </blue><white>/smc</white> <gray>- Open system control menu</gray>"));
        player.sendMessage(ColorUtils.parse("<blue>» </blue><white>/smc activate</white> <gray>- Open license activation</gray>"));
        player.sendMessage(ColorUtils.parse("<blue>» </blue><white>/smc analytics</white> <gray>- View security dashboard</gray>"));
        player.sendMessage(ColorUtils.parse("<blue>» </blue><white>/smc plan</white> <gray>- View active plan & license state</gray>"));
        player.sendMessage(ColorUtils.parse("<blue>» </blue><white>/smc reload</white> <gray>- Reload system configs</gray>"));
        player.sendMessage(ColorUtils.parse("<blue>» </blue><white>/smc whitelist</white> <gray>- Manage captcha exempt players</gray>"));
    }

    /**
     * Suggestions are filtered by case-insensitive prefix of the argument being typed. Returning
     * an empty list rather than null stops Bukkit from falling back to its own player-name
     * suggestions.
     */
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        if (args.length == 1) {
            List<String> base = new ArrayList<>(List.of("menu", "activate", "analytics", "plan", "reload", "help", "whitelist"));
            // Typing "w" leaves only "whitelist", while an empty first argument matches all seven
            // entries.
            return base.stream().filter(s -> s.toLowerCase(Locale.ROOT).startsWith(args[0].toLowerCase(Locale.ROOT))).collect(Collectors.toList());
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("whitelist")) {
            List<String> opts = new ArrayList<>(List.of("add", "remove", "list"));
            String p = args[1].toLowerCase(Locale.ROOT);
            // Online names that match the prefix are offered next to the actions. The distinct
            // call below drops a name that equals an action, such as a player called "list".
            for (Player pl : Bukkit.getOnlinePlayers()) {
                if (pl.getName().toLowerCase(Locale.ROOT).startsWith(p)) opts.add(pl.getName());
            }
            return opts.stream().filter(s -> s.toLowerCase(Locale.ROOT).startsWith(p)).distinct().collect(Collectors.toList());
        }
        // The third argument only gets online names, whatever the action in args[1], so
        // whitelisted players who are offline are not offered for removal.
        if (args.length == 3 && args[0].equalsIgnoreCase("whitelist")) {
            String p = args[2].toLowerCase(Locale.ROOT);
            List<String> names = new ArrayList<>();
            for (Player pl : Bukkit.getOnlinePlayers()) {
                if (pl.getName().toLowerCase(Locale.ROOT).startsWith(p)) names.add(pl.getName());
            }
            return names;
        }
        return new ArrayList<>();
    }
}
