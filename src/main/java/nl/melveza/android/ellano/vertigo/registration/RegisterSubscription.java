/*
 * A registration form that collects a zip code, a house number and a subscription number, and
 * keeps its connect button enabled only while all three are non-empty. One shared text watcher
 * reruns canRegister after every edit. canRegister both sets the button state and returns the
 * verdict, so doFormSubmission reuses it as a guard before it reads the fields and records a
 * subscription-linked analytics event. onCreateView must bind all four views before any watcher
 * can fire, because canRegister reads each of them. Each time the fragment resumes, it records a
 * signup analytics event.
 */
package nl.melveza.android.ellano.vertigo.registration;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.config.AppConfig;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.mgr.ContentManager;

public class RegisterSubscription
	extends BaseRegistrationFragment {
	protected EditText mZipCode;
	protected EditText mHouseNumber;
	protected EditText mSubscriptionNumber;
	protected Button mBtnConnect;
	
	/**
	 * Shared by the three inputs. Only afterTextChanged acts, so the button state is refreshed
	 * once per completed edit.
	 */
	protected TextWatcher mDefaultWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			canRegister();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	public static RegisterSubscription newInstance(RegistrationDialog pDialog) {
		return new RegisterSubscription();
	}

	/**
	 * TextUtils.isEmpty tests only for null or zero length, so a field holding just spaces counts
	 * as filled. For example, zip "1234AB", house "12" and an empty subscription number give
	 * false, and the button is disabled.
	 */
	protected boolean canRegister() {
		boolean lIsOK = true;
		if (TextUtils.isEmpty(mZipCode.getText())
		|| TextUtils.isEmpty(mHouseNumber.getText())
		|| TextUtils.isEmpty(mSubscriptionNumber.getText())) {
			lIsOK = false;
		}
		mBtnConnect.setEnabled(lIsOK);
		return lIsOK;
	}

	protected void doFormSubmission() {
		if (canRegister()) {
			// Upper-cased with AppConfig.LOCALE_US rather than the device default, so "1234ab"
			// becomes "1234AB" whatever locale the phone uses.
			String lZipCode = mZipCode.getText().toString().toUpperCase(AppConfig.LOCALE_US);
			String lHouseNumber = mHouseNumber.getText().toString();
			String lSubscriptionNumber = mSubscriptionNumber.getText().toString();

			VMAnalytics.getInstance().trackSubscriptionLinked(mContext);
		}
	}

	// life cycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pViewGroup, Bundle pSavedInstanceState) {
		View lView = pInflater.inflate(R.layout.fragment_register_subscription, pViewGroup, false);
		initBase(lView);
		
		ContentManager.getInstance().refreshEnv(null, null);
		
		mZipCode = (EditText)lView.findViewById(R.id.zipcode_text);
		mHouseNumber = (EditText)lView.findViewById(R.id.housenumber_text);
		mSubscriptionNumber = (EditText)lView.findViewById(R.id.subscriptie_text);
		mBtnConnect = (Button)lView.findViewById(R.id.connect_btn);
		
		mZipCode.addTextChangedListener(mDefaultWatcher);
		mHouseNumber.addTextChangedListener(mDefaultWatcher);
		mSubscriptionNumber.addTextChangedListener(mDefaultWatcher);
		// Starts disabled because the freshly inflated fields are empty and the watchers only fire
		// on a change.
		mBtnConnect.setEnabled(false);

		mBtnConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pV) {
				doFormSubmission();
			}
		});
		return lView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs on every return to the foreground, so one instance can record this event
		// more than once.
		VMAnalytics.getInstance().trackSubscriptionSignup(mContext);
	}
}
