package nl.melveza.android.ellano.vertigo.registration;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import nl.mirofen.android.lib.view.LinkingScrollView;
import nl.melveza.android.base.VMFragment;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.ellano.R;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.ParallaxVerticalFragmentPager;

/**
 * Shared base for the registration screens. It reports no scroll flags, and subclasses override
 * getAnalyticsEventString to name their page.
 */
public class BaseRegistrationFragment extends VMFragment {
	protected RelativeLayout mRootLayout;
	protected boolean        isValid = true;

	@Override public int getScrollFlags() {
		return 0;
	}

	protected void clearError(EditText mEditText) {
		mEditText.setError(null);
	}

	/**
	 * hide keyboard
	 */
	protected void hideKeyboard() {
		// Returns quietly when there is no input service, no activity, no focused view or no
		// window token. Focus is read again at each check.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			if (activity.getCurrentFocus() == null) {
				return;
			}
			if (activity.getCurrentFocus().getWindowToken() == null) {
				return;
			}
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	protected void initBase(View v) {
		// Needs an attached activity, because getActivity() is dereferenced here.
		mViewableHeight = VertigoUI.getInstance().getVisibleHeight(getActivity().getWindow());
		mInnerView = v;
		mTitleBar = (VMTitleBar) v.findViewById(R.id.TitleBar);
		mRootLayout = (RelativeLayout) mInnerView.findViewById(R.id.rl_root);

		if (mTitleBar != null) {
			mTitleBar.setCollectable(null);
			// The narrow detail width is applied only when the layout has a title bar.
			setNarrowDetailWidth(R.id.rl_root);
		}

		if (mRootLayout != null) {
			// Tapping empty space in the root layout closes the keyboard.
			mRootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hideKeyboard();
				}
			});
		}

		initialiseLinkingScrollView(v);
	}

	/**
	 * Setup the linking scroll view
	 */
	public void initialiseLinkingScrollView(View v) {
		mLinkingScrollView = (LinkingScrollView) v.findViewById(R.id.linking_scrollview);
		if (mLinkingScrollView != null) {
			mLinkingScrollView.setScrollCallBack(this);
			// The linker callback and internal scroller are only wired when a parallax pager
			// exists. The cast assumes it is a ParallaxVerticalFragmentPager.
			if (mParallaxPager != null) {
				mLinkingScrollView.setLinkerCallBack((ParallaxVerticalFragmentPager) mParallaxPager);
				setInternalScroller(mLinkingScrollView);
			}
		}
	}

	/**
	 * Set the error on an edittext
	 */
	protected void setError(EditText mEditText, String strError) {
		mEditText.setError(strError);
	}

	/**
	 * Check if a field value is not empty
	 *
	 * @param edittxt the edittextbox to check
	 * @param strError the error message if the field condition is not met
	 * @return true if valid, else false
	 * @note when invalid an error message wil show on the field
	 */
	protected boolean validateIsNotEmpty(EditText edittxt, String strError) {
		boolean result = true;
		String errMessage = "Veld mag niet leeg zijn.";

		// The value is trimmed, so whitespace-only input counts as empty.
		String strVal = edittxt.getText().toString().trim();
		if (strError != null) {
			errMessage = strError;
		}

		if (strVal.isEmpty()) {
			// one of the fields is required
			edittxt.setText("");
			setError(edittxt, errMessage);
			result = false;
		} else {
			clearError(edittxt);
		}

		return result;

	}

	protected String getAnalyticsEventString() {
		return null;
	}

}
