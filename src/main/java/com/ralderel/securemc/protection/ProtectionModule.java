/*
 * Screens logins, chat, commands and book edits on a Bukkit/Paper server, refusing or cancelling
 * them when per-IP or per-player limits are passed. The pre-login handler runs a fixed chain of
 * checks: lockout, reconnect cooldown, free-plan burst window, per-IP account cap, free-plan
 * attack-mode block, then a queue delay. It also feeds the join counter that a once-a-second async
 * task reads to switch attack mode on and off. Attack mode tightens other limits: on Pro, a lower
 * account cap and longer chat and command cooldowns; on other plans, a hard block. Refusals become
 * strikes that can lock an IP out, and every feature is gated through PlanFeatures on each call.
 */
package com.ralderel.securemc.protection;

import com.ralderel.securemc.SecureMC;
import com.ralderel.securemc.analytics.AnalyticsModule;
import com.ralderel.securemc.core.BaseModule;
import com.ralderel.securemc.core.ConfigModule;
import com.ralderel.securemc.core.WebhookModule;
import com.ralderel.securemc.licensing.LicensingModule;
import com.ralderel.securemc.licensing.PlanFeatures;
import com.ralderel.securemc.utils.ColorUtils;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.meta.BookMeta;

/**
 * The maps are concurrent because pre-login and chat events arrive on async threads while join,
 * quit and login events run on the main thread.
 */
public class ProtectionModule extends BaseModule implements Listener {

    /**
     * Time in milliseconds of the last pre-login per IP string that got past the reconnect check;
     * refused reconnects return before the write, so they do not extend the wait.
     */
    private final Map<String, Long> lastJoin = new ConcurrentHashMap<>();
    /**
     * Claimed login slots per IP. Incremented in onPreLogin, decremented on its own refusal, by
     * releaseSlot when a later stage refuses, and on quit; removed on quit once it reaches zero or
     * below.
     */
    private final Map<String, AtomicInteger> accountsPerIp = new ConcurrentHashMap<>();
    /** The IP whose per-IP slot each login claimed in onPreLogin, until the login is settled. */
    private final Map<UUID, String> claimedSlots = new ConcurrentHashMap<>();
    /**
     * Last chat attempt time per player UUID string. Every attempt that reaches the cooldown step
     * overwrites it, blocked or not, so continuous spam keeps the player inside the cooldown.
     */
    private final Map<String, Long> chatCooldown = new ConcurrentHashMap<>();
    /**
     * Same as chatCooldown for commands, but only lines that pass the length, budget and exploit
     * checks reach the write.
     */
    private final Map<String, Long> commandCooldown = new ConcurrentHashMap<>();
    /**
     * Per-IP pre-login timestamps inside the burst window, filled only when the free-plan flood
     * shield applies.
     */
    private final Map<String, ArrayDeque<Long>> freeBurstJoins = new ConcurrentHashMap<>();
    /**
     * Epoch millisecond until which an IP is refused at pre-login; expired entries are removed
     * lazily on that IP's next attempt.
     */
    private final Map<String, Long> lockoutUntil = new ConcurrentHashMap<>();
    /**
     * Per-IP strike timestamps in time order, trimmed to the strike window on each new strike.
     */
    private final Map<String, ArrayDeque<Long>> strikeHistory = new ConcurrentHashMap<>();
    /**
     * Per-player one-second action counter shared by the chat and command handlers.
     */
    private final Map<UUID, SecondBucket> actionBurst = new ConcurrentHashMap<>();
    /**
     * Pre-logins counted in the current second, once past the lockout check; the timer reads and
     * zeroes it.
     */
    private final AtomicInteger joinsLastSecond = new AtomicInteger(0);

    /**
     * Set by enableAttackMode and cleared by disableAttackMode.
     */
    private boolean attackMode = false;
    /**
     * Epoch millisecond after which the timer ends automatic attack mode; Long.MAX_VALUE while
     * manual mode holds it.
     */
    private long attackModeEndTime = 0;
    /**
     * While set, checkAttackMode returns at once, so only setManualAttackMode(false) or
     * disableAttackMode ends the mode.
     */
    private boolean manualAttackMode = false;
    /**
     * Loaded from protection.auto-captcha and exposed through isAutoCaptchaEnabled.
     */
    private boolean autoCaptchaEnabled = true;
    /**
     * Consecutive busy seconds, held between 0 and 12, used to lower the join threshold under
     * adaptive security.
     */
    private int stressStreak = 0;

    // Protection toggles
    private boolean chatProtection = true;
    /**
     * These toggles all start true and are overwritten from config by applySettings during
     * onEnable.
     */
    private boolean commandProtection = true;
    private boolean reconnectCooldown = true;
    private boolean accountLimiting = true;
    private boolean packetFiltering = true;
    private boolean antiCrash = true;
    private boolean pingProtection = true;
    private boolean joinQueue = true;

    public ProtectionModule(SecureMC plugin) {
        super(plugin);
    }

    @Override
    public void onEnable() {
        // Registers every @EventHandler in this class; the toggles are loaded right after, before
        // the timer's first run.
        Bukkit.getPluginManager().registerEvents(this, plugin);
        applySettings();

        // Join rate checker
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            checkAttackMode(joinsLastSecond.getAndSet(0));
        }, 20L, 20L);
    }

    @Override
    public void onDisable() {
        lastJoin.clear();
        accountsPerIp.clear();
        claimedSlots.clear();
        chatCooldown.clear();
        commandCooldown.clear();
        freeBurstJoins.clear();
        lockoutUntil.clear();
        strikeHistory.clear();
        actionBurst.clear();
    }

    /**
     * Registra strike de segurança por IP; ao acumular, aplica lockout temporário.
     */
    public synchronized void recordSecurityStrike(String ip, String reason) {
        // Synchronized because onPreLogin calls it from parallel async threads and the strike
        // deques are plain ArrayDeques. A null or blank IP records nothing.
        if (ip == null || ip.isBlank()) return;
        LicensingModule licensing = plugin.getModuleManager().getModule(LicensingModule.class);
        // Without autoThreatResponse, nothing is stored and no analytics event is sent.
        if (!PlanFeatures.autoThreatResponse(licensing)) return;
        ConfigModule config = plugin.getModuleManager().getModule(ConfigModule.class);
        // Each setting is clamped to a floor: at least 2 strikes, a 30-second window and a
        // 30-second lockout; defaults are 5 strikes in 300 s with a 120 s lockout.
        int strikesNeeded = Math.max(2, config.getSettings().getInt("protection.auto-punish-strikes", 5));
        int windowSec = Math.max(30, config.getSettings().getInt("protection.auto-punish-strike-window-seconds", 300));
        long lockoutSec = Math.max(30L, config.getSettings().getLong("protection.auto-punish-lockout-seconds", 120L));
        long now = System.currentTimeMillis();
        // The new strike is appended first, then old ones are dropped from the front, so the size
        // counts strikes in the window including this one. Example with defaults: strikes at 0,
        // 100, 200, 290 and 310 s; at 310 s the first is 310 s old and removed, leaving four, so
        // no lockout yet.
        ArrayDeque<Long> strikes = strikeHistory.computeIfAbsent(ip, k -> new ArrayDeque<>());
        strikes.addLast(now);
        while (!strikes.isEmpty() && now - strikes.peekFirst() > windowSec * 1000L) {
            strikes.pollFirst();
        }
        // Every counted strike is reported, whether or not it triggers a lockout.
        plugin.getModuleManager().getModule(AnalyticsModule.class)
                .recordThreatEvent("strike", reason + " (" + ip + ")");
        // On reaching the count the IP is locked until now plus the lockout, and the history is
        // emptied, so after the lockout a full new set of strikes is needed.
        if (strikes.size() >= strikesNeeded) {
            lockoutUntil.put(ip, now + lockoutSec * 1000L);
            strikes.clear();
            plugin.getModuleManager().getModule(AnalyticsModule.class)
                    .recordThreatEvent("lockout", "Auto lockout: " + ip);
        }
    }

    /**
     * Called once a second from the async timer with the number of pre-logins counted in that
     * second.
     */
    private void checkAttackMode(int joins) {
        if (manualAttackMode) return;
        ConfigModule config = plugin.getModuleManager().getModule(ConfigModule.class);
        LicensingModule licensing = plugin.getModuleManager().getModule(LicensingModule.class);
        int base = config.getSettings().getInt("protection.join-threshold", 5);
        int threshold = base;
        if (PlanFeatures.adaptiveSecurity(licensing)) {
            int maxReduction = Math.max(0, config.getSettings().getInt("protection.adaptive-threshold-max-reduction", 2));
            // A second is busy when joins reach base minus one (at least 1); busy seconds raise
            // the streak by one up to 12, quiet ones lower it by one down to 0.
            if (joins >= Math.max(1, base - 1)) {
                stressStreak = Math.min(stressStreak + 1, 12);
            } else {
                stressStreak = Math.max(0, stressStreak - 1);
            }
            // Every three busy seconds remove one from the threshold, up to maxReduction and never
            // below 2. Example: base 5, maxReduction 2, streak 7 gives min(2, 7/3 = 2) = 2 and
            // threshold 3; streak 2 gives reduction 0 and threshold 5.
            int reduction = Math.min(maxReduction, stressStreak / 3);
            threshold = Math.max(2, base - reduction);
        } else {
            stressStreak = 0;
        }
        // Because of the !attackMode test, while the mode is on this branch is skipped and the
        // mode ends once its end time passes, whatever the join count; a continuing flood can turn
        // it on again a second later.
        if (joins >= threshold && !attackMode && PlanFeatures.dynamicAttackMode(licensing)) {
            enableAttackMode();
        } else if (attackMode && System.currentTimeMillis() > attackModeEndTime) {
            disableAttackMode();
        }
    }

    /**
     * manualAttackMode is set before enableAttackMode so that call leaves the end time alone; the
     * end time is then pushed to Long.MAX_VALUE.
     */
    public void setManualAttackMode(boolean enabled) {
        this.manualAttackMode = enabled;
        if (enabled) {
            enableAttackMode();
            attackModeEndTime = Long.MAX_VALUE;
        } else {
            disableAttackMode();
        }
    }

    /**
     * Updates the live field, writes the key applySettings reads, and saves at once.
     */
    public void setAutoCaptchaEnabled(boolean enabled) {
        this.autoCaptchaEnabled = enabled;
        plugin.getModuleManager().getModule(ConfigModule.class).getSettings().set("protection.auto-captcha", enabled);
        plugin.getModuleManager().getModule(ConfigModule.class).saveConfigs();
    }

    /**
     * Each setter changes the live field, writes the same key that applySettings reads, and saves
     * the configs straight away, so the choice survives a reload.
     */
    public void setChatProtection(boolean enabled) { this.chatProtection = enabled; plugin.getModuleManager().getModule(ConfigModule.class).getSettings().set("protection.chat-enabled", enabled); plugin.getModuleManager().getModule(ConfigModule.class).saveConfigs(); }
    public void setCommandProtection(boolean enabled) { this.commandProtection = enabled; plugin.getModuleManager().getModule(ConfigModule.class).getSettings().set("protection.command-enabled", enabled); plugin.getModuleManager().getModule(ConfigModule.class).saveConfigs(); }
    public void setReconnectCooldown(boolean enabled) { this.reconnectCooldown = enabled; plugin.getModuleManager().getModule(ConfigModule.class).getSettings().set("protection.reconnect-enabled", enabled); plugin.getModuleManager().getModule(ConfigModule.class).saveConfigs(); }
    public void setAccountLimiting(boolean enabled) { this.accountLimiting = enabled; plugin.getModuleManager().getModule(ConfigModule.class).getSettings().set("protection.account-limiting-enabled", enabled); plugin.getModuleManager().getModule(ConfigModule.class).saveConfigs(); }
    public void setPacketFiltering(boolean enabled) { this.packetFiltering = enabled; plugin.getModuleManager().getModule(ConfigModule.class).getSettings().set("protection.packet-filtering", enabled); plugin.getModuleManager().getModule(ConfigModule.class).saveConfigs(); }
    public void setAntiCrash(boolean enabled) { this.antiCrash = enabled; plugin.getModuleManager().getModule(ConfigModule.class).getSettings().set("protection.anti-crash", enabled); plugin.getModuleManager().getModule(ConfigModule.class).saveConfigs(); }
    public void setPingProtection(boolean enabled) { this.pingProtection = enabled; plugin.getModuleManager().getModule(ConfigModule.class).getSettings().set("protection.ping-protection", enabled); plugin.getModuleManager().getModule(ConfigModule.class).saveConfigs(); }
    public void setJoinQueue(boolean enabled) { this.joinQueue = enabled; plugin.getModuleManager().getModule(ConfigModule.class).getSettings().set("protection.join-queue", enabled); plugin.getModuleManager().getModule(ConfigModule.class).saveConfigs(); }

    /**
     * Public so it can be called again after a config reload; any missing key reads as true.
     */
    public void applySettings() {
        ConfigModule config = plugin.getModuleManager().getModule(ConfigModule.class);
        this.autoCaptchaEnabled = config.getSettings().getBoolean("protection.auto-captcha", true);
        this.chatProtection = config.getSettings().getBoolean("protection.chat-enabled", true);
        this.commandProtection = config.getSettings().getBoolean("protection.command-enabled", true);
        this.reconnectCooldown = config.getSettings().getBoolean("protection.reconnect-enabled", true);
        this.accountLimiting = config.getSettings().getBoolean("protection.account-limiting-enabled", true);
        this.packetFiltering = config.getSettings().getBoolean("protection.packet-filtering", true);
        this.antiCrash = config.getSettings().getBoolean("protection.anti-crash", true);
        this.pingProtection = config.getSettings().getBoolean("protection.ping-protection", true);
        this.joinQueue = config.getSettings().getBoolean("protection.join-queue", true);
    }

    public boolean isChatProtection() { return chatProtection; }
    public boolean isCommandProtection() { return commandProtection; }
    public boolean isReconnectCooldown() { return reconnectCooldown; }
    public boolean isAccountLimiting() { return accountLimiting; }
    public boolean isPacketFiltering() { return packetFiltering; }
    public boolean isAntiCrash() { return antiCrash; }
    public boolean isPingProtection() { return pingProtection; }
    public boolean isJoinQueue() { return joinQueue; }

    /**
     * Each call sets the flag, restarts the end time unless manual, counts a trigger and sends the
     * log line and webhook alert, even if attack mode is already on.
     */
    public void enableAttackMode() {
        this.attackMode = true;
        ConfigModule config = plugin.getModuleManager().getModule(ConfigModule.class);
        // Duration is in minutes; the default 10 puts the end time 600,000 ms ahead.
        int duration = config.getSettings().getInt("protection.attack-mode-duration", 10);
        if (!manualAttackMode) {
            this.attackModeEndTime = System.currentTimeMillis() + (duration * 60 * 1000L);
        }
        
        // Estatística: Ataque Detectado
        plugin.getModuleManager().getModule(AnalyticsModule.class).markAttackModeTriggered();
        
        ColorUtils.log("<red><b>[ALARM]</b></red> <white>High join rate detected. Engaging Attack Mode protocols.</white>");
        plugin.getModuleManager().getModule(WebhookModule.class).sendAlert("ATTACK DETECTED", "High join rate detected. System is now in lockdown.", 0xFF0000);
    }

    /**
     * Also clears the manual flag and the streak, so the next timer tick resumes automatic checks
     * from a quiet start.
     */
    public void disableAttackMode() {
        this.attackMode = false;
        this.manualAttackMode = false;
        this.stressStreak = 0;
        ColorUtils.log("<green><b>[INFO]</b></green> <white>Join rate stabilized. Disengaging Attack Mode.</white>");
        
        // Estatística: Modo Ataque Encerrado
        plugin.getModuleManager().getModule(AnalyticsModule.class).recordThreatEvent("attack_mode_end", "Attack mode disengaged");
    }

    /* ================= SECURITY EVENTS ================= */

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        // LOWEST priority makes this the first listener to see the login; one already refused
        // elsewhere is neither counted nor changed.
        if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) return;

        LicensingModule licensing = plugin.getModuleManager().getModule(LicensingModule.class);
        // The textual host address is the key for every per-IP map.
        String ip = event.getAddress().getHostAddress();
        long now = System.currentTimeMillis();

        Long locked = lockoutUntil.get(ip);
        if (locked != null) {
            if (locked > now) {
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                        ColorUtils.parse("<red>Security Protocol: Temporary network lockout active.</red>"));
                return;
            }
            lockoutUntil.remove(ip);
        }

        // Counted only after the lockout check, so locked-out IPs do not push toward attack mode,
        // while logins refused further down still count.
        joinsLastSecond.incrementAndGet();
        plugin.getModuleManager().getModule(AnalyticsModule.class).incrementJoins();

        // The setting is in seconds, default 5. Example: joined at 10,000 ms, retry at 13,000 ms
        // gives 3,000 < 5,000 and is refused; lastJoin stays 10,000, so a retry at 15,000 ms
        // passes.
        if (reconnectCooldown && lastJoin.containsKey(ip)) {
            ConfigModule config = plugin.getModuleManager().getModule(ConfigModule.class);
            long cooldown = config.getSettings().getLong("protection.reconnect-cooldown", 5) * 1000;
            if (now - lastJoin.get(ip) < cooldown) {
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                        ColorUtils.parse("<red>Security Protocol: Please wait before reconnecting.</red>"));
                return;
            }
        }
        // Written even when the reconnect check is off, and before the later checks, so a login
        // refused below still starts a new cooldown.
        lastJoin.put(ip, now);

        ConfigModule config = plugin.getModuleManager().getModule(ConfigModule.class);
        // The burst shield applies only to plans with joinFloodAndRateLimit that are not Pro.
        if (PlanFeatures.joinFloodAndRateLimit(licensing) && !PlanFeatures.hasPro(licensing)) {
            // Floors of 3 joins and 5 seconds. With defaults, the eleventh pre-login within 20
            // seconds sees recentJoins 11 > 10 and is refused; refused attempts stay in the window
            // too.
            int maxBurst = Math.max(3, config.getSettings().getInt("protection.free-burst-max-joins", 10));
            int windowSec = Math.max(5, config.getSettings().getInt("protection.free-burst-window-seconds", 20));
            ArrayDeque<Long> burst = freeBurstJoins.computeIfAbsent(ip, k -> new ArrayDeque<>());
            int recentJoins;
            // Logins from one IP can run on parallel pre-login threads, so the deque is changed
            // under its own lock.
            synchronized (burst) {
                burst.addLast(now);
                while (!burst.isEmpty() && now - burst.peekFirst() > windowSec * 1000L) {
                    burst.pollFirst();
                }
                recentJoins = burst.size();
            }
            if (recentJoins > maxBurst) {
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                        ColorUtils.parse("<red>Security Protocol: Too many connections from your network (free flood shield).</red>"));
                plugin.getModuleManager().getModule(AnalyticsModule.class).incrementBlocked();
                recordSecurityStrike(ip, "free_burst");
                return;
            }
        }

        if (accountLimiting) {
            // Floor of 1, default 3; Pro during attack mode lowers it by one, so the default
            // becomes 2.
            int maxPerIp = Math.max(1, config.getSettings().getInt("detection.max-accounts-per-ip", 3));
            if (attackMode && PlanFeatures.hasPro(licensing)) {
                maxPerIp = Math.max(1, maxPerIp - 1);
            }
            // Incrementing first and undoing on refusal makes the check and the claim one atomic
            // step, so two parallel logins from one IP cannot both take the last slot.
            AtomicInteger count = accountsPerIp.computeIfAbsent(ip, key -> new AtomicInteger(0));
            int current = count.incrementAndGet();
            if (current > maxPerIp) {
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                        ColorUtils.parse("<red>Security Protocol: Too many accounts from your network.</red>"));
                plugin.getModuleManager().getModule(AnalyticsModule.class).incrementBlocked();
                count.decrementAndGet();
                recordSecurityStrike(ip, "account_cap");
                return;
            }
            // Recorded by UUID so the release hooks can find which IP's count to give back.
            claimedSlots.put(event.getUniqueId(), ip);
        }

        // The counter already includes this login, so at most two pre-logins per second get
        // through here. The account slot was claimed above; onPreLoginResult gives it back after
        // this refusal.
        if (attackMode && !PlanFeatures.hasPro(licensing)) {
            if (joinsLastSecond.get() > 2) {
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                        ColorUtils.parse("<red>Security Protocol: Server in protective mode.</red>"));
                recordSecurityStrike(ip, "attack_free");
                return;
            }
        }

        // Sleeps the async pre-login thread for 500 ms, not the main thread; an interrupt ends the
        // wait early and is ignored.
        if (joinQueue && attackMode && PlanFeatures.joinQueueSystem(licensing)) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {}
        }
    }

    /**
     * MONITOR runs after every other pre-login listener. A login that is refused after onPreLogin
     * claimed its per-IP slot (by a later listener, or by the server's ban, whitelist or full
     * check in PlayerLoginEvent) never joins or quits, so the slot is given back here.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPreLoginResult(AsyncPlayerPreLoginEvent event) {
        // Refusals made before the claim find no entry in claimedSlots, so nothing is given back
        // twice.
        if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) releaseSlot(event.getUniqueId());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onLoginResult(PlayerLoginEvent event) {
        // An accepted login drops only the claim entry; its slot stays counted until onQuit
        // returns it.
        if (event.getResult() != PlayerLoginEvent.Result.ALLOWED) releaseSlot(event.getPlayer().getUniqueId());
        else claimedSlots.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Does nothing if no claim exists or the IP's count was already removed; a count left at zero
     * here stays in the map.
     */
    private void releaseSlot(UUID id) {
        String ip = claimedSlots.remove(id);
        AtomicInteger count = ip == null ? null : accountsPerIp.get(ip);
        if (count != null) count.decrementAndGet();
    }

    /**
     * Ping is checked 100 ticks (about five seconds) after joining, on the main thread; the
     * licensing module is captured at join time.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (!pingProtection) return;
        LicensingModule licensing = plugin.getModuleManager().getModule(LicensingModule.class);
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline()) return;
            int ping = player.getPing();
            // Over 5,000 ms the player is kicked; a ping of exactly 0 during attack mode only gets
            // a notice.
            if (ping > 5000) {
                player.kick(ColorUtils.parse("<red>🛡️ Security: Your ping is too high for the current stability mode.</red>"));
            } else if (PlanFeatures.advancedSmartDetection(licensing) && attackMode && ping == 0) {
                player.sendMessage(ColorUtils.parse("<yellow>SecureMC: verifying connection quality…</yellow>"));
            }
        }, 100L);
    }

    /**
     * Checks run in order: length and control characters, action budget, then the cooldown; the
     * first failure cancels and stops.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onChat(AsyncChatEvent event) {
        if (!chatProtection) return;
        Player player = event.getPlayer();
        if (player.hasPermission("securemc.bypass.spam")) return;

        ConfigModule config = plugin.getModuleManager().getModule(ConfigModule.class);
        LicensingModule licensing = plugin.getModuleManager().getModule(LicensingModule.class);

        if (antiCrash && PlanFeatures.basicAntiBot(licensing)) {
            // Floor 64, default 256, measured on the message's plain text.
            int maxLen = Math.max(64, config.getSettings().getInt("protection.max-chat-length", 256));
            String plain = PlainTextComponentSerializer.plainText().serialize(event.message());
            if (plain.length() > maxLen || containsControlChars(plain)) {
                event.setCancelled(true);
                player.sendMessage(ColorUtils.parse("<red>Message blocked (length / invalid characters).</red>"));
                plugin.getModuleManager().getModule(AnalyticsModule.class).incrementBlocked();
                return;
            }
        }

        // Budget is counted before the cooldown, so messages later blocked by the cooldown still
        // use up the second's budget.
        if (packetFiltering && PlanFeatures.advancedPacketAnalysis(licensing)) {
            if (exceedsActionBudget(player, config)) {
                event.setCancelled(true);
                player.sendMessage(ColorUtils.parse("<red>Action rate limited (packet flood shield).</red>"));
                plugin.getModuleManager().getModule(AnalyticsModule.class).incrementBlocked();
                return;
            }
        }

        long now = System.currentTimeMillis();
        // Floor 500 ms, default 1200, raised to at least 1800 for Pro in attack mode. Example with
        // defaults: messages at 0 and 1000 ms, the second is blocked; it still stores 1000, so one
        // at 2100 ms is only 1100 ms later and is blocked too.
        long cooldownMs = Math.max(500, config.getSettings().getLong("protection.chat-cooldown-ms", 1200));
        if (PlanFeatures.hasPro(licensing) && attackMode) {
            cooldownMs = Math.max(cooldownMs, 1800);
        }
        String key = player.getUniqueId().toString();
        Long last = chatCooldown.put(key, now);
        if (last != null && now - last < cooldownMs) {
            event.setCancelled(true);
            player.sendMessage(ColorUtils.parse("<red>Slow down. Chat spam protection triggered.</red>"));
            plugin.getModuleManager().getModule(AnalyticsModule.class).incrementBlocked();
        }
    }

    @SuppressWarnings("deprecation")
    @EventHandler(priority = EventPriority.HIGH)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (!commandProtection) return;
        Player player = event.getPlayer();
        if (player.hasPermission("securemc.bypass.spam")) return;

        ConfigModule config = plugin.getModuleManager().getModule(ConfigModule.class);
        LicensingModule licensing = plugin.getModuleManager().getModule(LicensingModule.class);
        // The full command line as typed, slash included.
        String msg = event.getMessage();

        if (antiCrash && PlanFeatures.basicAntiBot(licensing)) {
            // Floor 64, default 220, applied to the raw line.
            int maxLen = Math.max(64, config.getSettings().getInt("protection.max-command-length", 220));
            if (msg.length() > maxLen || containsControlChars(msg)) {
                event.setCancelled(true);
                player.sendMessage(ColorUtils.parse("<red>Command blocked (length / invalid characters).</red>"));
                plugin.getModuleManager().getModule(AnalyticsModule.class).incrementBlocked();
                return;
            }
        }

        if (packetFiltering && PlanFeatures.advancedPacketAnalysis(licensing)) {
            if (exceedsActionBudget(player, config)) {
                event.setCancelled(true);
                player.sendMessage(ColorUtils.parse("<red>Action rate limited (packet flood shield).</red>"));
                plugin.getModuleManager().getModule(AnalyticsModule.class).incrementBlocked();
                return;
            }
        }

        long now = System.currentTimeMillis();
        // Floor 400 ms, default 1000, raised to at least 1500 for Pro in attack mode.
        long cooldownMs = Math.max(400, config.getSettings().getLong("protection.command-cooldown-ms", 1000));
        if (PlanFeatures.hasPro(licensing) && attackMode) {
            cooldownMs = Math.max(cooldownMs, 1500);
        }
        // Patterns are plain substrings of the lowercased line, so they match anywhere in it,
        // including inside arguments.
        String cmd = msg.toLowerCase();
        if (PlanFeatures.antiExploitCommandFilter(licensing)) {
            if (cmd.contains("//calc") || cmd.contains("/pl ") || cmd.contains("minecraft:op")
                    || cmd.contains("give @a") || cmd.contains("fill ~")) {
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED + "Blocked by SecureMC anti-exploit filter.");
                plugin.getModuleManager().getModule(AnalyticsModule.class).incrementBlocked();
                return;
            }
        }

        // Reached only after the earlier checks pass, so lines they block do not touch the command
        // cooldown.
        String key = player.getUniqueId().toString();
        Long last = commandCooldown.put(key, now);
        if (last != null && now - last < cooldownMs) {
            event.setCancelled(true);
            player.sendMessage(ColorUtils.parse("<red>Slow down. Command spam protection triggered.</red>"));
            plugin.getModuleManager().getModule(AnalyticsModule.class).incrementBlocked();
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onBookEdit(PlayerEditBookEvent event) {
        if (!antiCrash || !PlanFeatures.basicAntiBot(plugin.getModuleManager().getModule(LicensingModule.class))) return;
        ConfigModule config = plugin.getModuleManager().getModule(ConfigModule.class);
        // Floor 500, default 3200; the first page over the limit cancels the whole edit.
        int maxPage = Math.max(500, config.getSettings().getInt("protection.max-book-page-length", 3200));
        BookMeta meta = event.getNewBookMeta();
        for (Component page : meta.pages()) {
            String plain = PlainTextComponentSerializer.plainText().serialize(page);
            if (plain.length() > maxPage) {
                event.setCancelled(true);
                event.getPlayer().sendMessage(ColorUtils.parse("<red>Book edit blocked (page too large).</red>"));
                plugin.getModuleManager().getModule(AnalyticsModule.class).incrementBlocked();
                return;
            }
        }
    }

    /**
     * Counts actions in fixed windows keyed by epoch second; floor 8, default 22. Example: the
     * 23rd action in one second returns true, and so does each later one in that second; the next
     * second starts again at zero.
     */
    private boolean exceedsActionBudget(Player player, ConfigModule config) {
        int max = Math.max(8, config.getSettings().getInt("protection.packet-actions-per-second-max", 22));
        long epochSecond = System.currentTimeMillis() / 1000L;
        SecondBucket bucket = actionBurst.computeIfAbsent(player.getUniqueId(), k -> new SecondBucket());
        if (bucket.epochSecond != epochSecond) {
            bucket.epochSecond = epochSecond;
            bucket.count = 0;
        }
        bucket.count++;
        return bucket.count > max;
    }

    /**
     * Flags any char below 32 other than newline, carriage return and tab; an empty string returns
     * false.
     */
    private static boolean containsControlChars(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 32 && c != '\n' && c != '\r' && c != '\t') {
                return true;
            }
        }
        return false;
    }

    /**
     * Epoch second of the current window and the number of actions counted in it.
     */
    private static final class SecondBucket {
        long epochSecond;
        int count;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Per-player maps are cleared by UUID so a rejoin starts with fresh cooldowns and budget.
        UUID uuid = event.getPlayer().getUniqueId();
        actionBurst.remove(uuid);
        chatCooldown.remove(uuid.toString());
        commandCooldown.remove(uuid.toString());

        // With no known address the per-IP count is left as is.
        String ip = event.getPlayer().getAddress() != null ? event.getPlayer().getAddress().getAddress().getHostAddress() : null;
        if (ip == null) return;
        AtomicInteger count = accountsPerIp.get(ip);
        if (count == null) return;
        // Each quit gives back one slot for its IP.
        int left = count.decrementAndGet();
        // When the last tracked account from an IP leaves, its count is dropped. Reconnect and
        // burst history, lockouts and strike history are kept, so a quit and rejoin still meets
        // the reconnect cooldown and the burst shield.
        if (left <= 0) {
            accountsPerIp.remove(ip);
        }
    }

    /**
     * These return the live maps and counter, so callers see and can change the module's own
     * state.
     */
    public Map<String, Long> getLastJoin() { return lastJoin; }
    public Map<String, AtomicInteger> getAccountsPerIp() { return accountsPerIp; }
    public Map<String, Long> getChatCooldown() { return chatCooldown; }
    public Map<String, Long> getCommandCooldown() { return commandCooldown; }
    public Map<String, ArrayDeque<Long>> getFreeBurstJoins() { return freeBurstJoins; }
    public Map<String, Long> getLockoutUntil() { return lockoutUntil; }
    public Map<String, ArrayDeque<Long>> getStrikeHistory() { return strikeHistory; }
    public Map<UUID, SecondBucket> getActionBurst() { return actionBurst; }
    public AtomicInteger getJoinsLastSecond() { return joinsLastSecond; }

    /**
     * Attack-mode fields are written by the timer thread and by command calls; these read the
     * current values.
     */
    public boolean isAttackMode() { return attackMode; }
    public long getAttackModeEndTime() { return attackModeEndTime; }
    public boolean isManualAttackMode() { return manualAttackMode; }
    public boolean isAutoCaptchaEnabled() { return autoCaptchaEnabled; }
    public int getStressStreak() { return stressStreak; }
}
