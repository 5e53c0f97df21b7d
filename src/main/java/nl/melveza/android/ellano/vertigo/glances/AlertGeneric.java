/*
 * An alert glance that puts the title and text in the main content block and places a
 * GenericButtonGroup, bound to the step settings, below it in the scrolling container; each tapped
 * button passes its value to doStepAction. Layout depends on orientation: setLandscapeRelations
 * and setPortraitRelations rebuild the button group's layout params and restyle the content block.
 * They run once at the end of createView and again on each CONFIGURATION_CHANGED event, and both
 * read the pixel sizes that createView loads first.
 */
package nl.melveza.android.ellano.vertigo.glances;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import nl.mirofen.android.lib.Util;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.ellano.R;
import nl.melveza.android.ellano.vertigo.glances.views.GenericButtonGroup;

public class AlertGeneric extends GlanceBaseFragment
{
	protected GenericButtonGroup mButtonGroup;
	/**
	 * Padding for the content block's left and top edges, while the next field pads its right and
	 * bottom; both stay zero until createView reads them.
	 */
	protected int paddingTopLeft = 0;
	protected int paddingBottomRight = 0;
	/**
	 * Extra top margin of the content block, used only in portrait.
	 */
	protected int mOffsetVerticalPortrait = 0;
	/**
	 * Fixed button group width in landscape; portrait uses the full parent width instead.
	 */
	protected int mButtonGroupWidthLandscape = 0;

	@Override
	protected void createView()
	{
		super.createView();

		mMainContentRoot.addView(mTitle);
		setStyleAlertKop(mTitle);

		mMainContentRoot.addView(mText);
		setStyleAlertText(mText);

		// These sizes must be loaded before the orientation methods at the end of createView,
		// which apply them.
		paddingTopLeft = getResources().getDimensionPixelSize(2131165274);
		paddingBottomRight = getResources().getDimensionPixelSize(
				2131165273);
		mOffsetVerticalPortrait = getResources().getDimensionPixelSize(
				2131165276);
		mButtonGroupWidthLandscape = getResources().getDimensionPixelSize(
				2131165271);

		mButtonGroup = new GenericButtonGroup(mContext);
		mButtonGroup.bindData(mStepSetting);
		mButtonGroup.updateButtonStyles();
		GenericButtonGroup.TapListener listener = new GenericButtonGroup.TapListener()
		{
			@Override
			public void onTapped(String value)
			{
				doStepAction(value);
			}
		};
		mButtonGroup.setButtonTappedInterface(listener);
		mScrollingContainer.addView(mButtonGroup);

		// The initial layout follows the orientation in effect when the view is built.
		if (isLandscape())
		{
			setLandscapeRelations();
		}
		else
		{
			setPortraitRelations();
		}
	}

	@Override
	public void onChangeEvent(Object sender, final ChangeEventsManager.EventType eventType)
	{
		super.onChangeEvent(sender, eventType);
		// With no activity the event is ignored after the base class has handled it; otherwise the
		// view changes are posted to the UI thread.
		if (null != mActivity)
		{
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Other event types pass through with no layout change here.
					if (eventType == ChangeEventsManager.EventType.CONFIGURATION_CHANGED)
					{
						if (isLandscape())
						{
							setLandscapeRelations();
						}
						else
						{
							setPortraitRelations();
						}
					}
				}
			});
		}
	}

	protected void setLandscapeRelations()
	{
		RelativeLayout.LayoutParams mButtonGroupParameters = new RelativeLayout.LayoutParams(
				mButtonGroupWidthLandscape,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The group sits below the content block and, in landscape, against the parent's right
		// edge.
		mButtonGroupParameters.addRule(RelativeLayout.BELOW, R.id.aa_main_content_root);
		mButtonGroupParameters.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mButtonGroupParameters.setMargins(0, 0, getVerticalMargin(), getVerticalMargin());
		mButtonGroup.setLayoutParams(mButtonGroupParameters);

		mMainContentRoot.setBackgroundResource(2131231114);
		mMainContentRoot.setPadding(paddingTopLeft, paddingTopLeft, paddingBottomRight,
				paddingBottomRight);
		// The cast requires the content block's parent to be a RelativeLayout; its margins are
		// changed on the existing params object rather than through setLayoutParams.
		RelativeLayout.LayoutParams mMainContentRootParameters = (RelativeLayout.LayoutParams) mMainContentRoot
				.getLayoutParams();
		mMainContentRootParameters.setMargins(0, 0, getVerticalMargin(), getVerticalMargin());
	}

	protected void setPortraitRelations()
	{
		RelativeLayout.LayoutParams mButtonGroupParameters = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mButtonGroupParameters.addRule(RelativeLayout.BELOW, R.id.aa_main_content_root);
		mButtonGroupParameters.setMargins(getVerticalMargin(), 0, getVerticalMargin(),
				getVerticalMargin());
		mButtonGroup.setLayoutParams(mButtonGroupParameters);

		mMainContentRoot.setBackgroundResource(2131231115);
		mMainContentRoot.setPadding(paddingTopLeft, paddingTopLeft, paddingBottomRight,
				paddingBottomRight);
		RelativeLayout.LayoutParams mMainContentRootParameters = (RelativeLayout.LayoutParams) mMainContentRoot
				.getLayoutParams();
		mMainContentRootParameters.setMargins(0, mOffsetVerticalPortrait, getVerticalMargin(),
				getVerticalMargin());

		// Only alert glances get the extra check that keeps the button group clear of the avatar.
		if(isAlertGlance())
		{
			mButtonGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					// For example, with an avatar 120 px tall and the group's top at 80 px, the
					// top margin becomes 40, pushing the group down by 40 px to 120.
					int avatarHeight = mAvatar.getHeight();

					int buttonGroupTop = mButtonGroup.getTop();
					if (buttonGroupTop < avatarHeight)
					{
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mButtonGroup.getLayoutParams();
						params.setMargins(getVerticalMargin(), avatarHeight - buttonGroupTop, getVerticalMargin(), getVerticalMargin());
						mButtonGroup.setLayoutParams(params);
					}
					// The listener removes itself after its first pass, so the check runs once per
					// call; each portrait call registers a new one.
					Util.ViewHelper.removeGlobalLayoutListener(mButtonGroup.getViewTreeObserver(), this);
				}
			});

			mMainContentRoot.invalidate();
		}
	}

}
