/*
 * Verifies joining players with an inventory puzzle in which they must click the one item matching
 * a food, tool or log prompt. onJoin filters out players with the bypass permission, whitelisted
 * names, plans without the feature and servers where auto-captcha is off or limited to attack
 * mode. It then calls triggerCaptcha 3 ticks later. triggerCaptcha records a session and a pending
 * flag under the player's UUID, counts the challenge, opens the grid and schedules a timeout kick.
 * A click is judged first on reaction time and then on slot. A wrong or too-fast click kicks the
 * player, and a correct one counts a pass and closes the menu.
 */
package com.ralderel.securemc.captcha;

import com.ralderel.securemc.SecureMC;
import com.ralderel.securemc.analytics.AnalyticsModule;
import com.ralderel.securemc.core.BaseModule;
import com.ralderel.securemc.core.ConfigModule;
import dev.triumphteam.gui.builder.item.ItemBuilder;
import com.ralderel.securemc.gui.lib.guis.Gui;
import dev.triumphteam.gui.guis.GuiItem;
import com.ralderel.securemc.licensing.LicensingModule;
import com.ralderel.securemc.licensing.PlanFeatures;
import com.ralderel.securemc.protection.ProtectionModule;
import com.ralderel.securemc.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class CaptchaModule extends BaseModule implements Listener {

    /**
     * Each challenge kind has a target set and a decoy set. None of the decoy sets shown contains
     * a target of its own kind. For example, apple is a food target and a tool decoy, but never a
     * food decoy.
     */
    private static final EnumSet<Material> FOOD_TARGETS = EnumSet.of(
            Material.APPLE, Material.BREAD, Material.COOKED_BEEF, Material.BAKED_POTATO, Material.GOLDEN_CARROT, Material.COOKIE
    );
    private static final EnumSet<Material> FOOD_DECOYS = EnumSet.of(
            Material.IRON_INGOT, Material.COBBLESTONE, Material.STICK, Material.GLASS, Material.OAK_PLANKS,
            Material.STONE_SWORD, Material.LEATHER, Material.BRICK, Material.CLAY_BALL
    );

    private static final EnumSet<Material> TOOL_TARGETS = EnumSet.of(
            Material.IRON_PICKAXE, Material.IRON_AXE, Material.STONE_PICKAXE, Material.GOLDEN_SHOVEL
    );
    private static final EnumSet<Material> TOOL_DECOYS = EnumSet.of(
            Material.APPLE, Material.BREAD, Material.WHITE_WOOL, Material.OAK_PLANKS, Material.GLASS,
            Material.BRICK, Material.COBBLESTONE, Material.FEATHER
    );

    private static final EnumSet<Material> LOG_TARGETS = EnumSet.of(
            Material.OAK_LOG, Material.BIRCH_LOG, Material.SPRUCE_LOG
    );
    private static final EnumSet<Material> LOG_DECOYS = EnumSet.of(
            Material.OAK_PLANKS, Material.BIRCH_PLANKS, Material.STICK, Material.COBBLESTONE,
            Material.GLASS, Material.COAL, Material.STRING, Material.GRAVEL
    );

    /**
     * Chooses which target and decoy pair and which instruction text a challenge uses.
     */
    private enum ChallengeKind {
        FOOD,
        TOOL,
        LOG
    }

    /**
     * Both collections are cleared together on success, failure, quit and disable. The timeout
     * task only acts on players still in pendingVerification with its own session.
     */
    private final Set<UUID> pendingVerification = ConcurrentHashMap.newKeySet();
    /**
     * Holds the active challenge per player. The timeout task compares the stored object by
     * identity to tell its own challenge from a newer one.
     */
    private final ConcurrentHashMap<UUID, CaptchaSession> sessions = new ConcurrentHashMap<>();

    public CaptchaModule(SecureMC plugin) {
        super(plugin);
    }

    @Override
    public void onEnable() {
        // Registering the listener is what makes onJoin and onQuit fire at all.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void onDisable() {
        // With both collections emptied, any timeout task still scheduled finds no pending entry
        // and kicks nobody.
        pendingVerification.clear();
        sessions.clear();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Clearing on quit stops a pending timeout from acting later and lets a rejoin start with
        // no leftover state.
        UUID id = event.getPlayer().getUniqueId();
        pendingVerification.remove(id);
        sessions.remove(id);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        ConfigModule config = plugin.getModuleManager().getModule(ConfigModule.class);

        if (player.hasPermission("securemc.bypass.captcha") || config.isCaptchaWhitelisted(player.getName())) {
            return;
        }

        LicensingModule licensing = plugin.getModuleManager().getModule(LicensingModule.class);
        if (!PlanFeatures.guiCaptcha(licensing)) {
            return;
        }

        ProtectionModule protection = plugin.getModuleManager().getModule(ProtectionModule.class);
        // A missing ProtectionModule counts as neither attack mode nor auto-captcha, so no
        // challenge is issued.
        boolean attackMode = protection != null && protection.isAttackMode();
        boolean autoCaptcha = protection != null && protection.isAutoCaptchaEnabled();
        // When this is true, players are only challenged while attack mode is active.
        boolean captchaOnlyDuringAttack = config.getSettings().getBoolean("protection.captcha-only-during-attack", false);
        if (!autoCaptcha) {
            return;
        }
        if (captchaOnlyDuringAttack && !attackMode) {
            return;
        }

        // Runs 3 ticks after the join. The player may have left or been granted a bypass during
        // the delay, so both are checked again.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            ConfigModule cfg = plugin.getModuleManager().getModule(ConfigModule.class);
            if (!player.isOnline()) {
                return;
            }
            if (player.hasPermission("securemc.bypass.captcha") || cfg.isCaptchaWhitelisted(player.getName())) {
                return;
            }
            triggerCaptcha(player);
        }, 3L);
    }

    /**
     * Public, so it can be called for a player outside the join flow. It repeats the bypass and
     * plan checks for that reason. Calling it again replaces the current session, which disarms
     * the earlier timeout.
     */
    public void triggerCaptcha(Player player) {
        ConfigModule cfg = plugin.getModuleManager().getModule(ConfigModule.class);
        if (player.hasPermission("securemc.bypass.captcha") || cfg.isCaptchaWhitelisted(player.getName())) {
            return;
        }

        LicensingModule licensing = plugin.getModuleManager().getModule(LicensingModule.class);
        if (!PlanFeatures.guiCaptcha(licensing)) {
            return;
        }

        // The reaction floor is never below 120 ms. A configured 50 becomes 120, and an unset
        // value gives 380.
        long minReaction = Math.max(120L, cfg.getSettings().getLong("protection.captcha-min-reaction-ms", 380L));
        // The kind is picked uniformly among the three, and the target then uniformly within that
        // kind's target set.
        ChallengeKind kind = ChallengeKind.values()[ThreadLocalRandom.current().nextInt(ChallengeKind.values().length)];
        Material target = pickRandom(switch (kind) {
            case FOOD -> FOOD_TARGETS;
            case TOOL -> TOOL_TARGETS;
            case LOG -> LOG_TARGETS;
        });

        Set<Material> decoyPool = switch (kind) {
            case FOOD -> FOOD_DECOYS;
            case TOOL -> TOOL_DECOYS;
            case LOG -> LOG_DECOYS;
        };

        // openedAt is taken before the messages are sent and the GUI opens, so the reaction time
        // is measured from this moment.
        CaptchaSession session = new CaptchaSession(System.currentTimeMillis(), minReaction, target);
        sessions.put(player.getUniqueId(), session);
        pendingVerification.add(player.getUniqueId());

        // The challenge is counted before the player sees anything, so a player who quits still
        // adds to the challenge total but not to the pass total.
        plugin.getModuleManager().getModule(AnalyticsModule.class).incrementCaptchaChallenges();

        Component instruction = instructionFor(kind, target);
        player.sendMessage(ColorUtils.parse("<gray>Security check: </gray>").append(instruction));
        player.sendMessage(ColorUtils.parse("<dark_gray>Only one choice is correct. Wrong clicks fail immediately.</dark_gray>"));

        openPrimaryGui(player, session, decoyPool);

        // The timeout is clamped to at least 15 seconds and converted at 20 ticks per second. The
        // default 45 gives 900 ticks, and a configured 5 becomes 15, which gives 300 ticks.
        int timeoutSec = cfg.getSettings().getInt("protection.captcha-timeout-seconds", 45);
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Succeed, fail and quit all remove the player from pendingVerification, and a new
            // challenge replaces the session, so only this challenge, unanswered, ends in a kick.
            if (pendingVerification.contains(player.getUniqueId()) && sessions.get(player.getUniqueId()) == session && player.isOnline()) {
                sessions.remove(player.getUniqueId());
                pendingVerification.remove(player.getUniqueId());
                player.kick(ColorUtils.parse("<red>Verification timed out.</red>"));
            }
        }, Math.max(15, timeoutSec) * 20L);
    }

    /**
     * Builds a 4-row grid in which 18 item cells sit on shuffled positions and exactly one of them
     * carries the target.
     */
    private void openPrimaryGui(Player player, CaptchaSession session, Set<Material> decoyPool) {
        Gui gui = Gui.gui()
                .title(ColorUtils.parse("<gradient:#00d2ff:#3a7bd5>Verification</gradient>"))
                .rows(4)
                .disableAllInteractions()
                .create();

        GuiItem filler = ItemBuilder.from(Material.BLACK_STAINED_GLASS_PANE).name(ColorUtils.legacyComponent(" ")).asGuiItem();
        // All 36 slots get filler first, so the unused candidate positions and row 4 stay inert
        // panes.
        for (int r = 1; r <= 4; r++) {
            for (int c = 1; c <= 9; c++) {
                gui.setItem(r, c, filler);
            }
        }

        // Candidate slots: rows 1-3, cols 2-8
        List<int[]> slots = new ArrayList<>();
        // Rows 1 to 3 and columns 2 to 8 give 21 candidate positions, so 3 of them stay filler
        // after the shuffle.
        for (int row = 1; row <= 3; row++) {
            for (int col = 2; col <= 8; col++) {
                slots.add(new int[]{row, col});
            }
        }
        Collections.shuffle(slots);

        int filled = Math.min(18, slots.size());
        // The correct cell is chosen by index into the shuffled positions, so both the target's
        // slot and its place in the order are random.
        int correctIndex = ThreadLocalRandom.current().nextInt(filled);

        List<Material> decoys = new ArrayList<>(decoyPool);
        Collections.shuffle(decoys);

        for (int i = 0; i < filled; i++) {
            int[] pos = slots.get(i);
            // Decoys are reused in a cycle because there are fewer of them than cells. With the 9
            // food decoys, cell 10 takes decoys[1] again.
            Material mat = (i == correctIndex) ? session.getTarget() : decoys.get(i % decoys.size());
            // If a decoy cell would show the target material, it takes the next decoy in the list
            // instead, so the target appears only in the correct cell.
            if (mat == session.getTarget() && i != correctIndex) {
                mat = decoys.get((i + 1) % decoys.size());
            }
            // Correctness is fixed per cell when the cell is built, so a click is judged by which
            // cell was clicked, not by its material.
            gui.setItem(pos[0], pos[1], buildCell(player, gui, session, mat, i == correctIndex));
        }

        gui.open(player);
    }

    /**
     * The timing check comes before the correctness check, so even the right item clicked too fast
     * kicks the player. With a floor of 380 ms, a correct click after 200 ms fails.
     */
    private GuiItem buildCell(Player player, Gui gui, CaptchaSession session, Material mat, boolean correctSlot) {
        return ItemBuilder.from(mat)
                .name(ColorUtils.parse("<white>" + formatMaterialName(mat) + "</white>"))
                .asGuiItem(event -> {
                    long elapsed = System.currentTimeMillis() - session.getOpenedAt();
                    if (elapsed < session.getMinReactionMs()) {
                        fail(player, "<red>That was too fast for a human. Try again later.</red>");
                        return;
                    }
                    if (!correctSlot) {
                        fail(player, "<red>Wrong choice.</red>");
                        return;
                    }
                    succeed(player, gui);
                });
    }

    /**
     * The player is removed from both collections before the menu closes, so the pending timeout
     * finds nothing and does not kick.
     */
    private void succeed(Player player, Gui gui) {
        pendingVerification.remove(player.getUniqueId());
        sessions.remove(player.getUniqueId());
        plugin.getModuleManager().getModule(AnalyticsModule.class).incrementCaptchaPassed();
        player.sendMessage(ColorUtils.parse("<green>Verified. Welcome.</green>"));
        gui.close(player);
    }

    /**
     * Removing both entries before the kick also keeps the scheduled timeout from acting on this
     * player afterwards.
     */
    private void fail(Player player, String message) {
        pendingVerification.remove(player.getUniqueId());
        sessions.remove(player.getUniqueId());
        player.kick(ColorUtils.parse(message));
    }

    private static Component instructionFor(ChallengeKind kind, Material target) {
        String name = formatMaterialName(target);
        return switch (kind) {
            case FOOD -> ColorUtils.parse("<green>Click the food item:</green> <white>" + name + "</white><gray>.</gray>");
            case TOOL -> ColorUtils.parse("<aqua>Click the tool:</aqua> <white>" + name + "</white><gray>.</gray>");
            case LOG -> ColorUtils.parse("<gold>Click the log block:</gold> <white>" + name + "</white><gray>.</gray>");
        };
    }

    /**
     * Turns the enum constant into display words, for example GOLDEN_CARROT into "Golden Carrot".
     * Empty segments add no letters, but they still add a separating space.
     */
    private static String formatMaterialName(Material m) {
        String[] parts = m.name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            if (!p.isEmpty()) {
                sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1));
            }
        }
        return sb.toString();
    }

    /**
     * Copies the set into a list so an element can be picked by a uniform random index. The set
     * must not be empty.
     */
    private static Material pickRandom(Set<Material> set) {
        List<Material> list = new ArrayList<>(set);
        return list.get(ThreadLocalRandom.current().nextInt(list.size()));
    }

    /**
     * Immutable record of one challenge. A new object is made for each challenge, so the identity
     * check in the timeout task tells challenges apart.
     */
    private static final class CaptchaSession {
        private final long openedAt;
        private final long minReactionMs;
        private final Material target;

        private CaptchaSession(long openedAt, long minReactionMs, Material target) {
            this.openedAt = openedAt;
            this.minReactionMs = minReactionMs;
            this.target = target;
        }

        long getOpenedAt() {
            return openedAt;
        }

        long getMinReactionMs() {
            return minReactionMs;
        }

        Material getTarget() {
            return target;
        }
    }
}
