/*
 * A dialog that hosts registration fragments: a frameless Holo light dialog style, a transparent
 * window background, and the contentFragment placed into the first container. A caller must assign
 * contentFragment before the view is created, or both containers stay empty. The transaction uses
 * replace, so any fragment already in that container is swapped out. commitAllowingStateLoss lets
 * the commit go through even after state has been saved, at the risk that the change is not
 * restored.
 */
package nl.melveza.android.ellano.vertigo.registration;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public class RegistrationDialog extends DialogFragment {

	protected FrameLayout fragmentFrame;
	protected FrameLayout secondaryFrame;
	protected ViewSwitcher viewSwitcher;
	protected boolean isEnabled = true;

	/**
	 * Public so that a caller can set it before the dialog creates its view. It is read only in
	 * onCreateView.
	 */
	public Fragment contentFragment = null;

	// life cycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate because setStyle only takes effect if called before the dialog is
		// created.
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pViewGroup, Bundle pSavedInstanceState) {
		View lView = pInflater.inflate(R.layout.fragment_registration, pViewGroup, false);

		// A transparent window background keeps the default dialog background from showing around
		// the inflated layout.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		fragmentFrame = (FrameLayout) lView.findViewById(R.id.fragment_container_0);
		secondaryFrame = (FrameLayout) lView.findViewById(R.id.fragment_container_1);
		viewSwitcher = (ViewSwitcher) lView.findViewById(R.id.pager);

		if (contentFragment != null) {
			getChildFragmentManager().beginTransaction()
				.replace(R.id.fragment_container_0, contentFragment)
				.commitAllowingStateLoss();
		}
		return lView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
