/*
 * Checks how collectables are built from JSON by the type prefix of their id, and how a content
 * item under a person counts. It also checks how a tag collection reads, filters and looks up
 * tags. Each test builds its objects straight from JSON strings and asserts on the fields and
 * lookups that result.
 */
package nl.mirofen.android.lib.models.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.android.lib.models.content.collections.VMTagCollection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VMCollectableTypeTest {

    @Test
    public void collectionBuildsEachItemAsItsType() throws Exception {
        // Each id's prefix before the colon picks the item's class, and the part after it becomes
        // the identifier, as entry 14 shows. Five entries go in and the count must be four, with
        // the last, title-less article left out while the first four keep their order.
        VMCollectableCollection collection = VMCollectableCollection.fromJson(new JSONObject(
                "{\"title\":\"Tips\",\"style\":\"strip\",\"collectables\":["
                + "{\"id\":\"nl.v-m.epg.pg:11\",\"title\":\"Journaal\"},"
                + "{\"id\":\"nl.v-m.sdb.series:12\",\"title\":\"Baantjer\"},"
                + "{\"id\":\"nl.v-m.person:13\",\"name\":\"Piet\"},"
                + "{\"id\":\"nl.v-m.editorial.article:14\",\"title\":\"Nieuws\"},"
                + "{\"id\":\"nl.v-m.editorial.article:15\"}]}"));

        assertEquals("Tips", collection.title);
        assertEquals(VMCollectableCollection.COLLECTION_STYLE_STRIP, collection.style);
        assertEquals(4, collection.getCollectableCount());
        assertEquals("Journaal", ((VMContentItem) collection.collectables[0]).title);
        assertSame(VMCollectableType.getSeries(), ((VMSeriesItem) collection.collectables[1]).key.type);
        assertEquals("Piet", ((VMPersonItem) collection.collectables[2]).getDisplayName());
        assertEquals("14", ((VMEditorialItem) collection.collectables[3]).key.identifier);
        // An entry without an id must give null rather than an item or an exception.
        assertNull(VMCollectableType.createCollectable(new JSONObject("{\"title\":\"no id\"}"), null));
    }

    @Test
    public void anItemWithoutYearUnderAPersonCountsZero() throws Exception {
        VMContentItem item = VMContentItem.createFromJson(new JSONObject("{\"id\":\"nl.v-m.epg.pg:11\",\"title\":\"Journaal\"}"));
        // The parent is a person built from JSON. The item has no year, and in that case getCount
        // must be 0.
        item.parentDetail = (VMPersonItem) VMCollectableType.createCollectable(new JSONObject("{\"id\":\"nl.v-m.person:13\",\"name\":\"Piet\"}"), null);
        assertEquals(0, item.getCount());
    }

    @Test
    public void tagsAreReadWhileTheirPeriodLasts() throws Exception {
        VMTagCollection tags = new VMTagCollection();
        // Three tags go in, but only two are kept; the third is the one carrying a period.
        tags.onArray(new JSONArray("["
                + "{\"id\":\"nl.v-m.tag.genre:1\",\"code\":\"gdrama\",\"title\":\"Drama\",\"searchable\":true},"
                + "{\"id\":\"nl.v-m.tag.nicam:2\",\"code\":\"n12\",\"title\":\"12 jaar\"},"
                + "{\"id\":\"nl.v-m.tag.genre:3\",\"code\":\"old\",\"title\":\"Oud\",\"period\":{\"start\":\"2001-01-01T00:00:00Z\",\"end\":\"2001-02-01T00:00:00Z\"}}]"));

        assertEquals(2, tags.tags.size());
        VMCollectableDetail detail = new VMCollectableDetail();
        // Of the two flags only "gdrama" is read as a genre, so formatGenres gives just its title
        // and leaves "n12" out.
        detail.flags = new String[] {"n12", "gdrama"};
        assertEquals("Drama", detail.formatGenres(tags, false));
        // A lookup by code and reference type must fail when the code belongs to another type:
        // gdrama was read as a genre tag.
        assertNull(tags.getItem("gdrama", "nl.v-m.tag.nicam"));
        assertEquals("gdrama", tags.filterByReferenceType("genre").getItemAt(0).code);
        // Filtering by genre must put gdrama first; filtering by nicam must give an empty
        // collection.
        assertTrue(tags.filterByReferenceType("nicam").tags.isEmpty());
        assertEquals("n12", tags.findItem("12 jaar").code);
        // Bits 0 and 12 are set (1 | 4096 = 4097), and two codes must come back, one per set bit.
        assertEquals(2, VMTagCollection.codesFromFlags(1 | (1 << 12)).length);
    }
}
