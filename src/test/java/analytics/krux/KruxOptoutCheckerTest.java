/*
 * Checks that opt-out status and segment lists are both read from the "body" object of one Krux
 * response, including the cases where the segment or the whole body is missing.
 */
package analytics.krux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import segments.SegmentsParser;

@RunWith(RobolectricTestRunner.class)
public class KruxOptoutCheckerTest {

    @Test
    public void optOutStatusAndSegmentsAreReadFromTheBody() throws Exception {
        JSONObject response = new JSONObject("{\"body\":{\"status\":{\"seg1\":\"opted_out\",\"seg2\":\"OPTED_IN\"},"
                + "\"segments\":[\"a\",\"b\"]}}");
        // "opted_out" counts as opted out; "OPTED_IN" for seg2 does not.
        assertTrue(KruxOptoutChecker.isOptedOut(response, "seg1"));
        assertFalse(KruxOptoutChecker.isOptedOut(response, "seg2"));
        // A segment with no entry under "status" is reported as not opted out rather than failing.
        assertFalse(KruxOptoutChecker.isOptedOut(response, "seg3"));
        // With no "body" at all the answer is still false, not an exception.
        assertFalse(KruxOptoutChecker.isOptedOut(new JSONObject("{}"), "seg1"));

        assertEquals("[\"a\",\"b\"]", SegmentsParser.getSegments(response).toString());
        // A body without "segments" yields an empty array, not null, so callers can call length()
        // without a null check.
        assertEquals(0, SegmentsParser.getSegments(new JSONObject("{\"body\":{}}")).length());
    }
}
