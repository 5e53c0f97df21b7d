/*
 * Turns an HTML string into styled text in this view and makes its links clickable through the
 * link movement method. The constructors fix the link and text colors, and the view is shown when
 * parsing yields a span and hidden otherwise.
 */
package nl.mirofen.android.lib.view;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.xml.sax.XMLReader;

public class VMStyledTextView extends TextView implements Html.TagHandler {
	public VMStyledTextView(Context context) {
		this(context, null);
	}

	public VMStyledTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMStyledTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// make links clickable and color them dark red.
		setMovementMethod(LinkMovementMethod.getInstance());
		setLinkTextColor(0xFF990000);
		setTextColor(0xE6163050);
	}

	/**
	 * Returns true and makes the view visible when Html.fromHtml gives a span. On a null span the
	 * view is set to GONE and false is returned, so callers can tell from the result whether
	 * anything is displayed.
	 */
	public boolean setHtmlText(String htmlText) {
		Spanned span = Html.fromHtml(htmlText);
		if (span != null) {
			this.setText(span);
			this.setVisibility(View.VISIBLE);
			return true;
		}
		this.setVisibility(View.GONE);
		return false;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
		new StringBuilder().append("[handleTag] Ignoring <").append(tag)
				.append(">");
	}

	private TapLinkListener tapLinkListener = null;

	public void setTapLinkListener(TapLinkListener listener) {
		tapLinkListener = listener;
	}

	public static interface TapLinkListener {
	}
}
