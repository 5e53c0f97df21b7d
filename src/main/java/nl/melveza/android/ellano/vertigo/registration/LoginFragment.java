/*
 * Shows the login form, which has email and password fields, a show/hide password toggle, a link
 * to registration and a link to the password recovery page. The login button runs
 * doFormSubmission. That method checks that the email is not empty and that the trimmed password
 * has at least 8 characters, and it shows an error on each failing field. Touching the password
 * field's right-hand icon switches between masked and visible input and swaps the icon. Each
 * resume records a login-page analytics event.
 */
package nl.melveza.android.ellano.vertigo.registration;

import nl.melveza.android.ellano.SessionManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.config.AppConfig;

import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.ellano.R;

/**
 * Log in page
 */
public class LoginFragment extends BaseRegistrationFragment {
	private static final String TAG = "LoginFragment";
	/**
	 * Taken from the build's beta flag.
	 */
	private static final boolean DEBUG = AppConfig.IS_BETA;

    /**
     * Read from the password field's left and right compound drawables as defined in the layout;
     * afterwards only the right slot is shown.
     */
    Drawable showPass;
    Drawable hidePass;


    /**
	 * Factory helper to create the Login fragment
	 *
	 * @param sessionMgr the session manager
	 */
	public static LoginFragment newInstance(SessionManager sessionMgr) {
		// simple for now
		return new LoginFragment();
	}

	static boolean isDebug() {
		return DEBUG;
	}

	protected EditText mEmail;
	protected EditText mPassword;


	protected TextView mBtnRegister;
	protected Button mBtnLogin;
	protected TextView mBtnRecoveryPass;

	/**
	 * isValid is reset first, so an earlier failure does not carry over. Both checks always run,
	 * so both errors can appear at once.
	 */
	protected void doFormSubmission() {
        isValid = true;


		if( validateIsNotEmpty(mEmail, getString(R.string.register_error_emailempty) ) == false) {
			isValid = false;
		}

        // Counts after trimming, so "  abc1234  " (7 characters) fails.
        if(mPassword.getText().toString().trim().length() < 8) {
            setError(mPassword, getString(R.string.register_error_minpassword));
            isValid = false;
        } else {
            clearError(mPassword);
        }

		if(isValid) {
			String password = mPassword.getText().toString();
			String email = mEmail.getText().toString();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_registration_login, container, false);
		initBase(view);

		mEmail = (EditText) view.findViewById(R.id.et_email);
		mPassword = (EditText) view.findViewById(R.id.et_password);
        // The array order is left, top, right, bottom, so the layout must define the left and
        // right drawables.
        Drawable[] drawables = mPassword.getCompoundDrawables();
        showPass = drawables[0];
        // These drawables already carry bounds, which setCompoundDrawables needs.
        hidePass = drawables[2];

        // By default set the hide/show Passs button as inactive
        mPassword.setCompoundDrawables(null, null, hidePass, null);

        // Only an ACTION_DOWN inside the right icon's area toggles the password and consumes the
        // event. Other touches return false, so normal editing continues.
        mPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Is the user right of the start of the text, so on the button
                    Drawable[] drawable = ((EditText)v).getCompoundDrawables();
                    Drawable dr = null;

                    if(drawable != null && drawable.length==4) {
                        dr = drawable[DRAWABLE_RIGHT];
                    }
                        if (dr != null) {
                            int touchX = (int)event.getX();
                            int touchY = (int)event.getY();
                            Rect bounds = dr.getBounds();
                            int rightScrollbarOffset = 5;
                            // The icon area has 5 px of slack on each side. With a 600 px wide
                            // field and a 48 px icon, x must lie between 547 and 605 minus the
                            // right padding.
                            if( (touchX >= ((v.getWidth() - bounds.width()) - rightScrollbarOffset)) &&
                                    (touchX <= ((v.getWidth() - v.getPaddingRight()) + rightScrollbarOffset)) &&
                                    (touchY >= (v.getPaddingTop() - rightScrollbarOffset)) &&
                                    (touchY <= ((v.getHeight() - v.getPaddingBottom()) +  rightScrollbarOffset)) ) {
                                togglePasswordDisplay();
                                return true;
                            }
                    }
                }
                return false;
            }
        });

		// init
		mBtnRegister = (TextView) view.findViewById(R.id.btn_aanmelden);
        mBtnRegister.setClickable(true);
		mBtnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isDebug();

				// open register screen
				ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.REGISTER, null, getActivityUUID(), null, null);
			}
		});

		mBtnLogin = (Button) view.findViewById(R.id.btn_login);
		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isDebug();
				doFormSubmission();
			}
		});

        mBtnRecoveryPass = (TextView) view.findViewById(R.id.btn_recovery);
        mBtnRecoveryPass.setClickable(true);
        mBtnRecoveryPass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The reset is tracked before the recovery URL from resources is opened in a
                // viewer.
                VMAnalytics.getInstance().trackPasswordReset(mContext);
                // Open url
                openUrl(getString(R.string.lost_password_url));
            }
        });

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Counted on every resume, including returns from other screens.
		VMAnalytics.getInstance().trackLogin(mContext);
	}

    protected void openUrl(String url) {
        // Does nothing for a null URL or when the fragment has no activity.
        if(url == null) {
            return;
        }

        if(mActivity != null) {
            Intent urlIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(urlIntent);
        }
    }

    /**
     * Toggle the password
     */
    protected void togglePasswordDisplay() {
        Drawable button;

        // Any input type other than visible-password switches to visible. The first toggle from
        // the layout's masked type therefore reveals the text and shows the showPass icon.
        if (mPassword.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            button = showPass;
        } else {
            mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            button = hidePass;
        }

        // Only the right slot is set, matching the slot the touch handler checks.
        mPassword.setCompoundDrawables(null, null, button, null);
    }

}
