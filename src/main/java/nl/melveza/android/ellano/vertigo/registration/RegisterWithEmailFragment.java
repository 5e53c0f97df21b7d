/*
 * An email registration form with email, first name and password fields, a pair of gender toggle
 * buttons, a terms opt-in and a subscriber toggle. canRegister enables the register button from
 * the current form state, and it reruns after every text edit and every toggle click.
 * doRegistration validates the email and password length and then opens the profile.
 * completeRegistration takes either an ErrorResponse or a VMUser. It shows the error, or stores
 * the user and opens either the connect-subscription step or the completion step. A tap on the
 * password field's right-hand icon switches between hidden and visible text.
 */
package nl.melveza.android.ellano.vertigo.registration;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nl.mirofen.android.lib.view.CheckableButton;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import errors.ErrorResponse;

public class RegisterWithEmailFragment extends BaseRegistrationFragment {

	protected EditText mEmail;
	protected EditText mFirstname;
	protected EditText mPassword;
	
	protected CheckableButton mAcceptsVoorwaarden;
	protected CheckableButton mIsAbonnee;
	protected CheckableButton mBtnVrouw;
	protected CheckableButton mBtnMan;
	protected Button mBtnRegister;
	
	protected int PASSWORD_TYPE = 0;
	
	/**
	 * Taken from the password field's left and right compound drawables in onCreateView.
	 * togglePasswordDisplay swaps them into the right-hand slot.
	 */
	Drawable showPass, hidePass;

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

	public static RegisterWithEmailFragment newInstance(RegistrationDialog pDialog) {
		return new RegisterWithEmailFragment();
	}

	/**
	 * Enables the register button only when email, first name and password are non-empty, one
	 * gender button is checked, and, if settings make the opt-in mandatory, the terms button is
	 * checked. It reads the gender buttons, which onCreateView binds after attaching the text
	 * watchers, so it relies on no text change firing while onCreateView is still running.
	 */
	protected void canRegister() {
		boolean lOK = true;
		
		// When the opt-in is not mandatory, the terms button's state is ignored entirely.
		boolean lVoorwaardenGoedgekeurd = ContentManager.getSettings().isOptInMandatory()
			? mAcceptsVoorwaarden.isChecked(): true;
		if (TextUtils.isEmpty(mEmail.getText())
		|| TextUtils.isEmpty(mFirstname.getText())
		|| TextUtils.isEmpty(mPassword.getText())
		|| !lVoorwaardenGoedgekeurd
		|| !(mBtnVrouw.isChecked() || mBtnMan.isChecked())
		) {
			lOK = false;
		}
		mBtnRegister.setEnabled(lOK);
	}

	/**
	 * A null result passes instanceof and the cast, which leaves lUser null, so only the profile
	 * hide and the analytics run. Any other non-VMUser type fails the cast with a
	 * ClassCastException.
	 */
	protected void completeRegistration(Object pResult) {
		// The profile is hidden first, whatever the outcome.
		ProfileManager.getInstance().hideProfile();

		VMUser lUser = null;
		if (pResult instanceof ErrorResponse) {
			VertigoUI.getInstance().showRestError((ErrorResponse)pResult, null, false);
		} else {
			lUser = (VMUser)pResult;
		}
		
		// Recorded on both the error path and the success path.
		VMAnalytics.getInstance().trackEmailSignup(mContext);
		
		if (lUser != null) {
			ProfileManager.getInstance().setUser(lUser);
			
			// The subscriber toggle decides whether the next step is linking a subscription or the
			// completion screen.
			if (mIsAbonnee.isChecked()) {
				ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.REGISTER_CONNECT_SUBSCRIPTION, null, getActivityUUID(), null, null);
			} else {
				ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.REGISTER_COMPLETE, null, getActivityUUID(), null, null);
			}
		}
	}

	/**
	 * Both checks always run and isValid is reset first, so the email and password errors can show
	 * together and an earlier failure does not persist. For example, the password "  abc1234 "
	 * trims to "abc1234", which is 7 characters and fails. A password that passes is read
	 * untrimmed.
	 */
	protected void doRegistration() {
		isValid = true;
		if (!validateIsNotEmpty(mEmail, getString(R.string.msg_error_email)) ) {
			isValid = false;
		}
		if (mPassword.getText().toString().trim().length() < 8) {
			setError(mPassword, getString(R.string.msg_error_password));
			isValid = false;
		} else {
			clearError(mPassword);
		}
		if (isValid) {			
			String lPassword = mPassword.getText().toString();
			String lEmail = mEmail.getText().toString();
			String lFirstName = mFirstname.getText().toString();
			boolean lIsRegistered = mAcceptsVoorwaarden.isChecked();
			boolean lIsSubscription = mIsAbonnee.isChecked();
			boolean lGender = mBtnVrouw.isChecked();

			ProfileManager.getInstance().openProfile(0, 0);
		}
	}

	// life cycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pViewGroup, Bundle pSavedInstanceState) {
		View lView = pInflater.inflate(R.layout.fragment_register_with_email, pViewGroup, false);
		initBase(lView);

		mEmail = (EditText)lView.findViewById(R.id.email_text);
		mFirstname = (EditText)lView.findViewById(R.id.firstname_text);
		mPassword = (EditText)lView.findViewById(R.id.password_text);
		
		// getCompoundDrawables returns four slots (left, top, right, bottom). Reusing these
		// drawables keeps the bounds they already carry, which setCompoundDrawables needs. The
		// left slot is then cleared and only the hide icon is shown, on the right.
		Drawable[] compoundDrawables = mPassword.getCompoundDrawables();
		showPass = compoundDrawables[0];
		hidePass = compoundDrawables[2];
		
		mPassword.setCompoundDrawables(null, null, hidePass, null);
		
		mPassword.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is examined. Every other action returns false, so normal
				// editing touches reach the EditText.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
			        EditText loEditText = ((EditText) v);
			        Drawable loDraw = null;
			        
			        // Making sure the right drawable exists
			        // (we've shown a drawable on the right)...
			        if (
			        	loEditText.getCompoundDrawables() != null 
			        	&& loEditText.getCompoundDrawables().length == 4
		        	){
			            loDraw = loEditText.getCompoundDrawables()[2];
			        }
			        if (loDraw != null) {
			        	// The hit box is a strip at the right edge. For example, with width 400,
			        	// drawable width 40 and right padding 10, x must fall in 355..395. With
			        	// height 100 and top and bottom padding 8, y must fall in 3..97.
			        	int loX = (int)event.getX();
			        	int loY = (int)event.getY();
			        	// Full width of the drawable + 5px on the left of the icon
			            int rTWidth = loDraw.getBounds().width() + 5;

			            if (
			            	loX >= loEditText.getWidth() - rTWidth // Left edge
			            	&&
			                loX <= loEditText.getWidth() - loEditText.getPaddingRight() + 5 // Right edge
			                &&
			            	loY >= loEditText.getPaddingTop() - 5 // Top edge
			            	&&
			            	loY <= (loEditText.getHeight() - loEditText.getPaddingBottom()) + 5 // Bottom edge
		            	){
			                // we consume the event since we handle it.
			            	togglePasswordDisplay();
			                // Returning true consumes the touch, so the EditText does not also act
			                // on it.
			                return true;
			            }
			        }
				}
				return false;
			}
		});
		
		mFirstname.addTextChangedListener(mDefaultWatcher);
		mEmail.addTextChangedListener(mDefaultWatcher);
		mPassword.addTextChangedListener(mDefaultWatcher);
		
		mIsAbonnee = (CheckableButton)lView.findViewById(R.id.isabonnee_btn);
		mAcceptsVoorwaarden = (CheckableButton)lView.findViewById(R.id.register_email_confirm_btn);
		
		mBtnRegister = (Button)lView.findViewById(R.id.register_btn);
		mBtnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pV) {
				doRegistration();
			}
		});

		mBtnMan = (CheckableButton)lView.findViewById(R.id.man_btn);
		// The gender buttons toggle themselves on click and uncheck the other one when turned on,
		// so at most one is checked. Clicking the checked one leaves neither checked, which
		// disables registration.
		mBtnMan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBtnMan.toggle();
				if (mBtnMan.isChecked()) {
					mBtnVrouw.setChecked(false);
				}
				canRegister();
			}
		});
		

		mBtnVrouw = (CheckableButton)lView.findViewById(R.id.vrouw_btn);
		mBtnVrouw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBtnVrouw.toggle();
				if (mBtnVrouw.isChecked()) {
					mBtnMan.setChecked(false);
				}
				canRegister();
			}
		});

		mIsAbonnee = (CheckableButton)lView.findViewById(R.id.isabonnee_btn);
		mIsAbonnee.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View pV) {
				mIsAbonnee.toggle();
				canRegister();
			}
		});
		
		TextView loTxtRegisteration = (TextView)lView.findViewById(R.id.txt_registration);
		// LinkMovementMethod makes links in this text respond to taps.
		loTxtRegisteration.setMovementMethod(LinkMovementMethod.getInstance());
		
		mAcceptsVoorwaarden = (CheckableButton)lView.findViewById(R.id.register_email_confirm_btn);
		mAcceptsVoorwaarden.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View pV) {
				mAcceptsVoorwaarden.toggle();
				canRegister();
			}
		});

		return lView;
	}

	/**
	 * Any input type other than the exact visible-password combination counts as hidden, so the
	 * first tap shows the text. Visible text pairs with showPass and hidden text with hidePass.
	 */
	protected void togglePasswordDisplay () {
		Drawable loNewIcon;
		
		if (mPassword.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
			loNewIcon = showPass;
			mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			loNewIcon = hidePass;
			mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		mPassword.setCompoundDrawables(null,  null,  loNewIcon,  null);
	}
}
