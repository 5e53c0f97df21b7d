/*
 * Shows the intro page variant for premium content. It has its own bullets, image and title. It
 * skips the video setup, so no playback starts. It reports premium to analytics.
 */
package nl.melveza.android.ellano.vertigo.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.melveza.android.ellano.R;

public class InfoPremiumRequiredFragment extends InfoFirstUseFragment {

	public InfoPremiumRequiredFragment() {
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_registration_base, container, false);
		initBase(view);

        String[] descriptions = view.getResources().getStringArray(2130903057);
		initializeView(view, descriptions);

		// The inspiration block, the login and register entries, and the trial text are all
		// hidden, so only the informational content remains.
		mInspirationView.setVisibility(View.GONE);
		mHaveLoginView.setVisibility(View.GONE);
		mRegister.setVisibility(View.GONE);
		mExtraExtra.setVisibility(View.GONE);
		mVaandel.setVisibility(View.VISIBLE);

		mMarketingImage.setImageResource(2131231539);
		mTitle.setText(R.string.signup_vip_title);
		return view;
	}

	@Override
	protected String getAnalyticsEventString() {
		return "premium";
	}
}
