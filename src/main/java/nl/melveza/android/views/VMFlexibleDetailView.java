package nl.melveza.android.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import app.social.SocialEmbedFactory;

import app.ui.InnerMarginsAware;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.elements.VMFlexibleEditorialElement;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.ellano.R;
import nl.melveza.android.views.detail.panels.VMAlineaPanel;
import nl.melveza.android.views.detail.panels.VMGalleryStrip;
import nl.melveza.android.views.detail.panels.VMLinkPanel;
import nl.melveza.android.views.detail.panels.VMMoreList;

/**
 * Bezit een LinearLayout met een aantal LinearLayouts (msv.
 * {@link nl.melveza.android.views.detail.panels.VMAlineaPanel} en liefst
 * zo min mogelijk andere rommel erbij - hoewel dat niet fataal is.
 * <p></p>
 * Binnen deze LinearLayout vinden we {@link nl.melveza.android.views.VMInlineDetailVideoPlayer}-objecten,
 * die ruimte reserveren voor een (YouTube) video en deze ook kunnen afspelen.
 * <p></p>
 * Initialiseert zichzelf door middel van
 * {@link #populate(nl.mirofen.android.lib.models.content.VMCollectableDetail, FragmentManager, int)}, die een
 * collectable met flexibele elementen nodig heeft, en hoort te worden gekoppeld
 * aan een {@link nl.melveza.android.views.VMFlexibleDetailView.DetailCallback}-object,
 * die wordt geïnformeerd als een van de video's gestart wordt.
 */
public class VMFlexibleDetailView extends LinearLayout implements VMInlineDetailVideoPlayer.DetailPlaybackCallback {

    private VMGalleryStrip.GalleryListener galleryListener = null;

    private final List<View> videoPlayers = new ArrayList<>();
    private DetailCallback detailCallback = null;

    private Activity activity = null;
    private Fragment fragment = null;
    private int detailSpacing = 0;

    private final SocialEmbedFactory socialEmbedFactory;

    // ----------------------------------------------------------------------------
    //region :: Constructors

    public VMFlexibleDetailView(Context context) {
        this(context, null);
    }

    @SuppressWarnings("WeakerAccess")
    public VMFlexibleDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMFlexibleDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // This is the default spacing under each item. setDetailSpacing can override it before
        // populate.
        this.detailSpacing = context.getResources().getDimensionPixelSize(R.dimen.detail_spacing);

        socialEmbedFactory = new SocialEmbedFactory();
    }
    //endregion

    // ----------------------------------------------------------------------------
    //region :: Events callbacks, call active Activity's method via DetailCallback
    /**
     * Als een playback wordt opgestart: stop de andere playbacks.
     * Eerst wordt de {@link DetailCallback} geïnformeerd.
     *
     * @param playerContainer De kandidaat, die wel moet blijven spelen.
     */
    @Override
    public void onPlayRequested(VMInlineDetailVideoPlayer playerContainer) {
        int ptSize = videoPlayers.size();

        // The callback is told before the other players are stopped. It must be set before any
        // player can be clicked, because it is called without a null check.
        detailCallback.onContentChanged();

        // Every player except the one asking to play is stopped, so at most one video runs at a
        // time. A null candidate stops all of them.
        for(int i = ptSize - 1 ; i >= 0 ; i--) {
            VMInlineDetailVideoPlayer cur = (VMInlineDetailVideoPlayer) videoPlayers.get(i);

            if(playerContainer == null || !playerContainer.equals(cur)) {
                cur.stopPlayback();
            }
        }
    }
    //endregion

    // ----------------------------------------------------------------------------
    //region :: Public methods
    /**
     * Roept {@link nl.melveza.android.views.VMInlineDetailVideoPlayer#consumeBackPress()}
     * aan op alle videoPlayers.
     *
     * @return true als de back press was gebruikt om fullscreen uit te zetten.
     */
    public boolean hasPlayingVideo() {
        // This stops at the first player that consumes the back press, so one press takes at most
        // one player out of fullscreen.
        for(int i = videoPlayers.size() - 1 ; i >= 0 ; i--) {
            VMInlineDetailVideoPlayer p = (VMInlineDetailVideoPlayer) videoPlayers.get(i);
            if (p.consumeBackPress()) return true;
        }

        return false;
    }

    /**
     * Initialiseert deze VMFlexibleDetailView door middel van een
     * {@link nl.mirofen.android.lib.models.content.VMCollectableDetail}-object.
     * <p></p>
     * In feite draait het er om of er verder wat mee moet, of dat het gebeuren beëindigd kan worden.
     * Als dit false retourneert kan dit view verwijderd worden.
     *
     * @param detail De VMCollectableDetail met een aantal flexibleElements,
     *               soms een video erin.
     * @param fm De bijbehorende FragmentManager die Fragments kan toevoegen (i.v.m. video's).
     * @param fullWidth De breedte waarop de afbeelding van een video gekozen wordt.
     * @return true als er content is.
     */
    public boolean populate(VMCollectableDetail detail, FragmentManager fm, int fullWidth) {
        // -------------
        removeAllViews();
        for (View player : videoPlayers) {
            ((VMInlineDetailVideoPlayer) player).stopPlayback();
        }
        videoPlayers.clear();

        if(detail == null || detail.flexibleElements == null) {
            return false;
        }

        LinearLayout.LayoutParams params = null;
        boolean addTopMargin = false;

        for(int i = 0 ; i < detail.flexibleElements.length ; i++) {
            VMFlexibleEditorialElement element = detail.flexibleElements[i];
            View favorite = null;
            int embedWidth = LayoutParams.MATCH_PARENT;
            // -1 equals LayoutParams.MATCH_PARENT. Only video players get an explicit height.
            int embedHeight = -1;
            int horizontalMargin = 0;
            int topMargin = 0;

            if(element == null) {
                continue;
            }

            if (element.editorial != null) {
                VMAlineaPanel panel = new VMAlineaPanel(getContext());
                favorite = panel;

                // Only the first editorial panel gets no extra top margin. Each later panel gets
                // detail_spacing above it, but only when it has no title. This value comes from
                // the resource, not from detailSpacing, so setDetailSpacing does not change it.
                if(addTopMargin) {
                    panel.setExtraTopMarginIfTitleMissing(getResources().getDimensionPixelSize(R.dimen.detail_spacing));
                } else {
                    addTopMargin = true;
                }

                panel.updateFromEditorialElement(element.editorial);
            } else if(element.image != null) {
                // ---------
                // Afbeelding of video, of beide
                VMMediaElement image = element.image;

                if (image.hasVideo()) {
                    VMInlineDetailVideoPlayer container = new VMInlineDetailVideoPlayer(getContext());

                    container.setDetailPlaybackCallback(this);
                    container.setActivity(activity, fragment);
                    container.setFragmentManager(fm);
                    container.bindMediaElement(element.image, fullWidth);
                    // The YouTube fragment is placed into the container by this id, so it must be
                    // unique in the hierarchy.
                    container.setId(Util.generateViewId());
                    videoPlayers.add(container);

                    favorite = container;
                    horizontalMargin = getResources().getDimensionPixelSize(R.dimen.item_padding);
                    // This uses the width the view has now. setWidth recalculates width and height
                    // once the real width is known.
                    embedWidth = getWidth() - (2 * horizontalMargin);
                    // 0.5625 is 9/16, which gives a 16:9 frame. For example, width 1080 with
                    // item_padding 32 gives 1016 x 571 (1016 * 0.5625 = 571.5, rounded down).
                    embedHeight = (int) Math.floor((embedWidth * 0.5625f));
                } else {
                    VMFlexibleDetailImageView iv = new VMFlexibleDetailImageView(getContext());
                    favorite = iv;
                    iv.setImageUrl(image.imageUri, image.imageHash, getWidth());
                    horizontalMargin = getResources().getDimensionPixelSize(R.dimen.item_padding);
                    topMargin = 0;
                }
            } else if (element.media != null) {
                VMGalleryStrip strip = new VMGalleryStrip(getContext());
                favorite = strip;
                strip.setGalleryListener(galleryListener);
                strip.setGalleryHeight(getResources().getDimensionPixelSize(R.dimen.gallery_thumb_size_large));
                strip.setIsFlexibleItem(true);

                if(!strip.updateFromMediaCollection(element.media, -1, element.position)) {
                    favorite = null;
                }
            } else if(element.topic != null) {
                VMTopicView topicView = new VMTopicView(getContext());
                if(topicView.bind(getContext(), element.topic)) {
                    topMargin = getResources().getDimensionPixelSize(R.dimen.detail_component_spacing);
                } else {
                    topicView = null;
                    topMargin = 0;
                }

                favorite = topicView;
            } else if(element.link != null) {
                VMLinkPanel linkPanel = new VMLinkPanel(getContext());

                favorite = linkPanel;
                if(!linkPanel.updateFromLinkElement(element.link)) {
                    favorite = null;
                }
            } else if(element.related != null) {
                VMMoreList moreList = new VMMoreList(getContext());

                favorite = moreList;
                if(!moreList.updateFlexibleMore(element.related)) {
                    favorite = null;
                }
            } else if(element.social != null) {
                favorite = socialEmbedFactory.createView(getContext(), element.social.socialHandler, element.social.uri);
                horizontalMargin = getResources().getDimensionPixelSize(R.dimen.item_padding);
            } else if(element.copyright != null) {
                VMCopyrightView copyrightView = new VMCopyrightView(getContext());
                favorite = copyrightView;
                if(!copyrightView.setCopyright(element.copyright)) {
                    favorite = null;
                }

                horizontalMargin = getResources().getDimensionPixelSize(R.dimen.item_padding);
            }

            // Panels that refused their content were set back to null above and are left out
            // entirely. This includes a null result from the social factory.
            if(favorite != null) {
                params = new LinearLayout.LayoutParams(embedWidth, embedHeight);
                params.leftMargin = params.rightMargin = horizontalMargin;
                params.topMargin = topMargin;
                params.bottomMargin = detailSpacing;
                addView(favorite, params);
            }
        }

        // params still refers to the LayoutParams of the last view added, so zeroing its bottom
        // margin removes the spacing under the last item only. It stays null when no view was
        // added.
        if(params != null) {
            params.bottomMargin = 0;
        }

        // This is false when every element was null or every panel rejected its data. The caller
        // may then remove this view.
        return getChildCount() > 0;
    }

    /**
     * Koppelt een Activity aan deze view.
     *
     * @param activity De Activity waar dit object mee geassocieerd is.
     */
    public void setActivity(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Registreert een callback die informatie terugkaatste over het detailscherm.
     *
     * @param callback Een implementatie van DetailCallback, een manier om
     *                 iets tegen de bijbehorende Activity te zeggen.
     */
    public void setDetailFragmentCallback(DetailCallback callback) {
        this.detailCallback = callback;
    }

    /**
     * Zet de ruimte onder elk item, ongeacht het type. Dit gebeurt door
     * het element precies dit aantal onder zich te geven. Het laatste
     * item krijgt geen ruimte eronder.
     * <p></p>Dit moet voor {@link #populate(nl.mirofen.android.lib.models.content.VMCollectableDetail, FragmentManager, int)}
     * gedaan worden om resultaat te hebben.
     *
     * @param spacing De spacing in pixels die toegepast moet worden.
     */
    @SuppressWarnings("unused")
    public void setDetailSpacing(int spacing) {
        // This only affects views created by a later populate. The current children keep their
        // bottom margin.
        this.detailSpacing = spacing;
    }

    /**
     * Setter voor de galerijluisteraar
     *
     * @param galleryListener GalleryListener die aan de galerijen wordt doorgegeven.
     */
    public void setGalleryListener(VMGalleryStrip.GalleryListener galleryListener) {
        this.galleryListener = galleryListener;
    }

    public interface DetailCallback {
        void onContentChanged();
    }

    /**
     * Public setter voor de left- en rightMargin, respectievelijk.
     * <p></p>
     * De breedte wordt automatisch berekend uit totalWidth - (2 * margin).
     * De hoogte wordt alleen voor video's berekend (16:9).
     *
     * @param totalWidth De totale breedte.
     * @param margin De standaardmarge.
     */
    public void setWidth(final int totalWidth, final int margin) {
        int width = totalWidth - (2 * margin);
        int size, i;

        // Eerst videoplayers
        for(i = 0, size = videoPlayers.size() ; i < size ; i ++) {
            VMInlineDetailVideoPlayer vv = (VMInlineDetailVideoPlayer) videoPlayers.get(i);
            if(vv == null) continue;

            LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) vv.getLayoutParams();
            // A player that is not yet attached has no layout params and is skipped.
            if(videoParams == null) continue;

            videoParams.leftMargin = margin;
            videoParams.rightMargin = margin;
            videoParams.width = width;
            videoParams.height = (int) Math.floor((width * 0.5625f));
            vv.setLayoutParams(videoParams);
        }

        // Video players were already sized in the loop above. Views that manage their own inner
        // margins keep their layout params unchanged. All other views get the new width and
        // margins, and their height stays as it was.
        for(i = 0, size = getChildCount() ; i < size ; i++) {
            View child = this.getChildAt(i);
            if(child == null) continue;

            if(child instanceof VMInlineDetailVideoPlayer) {
                continue;
            }

            if(child instanceof InnerMarginsAware) {
                ((InnerMarginsAware) child).setInnerMargins(margin, margin);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();

                if(params == null) continue;
                params.leftMargin = margin;
                params.width = width;
                params.rightMargin = margin;
                new StringBuilder().append("[setWidth] sizeChanged, LinearLayout ").append(child.toString());
                child.setLayoutParams(params);
            }

        }
    }
    //endregion
}
