package nl.melveza.android.ellano.vertigo.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import nl.mirofen.android.lib.models.content.VMCollectableType;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.melveza.android.ellano.DetailActivity;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.views.ParallaxVerticalFragmentPager;

/**
 * The detail page of a program, broadcast, series or person that DetailActivity stacks in its
 * pager: a VMDetailFragment that knows the pager holding it and plays the item's videos.
 */
public class VMDetailVideoFragment extends VMDetailFragment {

    /**
     * The views subclasses fill: a column below the page's own content and an action button.
     */
    public static class LocalIndexes {
        public ViewGroup contentLayout = null;
        public ActionButton actionButton = null;
    }

    /**
     * A button that shows one icon.
     */
    public static class ActionButton extends FrameLayout {
        public final ImageView iconView;

        public ActionButton(Context context) {
            super(context);
            iconView = new ImageView(context);
            addView(iconView);
        }
    }

    protected final LocalIndexes mLocalIndexes = new LocalIndexes();
    protected ParallaxVerticalFragmentPager mParallaxPager = null;

    public static VMDetailVideoFragment newInstanceForProgramId(DetailActivity activity, String programID, ContentManager.RefreshState state, boolean showText, ContentManager.KeyPair relatedData) {
        Context context = activity.getApplicationContext();
        if (programID == null || context == null) return null;

        return setUp(new VMDetailVideoFragment(), context, activity, programID, state, showText, relatedData);
    }

    public void setParallaxPager(ParallaxVerticalFragmentPager pager) {
        mParallaxPager = pager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, viewGroup, savedInstanceState);

        if (mLocalIndexes.contentLayout == null && view instanceof ViewGroup) {
            LinearLayout column = new LinearLayout(view.getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            mLocalIndexes.actionButton = new ActionButton(view.getContext());
            mLocalIndexes.actionButton.setVisibility(View.GONE);
            column.addView(mLocalIndexes.actionButton);
            LinearLayout content = new LinearLayout(view.getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            column.addView(content);
            mLocalIndexes.contentLayout = content;
            ((ViewGroup) view).addView(column);
        }
        return view;
    }

    /**
     * A gallery link (gallery/collectable/<id>, flag B of its deep link) opens the gallery of the
     * collectable once it is loaded.
     */
    @Override
    protected void onDataRequestSuccess() {
        super.onDataRequestSuccess();
        if (mDeepLink != null && mDeepLink.flagB && mResponse != null) {
            mDeepLink.flagB = false;
            VertigoUI.getInstance().openGallery(VMCollectableType.createCollectable(mResponse, null), 0, -1, false);
        }
    }

    /**
     * Plays a video of this page in the video player.
     */
    public void scrollToVideoPlayerAndStart(VMMediaElement element) {
        VertigoUI.getInstance().playVideo(element, 0);
    }
}
