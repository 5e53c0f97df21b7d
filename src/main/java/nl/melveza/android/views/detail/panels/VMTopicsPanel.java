package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMEditorialItem;
import nl.mirofen.android.lib.models.content.elements.VMLinkElement;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.ViewFactory;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.VMTopicView;

import app.support.ImageSize;

/**
 * Shows the topics of a collectable detail as a vertical list of topic views with a divider
 * between neighbours. The panel is put in its expanded state when it is constructed.
 */
public class VMTopicsPanel extends VMDetailPanel {
    /**
     * Key of the detail rendered last. It lets a repeated update with the same item skip the
     * rebuild. Null means nothing has been rendered yet.
     */
    private String lastId = null;
    private LinearLayout topicsContainer;

    @Override
    protected String getSectionTitle(Resources resources) {
        return resources.getString(2131821662);
    }

    @Override
    protected void onDetailPanelCreated() {

    }

    @Override
    protected View onCreateSection(Context context) {
        // Reuses the container on later calls, so the topic views already added stay attached to
        // the view that is shown.
        if (topicsContainer == null) {
            topicsContainer = new LinearLayout(context);
            topicsContainer.setOrientation(LinearLayout.VERTICAL);
        }

        return topicsContainer;
    }

    @Override
    public void onTileRemoved() {

    }

    @Override
    public void onAllTilesRemoved() {

    }

    @Override
    public boolean getApplyLeftMargin() {
        return false;
    }

    @Override
    public boolean getApplyRightMargin() {
        return false;
    }

    @Override
    public boolean getApplyContentMargin() {
        return false;
    }

    @Override
    public boolean getApplyTitleMargin() {
        return true;
    }

    @Override
    public int getTitleColor() {
        return 0x99163050;
    }

    public VMTopicsPanel(Context context) {
        this(context, null);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     * <p/>
     * <p/>
     * The method onFinishInflate() will be called after all children have been
     * added.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public VMTopicsPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows the
     * theme's button style to modify all of the base view attributes (in
     * particular its background) as well as the Button class's attributes.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme). This
     *                 may either be an attribute resource, whose value will be retrieved
     *                 from the current theme, or an explicit style resource.
     */
    public VMTopicsPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        showExpanded();
    }

    @Override
    public void setInnerMargins(int leftMargin, int rightMargin) {
        super.setInnerMargins(leftMargin, rightMargin);

        // Only topic views take the new margins. Dividers keep the fixed insets set in
        // addSeparator.
        for (int i = 0; i < topicsContainer.getChildCount(); i++) {
            View v = topicsContainer.getChildAt(i);
            if (v instanceof VMTopicView) {
                VMTopicView topicView = (VMTopicView) v;
                topicView.setInnerMargins(leftMargin, rightMargin);
            }
        }
    }

    @Override
    public boolean updateFromCollectable(VMCollectable item) {

        // Item must be a VMCollectableDetail or null; any other type throws ClassCastException
        // here.
        VMCollectableDetail details = (VMCollectableDetail) item;
        // A missing container, key or topics list hides the whole panel and reports it as not
        // shown.
        if ((topicsContainer == null) || (details == null) || (details.key == null) || (details.topics == null)) {
            setVisibility(GONE);
            lastId = null;
            return false;
        }

        String id = details.key.toString();
        // Same key as the last render: the existing views and visibility are kept and the panel
        // still reports as shown.
        if ((lastId != null) && (id.equals(lastId))) {
            return true;
        }

        // Recorded before the rebuild, so the next call with this key returns early.
        lastId = id;

        setTitle(details.topics.getTitle());

        // Drops the previous topics and dividers so the rebuild does not append to them.
        topicsContainer.removeAllViews();

        Context context = getContext();

        LinearLayout.LayoutParams llp;

        int topMargin = context.getResources().getDimensionPixelSize(2131165532);

        int count = details.topics.getTopicCount();
        for (int i = 0; i < count; i++) {
            VMEditorialItem.VMTopicElement tp = details.topics.getTopicAt(i);

            llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.topMargin = topMargin;

            VMTopicView topicView = new VMTopicView(getContext());
            // A topic is added only when bind reports success.
            if (topicView.bind(getContext(), tp)) {
                // A divider goes before every added topic but the first, so N topics get N-1 dividers.
                if (topicsContainer.getChildCount() > 0) {
                    addSeparator(topicsContainer);
                }
                topicsContainer.addView(topicView, llp);
            }
        }

        // Shown even when the topics list is empty, in which case only the title appears.
        setVisibility(VISIBLE);
        return true;
    }

    /**
     * One-pixel divider inset by the same amount on both sides. With a 16px spacing dimension it
     * gets a 16px top margin and an 8px bottom margin.
     */
    private void addSeparator(LinearLayout layout) {
        View v = ViewFactory.newDividerView(getContext());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);

        int leftMargin = getResources().getDimensionPixelSize(2131165413);
        int topMargin = getResources().getDimensionPixelSize(2131165532);
        llp.topMargin = topMargin;
        llp.leftMargin = leftMargin;
        llp.rightMargin = leftMargin;
        llp.bottomMargin = topMargin / 2;
        layout.addView(v, llp);

    }

    /**
     * Adds a link button whose tag is the link's uri. This panel handles its click, and onClick
     * acts only on Uri tags.
     */
    private void addButtonView(Context context, LinearLayout layout, VMLinkElement linkElement, int topMargin) {
        LinearLayout.LayoutParams llp;

        Button buttonView = new Button(context);
        buttonView.setBackgroundResource(2131230995);
        buttonView.setTextColor(Color.WHITE);
        buttonView.setTypeface(Typeface.DEFAULT_BOLD);

        int paddingHorizontal = context.getResources().getDimensionPixelSize(2131165532);

        // Horizontal padding is twice the spacing dimension and vertical padding is half of it.
        // For example, 16px gives 32px left and right and 8px top and bottom.
        buttonView.setPadding(paddingHorizontal * 2, paddingHorizontal / 2, paddingHorizontal * 2, paddingHorizontal / 2);
        buttonView.setText(linkElement.linkText);
        buttonView.setTag(linkElement.uri);
        buttonView.setOnClickListener(this);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.topMargin = topMargin;

        layout.addView(buttonView, llp);
    }

    private TextView addTitleView(Context context, LinearLayout layout, int textSize, int titleColor) {
        LinearLayout.LayoutParams llp;

        TextView titleView = new TextView(context);
        // The int is widened to float, so the size is in scaled pixels.
        titleView.setTextSize(textSize);
        titleView.setTextColor(titleColor);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layout.addView(titleView, llp);
        return titleView;
    }

    private TextView addDescriptionView(Context context, LinearLayout layout) {
        LinearLayout.LayoutParams llp;
        TextView descriptionView = new TextView(context);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layout.addView(descriptionView, llp);
        return descriptionView;
    }

    /**
     * Returns null when there is no image. When number is 1 or more, the image is wrapped in a
     * width x height frame with the number drawn over its bottom edge. Otherwise the bare image
     * view is returned without layout params.
     */
    private View getImageViewWithNumber(Context context, LinearLayout parent, VMMediaElement mediaElement, ImageSize videoAdSize, int width, int height, int number) {
        SimpleDraweeView v = null;


        if ((mediaElement == null) || !mediaElement.hasImage()) {
            return null;
        }

        Context mContext = getContext();

        // A number of zero or below means no frame and no label.
        boolean addFrame = (number >= 1);
        FrameLayout frame = addFrame ? new FrameLayout(context) : null;

        if (mediaElement.hasImage()) {
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources()).
                    setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            GenericDraweeHierarchy hierarchy = builder.build();

            v = new SimpleDraweeView(context);
            v.setHierarchy(hierarchy);

            String imageUrl = videoAdSize.resolveUrl(mediaElement.imageUri);
            v.setImageURI(imageUrl, EllaNoApp.getInstance().getProgramsCache());
        }

        if (addFrame) {
            if (v != null) {
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(width, height);
                frame.addView(v, flp);
            }

            int veronicaTextViewWidth = mContext.getResources().getDimensionPixelSize(2131165443);

            int veronicaHeaderHeight =  mContext.getResources().getDimensionPixelSize(2131165441);

            TextView numberView = ViewFactory.newStyledTextView(getContext());
            numberView.setText(String.valueOf(number));

            // The label's bottom edge lines up with the image's bottom edge. With an image height
            // of 200 and a header height of 40, the label gets topMargin 160 and spans 160 to 200.
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    veronicaTextViewWidth, veronicaHeaderHeight);
            // Place the number label at the bottom of the image
            flp.topMargin = height - veronicaHeaderHeight;

            frame.addView(numberView, flp);
            return frame;
        }

        return v;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();

        // Views tagged with anything other than a Uri are ignored.
        if (tag instanceof Uri) {
            VertigoUI.getInstance().handleUrl((Uri) tag);
        }
    }
}
