/*
 * Checks that TriggerStepLoader splits one JSON array into steps and triggers, drops triggers
 * without conditions and condition types it does not know, orders the rest, and builds conditions
 * that compare access levels and session counts.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.step.TriggerStepBase;
import nl.mirofen.android.lib.models.triggers.VMTriggerCondition;
import nl.mirofen.android.lib.models.triggers.VMTriggerList;
import nl.mirofen.android.lib.models.user.VMAccessLevel;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TriggerStepLoaderTest {

    @Test
    public void stepsAndTriggersAreLoadedAndConditionsEvaluated() throws Exception {
        TriggerStepLoader loader = new TriggerStepLoader();
        // One step and three triggers; "bare" has no conditions and "premium" has one condition of
        // unknown type "nothing".
        loader.onArray(new JSONArray("["
                + "{\"type\":\"step\",\"key\":\"welcome\",\"value\":{\"step_code\":\"welcome\",\"glance_code\":\"boarding.first_use\","
                + "\"avatar_type\":\"greet\",\"title\":\"Hallo\",\"text\":\"Welkom\"}},"
                + "{\"type\":\"trigger\",\"key\":\"often\",\"value\":{\"trigger_code\":\"often\",\"priority\":5,\"action_link\":\"triggerstep/welcome\","
                + "\"conditions\":[{\"type\":\"totalSessionStarts\",\"comparator\":\"greaterOrEqual\",\"value\":\"3\"}]}},"
                + "{\"type\":\"trigger\",\"key\":\"premium\",\"value\":{\"trigger_code\":\"premium\",\"priority\":1,\"action_link\":\"triggerstep/welcome\","
                + "\"conditions\":[{\"type\":\"accessLevel\",\"comparator\":\"lessThan\",\"value\":\"premium\"},{\"type\":\"nothing\",\"comparator\":\"equal\",\"value\":\"1\"}]}},"
                + "{\"type\":\"trigger\",\"key\":\"bare\",\"value\":{\"trigger_code\":\"bare\",\"action_link\":\"x\"}}]"));

        assertEquals("welcome", loader.getStepCodes().get(0));
        assertEquals("Hallo", loader.getSteps().get(0).getTitle());
        VMTriggerList triggers = loader.getTriggers();
        // Three triggers go in but two come out, since "bare" without conditions is not kept.
        assertEquals(2, triggers.size());
        TriggerStepBase first = triggers.get(0);
        // "premium" with priority 1 comes before "often" with priority 5, so the list is ordered
        // by ascending priority.
        assertEquals("premium", first.getCode());
        // The "nothing" condition is dropped, leaving the access-level one.
        assertEquals(1, first.getConditions().length);
        // lessThan "premium" matches the trial level and, in the next line, rejects the other
        // level.
        assertTrue(first.getConditions()[0].matches(VMAccessLevel.getTrial()));
        assertFalse(first.getConditions()[0].matches(VMAccessLevel.getVeronica()));
        VMTriggerCondition sessions = triggers.get(1).getConditions()[0];
        // greaterOrEqual "3" accepts 3 and rejects 2, so the string value is compared as a number.
        assertTrue(sessions.matches(3));
        assertFalse(sessions.matches(2));
    }
}
