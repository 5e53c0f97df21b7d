/*
 * A first-use boarding glance that adds a centered intro title above the usual title and text,
 * then an "ok" button and a register link text that sends "login", all in the main content block.
 * A footer that sends "basic" is added last to the scrolling container at full width.
 */
package nl.melveza.android.ellano.vertigo.glances;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import nl.mirofen.android.lib.view.VMTextView;
import nl.melveza.android.ellano.vertigo.glances.views.BasicVersionFooter;
import nl.melveza.android.ellano.vertigo.glances.views.ButtonGlance;
import nl.melveza.android.ellano.vertigo.glances.views.LinkedTextView;

/**
 * {@link GlanceBaseFragment} subclass.
 *
 */
public class BoardingFirstUse extends GlanceBaseFragment
{

	@Override
	protected void createView()
	{
		super.createView();

		// title
		VMTextView introTitle = new VMTextView(mContext);
		introTitle.setText(2131820563);
		mMainContentRoot.addView(introTitle);
		setStyleSuperKop(introTitle);
		introTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		setStandardSideMargin(introTitle, getVerticalMargin(), 0);

		// top block options
		mMainContentRoot.addView(mTitle);
		setStyleMediumKop(mTitle);
		setStandardSideMargin(mTitle, getVerticalMargin(), getVerticalMargin());

		mMainContentRoot.addView(mText);
		setStyleStandardText(mText);

		// action button
		Button authorize = new ButtonGlance(mContext);
		authorize.setText(2131820560);
		mMainContentRoot.addView(authorize);
		authorize.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				doStepAction("ok");
			}
		});
		// The button gets twice the vertical margin in both arguments, setting it further apart
		// than the other views.
		setStandardSideMargin(authorize, getVerticalMargin() * 2, getVerticalMargin() * 2);

		// Register text
		LinkedTextView registerText = new LinkedTextView(mContext);
		registerText.setDefaultText(getResources().getString(2131820561));
		registerText.underlineLink(getResources().getString(2131820562), null);
		registerText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doStepAction("login");
			}
		});

		mMainContentRoot.addView(registerText);
		setStandardSideMargin(registerText, 0, getVerticalMargin());

		BasicVersionFooter basicLink = new BasicVersionFooter(mContext);
		basicLink.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				doStepAction("basic");
			}
		});

		LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Only the footer goes into the scrolling container, with width matching the parent and
		// height wrapping its content.
		mScrollingContainer.addView(basicLink, footerParams);
	}
}
