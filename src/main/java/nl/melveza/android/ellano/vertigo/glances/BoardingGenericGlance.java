/*
 * A boarding glance that builds its view by inflating a fixed layout rather than adding views in
 * createView, then wires two buttons. The close button sends "close" to doStepAction; the register
 * button sends "close" and then reports a "loginButton" tap to the VMTriggerManager singleton.
 */
package nl.melveza.android.ellano.vertigo.glances;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.melveza.android.mgr.VMTriggerManager;
import nl.melveza.android.ellano.R;

public class BoardingGenericGlance extends GlanceBaseFragment
{
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View root = inflater.inflate(2131558467, container, false);
		root.findViewById(R.id.glance_generic_close_button).setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				doStepAction("close");
			}
		});

		root.findViewById(R.id.register_triggerbutton).setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				doStepAction("close");
				// This check runs after the close step action has been sent.
				VMTriggerManager.getInstance().checkUserTap("loginButton");
			}
		});

		return root;
	}
}
