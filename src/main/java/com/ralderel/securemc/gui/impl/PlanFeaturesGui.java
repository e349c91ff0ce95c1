/*
 * Builds and opens a read-only five-row inventory menu that compares the three license plans side
 * by side. open fetches the licensing module once and reuses it for every feature check. Each lore
 * line comes from addFeature, which turns the boolean from a PlanFeatures check into a green tick
 * or a red cross, so the marks show what the running license unlocks rather than what each plan
 * contains. The item for the plan matching getCurrentPlan glows, and the back arrow is the only
 * item with a click action; it hands control to MainMenuGui.open.
 */
package com.ralderel.securemc.gui.impl;

import com.ralderel.securemc.SecureMC;
import dev.triumphteam.gui.builder.item.ItemBuilder;
import com.ralderel.securemc.gui.lib.guis.Gui;
import dev.triumphteam.gui.guis.GuiItem;
import com.ralderel.securemc.licensing.LicensePlan;
import com.ralderel.securemc.licensing.LicensingModule;
import com.ralderel.securemc.licensing.PlanFeatures;
import com.ralderel.securemc.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlanFeaturesGui {

    /**
     * Rebuilds the whole menu on every call with nothing cached between openings, so the feature
     * marks and the glowing plan reflect the license state at the moment of the call.
     */
    public static void open(Player player, SecureMC plugin) {
        LicensingModule licensing = plugin.getModuleManager().getModule(LicensingModule.class);
        // Read once and compared by identity against the three enum constants below; if it equals
        // none of them, no plan item glows.
        LicensePlan currentPlan = licensing.getCurrentPlan();

        // disableAllInteractions keeps items from being taken or rearranged; of the items placed
        // here only the back arrow carries a click action.
        Gui gui = Gui.gui()
                .title(ColorUtils.parse("<gradient:#00d2ff:#3a7bd5>🛡️ System Plan Features</gradient>"))
                .rows(5)
                .disableAllInteractions()
                .create();

        // A single space as the name keeps the filler panes from showing a meaningful title on
        // hover; each GuiItem instance is reused across many slots.
        GuiItem blackPane = ItemBuilder.from(Material.BLACK_STAINED_GLASS_PANE).name(ColorUtils.legacyComponent(" ")).asGuiItem();
        GuiItem bluePane = ItemBuilder.from(Material.CYAN_STAINED_GLASS_PANE).name(ColorUtils.legacyComponent(" ")).asGuiItem();
        // The fill runs first so the border loops that follow overwrite the outer ring with cyan
        // panes; rows are numbered 1 to 5 and columns 1 to 9.
        gui.getFiller().fill(blackPane);
        // Top and bottom rows across all nine columns.
        for (int i = 1; i <= 9; i++) {
            gui.setItem(1, i, bluePane);
            gui.setItem(5, i, bluePane);
        }
        // Left and right columns, rewriting the four corners already set by the loop above.
        for (int i = 1; i <= 5; i++) {
            gui.setItem(i, 1, bluePane);
            gui.setItem(i, 9, bluePane);
        }

        // Plan Column Layout: Slot 2 is Free, Slot 5 is Pro, Slot 8 is Ultimate
        // FREE PLAN
        List<Component> freeLore = new ArrayList<>();
        freeLore.add(ColorUtils.legacyComponent("<gray>Basic entry-level protection.</gray>"));
        // The empty-string line is a blank spacer between the description and the feature list.
        freeLore.add(ColorUtils.legacyComponent(""));
        // Each mark is evaluated against the current license, so a license without this feature
        // shows a red cross even inside the column of the plan that lists it.
        addFeature(freeLore, "Basic AntiBot Protection", PlanFeatures.basicAntiBot(licensing));
        addFeature(freeLore, "Join Flood Protection", PlanFeatures.joinFloodAndRateLimit(licensing));
        // Shares the joinFloodAndRateLimit check with the line above, so both marks always match;
        // several later lines reuse one check in the same way.
        addFeature(freeLore, "Basic Join Rate Limiting", PlanFeatures.joinFloodAndRateLimit(licensing));
        addFeature(freeLore, "Basic Smart Detection", PlanFeatures.basicSmartDetection(licensing));
        addFeature(freeLore, "Basic Packet Filtering", PlanFeatures.basicPacketFiltering(licensing));
        // A plan-level check rather than a per-feature one, so every line gated by hasFree shows
        // the same mark.
        addFeature(freeLore, "Chat Spam Protection", PlanFeatures.hasFree(licensing));
        addFeature(freeLore, "Command Spam Protection", PlanFeatures.hasFree(licensing));
        addFeature(freeLore, "Reconnect Cooldowns", PlanFeatures.hasFree(licensing));
        addFeature(freeLore, "Basic Alt Detection", PlanFeatures.hasFree(licensing));
        addFeature(freeLore, "Session Protection", PlanFeatures.hasFree(licensing));
        addFeature(freeLore, "Username Pattern Blocking", PlanFeatures.basicAntiBot(licensing));
        addFeature(freeLore, "Basic Attack Detection", PlanFeatures.hasFree(licensing));
        addFeature(freeLore, "Basic Anti-Crash Protection", PlanFeatures.basicPacketFiltering(licensing));
        addFeature(freeLore, "Basic Ping Protection", PlanFeatures.hasFree(licensing));
        addFeature(freeLore, "Basic Analytics", PlanFeatures.basicAnalytics(licensing));
        addFeature(freeLore, "Protection Status GUI", PlanFeatures.hasFree(licensing));
        addFeature(freeLore, "Animated GUI System", PlanFeatures.hasFree(licensing));
        addFeature(freeLore, "Community Support", PlanFeatures.hasFree(licensing));
        // Row 3, column 2, the centre row of the frame; glow is on only when the active plan is
        // FREE.
        gui.setItem(3, 2, ItemBuilder.from(Material.IRON_INGOT)
                .name(ColorUtils.legacyComponent("🆓 <white><b>FREE PLAN</b></white>"))
                .lore(freeLore)
                .glow(currentPlan == LicensePlan.FREE)
                .asGuiItem());

        // PRO PLAN
        List<Component> proLore = new ArrayList<>();
        proLore.add(ColorUtils.legacyComponent("<gray>Advanced security for growing servers.</gray>"));
        proLore.add(ColorUtils.legacyComponent(""));
        // Header line with no mark; the lines after it list only what Pro adds on top of Free.
        proLore.add(ColorUtils.legacyComponent("<blue><b>Everything in Free, PLUS:</b></blue>"));
        addFeature(proLore, "Advanced Smart Detection Engine", PlanFeatures.advancedSmartDetection(licensing));
        addFeature(proLore, "GUI CAPTCHA Verification", PlanFeatures.guiCaptcha(licensing));
        addFeature(proLore, "Dynamic Attack Mode", PlanFeatures.dynamicAttackMode(licensing));
        addFeature(proLore, "Adaptive Security System", PlanFeatures.adaptiveSecurity(licensing));
        addFeature(proLore, "Intelligent Threat Detection", PlanFeatures.advancedSmartDetection(licensing));
        addFeature(proLore, "Advanced Packet Analysis", PlanFeatures.advancedPacketAnalysis(licensing));
        addFeature(proLore, "Packet Rate Limiting", PlanFeatures.advancedPacketAnalysis(licensing));
        addFeature(proLore, "Pre-Login Filtering", PlanFeatures.advancedSmartDetection(licensing));
        addFeature(proLore, "Join Queue System", PlanFeatures.joinQueueSystem(licensing));
        addFeature(proLore, "Advanced Connection Filtering", PlanFeatures.joinQueueSystem(licensing));
        addFeature(proLore, "Burst Join Detection", PlanFeatures.dynamicAttackMode(licensing));
        addFeature(proLore, "Smart Rate Adaptation", PlanFeatures.adaptiveSecurity(licensing));
        addFeature(proLore, "Anti-Exploit Protection", PlanFeatures.antiExploitCommandFilter(licensing));
        addFeature(proLore, "Crash Attempt Prevention", PlanFeatures.advancedPacketAnalysis(licensing));
        addFeature(proLore, "Invalid Packet Blocking", PlanFeatures.advancedPacketAnalysis(licensing));
        addFeature(proLore, "Ping Spoof Detection", PlanFeatures.advancedSmartDetection(licensing));
        addFeature(proLore, "Resource Protection Mode", PlanFeatures.dynamicAttackMode(licensing));
        addFeature(proLore, "Auto Punishment System", PlanFeatures.autoThreatResponse(licensing));
        addFeature(proLore, "Auto Threat Response", PlanFeatures.autoThreatResponse(licensing));
        addFeature(proLore, "Real-Time Analytics", PlanFeatures.realTimeAnalytics(licensing));
        addFeature(proLore, "Live Threat Dashboard", PlanFeatures.realTimeAnalytics(licensing));
        addFeature(proLore, "Threat Spike Detection", PlanFeatures.dynamicAttackMode(licensing));
        addFeature(proLore, "Real-Time Status Tracking", PlanFeatures.realTimeAnalytics(licensing));
        addFeature(proLore, "Premium GUI Dashboard", PlanFeatures.realTimeAnalytics(licensing));
        // These last three lines depend only on holding the Pro plan, not on any single feature
        // check.
        addFeature(proLore, "Redeemable PRO License", PlanFeatures.hasPro(licensing));
        addFeature(proLore, "Server Binding Protection", PlanFeatures.hasPro(licensing));
        addFeature(proLore, "Priority Support", PlanFeatures.hasPro(licensing));
        // Row 3, column 5; glows only when the active plan is PRO.
        gui.setItem(3, 5, ItemBuilder.from(Material.DIAMOND)
                .name(ColorUtils.legacyComponent("💎 <gradient:#00d2ff:#3a7bd5><b>PRO PLAN</b></gradient>"))
                .lore(proLore)
                .glow(currentPlan == LicensePlan.PRO)
                .asGuiItem());

        // ULTIMATE PLAN
        List<Component> ultimateLore = new ArrayList<>();
        ultimateLore.add(ColorUtils.legacyComponent("<gray>The ultimate security suite for professionals.</gray>"));
        ultimateLore.add(ColorUtils.legacyComponent(""));
        ultimateLore.add(ColorUtils.legacyComponent("<gold><b>Everything in Pro, PLUS:</b></gold>"));
        addFeature(ultimateLore, "Discord/Webhook Alerts", PlanFeatures.webhookAlerts(licensing));
        addFeature(ultimateLore, "Live Attack Monitoring", PlanFeatures.webhookAlerts(licensing));
        // Reuses realTimeAnalytics, the same check that drives several Pro lines, so whenever that
        // check passes this line shows a tick, whichever plan is active.
        addFeature(ultimateLore, "Real-Time Protection Insights", PlanFeatures.realTimeAnalytics(licensing));
        addFeature(ultimateLore, "Advanced Analytics Dashboard", PlanFeatures.historicalAnalytics(licensing));
        addFeature(ultimateLore, "Historical Threat Analytics", PlanFeatures.historicalAnalytics(licensing));
        addFeature(ultimateLore, "Advanced Threat Timeline", PlanFeatures.historicalAnalytics(licensing));
        addFeature(ultimateLore, "Advanced VPN Detection", PlanFeatures.advancedVpnDetection(licensing));
        addFeature(ultimateLore, "Silent Bot Removal System", PlanFeatures.silentBotRemoval(licensing));
        // Also reuses a check from the Pro column (advancedSmartDetection), so its mark moves
        // together with the Pro smart-detection lines.
        addFeature(ultimateLore, "Enhanced AI Detection Logic", PlanFeatures.advancedSmartDetection(licensing));
        addFeature(ultimateLore, "Intelligent Threat Correlation", PlanFeatures.intelligentThreatCorrelation(licensing));
        addFeature(ultimateLore, "Advanced Traffic Analysis", PlanFeatures.advancedVpnDetection(licensing));
        addFeature(ultimateLore, "Enhanced Flood Mitigation", PlanFeatures.advancedVpnDetection(licensing));
        addFeature(ultimateLore, "Real-Time Security Events", PlanFeatures.webhookAlerts(licensing));
        addFeature(ultimateLore, "Threat Spike Notifications", PlanFeatures.webhookAlerts(licensing));
        // Lines gated by hasUltimate all share one mark, set purely by whether the Ultimate plan
        // is held.
        addFeature(ultimateLore, "Premium Performance Optimization", PlanFeatures.hasUltimate(licensing));
        addFeature(ultimateLore, "Advanced Async Optimization", PlanFeatures.hasUltimate(licensing));
        addFeature(ultimateLore, "Enhanced Resource Management", PlanFeatures.hasUltimate(licensing));
        addFeature(ultimateLore, "Enterprise Dashboard UI", PlanFeatures.historicalAnalytics(licensing));
        addFeature(ultimateLore, "Premium Animated Interfaces", PlanFeatures.hasUltimate(licensing));
        addFeature(ultimateLore, "Ultimate Redeem License System", PlanFeatures.hasUltimate(licensing));
        addFeature(ultimateLore, "Advanced Activation Security", PlanFeatures.hasUltimate(licensing));
        addFeature(ultimateLore, "Priority Dedicated Support", PlanFeatures.hasUltimate(licensing));
        addFeature(ultimateLore, "Fastest Feature & Security Updates", PlanFeatures.hasUltimate(licensing));
        // Row 3, column 8; glows only when the active plan is ULTIMATE.
        gui.setItem(3, 8, ItemBuilder.from(Material.NETHER_STAR)
                .name(ColorUtils.legacyComponent("👑 <gradient:#f83600:#f9d423><b>ULTIMATE PLAN</b></gradient>"))
                .lore(ultimateLore)
                .glow(currentPlan == LicensePlan.ULTIMATE)
                .asGuiItem());

        // Set after the border loops, so it replaces the cyan pane in the bottom-left corner;
        // clicking calls MainMenuGui.open for the same player.
        gui.setItem(5, 1, ItemBuilder.from(Material.ARROW)
                .name(ColorUtils.legacyComponent("<gray>« Back to Menu</gray>"))
                .asGuiItem(event -> {
                    MainMenuGui.open(player, plugin);
                }));

        // Opened last, after every slot has been set, so the player sees the finished layout.
        gui.open(player);
    }

    /**
     * Appends one lore line; for example feature "Priority Support" with enabled false yields
     * "<red>✗ <gray>Priority Support</gray>", and with enabled true the same text starts with
     * "<green>✓ " instead.
     */
    private static void addFeature(List<Component> lore, String feature, boolean enabled) {
        lore.add(ColorUtils.legacyComponent((enabled ? "<green>✓ " : "<red>✗ ") + "<gray>" + feature + "</gray>"));
    }
}
