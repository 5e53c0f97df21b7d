/*
 * Lays out three 100 by 20 children in a VMFlowLayout measured at exactly 250 wide with unbounded
 * height. Two children fit in the first row because 200 ≤ 250, and the third would end at 300, so
 * it wraps to a second row. The layout is therefore two rows of 20, that is 40 high.
 */
package nl.melveza.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The flow layout of the detail panels puts its items in rows and starts a new row when one is full. */
@RunWith(RobolectricTestRunner.class)
public class VMFlowLayoutTest {

    @Test
    public void itemsThatDoNotFitGoToTheNextRow() {
        Context context = RuntimeEnvironment.getApplication();
        VMFlowLayout flow = new VMFlowLayout(context);
        View[] items = new View[3];
        for (int i = 0; i < items.length; i++) {
            items[i] = new View(context);
            flow.addView(items[i], new VMFlowLayout.LayoutParams(100, 20));
        }

        // The height is UNSPECIFIED, so the measured height comes from the rows alone; layout then
        // reuses that height.
        flow.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 250, flow.getMeasuredHeight());

        assertEquals(0, items[0].getLeft());
        assertEquals(100, items[1].getLeft());
        assertEquals(items[0].getTop(), items[1].getTop());
        assertEquals(0, items[2].getLeft());
        assertTrue(items[2].getTop() >= items[0].getBottom());
        assertEquals(40, flow.getMeasuredHeight());
    }
}
