/*
 * Shows a test screen on top of the video detail fragment. It empties the inherited content area,
 * adds a layout of buttons that each map to a fixed media element, and pads the area with filler
 * text so it can scroll. Tapping a button builds a VMMediaElement and hands it to
 * scrollToVideoPlayerAndStart. The overridden flags switch off the favorite and share buttons,
 * pending data requests, refreshes and asset preloading. onResume hides the loading progress and
 * sets the title bar text.
 */
package nl.melveza.android.ellano.vertigo.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.melveza.android.views.ParallaxVerticalFragmentPager;

/**
 * Debug fragment with buttons to start the supported video players.
 */
public class VMDetailVideoTest extends VMDetailVideoFragment {
    /**
     * Only the parallax pager is set on the new instance; the context argument isn't stored.
     */
    public static VMDetailVideoTest newInstance(Context context, ParallaxVerticalFragmentPager parallaxPager) {
        VMDetailVideoTest instance = new VMDetailVideoTest();
        instance.setParallaxPager(parallaxPager);
        return instance;
    }

    private void updateInterface() {
        mTitleBar.setTitle("Video Playback Test", "Test supported video-players...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited view is created first; the lines below then replace the children of its
        // content area and show its action button.
        View result = super.onCreateView(inflater, container, savedInstanceState);

        mLocalIndexes.contentLayout.removeAllViews();
        mLocalIndexes.actionButton.iconView.setImageResource(2131231618);
        mLocalIndexes.actionButton.setVisibility(View.VISIBLE);

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VMMediaElement element = null;
                // Each listed id selects a type string and an identifier for a new VMMediaElement,
                // with 0 as the third argument. An id that isn't listed leaves element null, so
                // nothing starts.
                switch (v.getId()) {
                    case 2131362772:
                        element = new VMMediaElement("mp4", "http://media.example/temp/bbb.mp4", 0);
                        break;
                    case 2131362773:
                        element = new VMMediaElement("mp4", "http://media.example/temp/specht.mp4", 0);
                        break;
                    case 2131362776:
                        element = new VMMediaElement("vo", "5550600", 0);
                        break;
                    case 2131362770:
                        element = new VMMediaElement("daily", "x19a02g", 0);
                        break;
                    case 2131362777:
                        element = new VMMediaElement("yt", "LNBQcwipg0I", 0);
                        break;
                    case 2131362774:
                        element = new VMMediaElement("kijk", "nDWRmo9kJCae", 0);
                        break;
                    case 2131362775:
                        return;
                    case 2131362771:
                        element = new VMMediaElement("ffmp4", "thefamilystone_05_tr_01", 0);
                        break;
                }
                if (element != null) {
                    scrollToVideoPlayerAndStart(element);
                }
            }
        };

        // Inflated with attachToRoot false so the layout params come from contentLayout, while the
        // view itself is added explicitly inside the check. A null result skips all button wiring.
        LinearLayout buttonLayout =(LinearLayout) inflater.inflate(2131558616, mLocalIndexes.contentLayout, false);
        if (buttonLayout != null) {
            mLocalIndexes.contentLayout.addView(buttonLayout);

            // Any id missing from the inflated layout makes findViewById return null and is
            // skipped, so this array can list more buttons than the layout holds.
            final int ids[] = {2131362777, 2131362772, 2131362773, 2131362774, 2131362775, 2131362771, 2131362770, 2131362776};
            for (int i = 0; i < ids.length; i++) {
                Button temp = (Button) buttonLayout.findViewById(ids[i]);
                if (temp != null) {
                    temp.setOnClickListener(listener);
                }
            }
        }

        // Fifteen text views, each padded 40 px on every side, give the content area enough height
        // for scrolling to be tried.
        for (int i = 0; i < 15; i++) {
            final TextView txtView = new TextView(mActivity);
            txtView.setPadding(40, 40, 40, 40);
            txtView.setText("Text added to make this area scrollable.");
            mLocalIndexes.contentLayout.addView(txtView);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loading indicator is cleared here because getOnDataRequestPending reports no
        // request. The title is set again on every resume.
        setLoadingProgressVisibility(false);
        updateInterface();
    }

    @Override
    public boolean getShowFavoriteButton() {
        return false;
    }

    @Override
    public boolean getShowShareButton() {
        return false;
    }

    @Override
    public boolean getOnDataRequestPending() {
        return false;
    }

    @Override
    protected boolean getMustRefreshData() {
        return false;
    }

    @Override
    public boolean getHasAssetsToPreload() {
        return false;
    }
}
