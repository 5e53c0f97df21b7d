/*
 * Plays one video element full screen, choosing a YouTube player, a Vimeo view or a VideoView from
 * the element's videoType code. onCreate finds the three views and works out the clip quality
 * suffix from the screen size. The first onResume reads the intent extras, either a single "media"
 * element or a "collectable" plus an "index", and checks that the type is playable. Every onResume
 * then restores state from the SessionManager singleton and posts playRunnable, which shows the
 * matching view, hides the others and starts loading. pausePlayback writes the position back to
 * that singleton on pause or destroy, and finishing playback in any player closes the activity.
 */
package nl.melveza.android.ellano;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewParent;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import app.config.AppConfig;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.collections.VMMediaCollection;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMYouTubeBaseActivity;
import nl.melveza.android.gui.GlanceDialogs;
import nl.melveza.android.views.VimeoView;

public class VideoPlayActivity extends VMYouTubeBaseActivity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener,
		YouTubePlayer.OnInitializedListener
{
	/**
	 * Debug logging follows the beta flag of the app configuration.
	 */
	private static final boolean DEBUG = AppConfig.IS_BETA;

	/**
	 * Exact, case-sensitive videoType codes accepted by isPlayableType; playRunnable has a branch
	 * for each of these four codes.
	 */
	private static final String[] SUPPORTED_TYPES = {"yt", "ffmp4", "vo", "mp4"};

	// Player types stored in playerType
	private static final int TYPE_YOUTUBE = 1;
	private static final int TYPE_VIDEOVIEW_FFMP4 = 2;
	private static final int TYPE_VIDEOVIEW_MP4 = 3;
	private static final int TYPE_VIMEO = 5;

	/**
	 * Last buffering state applied to the progress bar, so the bar is only touched when the state
	 * flips.
	 */
	private boolean buffering = false;
	private ProgressBar progressBar = null;

	private VMCollectableDetail collectable = null;
	private VMMediaElement mediaElement = null;
	private boolean autoPlay = false;

	/**
	 * Cleared at the end of the first onResume, so intent extras are read and verified only once
	 * per activity instance.
	 */
	protected boolean firstResume = true;

	private RelativeLayout videoContainer = null;

	private VideoView videoView = null;
	private MediaController mediaController = null;

	private YouTubePlayer.Provider youTubeProvider = null;
	private YouTubePlayer youTubePlayer = null;
	private YouTubePlayerView youTubeView = null;

	private VimeoView vimeoView = null;

	/**
	 * Start position in milliseconds; only values above zero trigger a seek, so -1 and 0 both mean
	 * play from the start.
	 */
	protected int seekPosition = -1;

	/**
	 * Stays 0 until playRunnable matches a type, so pausePlayback before that reads the VideoView
	 * branch.
	 */
	private int playerType = 0;

	private String videoId = null;
	private String mediaUrl = null;

	/**
	 * Suffix such as "h3" from ImageSuffix, set in onCreate and used only to build ffmp4 clip
	 * URLs.
	 */
	private String clipQuality = null;

	private Handler handler = null;
	/**
	 * Posted 450 ms after the VideoView is prepared, and clears its background so video frames are
	 * no longer hidden behind it.
	 */
	private Runnable hideBackgroundRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			videoView.setBackgroundResource(0);
		}
	};

	/**
	 * Runs on the main thread via handler after each onResume, so view setup happens after the
	 * activity is visible. If mediaElement is null or its type matches no branch, no player is set
	 * up.
	 */
	private Runnable playRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			Uri playbackUri = null;

			// clear video ID
			videoId = null;
			if (mediaElement != null && mediaElement.videoType != null)
			{
				if (mediaElement.videoType.equals("yt"))
				{
					videoView.setVisibility(View.GONE);
					vimeoView.setVisibility(View.GONE);
					youTubeView.setVisibility(View.VISIBLE);

					youTubeView.setBackgroundColor(Color.BLACK);
					playerType = TYPE_YOUTUBE;
					videoId = mediaElement.videoUri;
					// Initialization is asynchronous; loading and seeking happen later in
					// onInitializationSuccess, which reads videoId and seekPosition set here.
					youTubeView.initialize(new String(AppConfig.KEY_BYTES_B), VideoPlayActivity.this);

					// The view gets a 4:3 box as wide as its parent; onWindowFocusChanged applies
					// this again once the parent has its real width.
					applyAspectRatio(youTubeView);
				}
				else if (mediaElement.videoType.equals("vo"))
				{
					playerType = TYPE_VIMEO;
					vimeoView.setVisibility(View.VISIBLE);
					youTubeView.setVisibility(View.GONE);
					videoView.setVisibility(View.GONE);

					videoId = mediaElement.videoUri;
					vimeoView.setVideoId(videoId);
					// Reaching the end of a Vimeo video closes the activity.
					vimeoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer mp)
						{
							finish();
						}
					});
					// Unlike the YouTube branch, this branch neither sets a background nor calls
					// applyAspectRatio.
					vimeoView.loadPlayerHtml();
				}
				else if (mediaElement.videoType.equals("mp4"))
				{
					vimeoView.setVisibility(View.GONE);
					youTubeView.setVisibility(View.GONE);
					videoView.setVisibility(View.VISIBLE);
					videoView.setOnCompletionListener(
							new MediaPlayer.OnCompletionListener()
							{
								@Override
								public void onCompletion(MediaPlayer mp)
								{
									finish();
								}
							}
					);

					// The black background stays until onPrepared schedules
					// hideBackgroundRunnable.
					videoView.setBackgroundColor(Color.BLACK);
					playerType = TYPE_VIDEOVIEW_MP4;

					applyAspectRatio(videoView);

					if (mediaElement.videoUri != null)
					{
						// For "mp4" the element's videoUri is already a full address and is parsed
						// as is.
						playbackUri = Uri.parse(mediaElement.videoUri);
						if (DEBUG)
						{
							new StringBuilder().append("[mVideoPlayRunnable] playbackUri=").append(playbackUri);
						}
					}

					if (playbackUri != null)
					{
						if (AppConfig.IS_BETA)
						{
							new StringBuilder().append("Video playback URI = ").append(playbackUri);
						}
						videoView.setVideoURI(playbackUri);
						if (seekPosition > 0)
						{
							// The seek is requested right after the URI is set, before the player
							// reports prepared.
							videoView.seekTo(seekPosition);
						}

						if (autoPlay)
						{
							videoView.start();
						}
						else
						{
							videoView.pause();
						}
					}
				}
				else if (mediaElement.videoType.equals("ffmp4"))
				{
					vimeoView.setVisibility(View.GONE);
					youTubeView.setVisibility(View.GONE);
					videoView.setVisibility(View.VISIBLE);
					videoView.setOnCompletionListener(
							new MediaPlayer.OnCompletionListener()
							{
								@Override
								public void onCompletion(MediaPlayer mp)
								{
									finish();
								}
							}
					);

					videoView.setBackgroundColor(Color.BLACK);
					playerType = TYPE_VIDEOVIEW_FFMP4;

					applyAspectRatio(videoView);

					if (mediaElement.videoUri != null)
					{
						// For "ffmp4" the videoUri is only a clip name; with videoUri "abc" and
						// clipQuality "h3" the path ends in "abc-h3.mp4".
						playbackUri = Uri.parse("http://cdn.videoclips.example/vm/h/clips/" + mediaElement.videoUri + "-" + clipQuality + ".mp4");
						if (DEBUG)
						{
							new StringBuilder().append("[mVideoPlayRunnable] playbackUri=").append(playbackUri);
						}
					}

					if (playbackUri != null)
					{
						if (AppConfig.IS_BETA)
						{
							new StringBuilder().append("Video playback URI = ").append(playbackUri);
						}
						videoView.setVideoURI(playbackUri);
						if (seekPosition > 0)
						{
							videoView.seekTo(seekPosition);
						}

						if (autoPlay)
						{
							videoView.start();
						}
						else
						{
							videoView.pause();
						}
					}
				}
			}
		}
	};

	/**
	 * Set by pausePlayback and cleared by onResume; it keeps onPause followed by onDestroy from
	 * saving the state twice.
	 */
	private boolean paused = false;

	/**
	 * Shared singleton that carries playback state across activity instances; it must be set by
	 * initPlaybackState before any lifecycle method reads it.
	 */
	protected SessionManager playbackState = null;

	private boolean barsVisible = false;

	/**
	 * Result of the last verifyMedia call; onResume shows the video error dialog when it is false.
	 */
	private boolean canPlayTheMedia = false;

	/* ------------------------------------------------------------------------------
	SessionManager-related code.
	------------------------------------------------------------------------------ */
	private void pausePlayback()
	{
		// Only run once; otherwise it gets called multiple times
		if (paused)
		{
			return;
		}
		// The flag is cleared in onResume, so state is saved at most once per pause, by
		// whichever of onPause or onDestroy runs first.
		paused = true;
		// The shared SessionManager fields are reused to carry playback state: the search query
		// holds the video ID, the program index holds the position in milliseconds, and the flag
		// is true when playback was not running. onResume reads the first two back.
		playbackState.setSearchQuery(videoId);
		// YouTube position is read only once its player exists, which is after asynchronous
		// initialization succeeds.
		if (playerType == TYPE_YOUTUBE && youTubePlayer != null)
		{
			int currentTime = youTubePlayer.getCurrentTimeMillis();
			playbackState.setProgramIndex(currentTime);
			playbackState.setFlagged(!youTubePlayer.isPlaying());
			if (DEBUG) new StringBuilder().append("pauseVideo: YouTube paused at ").append(currentTime);
		}
		else if (playerType != TYPE_YOUTUBE && videoView != null)
		{
			int currentTime = videoView.getCurrentPosition();
			playbackState.setProgramIndex(currentTime);
			playbackState.setFlagged(!videoView.isPlaying());
			if (DEBUG) new StringBuilder().append("pauseVideo: MP4 paused at ").append(currentTime);
		}
	}

	/**
	 * Returns true only for a non-null code equal to one of SUPPORTED_TYPES; a null or unknown
	 * code gives false.
	 */
	public static boolean isPlayableType(String type_o)
	{
		if (type_o != null)
		{
			for (int i = 0; i < SUPPORTED_TYPES.length; ++i)
			{
				if (type_o.equals(SUPPORTED_TYPES[i]))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns whether the element can be played and, if so, keeps it as mediaElement. clearMedia
	 * also nulls collectable, so after the collectable path in onResume only mediaElement remains.
	 * A null element finishes the activity. A non-null element with an unknown type returns false
	 * without finishing, and onResume then shows the error dialog.
	 */
	private boolean verifyMedia(final VMMediaElement elm_o)
	{
		if (DEBUG) new StringBuilder().append("[verifyMedia] elm=").append(elm_o);

		boolean abort = false;
		clearMedia();
		canPlayTheMedia = false;

		if (elm_o == null)
		{
			abort = true;
		}
		else if (isPlayableType(elm_o.videoType))
		{
			canPlayTheMedia = true;
			mediaElement = elm_o;
		}

		if (abort)
		{
			finish();
		}

		return canPlayTheMedia;
	}

	/**
	 * Makes some basic assumptions about the parent container:
	 * - must be an instance of View
	 *
	 * @param view_o the View to which we will apply sizing
	 */
	private void applyAspectRatio(final View view_o)
	{
		ViewParent parent_o = view_o.getParent();
		if (parent_o instanceof View)
		{
			View parentView_o = (View) parent_o;

			// 4:3 (landscape) ratio
			// stretch out to the MAXIMUM width
			int width = parentView_o.getWidth();
			// Height is three quarters of the parent width, rounded down; a parent 1280 pixels
			// wide gives 960. A parent that is not laid out yet has width 0, so the view gets 0 by
			// 0.
			int height = (int) Math.floor(width / 4f * 3f);

			// The cast assumes the view sits in a RelativeLayout; other layout params would throw
			// a ClassCastException.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view_o.getLayoutParams();
			if (layoutParams == null)
			{
				layoutParams =
						new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT
						);
			}

			layoutParams.height = height;
			layoutParams.width = width;

			// Reapply the parameters...
			view_o.setLayoutParams(layoutParams);

			parentView_o.requestLayout();
		}
	}

	private void clearMedia()
	{
		collectable = null;
		mediaElement = null;
	}


	/**
	 * Returns the index of the first playable element, or -1 for a null, empty or wholly
	 * unplayable collection. With elements whose types are null and "mp4", element 0 fails
	 * isPlayable and the result is 1.
	 */
	private int findPlayableIndex(final VMMediaCollection mediaCollection_o)
	{
		if (mediaCollection_o != null)
		{
			if (mediaCollection_o.getElementCount() == 1)
			{
				if (isPlayable(mediaCollection_o.getElement(0)))
				{
					return 0;
				}
			}
			else if (mediaCollection_o.getElementCount() > 1)
			{
				int count = mediaCollection_o.getElementCount();
				for (int i = 0; i < count; ++i)
				{
					VMMediaElement mediaElement_o = mediaCollection_o.getElement(i);
					if (isPlayable(mediaElement_o))
					{
						return i;
					}
				}
			}
		}

		return -1;
	}

	/* ------------------------------------------------------------------------------
	Public methods.
	------------------------------------------------------------------------------ */

	public static boolean isPlayable(final VMMediaElement element_o)
	{
		if (element_o != null)
		{
			return isPlayableType(element_o.videoType);
		}

		return false;
	}

	/**
	 * Code to return the Intent for starting this Activity.
	 *
	 * @return Intent or null if the parameters were invalid
	 */
	public static Intent createIntent(
			final Activity context_o,
			final VMMediaElement element_o,
			final boolean autoPlay_b
	)
	{
		return createIntentAt(context_o, element_o, autoPlay_b, 0);
	}

	/**
	 * Returns null when the element is null. Otherwise it stores index_i as the SessionManager
	 * program index before the activity starts, and puts the element, the autoplay flag and the
	 * index in the extras.
	 */
	public static Intent createIntentAt(
			final Activity context_o,
			final VMMediaElement element_o,
			final boolean autoPlay_b,
			final int index_i
	)
	{
		Intent intent_o = null;

		if (element_o != null)
		{
			SessionManager.getInstance().setProgramIndex(index_i);
			intent_o = new Intent(context_o, VideoPlayActivity.class);
			intent_o.putExtra("media", element_o);
			intent_o.putExtra("autoPlay", autoPlay_b);
			intent_o.putExtra("index", index_i);
		}

		return intent_o;
	}


	private void lockLandscape()
	{
		// Sensor landscape allows either landscape rotation but never portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	/* ------------------------------------------------------------------------------
	Class-onClick handlers.
	------------------------------------------------------------------------------ */
	public void clickClose(final View view_o)
	{
		finish();
	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/* ------------------------------------------------------------------------------
	MediaPlayer.OnBufferingUpdateListener
	------------------------------------------------------------------------------ */
	@Override
	public void onBufferingUpdate(
			final MediaPlayer mp,
			final int percent_i
	)
	{
		// Any value below 100 counts as buffering: 57 shows the bar and 100 hides it, and repeated
		// values that keep the same state do nothing.
		boolean willBuffer = percent_i < 100;

		if (willBuffer != buffering)
		{
			progressBar.setVisibility( willBuffer ? View.VISIBLE : View.INVISIBLE);
			buffering = willBuffer;
		}
	}

	/* ------------------------------------------------------------------------------
	Activity
	------------------------------------------------------------------------------ */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_videoplayer);

		initPlaybackState();

		// Quality is picked once per activity from the screen size reported by the app, for
		// example 800 gives "h3".
		clipQuality = ImageSuffix.suffixForWidth(EllaNoApp.getInstance().getScreenSize(this));

		videoContainer = (RelativeLayout) findViewById(R.id.videoplayer_call_container);
		videoView = (VideoView) findViewById(R.id.videoplayer_call_video);

		mediaController = new MediaController(this);
		// The MediaController gives the VideoView its on-screen transport controls.
		videoView.setMediaController(mediaController);

		// Defined in the MediaPlayer.OnPreparedListener interface
		// Called after a local video data source has been prepared.
		videoView.setOnPreparedListener(this);
		youTubeView = (YouTubePlayerView) findViewById(R.id.videoplayer_call_youtube);
		vimeoView = (VimeoView) findViewById(R.id.videoplayer_call_vimeo);
	}

	@Override
	public void onDestroy()
	{
		pausePlayback();

		super.onDestroy();
	}

	/* ------------------------------------------------------------------------------
	YouTubePlayer.OnInitializedListener
	------------------------------------------------------------------------------ */
	@Override
	public void onInitializationFailure(
			YouTubePlayer.Provider provider,
			YouTubeInitializationResult result
	)
	{
		// The result is matched by enum name to choose which message the finishing dialog shows.
		String resultName = result.name();
		if (resultName != null)
		{
			if (resultName.equals(YouTubeInitializationResult.SERVICE_MISSING.name()))
			{
				// Cannot play YouTube link...
				errorMessageRes = R.string.dialog_cant_play_link_no_service;
				runOnUiThread(showErrorRunnable);
				return;
			}
			else if (resultName.equals(YouTubeInitializationResult.SERVICE_VERSION_UPDATE_REQUIRED.name()))
			{
				// Cannot play YouTube link...
				runOnUiThread(showErrorRunnable);
				return;
			}
		}

		// Cannot play YouTube link...
		errorMessageRes = R.string.dialog_cant_play_link_error;
		runOnUiThread(showErrorRunnable);
	}

	@Override
	public void onInitializationSuccess(
			YouTubePlayer.Provider provider,
			YouTubePlayer player,
			boolean wasRestored
	)
	{
		boolean verbose = DEBUG;

		// The player is kept so pausePlayback can read its position and playing state.
		youTubeProvider = provider;
		youTubePlayer = player;

		youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener()
		{
			@Override
			public void onPlaying()
			{
			}

			@Override
			public void onPaused()
			{
			}

			@Override
			public void onStopped()
			{
				// A stop reported by the YouTube player closes the activity, the same as
				// completion in the other players.
				finish();
			}

			@Override
			public void onBuffering(boolean isBuffering)
			{
				if (DEBUG) new StringBuilder().append("[onBuffering(").append(isBuffering).append(")]");
			}

			@Override
			public void onSeekTo(int newPositionMillis)
			{
				if (DEBUG) new StringBuilder().append("[onSeekTo(").append(newPositionMillis).append(")]");
			}
		});

		youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener()
		{
			@Override
			public void onLoading()
			{
			}

			@Override
			public void onLoaded(String videoId_s)
			{
			}

			@Override
			public void onAdStarted()
			{
			}

			@Override
			public void onVideoStarted()
			{
			}

			@Override
			public void onVideoEnded()
			{
			}

			@Override
			public void onError(YouTubePlayer.ErrorReason errorReason)
			{
			}
		});

		// Load the video, starting at the saved position if there is one
		if (videoId != null)
		{
			if (verbose) new StringBuilder().append("Start YouTube at ").append(seekPosition);
			if (seekPosition > 0)
			{
				// Starts loading at seekPosition milliseconds when a position above zero was
				// restored.
				youTubePlayer.loadVideo(videoId, seekPosition);
			}
			else
			{
				youTubePlayer.loadVideo(videoId);
			}
			// Without autoplay the video is loaded, then paused at once.
			if (!autoPlay)
			{
				youTubePlayer.pause();
			}
		}
	}

	@Override
	public void onPause()
	{
		// State is saved before the app is told the activity paused and before the superclass
		// runs.
		pausePlayback();
		EllaNoApp.getInstance().onActivityPaused(this);

		super.onPause();
	}

	/* ------------------------------------------------------------------------------
	MediaPlayer.onPreparedListener
	------------------------------------------------------------------------------ */
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// Delay the background "hide"...
		handler.postDelayed(hideBackgroundRunnable, 450);
	}

	@Override
	public void onResume()
	{
		boolean verbose = DEBUG;
		// Orientation is locked on every resume, before super.onResume, on SDK levels above FROYO.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO)
		{
			lockLandscape();
		}

		super.onResume();
		// Clearing the flag here lets the next onPause save state again.
		paused = false;
		EllaNoApp.getInstance().onActivityResumed(this);

		if (firstResume)
		{
			Bundle bundle_o = getIntent().getExtras();
			if (bundle_o != null)
			{
				if (bundle_o.containsKey("autoPlay"))
				{
					autoPlay = bundle_o.getBoolean("autoPlay");
				}

				if (bundle_o.containsKey("media"))
				{
					// Clear any collectable...
					collectable = null;
					verifyMedia((VMMediaElement)bundle_o.getParcelable("media"));
				}
				else if (bundle_o.containsKey("collectable"))
				{
					collectable = (VMCollectableDetail) bundle_o.getParcelable("collectable");
					if (collectable != null)
					{
						VMMediaCollection mediaCollection_o = collectable.mediaCollection;
						if (mediaCollection_o != null)
						{
							int index = -1;

							int count = mediaCollection_o.getElementCount();
							// One element is used whatever index was passed, an empty collection
							// leaves no media, and with more elements the "index" extra is used,
							// falling back to the first playable element.
							if (count == 0)
							{
								index = -1;
							}
							else if (count == 1)
							{
								index = 0;
							}
							else
							{
								index = bundle_o.getInt("index", -1);
								if (index == -1)
								{
									// no index provided -- calculate
									index = findPlayableIndex(collectable.mediaCollection);
								}
							}

							// An out-of-range index skips verification, so canPlayTheMedia stays
							// false and the error dialog follows.
							if (index > -1 && index < count)
							{
								verifyMedia(collectable.mediaCollection.getElement(index));
							}
						}
					}
				}

				if (verbose) new StringBuilder().append("[onResume] canPlayTheMedia=").append(canPlayTheMedia);
			}

			if (! canPlayTheMedia)
			{
				GlanceDialogs.showVideoErrorDialog(this);
			}

			firstResume = false;
		}

		// Restored on every resume, including the first, so the position stored by createIntentAt
		// or by the last pausePlayback becomes seekPosition.
		seekPosition = playbackState.getProgramIndex();
		videoId = playbackState.getSearchQuery();

		if (handler == null)
		{
			handler = new Handler();
		}

		// Posting instead of calling directly lets the resume finish before the players are set
		// up.
		handler.post(playRunnable);
	}

	@Override
	protected void onStop()
	{
		if (vimeoView != null)
		{
			// The Vimeo player is cleared on every stop; playRunnable loads it again on the next
			// resume.
			vimeoView.clearPlayer();
		}
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Called on focus change because parent widths are known by then, unlike during onCreate.
		applyAspectRatio(videoView);
		applyAspectRatio(youTubeView);
	}

	/* ------------------------------------------------------------------------------
	Other
	------------------------------------------------------------------------------ */
	public void toggleBarsVisibility(
			final View view_o
	)
	{
		// Flips the flag on each click.
		barsVisible = !barsVisible;
	}

	/* ------------------------------------------------------------------------------
	Helper Functions.
	------------------------------------------------------------------------------ */

	public void initPlaybackState()
	{
		// Caches the singleton; onCreate calls this before any other lifecycle method reads
		// playbackState.
		playbackState = SessionManager.getInstance();
	}

	/**
	 * Title and message resources read by showErrorRunnable; onInitializationFailure changes the
	 * message before posting it.
	 */
	private int errorTitleRes = R.string.dialog_cant_play_title;
	private int errorMessageRes = R.string.dialog_cant_play_message_code_err;
	/**
	 * Runs on the UI thread and shows a dialog built from the current title and message resources.
	 */
	private Runnable showErrorRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			final Resources res_o = getResources();

			GlanceDialogs.showFinishingDialog(
					VideoPlayActivity.this,
					res_o.getString( errorTitleRes ),
					res_o.getString( errorMessageRes )
			);
		}
	};

	/* ------------------------------------------------------------------------------
	Local Classes.
	------------------------------------------------------------------------------ */
	private static class ImageSuffix
	{
		/**
		 * Maps a width to a clip suffix with inclusive upper bounds: 400 gives "m1", 401 to 640
		 * gives "h1", 641 to 1024 gives "h3" and anything wider gives "x1".
		 */
		public static String suffixForWidth(int screenWidth_i)
		{
			String res_s = screenWidth_i <= 400 ? "m1" :
					screenWidth_i <= 640 ? "h1" :
							screenWidth_i <= 1024 ? "h3" :
									"x1";

			return res_s;
		}
	}
}
