/*
 * Collects security counters and a bounded log of recent events, and shows them in a five-row
 * dashboard GUI. Other modules report through the increment methods, markAttackModeTriggered and
 * recordThreatEvent. The counters are AtomicLongs and the log is a ConcurrentLinkedDeque, so they
 * can be updated from any thread. openDashboard reads every value once, when the menu is built. It
 * asks PlanFeatures how much of the timeline the licence allows and asks ProtectionModule for the
 * attack status. The getters return the live objects, so callers can change or clear them
 * directly.
 */
package com.ralderel.securemc.analytics;

import com.ralderel.securemc.SecureMC;
import com.ralderel.securemc.core.BaseModule;
import com.ralderel.securemc.gui.impl.MainMenuGui;
import dev.triumphteam.gui.builder.item.ItemBuilder;
import com.ralderel.securemc.gui.lib.guis.Gui;
import dev.triumphteam.gui.guis.GuiItem;
import com.ralderel.securemc.licensing.LicensingModule;
import com.ralderel.securemc.licensing.PlanFeatures;
import com.ralderel.securemc.protection.ProtectionModule;
import com.ralderel.securemc.utils.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicLong;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class AnalyticsModule extends BaseModule {

    /**
     * Upper bound on the event log; recordThreatEvent drops the oldest entries beyond this.
     */
    private static final int MAX_EVENTS = 48;

    private final AtomicLong totalBlocked = new AtomicLong(0);
    private final AtomicLong totalJoins = new AtomicLong(0);
    /**
     * Zero means no attack mode has been recorded yet, and formatTime then shows a dash instead of
     * a time.
     */
    private final AtomicLong lastAttackTimestamp = new AtomicLong(0);
    private final AtomicLong captchaChallenges = new AtomicLong(0);
    private final AtomicLong captchaPassed = new AtomicLong(0);

    /**
     * Oldest events sit at the head and newest at the tail, so trimming polls the head and readers
     * walk the deque backwards.
     */
    private final ConcurrentLinkedDeque<SecurityEvent> recentEvents = new ConcurrentLinkedDeque<>();

    public AnalyticsModule(SecureMC plugin) {
        super(plugin);
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    public void incrementBlocked() {
        totalBlocked.incrementAndGet();
    }

    public void incrementJoins() {
        totalJoins.incrementAndGet();
    }

    /**
     * Besides stamping the time, each trigger adds one "attack_mode" entry to the timeline.
     */
    public void markAttackModeTriggered() {
        lastAttackTimestamp.set(System.currentTimeMillis());
        recordThreatEvent("attack_mode", "Dynamic attack mode engaged");
    }

    public void incrementCaptchaChallenges() {
        captchaChallenges.incrementAndGet();
    }

    public void incrementCaptchaPassed() {
        captchaPassed.incrementAndGet();
    }

    /**
     * The new event is appended first and the deque is trimmed afterwards. A loop rather than a
     * single poll removes every excess entry, including entries left by concurrent callers. For
     * example, a 48-entry log grows to 49 and one head entry is polled, leaving 48.
     */
    public void recordThreatEvent(String category, String detail) {
        recentEvents.addLast(new SecurityEvent(System.currentTimeMillis(), category, detail));
        while (recentEvents.size() > MAX_EVENTS) {
            recentEvents.pollFirst();
        }
    }

    /**
     * Returns a new list with the newest event first, holding at most max events. A max of zero or
     * less gives an empty list. Events recorded while the copy runs may or may not be included.
     */
    public List<SecurityEvent> copyRecentEvents(int max) {
        List<SecurityEvent> out = new ArrayList<>();
        Iterator<SecurityEvent> it = recentEvents.descendingIterator();
        for (int i = 0; it.hasNext() && i < max; i++) {
            out.add(it.next());
        }
        return out;
    }

    /**
     * Builds a fresh, non-interactive menu on every call, so the numbers it shows are a snapshot
     * taken when it opens.
     */
    public void openDashboard(Player player) {
        LicensingModule licensing = plugin.getModuleManager().getModule(LicensingModule.class);
        // The two licence checks are separate. The tier label and the timeline both let ultimate
        // take precedence over pro.
        boolean pro = PlanFeatures.realTimeAnalytics(licensing);
        boolean ultimate = PlanFeatures.historicalAnalytics(licensing);

        Gui gui = Gui.gui()
                .title(ColorUtils.parse("<gradient:#00d2ff:#3a7bd5>🛡️ Security Analytics</gradient>"))
                .rows(5)
                .disableAllInteractions()
                .create();

        GuiItem blackPane = ItemBuilder.from(Material.BLACK_STAINED_GLASS_PANE).name(ColorUtils.legacyComponent(" ")).asGuiItem();
        GuiItem bluePane = ItemBuilder.from(Material.CYAN_STAINED_GLASS_PANE).name(ColorUtils.legacyComponent(" ")).asGuiItem();
        GuiItem lightBluePane = ItemBuilder.from(Material.LIGHT_BLUE_STAINED_GLASS_PANE).name(ColorUtils.legacyComponent(" ")).asGuiItem();

        // The whole grid is filled black first; the frame and the stat items placed after it
        // overwrite those slots.
        gui.getFiller().fill(blackPane);

        // Slots are addressed as row then column, starting at 1. These loops draw a cyan frame on
        // rows 1 and 5 and on columns 1 and 9.
        for (int i = 1; i <= 9; i++) {
            gui.setItem(1, i, bluePane);
            gui.setItem(5, i, bluePane);
        }
        for (int i = 1; i <= 5; i++) {
            gui.setItem(i, 1, bluePane);
            gui.setItem(i, 9, bluePane);
        }

        // The four light-blue panes mark the corners just inside the frame.
        gui.setItem(2, 2, lightBluePane);
        gui.setItem(2, 8, lightBluePane);
        gui.setItem(4, 2, lightBluePane);
        gui.setItem(4, 8, lightBluePane);

        String status = plugin.getModuleManager().getModule(ProtectionModule.class).isAttackMode() ? "<yellow>ATTACK MODE</yellow>" : "<green>Stable</green>";

        gui.setItem(3, 3, ItemBuilder.from(Material.BARRIER)
                .name(ColorUtils.legacyComponent("<red><b>Threats Blocked</b></red>"))
                .lore(ColorUtils.legacyComponent("<gray>Total: </gray><white>" + totalBlocked.get() + "</white>"))
                .asGuiItem());

        // The tier label checks ultimate first, then pro, and falls back to Basic.
        gui.setItem(3, 5, ItemBuilder.from(Material.BEACON)
                .name(ColorUtils.legacyComponent("<aqua><b>System Integrity</b></aqua>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>Status: " + status),
                        ColorUtils.legacyComponent("<gray>Joins monitored: </gray><white>" + totalJoins.get() + "</white>"),
                        ColorUtils.legacyComponent("<gray>Dashboard tier: </gray><white>" + (ultimate ? "Ultimate" : (pro ? "Pro" : "Basic")) + "</white>")
                )
                .asGuiItem());

        // The CAPTCHA line shows passed challenges over issued challenges, for example "12/15".
        gui.setItem(3, 7, ItemBuilder.from(Material.CLOCK)
                .name(ColorUtils.legacyComponent("<yellow><b>Verification</b></yellow>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>CAPTCHA pass: </gray><white>" + captchaPassed.get() + "/" + captchaChallenges.get() + "</white>"),
                        ColorUtils.legacyComponent("<gray>Last spike: </gray><white>" + formatTime(lastAttackTimestamp.get()) + "</white>")
                )
                .asGuiItem());

        List<Component> timelineLore = new ArrayList<>();
        timelineLore.add(ColorUtils.legacyComponent("<gray><b>Threat timeline</b></gray>"));
        // Without pro the timeline shows only an upgrade hint. With pro but not ultimate it shows
        // the hint plus the 4 newest events. With ultimate it shows the 9 newest events and no
        // hint.
        if (!pro) {
            timelineLore.add(ColorUtils.legacyComponent("<dark_gray>Upgrade to Pro for live tracking.</dark_gray>"));
        } else if (!ultimate) {
            timelineLore.add(ColorUtils.legacyComponent("<dark_gray>Ultimate unlocks deeper timeline + webhook exports.</dark_gray>"));
            appendEvents(timelineLore, 4);
        } else {
            appendEvents(timelineLore, 9);
        }

        // The book becomes an enchanted book for the ultimate plan, and the lines report whether
        // each paid feature is enabled.
        gui.setItem(4, 5, ItemBuilder.from(ultimate ? Material.ENCHANTED_BOOK : Material.BOOK)
                .name(ColorUtils.legacyComponent("<gradient:#f83600:#f9d423><b>Plan Layer</b></gradient>"))
                .lore(
                        ColorUtils.legacyComponent("<gray>Current: </gray>" + licensing.getCurrentPlan().getDisplayName()),
                        ColorUtils.legacyComponent("<gray>Pro engine: </gray>" + (PlanFeatures.advancedSmartDetection(licensing) ? "<green>On" : "<red>Off")),
                        ColorUtils.legacyComponent("<gray>Webhooks: </gray>" + (PlanFeatures.webhookAlerts(licensing) ? "<green>On" : "<red>Off"))
                )
                .asGuiItem());

        gui.setItem(2, 5, ItemBuilder.from(Material.SPYGLASS)
                .name(ColorUtils.legacyComponent("<gold><b>Recent security events</b></gold>"))
                .lore(timelineLore)
                .asGuiItem());

        // The back arrow replaces the frame pane in the bottom-left corner, and clicking it opens
        // the main menu for the same player.
        gui.setItem(5, 1, ItemBuilder.from(Material.ARROW)
                .name(ColorUtils.legacyComponent("<gray>« Back to Menu</gray>"))
                .asGuiItem(event -> MainMenuGui.open(player, plugin)));

        gui.open(player);
    }

    /**
     * Appends one line per event, newest first, at most maxLines lines. If the log is empty it
     * appends a single placeholder line instead.
     */
    private void appendEvents(List<Component> lore, int maxLines) {
        List<SecurityEvent> ev = copyRecentEvents(maxLines);
        if (ev.isEmpty()) {
            lore.add(ColorUtils.legacyComponent("<dark_gray>No events recorded yet.</dark_gray>"));
            return;
        }
        // A new SimpleDateFormat is made on each call because that class is not thread-safe. Times
        // use the JVM default time zone.
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
        for (SecurityEvent e : ev) {
            lore.add(ColorUtils.legacyComponent("<dark_gray>" + fmt.format(new Date(e.time())) + "</dark_gray> <white>"
                    + e.category() + "</white> <gray>— " + truncate(e.detail(), 28) + "</gray>"));
        }
    }

    /**
     * Null becomes an empty string and newlines become spaces. A 30-character detail with max 28
     * keeps its first 28 characters and gets "…" appended, while a detail of 28 characters or
     * fewer is returned unchanged.
     */
    private static String truncate(String s, int max) {
        if (s == null) {
            return "";
        }
        String t = s.replace('\n', ' ');
        return t.length() <= max ? t : t.substring(0, max) + "…";
    }

    /**
     * Any timestamp of zero or less shows a dash, which covers the "never triggered" state of
     * lastAttackTimestamp.
     */
    private static String formatTime(long ts) {
        if (ts <= 0L) {
            return "—";
        }
        return new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(new Date(ts));
    }

    /**
     * Returns the live counter, not a copy, so changes made through it show on the next dashboard.
     */
    public AtomicLong getTotalBlocked() {
        return totalBlocked;
    }

    public AtomicLong getTotalJoins() {
        return totalJoins;
    }

    public AtomicLong getLastAttackTimestamp() {
        return lastAttackTimestamp;
    }

    public AtomicLong getCaptchaChallenges() {
        return captchaChallenges;
    }

    public AtomicLong getCaptchaPassed() {
        return captchaPassed;
    }

    public ConcurrentLinkedDeque<SecurityEvent> getRecentEvents() {
        return recentEvents;
    }

    /**
     * One timeline entry, with its time in epoch milliseconds plus a free-form category and
     * detail.
     */
    public record SecurityEvent(long time, String category, String detail) {
    }
}
