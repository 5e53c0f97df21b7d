/*
 * Maps a step setting's glance type to a new glance fragment and hands dialog payloads to the
 * watch-list and program-alert dialogs. It adds a start-screen argument for login and
 * registration, then initializes the fragment with the step setting and activity. It returns null
 * when the setting or its type is null, or when the type has no case.
 */
package nl.melveza.android.ellano.vertigo.glances;

import android.app.Activity;
import android.os.Bundle;

import com.drasalor.kit.gigya.model.StartScreen;

import app.step.StepSetting;

import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;

/**
 * Responsible for instantiating the appropriate glance fragments.
 */

public class GlanceFragmentFactory {
	public static GlanceBaseFragment createFragment(final StepSetting stepSetting, final Activity context) {
		final Bundle args = new Bundle();

		GlanceBaseFragment fragment = null;
		// The null check on the type matters because switching on a null enum throws.
		if (stepSetting != null && stepSetting.getGlanceType() != null) {

			switch (stepSetting.getGlanceType()) {
				// Both alert types share the same fragment class.
				case ALERT_GENERIC:
				case ALERT_BROADCAST_NOTIFICATION:
					fragment = new AlertGeneric();
					break;
				case ALERT_NOTIFICATION:
					fragment = new AlertNotification();
					break;
				case WATCH_LIST_DIALOG: {
					WatchListDialog dialog = new WatchListDialog();
					fragment = dialog;
					// Only payloads that are broadcast elements or collectable details are
					// applied; any other payload is ignored.
					Object payload = stepSetting.getPayload();
					if (payload != null) {
						if(payload instanceof VMBroadcastElement)
						{
							dialog.updateForBroadcastElement( (VMBroadcastElement) payload );
						}
						else if(payload instanceof VMCollectableDetail)
						{
							dialog.updateForCollectableDetail( (VMCollectableDetail) payload );
						}
					}
				}
				break;
				case PROGRAM_ALERT_DIALOG: {
					ProgramAlertDialog dialog = new ProgramAlertDialog();
					fragment = dialog;
					Object payload = stepSetting.getPayload();
					if (payload != null) {
						if(payload instanceof VMBroadcastElement)
						{
							dialog.updateForBroadcastElement( (VMBroadcastElement) payload );
						}
						else if(payload instanceof VMCollectableDetail)
						{
							dialog.updateForCollectableDetail( (VMCollectableDetail) payload );
						}
					}
				}
				break;
			case BOARDING_GENERIC:
				fragment = new BoardingGenericGlance();
				break;
			case BOARDING_FEATURES_REGISTRATION:
				fragment = new BoardingFeaturesRegistration();
				break;
			case BOARDING_FIRST_USE:
				fragment = new BoardingFirstUse();
				break;
			case BOARDING_LINEAR_PLATFORM_DETAIL:
				fragment = new BoardingLinearPlatformDetail();
				break;
			case BOARDING_LINEAR_PLATFORM_SELECTED:
				fragment = new BoardingLinearPlatformSelected();
				break;
			case BOARDING_LINEAR_PLATFORM_SELECTION:
				fragment = new BoardingLinearPlatformSelection();
				break;
			case BOARDING_LOGIN:
				fragment = new BoardingGigyaFragment();
				// Login and registration share one fragment class and differ only in the
				// start-screen name stored in the bundle.
				args.putString("bundleGigyaStartScreen", StartScreen.LOGIN.getScreenName());
				break;
			case BOARDING_REGISTRATION_ENTER:
				fragment = new BoardingGigyaFragment();
				args.putString("bundleGigyaStartScreen", StartScreen.REGISTRATION.getScreenName());
				break;
			case BOARDING_FEATURE_ACCESS:
				fragment = new BoardingFeatureAccess();
				break;
			}

			if (fragment != null) {
				// Arguments are attached only when a case added one, so other fragments get no
				// arguments bundle.
				if (!args.isEmpty()) {
					fragment.setArguments(args);
				}
				// Done last so the fragment has its step setting and activity before its view is
				// created.
				fragment.initializeGlance(stepSetting, context);
			}
		}
		return fragment;
	}
}
