/*
 * Builds the boarding glance that asks the user to pick a linear platform, with a title, body
 * text, a button-like row and a linked text line. Tapping the row sends the "ok" step, and tapping
 * the linked line sends "later".
 */
package nl.melveza.android.ellano.vertigo.glances;

import android.view.View;
import android.widget.LinearLayout;

import nl.melveza.android.ellano.R;
import nl.melveza.android.ellano.vertigo.glances.views.ButtonLikeLayout;
import nl.melveza.android.ellano.vertigo.glances.views.LinkedTextView;

public class BoardingLinearPlatformSelection extends GlanceBaseFragment
{

    public BoardingLinearPlatformSelection()
    {
        // Required empty public constructor
    }

    @Override
    protected void createView()
    {
        super.createView();

        mMainContentRoot.addView(mTitle);
        setStyleGrootKop(mTitle);
        setStandardSideMargin(mTitle, getVerticalMargin() * 2, getVerticalMargin() * 2);
        mMainContentRoot.addView(mText);
        setStyleStandardText(mText);
        setStandardSideMargin(mText, 0, getVerticalMargin() * 2);

        // The row shows the "platform missing" text as its label, since no platform has been
        // chosen yet at this step.
        ButtonLikeLayout consentButton = new ButtonLikeLayout(mContext);
        consentButton.setPrimaryText(getResources().getString(R.string.boarding_linear_platform_missing));
        consentButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                doStepAction("ok");
            }
        });
        mMainContentRoot.addView(consentButton);
        setStandardSideMargin(consentButton);

        LinkedTextView noNewsLetterLinkedText = new LinkedTextView(mContext);
        noNewsLetterLinkedText.setDefaultText(getResources().getString(R.string.boarding_title_linear_platform_or));
        // The whole text view handles the tap through its own click listener, so the link text
        // needs no target of its own.
        noNewsLetterLinkedText.underlineLink(getResources().getString(R.string.boarding_No_consent_linear_platform), null);
        noNewsLetterLinkedText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                doStepAction("later");
            }
        });
        // Full-width params with one vertical margin above and below are passed to addView
        // directly, so the linked line does not use default params.
        LinearLayout.LayoutParams paramsCenter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        paramsCenter.setMargins(0, getVerticalMargin(), 0, getVerticalMargin());
        mScrollingContainer.addView(noNewsLetterLinkedText, paramsCenter);
    }
}
