/*
 * Pins down two rules of the licensing code: how plans rank against each other through isAtLeast
 * and their levels, and what PlanFeatures answers when it is handed no licensing module. The first
 * test checks both directions of the ranking, including a plan compared with itself, and the
 * second checks each feature gate against a null module.
 */
package com.ralderel.securemc.licensing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlanFeaturesTest {

    @Test
    void plansRankByLevel() {
        assertTrue(LicensePlan.ULTIMATE.isAtLeast(LicensePlan.PRO));
        // A plan compared with itself passes, so isAtLeast treats equal levels as meeting the
        // requirement.
        assertTrue(LicensePlan.PRO.isAtLeast(LicensePlan.PRO));
        assertFalse(LicensePlan.PRO.isAtLeast(LicensePlan.ULTIMATE));
        assertFalse(LicensePlan.FREE.isAtLeast(LicensePlan.PRO));
        assertEquals(2, LicensePlan.PRO.getLevel());
    }

    @Test
    void withoutALicensingModuleOnlyTheFreeGatesOpen() {
        // A null module must not make any gate throw; it must resolve to the FREE plan, where the
        // two basic protections answer true and the four paid features answer false.
        assertEquals(LicensePlan.FREE, PlanFeatures.plan(null));
        assertTrue(PlanFeatures.basicAntiBot(null));
        assertTrue(PlanFeatures.joinFloodAndRateLimit(null));
        assertFalse(PlanFeatures.guiCaptcha(null));
        assertFalse(PlanFeatures.dynamicAttackMode(null));
        assertFalse(PlanFeatures.webhookAlerts(null));
        assertFalse(PlanFeatures.intelligentThreatCorrelation(null));
    }
}
