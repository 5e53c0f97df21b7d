/*
 * The final confirmation screen: its finish button records an email-confirmation analytics event
 * and then asks ChangeEventsManager for a SMOOTH_CLOSE detail scoped to this fragment's activity
 * UUID.
 */
package nl.melveza.android.ellano.vertigo.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.mgr.ChangeEventsManager;

public class RegistrationComplete extends BaseRegistrationFragment {
	protected Button mBtnFinish;
	
	// life cycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pViewGroup, Bundle pSavedInstanceState) {
		View lView = pInflater.inflate(R.layout.fragment_registration_complete, pViewGroup, false);
		initBase(lView);

		mBtnFinish = (Button)lView.findViewById(R.id.finish_btn);
		mBtnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics call comes before the close request, so the event is recorded
				// before any close takes effect.
				VMAnalytics.getInstance().trackEmailConfirmation(mContext);
				ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.SMOOTH_CLOSE, null, getActivityUUID(), null, null);
			}
		});
		
		return lView;
	}
}
