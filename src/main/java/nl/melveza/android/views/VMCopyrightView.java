package nl.melveza.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import nl.mirofen.android.lib.models.content.elements.VMCopyrightElement;
import nl.mirofen.ellano.R;
import nl.melveza.android.gui.ViewFactory;

public class VMCopyrightView extends TextView {
	public VMCopyrightView(Context context) {
		this(context, null);
	}

	public VMCopyrightView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMCopyrightView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	    setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.fontsize_text_small));
	    setTextColor(getResources().getColor(R.color.txt_socialsmall));
	}

	public boolean setCopyright(VMCopyrightElement copyright) {
		// A null element, or one reporting no content, hides the view and returns false.
		if ((copyright == null) || (!copyright.hasContent())) {
			this.setVisibility(GONE);
			return false;
		}

		String copyStr = "";
		if (copyright.source != null) {
			copyStr = "© " + copyright.source;
		}
		
		if (copyright.author != null)
			copyStr = ((copyStr.length() > 0) ? copyStr + ", door " : "Door ") + copyright.author;
		
		if (copyStr.length() > 0) {
			
			this.setText(ViewFactory.BoldTextFactory.createBold(copyStr));
			this.setVisibility(VISIBLE);
			
			return true;
		}
		
		// An element that has content but neither a source nor an author still ends up hidden, and
		// the method returns false.
		setVisibility(GONE);
		return false;
	}
}
