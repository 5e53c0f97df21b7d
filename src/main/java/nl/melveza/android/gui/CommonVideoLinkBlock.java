/*
 * Shows a line of text whose leading link phrase, together with an icon, starts a promotional
 * video. The constructor inflates the layout and takes link and message text from string resources
 * unless XML attributes override them. It reads the video URL from the settings store under a key
 * that is also given as an attribute. When no URL is found, the whole block is set to GONE and
 * nothing else is wired; otherwise both the link span and the icon call playVideo.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.ellano.R;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import app.config2.ConfigStore;

public class CommonVideoLinkBlock extends LinearLayout {

    /**
     * Stays null unless read from settings in the constructor; null both hides the block and makes
     * playVideo do nothing.
     */
    protected String videoUrl;

    public CommonVideoLinkBlock(Context context) {
        this(context, null);
    }

    public CommonVideoLinkBlock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonVideoLinkBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        String linkText = getResources().getString(R.string.vm_app_common_video_error_link_text);
        String messageText = getResources().getString(R.string.vm_app_common_error_video);

        inflate(context, R.layout.vm_app_common_error_video, this);

        // get the attributes
        if (attrs != null) {
            // Attributes are read by position: index 0 is the message, 1 the link text, 2 the
            // settings key.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonVideoLinkBLock);
            if (a != null) {
                // keep the resource defaults when the attribute is not set
                String linkAttr = a.getString(1);
                if (linkAttr != null) {
                    linkText = linkAttr;
                }
                String messageAttr = a.getString(0);
                if (messageAttr != null) {
                    messageText = messageAttr;
                }

                // In the layout editor the settings store is not consulted, so the URL stays null
                // and the preview hides the block.
                if (!isInEditMode()) {
                    String settingsKey = a.getString(2);
                    ConfigStore settings = ContentManager.getSettings();
                    if (settings != null) {
                        videoUrl = settings.getStringValue(settingsKey, null);
                    }
                }

                // Recycled only inside the non-null branch, after all three reads.
                a.recycle();
            }
        }

        // Also reached when attrs is null or no settings store exists; returning here skips all
        // span and click setup.
        if (videoUrl == null) {
            setVisibility(GONE);
            return;
        }

        TextView textView = (TextView) findViewById(R.id.vm_app_common_error_video_text);
        // The link text comes first, so each span covers indices 0 to linkText.length(); with a
        // five-letter link, characters 0 to 4 are underlined, coloured and clickable while the
        // space and message stay plain.
        final SpannableStringBuilder sb = new SpannableStringBuilder(linkText + " " + messageText);
        final UnderlineSpan underlineSpan = new UnderlineSpan();
        sb.setSpan(underlineSpan, 0, linkText.length(), 0);

        // The same opaque colour is listed for every state, so the link keeps one colour when
        // pressed or disabled.
        final int clickableTextcolor = 0xFFCC0000;
        final int[][] colors = new int[][] {
          new int[] { android.R.attr.state_enabled }, // enabled
          new int[] {-android.R.attr.state_enabled}, // disabled
          new int[] {-android.R.attr.state_checked}, // unchecked
          new int[]{android.R.attr.state_pressed}  // pressed
        };
        final ColorStateList colorStateList = new ColorStateList(colors, new int[]{
          clickableTextcolor, clickableTextcolor, clickableTextcolor, clickableTextcolor
        });
        // The size is copied from the TextView, so the span changes only the colour, not the text
        // size.
        final TextAppearanceSpan textSpan = new TextAppearanceSpan(null, 0, (int) textView.getTextSize(),
          colorStateList, colorStateList);
        sb.setSpan(textSpan, 0, linkText.length(), 0);
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                playVideo();
            }
        };
        sb.setSpan(clickableSpan, 0, linkText.length(), 0);
        ImageView videoIcon = (ImageView)findViewById(R.id.vm_app_common_error_video_icon);
        videoIcon.setClickable(true);
        videoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideo();
            }
        });
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan; without it the
        // link would not react.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(sb);
    }

    protected void playVideo() {
        // Builds a media element from the URL, records the promotion-video analytics event, then
        // hands the element to VertigoUI for playback.
        if (videoUrl != null) {
            VMMediaElement ve = new VMMediaElement("ffmp4", videoUrl, 0);
            VMAnalytics.getInstance().trackPromotionVideo();
            VertigoUI.getInstance().playVideo(ve, 0);
        }
    }
}
