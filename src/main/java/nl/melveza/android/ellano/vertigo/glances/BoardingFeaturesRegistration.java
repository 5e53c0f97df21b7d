/*
 * A boarding glance that stacks, in the main content block, the title, text, a horizontal line, a
 * bulleted list built from a string array resource, an "ok" button and a register link text that
 * sends "login". Every view here goes into the main content block and none into the scrolling
 * container.
 */
package nl.melveza.android.ellano.vertigo.glances;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import nl.melveza.android.ellano.vertigo.glances.views.ButtonGlance;
import nl.melveza.android.ellano.vertigo.glances.views.HorizontalLine;
import nl.melveza.android.ellano.vertigo.glances.views.LinkedTextView;

/**
 * {@link GlanceBaseFragment} subclass.
 *
 */
public class BoardingFeaturesRegistration extends GlanceBaseFragment
{

	/**
	 * Holds the bullet rows built in createView.
	 */
	LinearLayout mDescriptionList;

	@Override
	protected void createView()
	{
		super.createView();

		// top block options
		mMainContentRoot.addView(mTitle);

		setStyleGrootKop(mTitle);
		setStandardSideMargin(mTitle, getVerticalMargin(), 0);
		mMainContentRoot.addView(mText);

		setStyleStandardText(mText);
		mMainContentRoot.addView(new HorizontalLine(mContext));

		// description list
		mDescriptionList = new LinearLayout(mContext);
		mDescriptionList.setOrientation(LinearLayout.VERTICAL);

		// Each array entry becomes one bullet row; an empty array leaves the list with no rows.
		String[] texts = getResources().getStringArray(2130903040);
		createBulletedList(mDescriptionList, texts);
		mMainContentRoot.addView(mDescriptionList);

		// confirm button
		Button okButton = new ButtonGlance(mContext);
		okButton.setText(2131820551);
		mMainContentRoot.addView(okButton);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doStepAction("ok");
			}
		});

		// The params come from the content block after addView, and the cast requires that block
		// to be a LinearLayout; the button's top and bottom margins are changed on that object in
		// place.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) okButton.getLayoutParams();
		layoutParams.setMargins(0, getVerticalMargin(), 0, getVerticalMargin());

		// Register text
		LinkedTextView registerText = new LinkedTextView(mContext);
		registerText.setDefaultText(getResources().getString(2131820552));
		registerText.underlineLink(getResources().getString(2131820553), null);
		// The listener covers the whole view, so any tap on it sends "login".
		registerText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doStepAction("login");
			}
		});

		mMainContentRoot.addView(registerText);

	}

}
