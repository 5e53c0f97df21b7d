/*
 * Builds trigger conditions from a value type, a comparator and a target string, then checks
 * matches against current values of several kinds: counts, access levels, longs and app versions.
 * Types and comparators are looked up by code or taken from their constants.
 */
package nl.mirofen.android.lib.models.triggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.step.AppVersion;
import nl.mirofen.android.lib.models.user.VMAccessLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VMTriggerConditionTest {

    @Test
    public void conditionsCompareTheCurrentValueWithTheirOwn() {
        VMTriggerCondition sessions = new VMTriggerCondition(VMValueType.fromCode("totalSessionStarts"),
                VMComparatorType.getComparatorTypeByCode("greaterOrEqual"), "3");
        VMTriggerCondition level = new VMTriggerCondition(VMValueType.fromCode("accessLevel"),
                VMComparatorType.getComparatorTypeByCode("lessThan"), "premium");
        VMTriggerCondition reads = new VMTriggerCondition(VMValueType.fromCode("statistics_reads"),
                VMComparatorType.getComparatorTypeByCode("notEqual"), "0");

        // The target "3" is compared with the count, so 3 satisfies greaterOrEqual and 2 does not.
        assertTrue(sessions.matches(3));
        assertFalse(sessions.matches(2));
        // The trial level must count as less than premium, and the other level passed must not.
        assertTrue(level.matches(VMAccessLevel.getTrial()));
        assertFalse(level.matches(VMAccessLevel.getVeronica()));
        // The code "statistics_reads" must map to a value type whose own code is "reads".
        assertEquals("reads", reads.valueType.code);
        assertTrue(reads.matches(4L));
        // The INVALID comparator must give no match here, even though 1 equals the target.
        assertFalse(new VMTriggerCondition(VMValueType.TOTAL_SESSION_STARTS, VMComparatorType.INVALID, "1").matches(1));
        // An unknown code must give null rather than a default type.
        assertNull(VMValueType.fromCode("nothing"));
    }

    @Test
    public void versionsCompareByNumbersThenLabel() {
        VMTriggerCondition equal = new VMTriggerCondition(VMValueType.APP_VERSION, VMComparatorType.EQUAL, "2.1.0");
        VMTriggerCondition below = new VMTriggerCondition(VMValueType.APP_VERSION, VMComparatorType.LESS_THAN, "2.1.0");

        // Equal numbers with a beta label must not equal the plain version. For lessThan, 2.0.9
        // must be below 2.1.0, and 2.1.0 must not be below itself.
        assertTrue(equal.matches(AppVersion.parse("2.1.0")));
        assertFalse(equal.matches(AppVersion.parse("2.1.0-beta")));
        assertTrue(below.matches(AppVersion.parse("2.0.9")));
        assertFalse(below.matches(AppVersion.parse("2.1.0")));
    }
}
