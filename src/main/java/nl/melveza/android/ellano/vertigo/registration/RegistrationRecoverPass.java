/*
 * A password recovery form with an email field and a submit button. On submit, it checks that the
 * email is non-empty through the base class's validateIsNotEmpty. If the check passes, it hides
 * the form group and shows the result group. The start visibility of both groups comes from the
 * layout.
 */
package nl.melveza.android.ellano.vertigo.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class RegistrationRecoverPass extends BaseRegistrationFragment {

	protected RelativeLayout mFormGroup;
	protected RelativeLayout mResultGroup;
	
	protected Button mBtnClose;
	protected Button mBtnGetPass;
	protected Button mBtnLogin;
	protected Button mBtnLogin2;
	
	protected EditText mEmail;
	
	public static RegistrationRecoverPass newInstance(RegistrationDialog pDialog) {
		return new RegistrationRecoverPass();
	}

	/**
	 * isValid is reset on each submit, so an earlier failure does not block a later valid attempt.
	 */
	protected void doFormSubmission() {
		isValid = true;
		if (!validateIsNotEmpty(mEmail, "Een geldig e-mail adres is verplicht.") ) {
			isValid = false;
		}
		
		if (isValid) {
			// Nothing in this class shows the form group again, so the screen stays on the result
			// once it has switched.
			mFormGroup.setVisibility(View.GONE);
			mResultGroup.setVisibility(View.VISIBLE);
		}
	}
	
	// life cycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pViewGroup, Bundle pSavedInstanceState) {
		View lView = pInflater.inflate(R.layout.fragment_registration_recover_pass, pViewGroup, false);
		initBase(lView);

		mFormGroup 		= (RelativeLayout)lView.findViewById(R.id.form_group);
		mResultGroup 	= (RelativeLayout)lView.findViewById(R.id.result_group);

		mBtnGetPass = (Button)lView.findViewById(R.id.passwordpost_btn);
		mEmail = (EditText)lView.findViewById(R.id.email_text);

		mBtnGetPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pV) {
				doFormSubmission();
			}
		});

		mBtnLogin2 = (Button)lView.findViewById(R.id.post_login2);
		mBtnLogin2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		mBtnLogin = (Button)lView.findViewById(R.id.post_login);
		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return lView;
	}
}
