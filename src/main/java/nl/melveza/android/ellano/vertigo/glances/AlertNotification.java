/*
 * An alert notification glance that shows a bold title and plain text in the main content block
 * and a horizontal GenericButtonGroup, bound to the step settings, in the scrolling container;
 * each tapped button's value goes to doStepAction. The layout is chosen by orientation through
 * setLandscapeRelations or setPortraitRelations, once at the end of createView and again on each
 * CONFIGURATION_CHANGED event. A CLOSE_ALERT_NOTIFICATIONS event closes the glance through
 * doClose. Both layout methods depend on the pixel sizes createView loads before calling them.
 */
package nl.melveza.android.ellano.vertigo.glances;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import nl.mirofen.android.lib.Util;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.ellano.R;
import nl.melveza.android.ellano.vertigo.glances.views.GenericButtonGroup;

public class AlertNotification extends GlanceBaseFragment
{
	protected GenericButtonGroup mButtonGroup;
	protected int paddingTopLeft = 0;
    protected int paddingBottomRight = 0;
	protected int mOffsetVerticalPortrait = 0;
	protected int mButtonGroupWidthLandscape = 0;

	/**
	 * Picks the layout method for the current orientation; only createView calls this, while
	 * onChangeEvent repeats the same choice inline.
	 */
	private void performLayoutFixes()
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

	@Override
	protected void createView()
	{
		super.createView();

        mMainContentRoot.addView(mTitle);
        setStyleAlertKop(mTitle);
        // Set after the style call, so this typeface is the one that stays on the title; the text
        // gets the default typeface the same way.
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);

        mMainContentRoot.addView(mText);
        setStyleAlertText(mText);
        mText.setTypeface(Typeface.DEFAULT);

        // Loaded before performLayoutFixes below, which needs them for padding, the portrait
        // offset and the landscape width.
        paddingTopLeft = getResources().getDimensionPixelSize(2131165274);
		paddingBottomRight = getResources().getDimensionPixelSize(2131165273);
		mOffsetVerticalPortrait = getResources().getDimensionPixelSize(2131165276);
		mButtonGroupWidthLandscape = getResources().getDimensionPixelSize(2131165271);

		mButtonGroup = new GenericButtonGroup(mContext);
		// The buttons are laid out side by side in one row.
		mButtonGroup.setOrientation(LinearLayout.HORIZONTAL);
		mButtonGroup.bindData(mStepSetting);
		mButtonGroup.updateButtonStyles();
		mButtonGroup.setButtonTappedInterface(new GenericButtonGroup.TapListener()
		{
			@Override
			public void onTapped(String value)
			{
				doStepAction(value);
			}
		});

		mScrollingContainer.addView(mButtonGroup);

        performLayoutFixes();
	}

	@Override public void onChangeEvent(Object sender, final ChangeEventsManager.EventType eventType)
	{
		super.onChangeEvent(sender, eventType);
		// With no activity the event is ignored after the base class has handled it; otherwise the
		// work is posted to the UI thread, where views may be changed.
		if (null != mActivity)
		{
			mActivity.runOnUiThread(new Runnable()
			{
				@Override public void run()
				{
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
					else if ( eventType == ChangeEventsManager.EventType.CLOSE_ALERT_NOTIFICATIONS)
                    {
                        doClose();
                    }
				}
			});
		}
	}

	protected void setLandscapeRelations()
	{
		// In landscape the group has a fixed width, sits below the content block and aligns to the
		// parent's right edge.
		RelativeLayout.LayoutParams mButtonGroupParameters = new RelativeLayout.LayoutParams(mButtonGroupWidthLandscape, ViewGroup.LayoutParams.WRAP_CONTENT);
		mButtonGroupParameters.addRule(RelativeLayout.BELOW, R.id.aa_main_content_root);
		mButtonGroupParameters.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mButtonGroupParameters.setMargins(0, 0, getVerticalMargin(), getVerticalMargin());
		mButtonGroup.setLayoutParams(mButtonGroupParameters);

		mMainContentRoot.setBackgroundResource(2131231114);
		mMainContentRoot.setPadding(paddingTopLeft, paddingTopLeft, paddingBottomRight, paddingBottomRight);
		// The cast requires a RelativeLayout parent; the margins are changed on the existing
		// params object rather than through setLayoutParams.
		RelativeLayout.LayoutParams mMainContentRootParameters = (RelativeLayout.LayoutParams) mMainContentRoot.getLayoutParams();
		mMainContentRootParameters.setMargins(0, 0, getVerticalMargin(), getVerticalMargin());
	}

	protected void setPortraitRelations()
	{
		RelativeLayout.LayoutParams mButtonGroupParameters = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mButtonGroupParameters.addRule(RelativeLayout.BELOW, R.id.aa_main_content_root);
		mButtonGroupParameters.setMargins(getVerticalMargin(), 0, getVerticalMargin(), getVerticalMargin());
		mButtonGroup.setLayoutParams(mButtonGroupParameters);

		mMainContentRoot.setBackgroundResource(2131231115);
		mMainContentRoot.setPadding(paddingTopLeft, paddingTopLeft, paddingBottomRight, paddingBottomRight);
		RelativeLayout.LayoutParams mMainContentRootParameters = (RelativeLayout.LayoutParams) mMainContentRoot.getLayoutParams();
		// In portrait the content block is pushed down by the portrait offset, and the button
		// group spans the full width.
		mMainContentRootParameters.setMargins(0, mOffsetVerticalPortrait, getVerticalMargin(), getVerticalMargin());

		// Only alert glances get the check that moves the button group below the avatar.
		if(isAlertGlance())
		{
			mButtonGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					// For example, with an avatar 90 px tall and the group's top at 60 px, the top
					// margin becomes 30, moving the group's top to 90.
					int avatarHeight = mAvatar.getHeight();

					int buttonGroupTop = mButtonGroup.getTop();
					if (buttonGroupTop < avatarHeight)
					{
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mButtonGroup.getLayoutParams();
						params.setMargins(getVerticalMargin(), avatarHeight - buttonGroupTop, getVerticalMargin(), getVerticalMargin());
						mButtonGroup.setLayoutParams(params);
					}
					// Removing the listener keeps the adjustment to a single layout pass; each
					// portrait call adds a fresh listener.
					Util.ViewHelper.removeGlobalLayoutListener(mButtonGroup.getViewTreeObserver(), this);
				}
			});

			mMainContentRoot.invalidate();
		}
	}

}
