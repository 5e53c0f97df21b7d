package nl.melveza.android.ellano.vertigo.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.melveza.android.base.VMFragment;
import nl.melveza.android.ellano.R;

/**
 * Shows the profile settings layout, inflated without attaching it to the container, and does
 * nothing else.
 */
public class ProfileFragment extends VMFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_settings_profile, container, false);
	}
}
