/*
 * Round-trips content items through a Parcel and checks that fields read from JSON survive. The
 * editorial item travels inside a gallery Intent and carries a link, two polls, a giveaway, an
 * action flag and a depublication time. The magazine item is written with its own writeToParcel
 * and read back through its CREATOR.
 */
package nl.mirofen.android.lib.models.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import nl.melveza.android.ellano.GalleryViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Items handed to another screen travel in an Intent, which the system writes to a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class VMCollectableParcelTest {

    /**
     * Does what the system does when an Intent crosses screens: write it out, rewind to position 0
     * so reading starts at the first byte, rebuild a new Intent from those bytes, then recycle the
     * parcel. The class loader is set on the copy so the extras can be unparcelled into this
     * module's item classes.
     */
    private static Intent marshal(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(VMCollectableParcelTest.class.getClassLoader());
        return copy;
    }

    @Test
    public void editorialItemKeepsPollGiveawayAndLinkInTheGalleryIntent() throws Exception {
        VMEditorialItem item = new VMEditorialItem();
        // The first poll's percentage of 40 must come back as a fraction of 0.4, and the second
        // poll gives neither percentage nor vote. The depublication time must parse to a positive
        // value that survives unchanged.
        item.readJson(new JSONObject("{\"id\":\"7\",\"title\":\"Stem\",\"action_completed\":true,"
                + "\"depublication\":\"2030-01-01T00:00:00Z\",\"link\":{\"url\":\"http://x/a\",\"link_text\":\"Lees\"},"
                + "\"polls\":[{\"title\":\"Ja\",\"return_code\":\"r1\",\"percentage\":40,\"voted\":true},{\"title\":\"Nee\",\"return_code\":\"r2\"}],"
                + "\"giveaway\":{\"return_code\":\"g1\",\"previous_winners\":\"Piet\"}}"));
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        Intent intent = marshal(GalleryViewActivity.createCollectableIntent(activity, item, 0, -1, false));
        // The copy is read back under the extra key "collectable", which is where the gallery
        // intent is expected to put the item.
        VMEditorialItem copy = intent.getParcelableExtra("collectable");

        assertEquals("Stem", copy.title);
        assertEquals("Lees", copy.link.linkText);
        assertEquals(2, copy.polls.length);
        assertEquals("r2", copy.polls[1].returnCode);
        assertEquals(0.4f, copy.polls[0].fraction, 0.001f);
        assertTrue(copy.polls[0].voted);
        assertEquals("Piet", copy.giveaway.previousWinners);
        assertTrue(copy.actionCompleted);
        assertEquals(item.depublicationDate, copy.depublicationDate);
        assertTrue(copy.depublicationDate > 0);
    }

    @Test
    public void magazineItemKeepsItsKeyThroughAParcel() throws Exception {
        VMMagazineItem item = new VMMagazineItem();
        item.readJson(new JSONObject("{\"id\":\"9\",\"position\":3,\"title\":\"Week 4\",\"size\":1200,"
                + "\"data_uri\":\"http://x/m.pdf\",\"cover_image\":{\"uri\":\"http://x/c.jpg\"}}"));
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Without rewinding, CREATOR would start reading at the end of the written data.
        parcel.setDataPosition(0);

        VMMagazineItem copy = VMMagazineItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // The id "9" must come back as the key's identifier and the JSON title as title2, and the
        // copy must still report itself available.
        assertEquals("9", copy.key.identifier);
        assertEquals(3, copy.position);
        assertEquals("Week 4", copy.title2);
        assertTrue(copy.isAvailable());
    }
}
