/*
 * Shows the user's chosen linear platform as a summary button, with the title and text above it
 * and an OK button in the scrolling container. The summary text comes from the current user's
 * channel preferences in ProfileManager. Tapping the summary sends the "back" step and tapping OK
 * sends "ok".
 */
package nl.melveza.android.ellano.vertigo.glances;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import nl.mirofen.android.lib.models.serviceprovider.ServiceProvider;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProviderChannelPrefs;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.R;
import nl.melveza.android.ellano.vertigo.glances.views.ButtonGlance;
import nl.melveza.android.ellano.vertigo.glances.views.ButtonLikeLayout;

public class BoardingLinearPlatformSelected extends GlanceBaseFragment
{

    public BoardingLinearPlatformSelected()
    {
        // Required empty public constructor
    }

    @Override
    protected void createView()
    {
        super.createView();

        mMainContentRoot.addView(mTitle);
        setStyleGrootKop(mTitle);
        // Title and text get twice the vertical margin as spacing before the summary button.
        setStandardSideMargin(mTitle, getVerticalMargin() * 2, getVerticalMargin() * 2);
        mMainContentRoot.addView(mText);
        setStyleStandardText(mText);
        setStandardSideMargin(mText, 0, getVerticalMargin() * 2);


        ButtonLikeLayout linearPlatformButton = new ButtonLikeLayout(mContext);

        // A null prefs object and a prefs object with no provider platform both fall back to the
        // "platform missing" text as the only label.
        ServiceProviderChannelPrefs prefs = ProfileManager.getInstance().getUser().getChannelPrefs(mContext);
        if (prefs != null)
        {
            ServiceProvider provider = prefs.providerPlatform;
            if (provider != null)
            {
                linearPlatformButton.setPrimaryText(provider.title);
                // Secondary text depends on how many optional packages there are. With more than
                // one, the count template is used: for 3 packages, "((package_count))" becomes
                // "3". With exactly one, the single-package string is used, and a null or empty
                // list gives the missing-package-info string.
                if (prefs.optionalPackages != null && prefs.optionalPackages.size() > 1)
                {
                    linearPlatformButton.setSecondaryText(getResources().getString(R.string.boarding_linear_platform_selection_package_count).
                            replace("((package_count))", String.valueOf(prefs.optionalPackages.size())));
                }
                else if (prefs.optionalPackages != null && prefs.optionalPackages.size() > 0)
                {
                    linearPlatformButton.setSecondaryText(getResources().getString(R.string.boarding_linear_platform_selection_package_id));
                }
                else
                {
                    linearPlatformButton.setSecondaryText(getResources().getString(R.string.boarding_linear_platform_missing_package_info));
                }
            }
            else
            {
                linearPlatformButton.setPrimaryText(getResources().getString(R.string.boarding_linear_platform_missing));
            }
        }
        else
        {
            linearPlatformButton.setPrimaryText(getResources().getString(R.string.boarding_linear_platform_missing));
        }
        linearPlatformButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                doStepAction("back");
            }
        });
        mMainContentRoot.addView(linearPlatformButton);
        setStandardSideMargin(linearPlatformButton);

        Button okButton = new ButtonGlance(mContext);
        okButton.setText(getResources().getString(R.string.boarding_linear_platform_selected_OK));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doStepAction("ok");
            }
        });
        // Margins are set after addView, which supplies the layout params the cast reads; the cast
        // assumes the container is a LinearLayout.
        mScrollingContainer.addView(okButton);
        ((LinearLayout.LayoutParams)okButton.getLayoutParams()).setMargins(0, getVerticalMargin(), 0, getVerticalMargin());
    }
}
