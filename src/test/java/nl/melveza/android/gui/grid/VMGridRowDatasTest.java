package nl.melveza.android.gui.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** A grid row asks only for the part of a span that it has not requested yet. */
public class VMGridRowDatasTest {

    @Test
    public void aSpanIsRequestedOnceAndOverlapsMerge() {
        VMGridRowDatas ranges = new VMGridRowDatas("ch1");

        GridTimeRange first = ranges.getRange(1000L, 5000L);
        assertEquals(1000L, first.start);
        assertEquals(5000L, first.end);

        ranges.add(first.start, first.end);
        assertNull(ranges.getRange(2000L, 4000L));

        // A later span that overlaps the end widens the one range instead of adding another.
        assertEquals(1, ranges.add(4000L, 9000L));
        assertEquals(1000L, ranges.get(0).start);
        assertEquals(9000L, ranges.get(0).end);
    }

    @Test
    public void aSpanAroundTheLoadedOneIsRequestedWhole() {
        VMGridRowDatas ranges = new VMGridRowDatas("ch1");
        ranges.add(3000L, 4000L);

        GridTimeRange around = ranges.getRange(1000L, 6000L);
        assertEquals(1000L, around.start);
        assertEquals(6000L, around.end);
    }

    @Test
    public void aSpanReachingPastTheLoadedOneAsksForTheTail() {
        VMGridRowDatas ranges = new VMGridRowDatas("ch1");
        ranges.add(1000L, 5000L);

        GridTimeRange tail = ranges.getRange(3000L, 8000L);
        assertEquals(5000L, tail.start);
        assertEquals(8000L, tail.end);
    }
}
