/*
 * Shows a two-option poll inside a detail panel. Before a vote it shows two equally wide buttons
 * with a center text between them, and after a vote it shows a row of percentages with a check
 * mark by the chosen side. onCreateSection builds the button row and onDetailPanelCreated builds
 * the hidden result row; both must run before any text setter or update, since those touch the
 * views they create. updateFromCollectable picks the state from mEditorialItem: a completed poll
 * fades the buttons out and the results in, and an open poll re-enables the buttons. A click
 * submits the chosen option's returnCode through RequestManager with this strip as listener, and
 * onResponse reports the item's detail as invalidated.
 */
package nl.melveza.android.views.detail.panels;

import app.content.PollOption;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMEditorialItem;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.gui.ButtonStyler;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.R;

@SuppressLint("NewApi")
public class VMPollButtonStrip extends VMActionStrip {
	
	/**
	 * Length in milliseconds of every fade, both the buttons fading out and the results fading in,
	 * so the two run at the same pace.
	 */
	private static final long ANIMATION_DURATION = 1250;
	protected static final String TAG = "VMPollButtonStrip";

	private Button mLeftButton;
	private Button mRightButton;
	
	private TextView mLeftOption;
	private TextView mRightOption;
	
	private LinearLayout mButtonLayout;
	private LinearLayout mPollResultLayout;
	
	private TextView mLeftResult;
	private TextView mCenterText;
	private TextView mRightResult;
	
	/**
	 * Which option the user voted for: 0 is left, 1 is right and -1 is none. updateFromCollectable
	 * sets it just before showPollResults, whose fade-in start reads it to place the check mark.
	 */
	private int mVotedIndex = -1;
	
	protected PollOption mPollElement;
	private boolean mIsAnimatingResults = false;

	public VMPollButtonStrip(Context context) {
		this(context, null);
	}

	public VMPollButtonStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public VMPollButtonStrip(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * Creates the left percentage label in the same bold style as the option labels;
	 * onDetailPanelCreated calls it once, before placing the label in the result row.
	 */
	private void createLeftResult(Context context) {
		mLeftResult = new TextView(new ContextThemeWrapper(context, R.style.textview_bold), null, R.style.textview_bold);
		mLeftResult.setVisibility(View.VISIBLE);
		mLeftResult.setId(R.id.poll_result_left);
	}
	
	private void createRightResult(Context context) {
		mRightResult = new TextView(new ContextThemeWrapper(context, R.style.textview_bold), null, R.style.textview_bold);
		mRightResult.setVisibility(View.VISIBLE);
		mRightResult.setId(R.id.poll_result_right);
	}
		
	/**
	 * Fades out the poll buttons and the center text.
	 */
	private void hidePollButtons() {
		// Each button needs its own Animation instance. Only anim_1 carries the listener, so the
		// visibility of both buttons and the center text changes once, when the left button's fade
		// ends; both fades share one duration, so they end together.
		Animation anim_1 = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
		Animation anim_2 = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
		
		anim_2.setDuration(ANIMATION_DURATION);
		anim_1.setDuration(ANIMATION_DURATION);
		anim_1.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mIsAnimatingResults = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// A view animation does not change visibility by itself, so without these calls
				// the buttons would return to full opacity when the fade ends. INVISIBLE keeps
				// their space in the button row.
				mLeftButton.setVisibility(View.INVISIBLE);
				mRightButton.setVisibility(View.INVISIBLE);
				mCenterText.setVisibility(View.INVISIBLE);
			}
		});
		
		mRightButton.startAnimation(anim_2);
		mLeftButton.startAnimation(anim_1);
	}
	
	/**
	 * Takes whole percentages and appends a percent sign. updateFromCollectable passes each
	 * fraction times 100, truncated, so a fraction of 0.675 shows as 67%.
	 */
	private void setPollResults(int left, int right) {
		mLeftResult.setText(left + "%");
		mRightResult.setText(right + "%");
	}
	
	@SuppressLint("NewApi")
	private void showPollResults() {
		// apply show animation
		Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		anim.setDuration(ANIMATION_DURATION);
		anim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The result row starts GONE, so it is made visible here as the fade begins.
				mPollResultLayout.setVisibility(View.VISIBLE);
				// Both labels are cleared first so that a check from an earlier update never stays
				// on the wrong side. Then only the voted side gets one, and neither side does when
				// mVotedIndex is -1.
				Util.ViewHelper.setDrawablesRelativeCompat(mLeftResult, 0, 0, 0, 0);
				Util.ViewHelper.setDrawablesRelativeCompat(mRightResult, 0, 0, 0, 0);
				if(mVotedIndex == 0) {
					Util.ViewHelper.setDrawablesRelativeCompat(mLeftResult, 0, 0, R.drawable.ic_check, 0);
				} else if(mVotedIndex == 1) {
					Util.ViewHelper.setDrawablesRelativeCompat(mRightResult, R.drawable.ic_check, 0, 0, 0);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		mPollResultLayout.startAnimation(anim);
	}

	@Override
	protected String getSectionTitle(Resources resources) {
		// Returning null here and zero for both inner margins gives the strip no section title and
		// no extra inner top or bottom margin from the base panel.
		return null;
	}

	@Override
	protected int getInnerTopMargin() {
		return 0;
	}

	@Override
	protected int getInnerBottomMargin() {
		return 0;
	}

	@Override
	protected View onCreateSection(Context context) {
		// The option labels are created before the buttons because setLeftOptionText and
		// setRightOptionText write to both a label and a button, and calling them before both
		// exist would throw NullPointerException. The labels are placed later, in the result row
		// built by onDetailPanelCreated.
		mLeftOption = new TextView(new ContextThemeWrapper(context, R.style.textview_bold), null, R.style.textview_bold);
		mLeftOption.setVisibility(View.VISIBLE);
		mLeftOption.setId(R.id.poll_item_left);
		mLeftOption.setGravity(Gravity.CENTER);
		
		mRightOption = new TextView(new ContextThemeWrapper(context, R.style.textview_bold), null, R.style.textview_bold);
		mRightOption.setVisibility(View.VISIBLE);
		mRightOption.setId(R.id.poll_item_right);
		mRightOption.setGravity(Gravity.CENTER);
		
		mLeftButton = new Button(context);
		mLeftButton.setId(R.id.poll_button_left);
		// Placeholder text; updateFromCollectable replaces it with the poll titles.
		setLeftOptionText("L");
		
		mCenterText = new TextView(new ContextThemeWrapper(context, R.style.textview_bold), null, R.style.textview_bold);
		mCenterText.setText(" OF ");
		mCenterText.setGravity(Gravity.CENTER);
		
		mRightButton = new Button(context);
		mRightButton.setId(R.id.poll_button_right);
		setRightOptionText("R");
		
		int minHeight = context.getResources().getDimensionPixelSize(R.dimen.touch_size_min);
		ButtonStyler.style(mLeftButton, minHeight);
		ButtonStyler.style(mRightButton, minHeight);
		
		// Both buttons report to this strip's onClick, which tells them apart by view id.
		mLeftButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
		
		mButtonLayout = new LinearLayout(context);
		mButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		mButtonLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		// Zero width with weight 1 on each button splits the width left over after the center text
		// equally between the two buttons.
		LinearLayout.LayoutParams paramsLeftButton = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramsRightButton = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		
		LinearLayout.LayoutParams paramsCenterText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		paramsLeftButton.weight = 1;
		paramsRightButton.weight = 1;
		
		mButtonLayout.addView(mLeftButton, paramsLeftButton);
		mButtonLayout.addView(mCenterText, paramsCenterText);
		mButtonLayout.addView(mRightButton, paramsRightButton);
		
		return mButtonLayout;
	}
	
	@Override
	protected void onDetailPanelCreated() {
		Context context = getContext();
		
		LinearLayout leftSideLayout = new LinearLayout(context);
		leftSideLayout.setOrientation(LinearLayout.VERTICAL);
		leftSideLayout.setGravity(Gravity.CENTER);
		
		LinearLayout rightSideLayout = new LinearLayout(context);
		rightSideLayout.setOrientation(LinearLayout.VERTICAL);
		rightSideLayout.setGravity(Gravity.CENTER);
		
		createLeftResult(context);
		createRightResult(context);
		
		// Fixed height in pixels for both halves of the result row; as in the button row, the
		// halves split the width evenly by weight.
		int buttonHeight = 100;
		
		mPollResultLayout = new LinearLayout(context);
		mPollResultLayout.setOrientation(LinearLayout.HORIZONTAL);
		mPollResultLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(0, buttonHeight);
		paramsLeft.weight = 1;
		LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(0, buttonHeight);
		paramsRight.weight = 1;
		
		LinearLayout.LayoutParams optionLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramsResult = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		optionLayoutParams.leftMargin = 60;
		optionLayoutParams.rightMargin = 60;
		
		paramsResult.rightMargin = 60;
		paramsResult.leftMargin = 60;
		
		optionLayoutParams.gravity = Gravity.CENTER;
		paramsResult.gravity = Gravity.CENTER;
		
		leftSideLayout.addView(mLeftOption);
		leftSideLayout.addView(mLeftResult, paramsResult);
		
		rightSideLayout.addView(mRightOption);
		rightSideLayout.addView(mRightResult, optionLayoutParams);
		
		mPollResultLayout.addView(leftSideLayout, paramsLeft);
		mPollResultLayout.addView(rightSideLayout, paramsRight);
		
		// The result row is added to this panel after the button section and stays hidden until
		// showPollResults makes it visible.
		mPollResultLayout.setVisibility(View.GONE);
		addView(mPollResultLayout);
	}

	public void setLeftOptionText(String text) {
		mLeftOption.setText(text);
		mLeftButton.setText(text);
	}
	
	public void setRightOptionText(String text) {
		mRightOption.setText(text);
		mRightButton.setText(text);
	}

	@Override
	public void onResponse(Object response) {
		// This only signals that the detail for this item's key is out of date. The buttons stay
		// disabled until a later updateFromCollectable sees an open poll and enables them again.
		ChangeEventsManager.getInstance().notifyDetailInvalidated(mEditorialItem.key);
	}
	
	@Override
	public void onClick(View v) {
		// A click is ignored when there is no item, when there are fewer than two poll options, or
		// once the item's action is completed, so this method never sends a second vote.
		if (mEditorialItem == null) {
			return;
		}
		
		PollOption[] polls = mEditorialItem.polls;
		if(polls == null || polls.length < 2) {
			return;
		}
		
		if(mEditorialItem.actionCompleted) {
			//already done.
			return;
		}
		
		String returnUrl = null;
		switch (v.getId()) {
			case R.id.poll_button_left:
				// Each button maps to a fixed option: left to polls[0], right to polls[1]. Any
				// other view id returns before tracking or submitting.
				returnUrl = mEditorialItem.polls[0].returnCode;
				break;
			case R.id.poll_button_right:
				returnUrl = mEditorialItem.polls[1].returnCode;
				break;
			default:
				return;
		}
		
		VMAnalytics.getInstance().trackPollParticipation(mEditorialItem.title);
		RequestManager.getInstance().submitEditorialAction(this, returnUrl, true);
		// Both buttons are disabled right after submitting, so a second tap cannot send another
		// request while the first is pending.
		mLeftButton.setEnabled(false);
		mRightButton.setEnabled(false);
	}
	
	/**
	 * Updates this view by taking the contents of an collectable and parsing the views needed.
	 *
	 * @param collectable The collectable object to create this panel from.
	 * @return Returns true if visible.
	 */
	@Override
	public boolean updateFromCollectable(VMCollectable collectable) {
		// The strip shows only if the base update succeeds and the item has a polls array. A
		// completed poll takes the results path even when polls does not have exactly two entries.
		// In that case the texts, percentages and mVotedIndex keep their earlier values, but the
		// fades still run and true is returned.
		if(super.updateFromCollectable(collectable)) {
			PollOption[] polls = mEditorialItem.polls;
			if(polls != null) {
				if(mEditorialItem.actionCompleted) {
					setVisibility(View.VISIBLE);
					hidePollButtons();
					
					polls = mEditorialItem.polls;
					if(polls != null && polls.length == 2) {
						setLeftOptionText(polls[0].title);
						setRightOptionText(mEditorialItem.polls[1].title);
						
						setPollResults((int)(mEditorialItem.polls[0].fraction * 100.0F), 
								(int)(mEditorialItem.polls[1].fraction * 100.0F));
						
						// Reset before checking so that a choice from an earlier item does not
						// carry over. If both options report voted, the left one wins.
						mVotedIndex = -1;
						if(mEditorialItem.polls[0].voted) {
							mVotedIndex = 0;
						} else if(mEditorialItem.polls[1].voted) {
							mVotedIndex = 1;
						}
						
					}
					
					// Must come after the mVotedIndex update, since the fade's start reads it to
					// place the check mark.
					showPollResults();
					return true;
				} else if(polls != null && polls.length == 2) {
					mLeftButton.setEnabled(true);
					mRightButton.setEnabled(true);
					setLeftOptionText(polls[0].title);
					setRightOptionText(mEditorialItem.polls[1].title);
					setVisibility(View.VISIBLE);
					return true;
				}
			}
		}
		
		setVisibility(View.GONE);
		return false;
	}
	
}
