/*
 * A boarding glance that shows the title and text in the main content block, then puts an action
 * button and a register link text in the scrolling container. The button sends "ok" and the link
 * text sends "login" to doStepAction.
 */
package nl.melveza.android.ellano.vertigo.glances;

import android.view.View;
import android.widget.Button;

import nl.melveza.android.ellano.vertigo.glances.views.ButtonGlance;
import nl.melveza.android.ellano.vertigo.glances.views.LinkedTextView;

/**
 * {@link GlanceBaseFragment} subclass.
 *
 */
public class BoardingFeatureAccess extends GlanceBaseFragment
{

	@Override
	protected void createView()
	{
		super.createView();

		// top block options
		mMainContentRoot.addView(mTitle);
		setStyleSuperKop(mTitle);
		// The title gets the vertical margin in both extra arguments, while the views below get it
		// only in the second.
		setStandardSideMargin(mTitle, getVerticalMargin(), getVerticalMargin());

		mMainContentRoot.addView(mText);
		setStyleMediumKop(mText);
		setStandardSideMargin(mText, 0, getVerticalMargin());

		// action button
		Button authorize = new ButtonGlance(mContext);
		authorize.setText(2131820555);
		mScrollingContainer.addView(authorize);
		authorize.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				doStepAction("ok");
			}
		});
		setStandardSideMargin(authorize, 0, getVerticalMargin());

		// Register text
		LinkedTextView registerText = new LinkedTextView(mContext);
		registerText.setDefaultText(getResources().getString(
				2131820556));
		registerText.underlineLink(
				getResources().getString(2131820557), null);
		// The listener covers the whole view, so a tap anywhere on the text sends "login", not
		// just a tap on the underlined part.
		registerText.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				doStepAction("login");
			}
		});

		mScrollingContainer.addView(registerText);
		setStandardSideMargin(registerText, 0, getVerticalMargin());
	}

}
