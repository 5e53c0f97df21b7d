/*
 * Shows the intro page variant for content that needs an account. It has its own bullet list,
 * image and title. It skips the video setup, so mVideoUri stays null and playback never starts.
 * Unlike the parent, it leaves the scroll callback set by initBase in place. It reports registered
 * to analytics.
 */
package nl.melveza.android.ellano.vertigo.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.melveza.android.ellano.R;

public class InfoLoginRequiredFragment extends InfoFirstUseFragment {

	public InfoLoginRequiredFragment() {
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_registration_base, container, false);
		initBase(view);

		String[] descriptions = view.getResources().getStringArray(2130903056);
		initializeView(view, descriptions);
		mMarketingImage.setImageResource(2131231538);
		mTitle.setText(R.string.signup_loginrequired_title);

		return view;
	}

	@Override
	protected String getAnalyticsEventString() {
		return "registered";
	}
}
