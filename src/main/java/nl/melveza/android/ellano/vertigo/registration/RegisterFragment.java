package nl.melveza.android.ellano.vertigo.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.melveza.android.mgr.ChangeEventsManager;

/**
 * The sign-up page (DetailType REGISTER): the info page's layout and bullets, where the register
 * button goes on to the e-mail sign-up form and the login text to the login page.
 */
public class RegisterFragment extends InfoFirstUseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_registration_base, container, false);
		initBase(view);

		initializeView(view, view.getResources().getStringArray(R.array.signup_description_1));
		mTitle.setText(R.string.signup_vip_title);

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_register) {
			ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.REGISTER_WITH_EMAIL, null, getActivityUUID(), v, null);
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected String getAnalyticsEventString() {
		return "aanmelden";
	}
}
