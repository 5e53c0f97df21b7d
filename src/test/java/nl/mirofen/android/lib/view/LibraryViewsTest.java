/*
 * Covers library views one by one: aspect-ratio images, an auto-flipping pager, HTML text, paging
 * and linking scroll views, a linking list, a vertical text view, a parallax pager and a loading
 * swoosh. The show helper wraps a view in a fresh FrameLayout set as the activity's content, and
 * measures and lays it out at a fixed size. Tests that depend on posted work or timed callbacks
 * advance the main looper's clock with idleFor, so flip intervals and scroll checks elapse without
 * real waiting.
 */
package nl.mirofen.android.lib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.time.Duration;
import java.util.Arrays;

import nl.mirofen.android.lib.R;
import nl.mirofen.android.lib.viewgroup.VMViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The view is added with layout params of the given size, and layout sets its bounds to width
     * by height even when measuring came out narrower.
     */
    private <T extends View> T show(T view, int width, int height) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void aspectImageTakesItsHeightFromTheWidth() {
        // No image is loaded here, so the drawee needs no image pipeline.
        SimpleDraweeView.initialize(() -> null);
        // The ratio is given as an XML attribute, so the test covers the constructor reading it
        // rather than a setter.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.aspectRatio, "2.0").build();
        VMNetworkedAspectImageView image = new VMNetworkedAspectImageView(activity, attrs);

        // With the width fixed at 300 and the height unspecified, 300 / 2.0 = 150 is expected, so
        // the ratio is width over height.
        image.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        assertEquals(150, image.getMeasuredHeight());
    }

    @Test
    public void aNewAspectRatioResizesALaidOutImage() {
        SimpleDraweeView.initialize(() -> null);
        VMNetworkedAspectImageView networked = new VMNetworkedAspectImageView(activity);
        networked.setWidthFixed(true);
        networked.setAspectRatio(2f);
        VMAspectImageView plain = new VMAspectImageView(activity);
        // The plain view is given a 4x2 bitmap; the networked one gets no image at all.
        plain.setImageBitmap(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888));
        plain.setAspectRatio(2f);
        FrameLayout root = new FrameLayout(activity);
        // Both views are 300 wide with wrap-content height, so at ratio 2 they first lay out 150
        // high.
        root.addView(networked, new FrameLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(plain, new FrameLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Idling runs the first layout pass, so the ratio change below hits views that are already
        // laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        networked.setAspectRatio(1f);
        plain.setAspectRatio(1f);
        // The test makes no explicit layout request, so the views must resize themselves to 300 /
        // 1 = 300 on the change of ratio alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(300, networked.getHeight());
        assertEquals(300, plain.getHeight());
    }

    @Test
    public void autoFlipSetTwiceFlipsOncePerInterval() {
        VMViewPager pager = new VMViewPager(activity);
        // Five pages, each a bare View added to and removed from the container, with identity as
        // the match between view and object.
        pager.setAdapter(new androidx.viewpager.widget.PagerAdapter() {
            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        show(pager, 400, 300);

        // Setting the delay twice must not schedule two flips: after five seconds of looper time
        // the pager must be on page 1, not page 2.
        pager.setAutoFlipDelay(5);
        pager.setAutoFlipDelay(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void styledTextShowsHtml() {
        VMStyledTextView text = new VMStyledTextView(activity);

        // The tags are rendered as styling, so the plain text must carry no markup.
        text.setHtmlText("<b>Nieuws</b> van vandaag");

        assertEquals("Nieuws van vandaag", text.getText().toString());
    }

    @Test
    public void pagingScrollViewScrollsToAPage() {
        PagingScrollView pager = new PagingScrollView(activity);
        View content = new View(activity);
        // The content is 4400 wide, far wider than the 1080-pixel view, so there is room to scroll
        // to later pages.
        content.setMinimumWidth(4400);
        pager.addView(content);
        // Setup gets 1080 and 600, and then pageWidth and pageCount are written straight to the
        // fields.
        pager.setUpScreenWidth(1080, 600);
        pager.pageWidth = 800;
        pager.pageCount = 3;
        final int[] selected = {-1};
        pager.setPagingScrollViewDelegate(new PagingScrollView.PagingDelegate() {
            @Override
            public void onPageSelected(int currentPage) {
                selected[0] = currentPage;
            }

            @Override
            public void onSnapFinished() {
            }

            @Override
            public void onPagingTouch(View view, MotionEvent event) {
            }
        });
        show(pager, 1080, 100);

        // Page 2 must end at scroll 2460, with the delegate told of page 2 and getClosestPage
        // agreeing.
        pager.scrollToPage(2, false);

        assertEquals(2, selected[0]);
        assertEquals(2460, pager.getScrollX());
        assertEquals(2, pager.getClosestPage());
    }

    @Test
    public void parallaxPagerLoadsTheNextPageIntoTheOtherFrame() {
        ParallaxVerticalViewPager pager = new ParallaxVerticalViewPager(activity);
        // Two rows use a stock list item layout, whose TextView is the child read back from each
        // frame.
        pager.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"een", "twee"}));

        // The current frame must hold position 0 and the other frame position 1, tagged with that
        // position.
        pager.loadAdjacentPage();

        assertEquals("een", ((TextView) pager.getCurrentView().getChildAt(0)).getText().toString());
        assertEquals("twee", ((TextView) pager.getNextView().getChildAt(0)).getText().toString());
        assertEquals(1, pager.getNextView().getTag());
    }

    @Test
    public void linkingScrollViewScrollsByTouchWithLinkingDisabled() {
        LinkingScrollView scroller = new LinkingScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(2000);
        scroller.addView(content);
        scroller.setDisableLinking(true);
        show(scroller, 400, 300);

        long now = SystemClock.uptimeMillis();
        // Down at y=250 then a move to y=50 drags 200 pixels upward. With linking disabled, the
        // view itself must scroll its 2000-high content.
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 250, 0));
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 50, 0));

        assertTrue(scroller.getScrollY() > 0);
    }

    /**
     * Builds a 400-wide list of count identical rows at the given height, laid out through show.
     */
    private LinkingListView rows(int count, int height) {
        String[] names = new String[count];
        Arrays.fill(names, "Journaal");
        LinkingListView list = new LinkingListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        return show(list, 400, height);
    }

    @Test
    public void linkingListViewIsScrollableOnlyWithRowsOffScreen() {
        LinkingListView fits = rows(3, 1000);
        // Three rows fit easily in 1000 pixels, so nothing is left to scroll.
        assertFalse(fits.isScrollable());

        // The third row is cut off halfway, so there is still something to scroll to.
        LinkingListView cut = rows(3, fits.getChildAt(0).getHeight() * 5 / 2);
        assertTrue(cut.isScrollable());
    }

    @Test
    public void linkingListViewOffsetGrowsAsTheFirstRowScrollsOff() {
        LinkingListView list = rows(20, 300);
        final int[] offset = {-1};
        // The callback records the top offset t on each scroll and returns false from every hook.
        list.setScrollCallBack(new LinkingScrollView.ScrollCallback() {
            @Override
            public boolean ScrollerOnOverScroll(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View scroller) {
                return false;
            }

            @Override
            public boolean ScrollerOnScroll(int l, int t, int oldl, int oldt, View scroller, boolean settled) {
                offset[0] = t;
                return false;
            }

            @Override
            public int getScrollFlags() {
                return 0;
            }
        });
        int rowHeight = list.getChildAt(0).getHeight();

        // Scrolling one row height minus 5 leaves 5 pixels of row 0 on screen. The next 10 push it
        // off, so position 1 becomes first, and the reported offset must keep rising across that
        // change.
        list.scrollListBy(rowHeight - 5);
        int before = offset[0];
        list.scrollListBy(10);

        assertEquals(1, list.getFirstVisiblePosition());
        assertTrue(offset[0] > before);
    }

    @Test
    public void linkingListViewScrollCheckLastsWhileRowsMove() {
        LinkingListView list = rows(20, 300);
        // After a 50-pixel scroll and 100 ms, the flag must still be set. Another 100 ms with no
        // movement must clear it.
        list.startScrollCheck();

        list.scrollListBy(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(list.scrolling);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(list.scrolling);
    }

    @Test
    public void verticalTextMeasuresBeforeItsTextIsSet() {
        VMVerticalTextView text = show(new VMVerticalTextView(activity, null), 100, 300);

        // No text is set before measuring, yet the view must take the full exact height of 300.
        assertEquals(300, text.getMeasuredHeight());
    }

    @Test
    public void swooshStopsPulsingWhenLoadingEnds() {
        VMSwoosh swoosh = new VMSwoosh(activity);

        // Turning loading on and then straight off must leave the first child with no animation
        // attached.
        swoosh.setLoading(true);
        swoosh.setLoading(false);

        assertNull(swoosh.getChildAt(0).getAnimation());
    }
}
