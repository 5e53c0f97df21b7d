/*
 * The step shown after a social sign-in, offering the terms opt-in and the subscriber toggle. The
 * finish button is enabled from the opt-in rule once at creation and again on each click of the
 * terms button. The subscriber toggle only flips its own state. At the end of onCreateView,
 * toggleControls(false) turns off linking in the inner scroll view, the activity's detail controls
 * and the control bar.
 */
package nl.melveza.android.ellano.vertigo.registration;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import nl.mirofen.android.lib.view.CheckableButton;
import nl.mirofen.android.lib.view.LinkingScrollView;
import nl.melveza.android.gui.VMDetailControls;
import nl.melveza.android.mgr.ContentManager;

public class RegistrationCompleteSocial
	extends BaseRegistrationFragment {
	protected Button mBtnFinish;
	protected CheckableButton mAcceptsVoorwaarden;
	protected CheckableButton mIsAbonnee;
	
	/**
	 * When settings do not make the opt-in mandatory, the finish button is always enabled.
	 */
	protected void canRegister() {
		boolean lOK = true;
		
		boolean lVoorwaardenGoedgekeurd = ContentManager.getSettings().isOptInMandatory() ? mAcceptsVoorwaarden
			.isChecked() : true;
		if (!lVoorwaardenGoedgekeurd) {
			lOK = false;
		}
		mBtnFinish.setEnabled(lOK);
	}
	
	protected void doFormSubmission() {
		boolean lVoorwaarden = mAcceptsVoorwaarden.isChecked();
		boolean lIsSubscription = mIsAbonnee.isChecked();
	}

	// life cycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pViewGroup, Bundle pSavedInstanceState) {
		View lView = pInflater.inflate(R.layout.fragment_registration_complete_social, pViewGroup, false);
		initBase(lView);

		mIsAbonnee = (CheckableButton)lView.findViewById(R.id.isabonnee_btn);
		mIsAbonnee.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View pV) {
				mIsAbonnee.toggle();
			}
		});
		
		TextView loTxtRegisteration = (TextView)lView.findViewById(R.id.txt_registration);
		loTxtRegisteration.setMovementMethod(LinkMovementMethod.getInstance());
		
		mAcceptsVoorwaarden = (CheckableButton)lView.findViewById(R.id.register_email_confirm_btn);
		mAcceptsVoorwaarden.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View pV) {
				mAcceptsVoorwaarden.toggle();
				canRegister();
			}
		});
		
		// Bound after mAcceptsVoorwaarden because the canRegister call below reads both.
		mBtnFinish = (Button)lView.findViewById(R.id.finish_btn);
		// Starts per the terms rule. Only a click on the terms button re-evaluates it.
		canRegister();
		mBtnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFormSubmission();
			}
		});

		toggleControls(false);
		return lView;
	}
	
	/**
	 * The inner view is cast to LinkingScrollView, so when mInnerView is non-null it must be of
	 * that type, or the cast throws. The activity is told only when it implements the
	 * detail-controls listener; otherwise that step is skipped and the control bar is still
	 * updated.
	 */
	@Override
	public void toggleControls (boolean pIsEnabled) {
		View lInnerView = mInnerView;
		if (lInnerView != null) {
			((LinkingScrollView)lInnerView).setDisableLinking(!pIsEnabled);
		}
		Activity lActivity = mActivity;
    	if (lActivity instanceof VMDetailControls.DetailControlsListener) {
    		((VMDetailControls.DetailControlsListener)lActivity).toggleControls(pIsEnabled);
    	}
    	toggleControlBar(pIsEnabled);
	}
}
