/*
 * Decides whether each named protection or analytics feature is enabled by checking the licensing
 * module's current plan against the minimum plan that feature requires. Each feature check
 * delegates to one of three tier checks, which compare the plan with FREE, PRO or ULTIMATE using
 * isAtLeast. A null module is treated as the FREE plan. No state is kept, so each call reads the
 * current plan again.
 */
package com.ralderel.securemc.licensing;

public final class PlanFeatures {

    private PlanFeatures() {
        // Utility class
    }

    /**
     * Falls back to FREE when no module is passed, so the feature checks never call a method on
     * null.
     */
    public static LicensePlan plan(LicensingModule licensing) {
        return licensing != null ? licensing.getCurrentPlan() : LicensePlan.FREE;
    }

    /**
     * Every free-tier feature check below calls this method.
     */
    public static boolean hasFree(LicensingModule licensing) {
        return plan(licensing).isAtLeast(LicensePlan.FREE);
    }

    /**
     * PRO-tier feature checks call this method, so a feature's tier is set only by which of these
     * three checks it calls.
     */
    public static boolean hasPro(LicensingModule licensing) {
        return plan(licensing).isAtLeast(LicensePlan.PRO);
    }

    /**
     * ULTIMATE-tier feature checks call this method. A plan change in the module takes effect on
     * the next call, because the plan is never cached.
     */
    public static boolean hasUltimate(LicensingModule licensing) {
        return plan(licensing).isAtLeast(LicensePlan.ULTIMATE);
    }

    public static boolean basicAntiBot(LicensingModule licensing) {
        return hasFree(licensing);
    }

    public static boolean joinFloodAndRateLimit(LicensingModule licensing) {
        return hasFree(licensing);
    }

    public static boolean basicSmartDetection(LicensingModule licensing) {
        return hasFree(licensing);
    }

    public static boolean basicPacketFiltering(LicensingModule licensing) {
        return hasFree(licensing);
    }

    public static boolean basicAnalytics(LicensingModule licensing) {
        return hasFree(licensing);
    }

    public static boolean advancedSmartDetection(LicensingModule licensing) {
        return hasPro(licensing);
    }

    public static boolean guiCaptcha(LicensingModule licensing) {
        return hasPro(licensing);
    }

    public static boolean dynamicAttackMode(LicensingModule licensing) {
        return hasPro(licensing);
    }

    public static boolean adaptiveSecurity(LicensingModule licensing) {
        return hasPro(licensing);
    }

    public static boolean joinQueueSystem(LicensingModule licensing) {
        return hasPro(licensing);
    }

    public static boolean advancedPacketAnalysis(LicensingModule licensing) {
        return hasPro(licensing);
    }

    public static boolean realTimeAnalytics(LicensingModule licensing) {
        return hasPro(licensing);
    }

    public static boolean antiExploitCommandFilter(LicensingModule licensing) {
        return hasPro(licensing);
    }

    public static boolean autoThreatResponse(LicensingModule licensing) {
        return hasPro(licensing);
    }

    public static boolean webhookAlerts(LicensingModule licensing) {
        return hasUltimate(licensing);
    }

    public static boolean advancedVpnDetection(LicensingModule licensing) {
        return hasUltimate(licensing);
    }

    public static boolean silentBotRemoval(LicensingModule licensing) {
        return hasUltimate(licensing);
    }

    public static boolean intelligentThreatCorrelation(LicensingModule licensing) {
        return hasUltimate(licensing);
    }

    public static boolean historicalAnalytics(LicensingModule licensing) {
        return hasUltimate(licensing);
    }
}
