/*
 * Test helpers shared by the kit's tests: resetSingletons sets four static "instance" fields to
 * null by reflection so each test starts with no kit state, and storeIabConsent writes the
 * preference keys the kit reads for IAB consent.
 */
package com.drasalor.kit;

import android.content.Context;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;

/**
 * Clears the kit's process-wide singletons, which outlive one test's application, and stores an
 * IAB consent that grants all purposes as a CMP does.
 */
public final class KitTestSupport {
    private KitTestSupport() {
    }

    /**
     * Each named class must exist and declare a static field named "instance"; otherwise
     * Class.forName or getDeclaredField throws and the test fails in setup.
     */
    public static void resetSingletons() throws Exception {
        clear("com.drasalor.kit.base.ConsentHolder", "instance");
        clear("consent.ConsentManager", "instance");
        clear("com.drasalor.kit.analytics.base.Engine", "instance");
        clear("com.drasalor.kit.base.util.LocationCollector", "instance");
    }

    private static void clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        // The fields may be private, so access checks are turned off before writing.
        field.setAccessible(true);
        // Passing null as the target works because the field is static; the second null is the new
        // value.
        field.set(null, null);
    }

    public static void storeIabConsent(Context context, String consentString) {
        // Writes to the default preferences file, where the kit's consent code reads from.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("SKit_Consent_USE_IAB", true)
                .putBoolean("IABConsent_CMPPresent", true)
                .putString("IABConsent_ParsedPurposeConsents", "11111")
                .putString("IABConsent_ConsentString", consentString)
                .commit();
    }
}
