/*
 * Builds article views for three layout styles against one 1080-pixel column layout, and checks
 * which panel class each style gives and the geometry it is given. Style 2 is reached through the
 * wrapped view and must give a half-width narrow item. Style 1 must give a large item whose width
 * and top come from the layout's sizes for the same context. Style 10 must give an advertorial
 * panel.
 */
package nl.melveza.android.views.articleview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import editorial.ColumnLayoutInfo;
import nl.melveza.android.gui.articleview.VMEditorialPanelAdvertorialView;
import nl.melveza.android.gui.articleview.VMEditorialPanelItemViewLarge;
import nl.melveza.android.gui.articleview.VMEditorialPanelItemViewNarrow;
import nl.melveza.android.gui.articleview.VMWrappedArticleView;

/** The editorial panels build each article in the view and geometry of its layout style. */
@RunWith(RobolectricTestRunner.class)
public class VMArticleViewTest {

    @Test
    public void eachLayoutStyleGetsItsViewAndGeometry() {
        Context context = RuntimeEnvironment.getApplication();
        // Every size checked below is read back from this one layout, so the assertions hold
        // whatever pixel values it derives from the 1080 width.
        ColumnLayoutInfo layout = new ColumnLayoutInfo(1080);

        VMArticleView narrow = VMWrappedArticleView.create(context, 2, layout, true, true).getArticleView();
        assertTrue(narrow instanceof VMEditorialPanelItemViewNarrow);
        assertTrue(narrow.getStyle().halfWidth);
        assertTrue(narrow.getStyle().top <= narrow.getStyle().bottom);
        assertEquals("square278", narrow.getImageStyleForGraphic().name);

        VMArticleView large = VMArticleView.create(context, 1, layout);
        assertTrue(large instanceof VMEditorialPanelItemViewLarge);
        assertEquals(layout.getXLargePx(context), large.getStyle().width);
        assertEquals(layout.getMediumPx(context), large.getStyle().top);

        // The advertorial row builds its content and ad views from its layout.
        VMArticleView advertorial = VMArticleView.create(context, 10, layout);
        assertTrue(advertorial instanceof VMEditorialPanelAdvertorialView);
        // Children are counted only after refresh, so the check covers what refresh adds to the
        // panel.
        advertorial.refresh(context);
        assertTrue(advertorial.getChildCount() > 0);
    }
}
