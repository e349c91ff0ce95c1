/*
 * Screens each login on the async pre-login event with a chain of checks, and the first check that
 * fails ends the chain. The order is: a drop of known-bad IPs (only when silent removal is on),
 * the configured username regexes, basic name rules, an HTTP VPN/hosting lookup, name heuristics,
 * and a per-IP join counter. Failing checks call block, which disallows the login, logs it,
 * reports it to analytics, protection and the webhook, and can feed the per-IP correlation window.
 * Pre-login threads share the three maps with a repeating async task that clears join counts and
 * prunes correlation windows every minute.
 */
package com.ralderel.securemc.detection;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralderel.securemc.SecureMC;
import com.ralderel.securemc.analytics.AnalyticsModule;
import com.ralderel.securemc.core.BaseModule;
import com.ralderel.securemc.core.ConfigModule;
import com.ralderel.securemc.core.WebhookModule;
import com.ralderel.securemc.licensing.LicensingModule;
import com.ralderel.securemc.licensing.PlanFeatures;
import com.ralderel.securemc.protection.ProtectionModule;
import com.ralderel.securemc.utils.ColorUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class DetectionModule extends BaseModule implements Listener {

    /**
     * Maps an IP to the millisecond time it was added. Only key presence is read, and only in the
     * silent-removal drop. Entries are added by the heuristic bot check, the rapid-reconnect check
     * and the correlation threshold, and are removed only when onDisable clears the map.
     */
    private final Map<String, Long> knownBadIps = new ConcurrentHashMap<>();
    /**
     * Counts, per IP, the logins that reached the final check since the last one-minute reset by
     * the timer task.
     */
    private final Map<String, Integer> joinAttempts = new ConcurrentHashMap<>();
    /** Timestamps (ms) of blocked attempts per IP for intelligent threat correlation. */
    private final Map<String, ArrayDeque<Long>> correlationHits = new ConcurrentHashMap<>();

    /**
     * Default client with 2500 ms timeouts. Each lookup derives a client from it through
     * newBuilder, so lookups share its connection pool and dispatcher while using their own
     * configured timeouts.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(2500, TimeUnit.MILLISECONDS)
            .readTimeout(2500, TimeUnit.MILLISECONDS)
            .build();

    public DetectionModule(SecureMC plugin) { super(plugin); }

    @Override
    public void onEnable() {
        Bukkit.getPluginManager().registerEvents(this, plugin);
        // 20 ticks per second makes 20 * 60 = 1200 ticks, so the task first runs after one minute
        // and then once every minute, off the main thread.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            joinAttempts.clear();
            pruneCorrelationWindows();
        }, 20L * 60, 20L * 60);
    }

    /**
     * Drops timestamps older than the window and removes IPs left with none. The window is never
     * below 60 000 ms; the default is 900 000 ms (15 minutes). Synchronized with
     * registerCorrelationHit, which runs on the pre-login threads.
     */
    private synchronized void pruneCorrelationWindows() {
        long now = System.currentTimeMillis();
        ConfigModule config = plugin.getModuleManager().getModule(ConfigModule.class);
        long window = Math.max(60_000L, config.getSettings().getLong("detection.correlation-window-ms", 900_000L));
        // Walks a copy of the keys so that removing emptied entries does not change the set being
        // iterated.
        for (String ip : new ArrayList<>(correlationHits.keySet())) {
            ArrayDeque<Long> hits = correlationHits.get(ip);
            // Skips a key whose entry is already gone by the time it is read.
            if (hits == null) continue;
            // Deques are ordered oldest first because hits are appended at the end. The test is
            // strict: with a 900 000 ms window, a hit 900 001 ms old is dropped and one 900 000 ms
            // old is kept.
            while (!hits.isEmpty() && now - hits.peekFirst() > window) {
                hits.pollFirst();
            }
            if (hits.isEmpty()) {
                correlationHits.remove(ip);
            }
        }
    }

    @Override
    public void onDisable() {
        knownBadIps.clear();
        joinAttempts.clear();
        correlationHits.clear();
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        String name = event.getName();
        String ip = event.getAddress().getHostAddress();

        LicensingModule licensing = plugin.getModuleManager().getModule(LicensingModule.class);

        // A remembered IP is kicked with an empty message before any other check runs, and nothing
        // is logged or counted.
        if (PlanFeatures.silentBotRemoval(licensing)) {
            if (knownBadIps.containsKey(ip)) {
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, Component.empty());
                return;
            }
        }

        ConfigModule config = plugin.getModuleManager().getModule(ConfigModule.class);

        // The second key is read only when the first list is empty or absent, so a non-empty first
        // list fully replaces it.
        List<String> blockedPatterns = config.getSettings().getStringList("detection.blocked-username-regex");
        if (blockedPatterns.isEmpty()) {
            blockedPatterns = config.getSettings().getStringList("detection.username-patterns");
        }
        for (String regex : blockedPatterns) {
            try {
                // Pattern.matches needs the whole name to match: "bot" does not match "bot123",
                // but "bot.*" does. A bad regex throws, is logged, and the loop moves on to the
                // next pattern.
                if (Pattern.matches(regex, name)) {
                    block(event, "Irregular username pattern detected.", licensing);
                    return;
                }
            } catch (Exception e) {
                plugin.getLogger().warning("[Detection] Invalid username pattern " + regex + ": " + e.getMessage());
            }
        }

        // Applies only to plans with basic but not pro detection. Example: "ab" (length 2) or
        // "12345" (all digits) is blocked; "abc" passes.
        if (PlanFeatures.basicSmartDetection(licensing) && !PlanFeatures.hasPro(licensing)) {
            if (name.length() < 3 || name.chars().allMatch(Character::isDigit)) {
                block(event, "Basic identity checks failed.", licensing);
                return;
            }
        }

        if (PlanFeatures.advancedVpnDetection(licensing)) {
            String urlTemplate = config.getSettings().getString("detection.vpn-lookup-url", "");
            // The lookup is skipped when the template is blank or contains "YOUR_".
            if (urlTemplate != null && !urlTemplate.isBlank() && !urlTemplate.contains("YOUR_")) {
                int connectMs = config.getSettings().getInt("detection.vpn-lookup-connect-timeout-ms", 2500);
                int readMs = config.getSettings().getInt("detection.vpn-lookup-read-timeout-ms", 2500);
                OkHttpClient client = httpClient.newBuilder()
                        .connectTimeout(connectMs, TimeUnit.MILLISECONDS)
                        .readTimeout(readMs, TimeUnit.MILLISECONDS)
                        .build();
                // Every occurrence of {ip} in the template is replaced with the client's address.
                String url = urlTemplate.replace("{ip}", ip);
                // The call is synchronous on the pre-login thread, so it can hold the login for up
                // to the connect plus read timeouts. Any failure lets the login continue to the
                // next checks: a network error, a body that is not a JSON object, or a field that
                // is not boolean.
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        String raw = response.body().string();
                        if (raw != null && !raw.isBlank()) {
                            JsonObject lookup = JsonParser.parseString(raw).getAsJsonObject();
                            boolean bad = false;
                            // Either "proxy" or "hosting" being true marks the address bad. A
                            // missing or JSON-null field counts as false.
                            if (lookup.has("proxy") && !lookup.get("proxy").isJsonNull() && lookup.get("proxy").getAsBoolean()) {
                                bad = true;
                            }
                            if (lookup.has("hosting") && !lookup.get("hosting").isJsonNull() && lookup.get("hosting").getAsBoolean()) {
                                bad = true;
                            }
                            if (bad) {
                                block(event, "Advanced VPN / hosting network blocked.", licensing);
                                return;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

        if (PlanFeatures.advancedSmartDetection(licensing)) {
            // repeats counts adjacent equal pairs, so "aaaa" gives 3 and is blocked. digitRatio
            // for "abc12" is 2/5 = 0.4, which passes, while "ab123" gives 3/5 = 0.6 and is
            // blocked. Names such as "RoBot" are caught by the lower-cased "bot" test.
            int digits = 0, repeats = 0;
            for (int i = 0; i < name.length(); i++) {
                if (Character.isDigit(name.charAt(i))) digits++;
                if (i > 0 && name.charAt(i) == name.charAt(i - 1)) repeats++;
            }
            double digitRatio = name.isEmpty() ? 0.0 : (double) digits / name.length();
            boolean isHeuristicBot = repeats >= 3 || digitRatio > 0.45 || name.toLowerCase().contains("bot");
            if (isHeuristicBot) {
                block(event, "Smart detection engine identified suspicious identity.", licensing);
                // The IP is remembered only under silent removal; otherwise only this one login is
                // blocked.
                if (PlanFeatures.silentBotRemoval(licensing)) {
                    knownBadIps.put(ip, System.currentTimeMillis());
                }
                return;
            }
        }

        // Only logins that passed every earlier check get here, because each block above returns
        // first.
        if (PlanFeatures.advancedVpnDetection(licensing)) {
            // merge counts this login atomically across parallel pre-login threads; attempts is the
            // count before it. Between minute resets the first 11 logins pass (counts 0 to 10),
            // and the 12th and later are blocked and add the IP to the known-bad list.
            int attempts = joinAttempts.merge(ip, 1, Integer::sum) - 1;
            if (attempts > 10) {
                block(event, "Advanced traffic analysis blocked rapid reconnect pattern.", licensing);
                knownBadIps.put(ip, System.currentTimeMillis());
                return;
            }
        }
    }

    /**
     * Rejects the login and spreads the event to logging, analytics, protection strikes,
     * correlation and the webhook. Which of these run depends on plan features.
     */
    private void block(AsyncPlayerPreLoginEvent event, String reason, LicensingModule licensing) {
        String name = event.getName();
        String ip = event.getAddress().getHostAddress();

        // Silent removal kicks with an empty message; otherwise the player sees the reason in red.
        if (PlanFeatures.silentBotRemoval(licensing)) {
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, Component.empty());
        } else {
            event.disallow(
                    AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                    ColorUtils.parse("<red>🛡️ Security Violation: " + reason + "</red>")
            );
        }

        plugin.getLogger().warning("[Detection] Blocked " + name + " (" + ip + "): " + reason);

        // Each block increments the blocked counter and records a "block" threat event as "name:
        // reason".
        plugin.getModuleManager().getModule(AnalyticsModule.class).incrementBlocked();
        plugin.getModuleManager().getModule(AnalyticsModule.class).recordThreatEvent("block", name + ": " + reason);

        ProtectionModule protection = plugin.getModuleManager().getModule(ProtectionModule.class);
        // The strike is keyed by IP, and its reason carries a "detection:" prefix.
        protection.recordSecurityStrike(ip, "detection:" + reason);

        if (PlanFeatures.intelligentThreatCorrelation(licensing)) {
            registerCorrelationHit(ip, licensing);
        }

        if (PlanFeatures.webhookAlerts(licensing)) {
            // 0xFF0000 is the colour passed with the alert, pure red as an RGB integer.
            plugin.getModuleManager().getModule(WebhookModule.class).sendAlert(
                    "THREAT NEUTRALIZED",
                    "Blocked suspicious login: `" + name + "`\nReason: " + reason,
                    0xFF0000
            );
        }
    }

    /**
     * Synchronized with pruneCorrelationWindows on this instance because ArrayDeque is not
     * thread-safe. The threshold is at least 2 (default 4) and the window at least 60 000 ms.
     * Example with the defaults: the fourth block of one IP within 15 minutes adds it to
     * knownBadIps and empties its deque, so counting starts again from zero.
     */
    private synchronized void registerCorrelationHit(String ip, LicensingModule licensing) {
        ConfigModule config = plugin.getModuleManager().getModule(ConfigModule.class);
        int need = Math.max(2, config.getSettings().getInt("detection.correlation-strikes-for-blocklist", 4));
        long window = Math.max(60_000L, config.getSettings().getLong("detection.correlation-window-ms", 900_000L));
        long now = System.currentTimeMillis();
        ArrayDeque<Long> hits = correlationHits.computeIfAbsent(ip, k -> new ArrayDeque<>());
        hits.addLast(now);
        // The new hit is appended before trimming and is never dropped, because now - now is 0.
        while (!hits.isEmpty() && now - hits.peekFirst() > window) {
            hits.pollFirst();
        }
        if (hits.size() >= need) {
            knownBadIps.put(ip, now);
            hits.clear();
            plugin.getModuleManager().getModule(AnalyticsModule.class).recordThreatEvent("correlation", "IP blocklist: " + ip);
        }
    }
}
