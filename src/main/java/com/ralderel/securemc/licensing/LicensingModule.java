/*
 * Tracks whether the server is activated and on which plan, and persists the key, the activated
 * flag and the plan name to the settings config. On enable it loads that state, re-checks a stored
 * network key once and starts a two-hourly revalidation. An admin who joins while the server is
 * inactive is shown the activation gui. Activation checks the key's status, then validates it, and
 * only a valid result changes state. Replies arrive off the main thread, so each state change is
 * scheduled back onto it.
 */
package com.ralderel.securemc.licensing;

import com.ralderel.securemc.SecureMC;
import com.ralderel.securemc.core.BaseModule;
import com.ralderel.securemc.core.ConfigModule;
import com.ralderel.securemc.gui.impl.ActivationGui;
import com.ralderel.securemc.utils.ColorUtils;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

public class LicensingModule extends BaseModule implements Listener {
    /**
     * Falls back to FREE whenever a stored or received plan string does not parse.
     */
    private LicensePlan currentPlan = LicensePlan.FREE;

    private boolean activated = false;

    /**
     * NONE means no key and LOCAL-FREE means the local free tier; startup and periodic validation
     * skip both.
     */
    private String licenseKey = "NONE";
    private LicenseWebClient webClient;
    private BukkitTask revalidationTask;

    /** Players who must type their key in chat (when chat input is used). */
    private final Set<UUID> awaitingLicenseChat = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public LicensingModule(SecureMC plugin) {
        super(plugin);
    }

    @Override
    public void onEnable() {
        // The client must exist before the startup check below, and both it and loadLicense read
        // settings through ConfigModule.
        this.webClient = new LicenseWebClient(plugin);
        Bukkit.getPluginManager().registerEvents(this, plugin);
        loadLicense();

        // Only an activated network key is checked. Because connection failures come back as
        // invalid results, an unreachable service at startup also deactivates the server and
        // resets it to FREE.
        if (activated && !"LOCAL-FREE".equalsIgnoreCase(licenseKey) && !"NONE".equalsIgnoreCase(licenseKey)) {
            webClient.validateLicense(licenseKey).thenAccept(result -> {
                if (!result.valid()) {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        ColorUtils.log("<red><b>[LICENSE]</b></red> <white>Stored key is no longer valid: " + result.error() + "</white>");
                        this.activated = false;
                        this.currentPlan = LicensePlan.FREE;
                        saveLicense();
                    });
                } else {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        // The plan is whatever string the service sent; an unknown or null value
                        // makes valueOf throw, and the plan falls back to FREE.
                        try { this.currentPlan = LicensePlan.valueOf(result.plan()); } catch (Exception e) { this.currentPlan = LicensePlan.FREE; }
                        saveLicense();
                    });
                }
            }).exceptionally(ex -> {
                // Runs only if the thenAccept stage throws, because validateLicense completes
                // normally on failure.
                plugin.getLogger().warning("Startup license validation failed: " + ex.getMessage());
                return null;
            });
        }

        scheduleRevalidation();

        if (!activated) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                ColorUtils.log("&c[Security] System not activated. Please use /smc activate");
            }, 20L);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Only holders of securemc.admin get the gui, which opens 40 ticks (about two seconds)
        // after they join.
        if (!activated && e.getPlayer().hasPermission("securemc.admin")) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                ActivationGui.open(e.getPlayer(), plugin);
            }, 40L);
        }
    }

    /**
     * LOWEST priority runs this handler before the others, so the typed key is cancelled out of
     * chat early.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onAsyncChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        if (!awaitingLicenseChat.contains(player.getUniqueId())) return;
        event.setCancelled(true);
        String message = PlainTextComponentSerializer.plainText().serialize(event.message());
        // The player is removed before the key is handled, so each request captures exactly one
        // message; a blank reply or "cancel" needs beginLicenseChatInput again.
        awaitingLicenseChat.remove(player.getUniqueId());
        // The chat event fires asynchronously, so replying and activating are moved to the main
        // thread.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (message == null || message.isBlank()) {
                player.sendMessage(ColorUtils.parse("<red>Empty key. Try again with /smc activate</red>"));
            } else if (message.trim().equalsIgnoreCase("cancel")) {
                player.sendMessage(ColorUtils.parse("<gray>Activation cancelled.</gray>"));
            } else {
                activate(message.trim(), player);
            }
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Drops any pending request so that a player who rejoins is not still awaiting a key.
        awaitingLicenseChat.remove(e.getPlayer().getUniqueId());
    }

    @Override
    public void onDisable() {
        if (revalidationTask != null) revalidationTask.cancel();
        saveLicense();
    }

    private void scheduleRevalidation() {
        // The first delay and the period are both 20 ticks × 60 × 60 × 2 = 144000 ticks, or two
        // hours. The body runs off the main thread and only starts the request; the result is
        // applied on the main thread, as in onEnable.
        revalidationTask = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            // The current fields are read on each run, so a key activated after enable gets
            // checked and a deactivated one is skipped.
            if (!activated || "LOCAL-FREE".equalsIgnoreCase(licenseKey) || "NONE".equalsIgnoreCase(licenseKey)) return;
            webClient.validateLicense(licenseKey).thenAccept(result -> {
                if (!result.valid()) {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        ColorUtils.log("<red><b>[LICENSE]</b></red> <white>Stored key is no longer valid: " + result.error() + "</white>");
                        this.activated = false;
                        this.currentPlan = LicensePlan.FREE;
                        saveLicense();
                    });
                } else {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        try { this.currentPlan = LicensePlan.valueOf(result.plan()); } catch (Exception e) { this.currentPlan = LicensePlan.FREE; }
                        saveLicense();
                    });
                }
            }).exceptionally(ex -> {
                plugin.getLogger().warning("License revalidation failed: " + ex.getMessage());
                return null;
            });
        }, 20L * 60 * 60 * 2, 20L * 60 * 60 * 2);
    }

    /**
     * Missing entries give an inactive NONE key on FREE, and an unknown plan name also falls back
     * to FREE.
     */
    public void loadLicense() {
        var config = plugin.getModuleManager().getModule(ConfigModule.class);
        this.licenseKey = config.getSettings().getString("license.key", "NONE");
        this.activated = config.getSettings().getBoolean("license.activated", false);
        try {
            this.currentPlan = LicensePlan.valueOf(config.getSettings().getString("license.plan", "FREE"));
        } catch (IllegalArgumentException e) {
            this.currentPlan = LicensePlan.FREE;
        }
    }

    /**
     * The plan is stored by enum name, the form loadLicense parses back with valueOf.
     */
    public void saveLicense() {
        var config = plugin.getModuleManager().getModule(ConfigModule.class);
        config.getSettings().set("license.key", licenseKey);
        config.getSettings().set("license.activated", activated);
        config.getSettings().set("license.plan", currentPlan.name());
        config.saveConfigs();
    }

    /** Local free tier: no network validation. */
    public void activateLocalFree(Player player) {
        this.activated = true;
        this.licenseKey = "LOCAL-FREE";
        this.currentPlan = LicensePlan.FREE;
        saveLicense();
        if (player != null) {
            player.sendMessage(ColorUtils.parse("<gradient:#00ff00:#008000><b>Activated</b></gradient> <white>Free tier (local).</white>"));
            player.sendMessage(ColorUtils.parse("<gray>Use a license key from the dashboard for Pro or Ultimate.</gray>"));
        }
    }

    /** Player chose chat input wizard (must type key or "cancel"). */
    public void beginLicenseChatInput(Player player) {
        // Only registers the player; onAsyncChat then consumes their next chat message as the key.
        awaitingLicenseChat.add(player.getUniqueId());
    }

    /**
     * Makes two requests in sequence: the status check rejects expired or used keys, and only then
     * is the key validated. Each failure only messages the player and leaves the state untouched,
     * and a null player makes it silent.
     */
    public void activate(String key, Player player) {
        if (player != null) {
            player.sendMessage(ColorUtils.parse("<gray>Contacting licensing server...</gray>"));
        }
        webClient.checkLicenseStatus(key)
                .whenComplete((checkResult, checkThrowable) -> Bukkit.getScheduler().runTask(plugin, () -> {
            if (checkThrowable != null) {
                if (player != null) {
                    player.sendMessage(ColorUtils.parse("<red><b>Check error:</b> " + checkThrowable.getMessage() + "</red>"));
                }
                return;
            }
            if (checkResult.error() != null) {
                if (player != null) {
                    player.sendMessage(ColorUtils.parse("<red><b>Check Failed:</b> " + checkResult.error() + "</red>"));
                }
                return;
            }
            // Expiry is checked first, so a key that is both expired and used is reported as
            // expired.
            if (checkResult.isExpired()) {
                if (player != null) {
                    player.sendMessage(ColorUtils.parse("<red>This license key has expired.</red>"));
                }
                return;
            }
            if (checkResult.isUsed()) {
                if (player != null) {
                    player.sendMessage(ColorUtils.parse("<red>This license key has already been redeemed.</red>"));
                }
                return;
            }
            webClient.validateLicense(key).whenComplete((result, throwable) -> Bukkit.getScheduler().runTask(plugin, () -> {
                if (throwable != null) {
                    if (player != null) {
                        player.sendMessage(ColorUtils.parse("<red><b>Activation error:</b> " + throwable.getMessage() + "</red>"));
                    }
                    return;
                }
                // Only a valid result changes state; the key is stored as given, and an unknown
                // plan becomes FREE.
                if (result.valid()) {
                    this.activated = true;
                    this.licenseKey = key;
                    try {
                        this.currentPlan = LicensePlan.valueOf(result.plan());
                    } catch (Exception e) {
                        this.currentPlan = LicensePlan.FREE;
                    }
                    saveLicense();

                    if (player != null) {
                        player.sendMessage(ColorUtils.parse("<gradient:#00ff00:#008000><b>Success!</b></gradient> <white>System activated.</white>"));
                        player.sendMessage(ColorUtils.parse("<gray>Plan: </gray>" + currentPlan.getDisplayName()));
                    }
                } else {
                    if (player != null) {
                        player.sendMessage(ColorUtils.parse("<red><b>Activation Failed:</b> " + result.error() + "</red>"));
                    }
                }
            }));
        }));
    }

    public LicensePlan getCurrentPlan() {
        return currentPlan;
    }

    public boolean isActivated() {
        return activated;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public LicenseWebClient getWebClient() {
        return webClient;
    }

    public BukkitTask getRevalidationTask() {
        return revalidationTask;
    }

    /**
     * Returns the live set, so callers' changes decide whom onAsyncChat intercepts.
     */
    public Set<UUID> getAwaitingLicenseChat() {
        return awaitingLicenseChat;
    }
}
