/*
 * Shows the introduction page, which has a promotional video or image, a bullet list, and buttons
 * to log in and to register. onCreateView builds the video URL from the configured clip id and
 * sets up a CustomMediaController. Its expand button pauses the inline video and hands the current
 * position to VertigoUI for playback. onResume posts a runnable that starts the video. onPause
 * pauses the video, stores a timestamp and turns placements back on. Subclasses reuse
 * initializeView with other bullet arrays and titles, and override the analytics label.
 */
package nl.melveza.android.ellano.vertigo.registration;

import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.VMSizes;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.gui.CommonVideoLinkBlock;
import nl.melveza.android.gui.VMVaandelView;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.ellano.SessionManager;
import nl.melveza.android.ellano.R;
import nl.melveza.android.ellano.vertigo.VertigoUI;

import app.config2.ConfigStore;

import app.support.PrefsHelper;

/**
 * Introduction page with a promotional video and the login and register buttons
 * 
 */
public class InfoFirstUseFragment extends BaseRegistrationFragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {
	protected VMVaandelView    mVaandel;
	protected TextView         mTitle;
	protected LinearLayout     mDescription;
	protected TextView         mExtraExtra;
	protected CommonVideoLinkBlock mInspirationView;
	protected RelativeLayout       mHaveLoginView;
	protected Button               mRegister;
	protected FrameLayout          mVideobox;
	protected VideoView            mVideo;
	protected ImageView            mMarketingImage;

	/**
	 * Cleared at the end of every onResume.
	 */
	protected boolean   mFirstResume = true;
	/**
	 * Stays null when the settings give no boarding video; the play runnable and stopPlayBack then
	 * do nothing.
	 */
	protected Uri mVideoUri;

	/**
	 * Only created when a video URI exists.
	 */
	private CustomMediaController mController = null;
	protected boolean isFullScreen = false;

	/**
	 * Posted from onResume and run through the handler after resume. It replaces the marketing
	 * image with the video and reloads the URI on every resume.
	 */
	private Runnable              mVideoPlayRunnable   = new Runnable() {

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			if (mVideoUri != null) {
				mMarketingImage.setVisibility(View.GONE);
				mVideo.setVisibility(View.VISIBLE);
				mVideo.setBackgroundColor(Color.BLACK);
				mVideo.setVideoURI(mVideoUri);

				// Check for a video time to seek to
				if (SessionManager.getInstance().getProgramIndex() > 0) {
					mVideo.seekTo(SessionManager.getInstance().getProgramIndex());
				}

				mVideo.start();
			}
		}
	};

	/**
	 * Sizes v to the full parent width, with height floor(w / 16 * 3). For example, w = 1080 gives
	 * 67.5 * 3 = 202.5, so the height is 202. The parent must already be laid out, or both sizes
	 * are 0. Existing layout params must be RelativeLayout params.
	 */
	private void centerInParent(View v) {
		ViewParent parent = v.getParent();
		if (parent instanceof View) {
			View parentView = (View)parent;
			int w = parentView.getWidth();
			int h = (int)Math.floor((w/16f) * 3);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
			if (lp == null) {
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			}

			lp.height = h;
			lp.width = w;

			v.setLayoutParams(lp);

			parentView.requestLayout();
		}
	}

	/**
	 * Stop playing a Video
	 */
	private void stopPlayBack() {
		// Pauses rather than stops, so the position is kept for a later start.
		if (mVideoUri != null && mVideo != null && mVideo.isPlaying()) {
			mVideo.pause();
		}
	}

	/**
	 * Declare the member variables of this fragment
	 */
	public void initializeView(View view, String[] bulletList) {

		// The vaandel view, login text and register button are used without null checks, so the
		// layout must contain them.
		mMarketingImage = (ImageView) view.findViewById(R.id.iv_vaandel_promo);
		mVideobox = (FrameLayout) view.findViewById(R.id.fl_video);

		mVideo = (VideoView) view.findViewById(R.id.vv_video);

		mInspirationView = (CommonVideoLinkBlock) view.findViewById(R.id.ll_aanmelden_inspiratie);
		mHaveLoginView = (RelativeLayout) view.findViewById(R.id.rl_aanmelden_login);
		mRegister = (Button) view.findViewById(R.id.btn_register);

		mVaandel = (VMVaandelView) view.findViewById(R.id.vaandel_view);
		mVaandel.setVaandelSize(VMSizes.XLARGE);

		mDescription = (LinearLayout) view.findViewById(R.id.ly_burg_precu);
		mExtraExtra = (TextView) view.findViewById(R.id.tv_trial);

		mTitle = (TextView) view.findViewById(R.id.tv_title);

		ConfigStore mSettings = ContentManager.getSettings();
		if (mExtraExtra != null && mSettings != null) {
			int iDays = mSettings.getTrialAccessDays();
			// The field's layout text serves as a format string, filled with the trial day count.
			// With one %d and 14 days, it prints 14. The result follows the trial-period label and
			// a space. The text must be a plain String for the cast.
			String tmp = String.format((String) mExtraExtra.getText(), iDays);
			SpannableString spanString = new SpannableString(TextUtils.concat(getText(R.string.trialperiod), " ", tmp));
			mExtraExtra.setText(spanString);
		}

		// marker icon
		Rect markerAdaptation = new Rect(0,0,view.getResources().getDimensionPixelSize(2131165369),0);
		int textColor = -15323056;
		// The same size and colour apply to both the bullet markers and the bullet text.
		int textSize = view.getResources().getDimensionPixelSize(2131165494);

		// description
		Util.addBulletList(mDescription, bulletList, textSize, textColor, null, textSize, textColor, markerAdaptation);

		TextView login = (TextView) view.findViewById(R.id.btn_aanmelden_login);
		login.setClickable(true);
		// This fragment handles both buttons, and onClick tells them apart by view id.
		login.setOnClickListener(this);

		mRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both branches pause the video before opening the next screen, so it does not keep
		// playing behind it.
		switch (v.getId()) {
		case R.id.btn_aanmelden_login:
			stopPlayBack();
			ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.LOGIN, null, getActivityUUID(), v, null);
			break;
		case R.id.btn_register:
			stopPlayBack();
			ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.REGISTER, null, getActivityUUID(), v, null);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Initialize the view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_registration_base, container, false);
		initBase(view);

		// initBase registered this fragment as the scroll callback; clearing it stops scroll
		// reports from this page. The pager linker stays set.
		if (mLinkingScrollView != null) {
			mLinkingScrollView.setScrollCallBack(null);
		}

		// all info pages have the same layout but different content
		String[] descriptions = view.getResources().getStringArray(R.array.signup_description_1);
		initializeView(view, descriptions);

        ConfigStore mSettings = ContentManager.getSettings();
		String videoFromUrl = mSettings != null ? mSettings.getBoardingVideoUri() : null;
		if (videoFromUrl != null) {
			// The mp4 URL is built on a fixed host from the clip id and the quality string
			// resource, joined by a hyphen.
			mVideoUri = Uri.parse("http://cdn.videos.example/vm/h/clips/" + videoFromUrl + "-" + getResources().getString(R.string.videoquality) + ".mp4");

			// Create a media controller
			mController = new CustomMediaController(getActivity());
			mController.setListener(new CustomMediaController.PlaybackActionListener() {
				
				@Override
				public void onAction() {
					// Pauses the inline video and passes its current position, so full-screen
					// playback continues from the same point.
					if (mVideo != null) {
						if (mVideo.isPlaying()) {
							mVideo.pause();
						}
						int position = mVideo.getCurrentPosition();
						VMMediaElement mediaElement = new VMMediaElement(null, null);
						mediaElement.videoUri = ContentManager.getSettings().getBoardingVideoUri();
						mediaElement.videoType = "ffmp4";
						mediaElement.duration = 0;

						VertigoUI.getInstance().playVideo(mediaElement, position); 
					}
				}
			});
			
			// Anchoring adds the expand button, and show() later uses the anchor for placement.
			mController.setAnchorView(mVideo);
			mController.setMediaPlayer(mVideo);
			mVideo.setMediaController(mController);
			mVideo.setOnPreparedListener(this);
			mVideo.setZOrderOnTop(true);

			getResources().getDimensionPixelSize(R.dimen.sm_aanmelden_videobox_height_small);

			// Track page
			VMAnalytics.getInstance().trackEvent(mContext, "aanmelden/promotie", "aanmelden", "promotie_video", null);
		} else {
			// Without a video URL, only the static marketing image is shown.
			mMarketingImage.setVisibility(View.VISIBLE);
			mVideo.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		stopPlayBack();		
		// Stores the current time as whole seconds since the epoch, overwritten on every pause.
		PrefsHelper.putInt(mContext, "is_first_view_int", (int) (System.currentTimeMillis() / 1000));
		ContentManager.getInstance().setPlacementsActive(true);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		String duration = "Duration = " + mVideo.getDuration();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Posted rather than called directly, so playback starts after onResume returns.
		mHandler.post(mVideoPlayRunnable);

		mFirstResume = false;

		// Track page
		VMAnalytics.getInstance().trackPromotionSignup(mContext, getAnalyticsEventString());
	}

	/**
	 * Sent with the promotion-signup event in onResume; each subclass supplies its own label.
	 */
	@Override
	protected String getAnalyticsEventString() {
		return "introductie";
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}
}
