package nl.melveza.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nl.mirofen.android.lib.models.content.VMContentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The day list of a channel: sections -2..2 with a header before each, filled as days load. */
@RunWith(RobolectricTestRunner.class)
public class DynamicListViewAdapterTest {

    private static List<VMContentItem> items(int n) {
        List<VMContentItem> list = new ArrayList<VMContentItem>();
        for (int i = 0; i < n; i++) {
            list.add(new VMContentItem());
        }
        return list;
    }

    @Test
    public void loadedDaysFillTheirSectionsBehindTheirHeaders() {
        Context context = RuntimeEnvironment.getApplication();
        String[] ids = {"d-2", "d-1", "d0", "d1", "d2"};
        String[] titles = {"Eergisteren", "Gisteren", "Vandaag", "Morgen", "Overmorgen"};
        DynamicListViewAdapter adapter = new DynamicListViewAdapter(context, -2, 2, 24, ids, titles, true);
        assertEquals(2, adapter.getHeaderOffset());
        assertEquals(5, adapter.getSectionCount());
        assertEquals("Vandaag", adapter.getSectionTitle(0));
        assertEquals("Gisteren", adapter.getSectionTitle(-1));

        List<VMContentItem> today = items(3);
        adapter.setItemsForSection(0, today);
        assertEquals(3, adapter.getSectionItemCount(0));
        assertSame(today.get(1), adapter.getSectionItem(0, 1));
        assertNull(adapter.getSectionItem(0, 3));

        // Section 0 (today) sits behind the two earlier days; each shown empty day takes a
        // header plus a placeholder row, so today's header is at row 4 and its items follow.
        assertEquals(4, adapter.getHeaderIndices()[2]);
        assertEquals(adapter.VIEW_TYPE_HEADER, adapter.getItemViewType(0));
        assertEquals(adapter.VIEW_TYPE_ITEM, adapter.getItemViewType(1));
        assertEquals(adapter.VIEW_TYPE_HEADER, adapter.getItemViewType(4));
        assertEquals(adapter.VIEW_TYPE_ITEM, adapter.getItemViewType(5));
        // The placeholder rows of the last two days are items, as getView shows them.
        assertEquals(adapter.VIEW_TYPE_ITEM, adapter.getItemViewType(7));
        assertEquals(adapter.VIEW_TYPE_ITEM, adapter.getItemViewType(9));

        List<VMContentItem> tomorrow = items(2);
        adapter.setItemsForSection(1, tomorrow);
        assertSame(tomorrow.get(0), adapter.getSectionItem(1, 0));
        assertEquals(2, adapter.getSectionItemCount(1));
        assertEquals(3, adapter.getSectionItemCount(0));
    }
}
