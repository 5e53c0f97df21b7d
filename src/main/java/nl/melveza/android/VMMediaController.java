/*
 * Extends the platform media controller with an image button in its top-right corner that moves
 * the current clip into a full-screen player activity. The host must call configure to hand over
 * its activity, optional fragment, video view, clip id, type and quality. Until then activity is
 * null, so getStreamUrl returns null and a button press does nothing. A click resolves the stream
 * path, pauses the inline video at its current position, notifies the full-screen listener and
 * starts the player for a result.
 */
package nl.melveza.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import nl.melveza.android.ellano.vertigo.detail.DetailVideoPlayer;
import nl.melveza.android.ellano.vertigo.detail.InternalVideoPlayerActivity;

public class VMMediaController extends MediaController implements View.OnClickListener {
  private Activity activity = null;
  private Fragment fragment = null;
  /**
   * Starts at -1, which is not 6, so getStreamUrl passes paths through unchanged until configure
   * sets a type.
   */
  private int videoType = -1;
  private String clipId = null;
  private String quality = null;
  private ImageButton playButton;
  private VideoView videoView = null;

  public VMMediaController(Context context, AttributeSet attrs) {
    this(context, true);
  }

  public VMMediaController(Context context) {
    this(context, true);
  }

  /**
   * Both other constructors delegate here with fast-forward enabled; the button is built and added
   * only after the superclass is set up.
   */
  public VMMediaController(Context context, boolean useFastForward) {
    super(context, useFastForward);
    createPlayButton(context);
    layoutPlayButton();
  }

  /**
   * Pins the button to the top-right of this FrameLayout-based controller, with margins from
   * dimension resources; it runs from the constructor and again after every anchor change.
   */
  private void layoutPlayButton() {
    if (playButton != null) {
      FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      frameParams.gravity = Gravity.RIGHT | Gravity.TOP;
      frameParams.topMargin = getResources().getDimensionPixelSize(R.dimen.video_top_margin);
      frameParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.video_right_margin);
      addView(playButton, frameParams);
    }
  }

  private void createPlayButton(Context context) {
    // Uses the platform play-button style with a transparent background and the fullscreen icon;
    // clicks land in this controller's onClick.
    playButton = new ImageButton(context, null, android.R.style.MediaButton_Play);
    playButton.setBackgroundResource(android.R.color.transparent);
    playButton.setImageResource(R.drawable.video_fullscreen);
    playButton.setOnClickListener(this);
  }

  /**
   * Returns null without a live activity. With addBaseUrl true the quality suffix comes from
   * DetailVideoPlayer.selectSizeSuffix, otherwise from the configured quality; for type 6, inPath
   * "c1" and quality "q" give the fixed prefix plus "c1-q.mp4", and any other type returns inPath
   * unchanged.
   */
  public String getStreamUrl(String inPath, boolean addBaseUrl) {
    if (activity == null || activity.isFinishing()) {
      return null;
    }
    String filePath = null;
    String quality = !addBaseUrl ? this.quality : DetailVideoPlayer.selectSizeSuffix(activity, activity.getResources());
    // Only type 6 clips are mapped to a CDN file in the chosen quality
    if (videoType == 6) {
      filePath = "http://cdn.media.example/vm/h/clips/" + inPath + "-" + quality + ".mp4";
    }
    new StringBuilder().append("[getAbsolutePath] TYPE=").append(videoType).append(", IN=").append(inPath).append(" OUT=").append(filePath == null ? inPath
        : filePath);
    return filePath == null ? inPath : filePath;
  }

  public interface OnFullScreenListener {
    void onFullScreenChanged(boolean isFullScreen);
  }

  private OnFullScreenListener fullScreenListener = null;

  public void configure(Activity activity, Fragment fragment, VideoView videoView, int videoType, String clipId, String quality) {
    this.activity = activity;
    this.fragment = fragment;
    this.videoView = videoView;
    this.videoType = videoType;
    this.clipId = clipId;
    this.quality = quality;
  }

  @Override
  public void onClick(View view) {
    String path = getStreamUrl(clipId, true);
    Uri uri = path == null ? null : Uri.parse(path);
    if (uri != null) {
      if (activity == null || activity.isFinishing()) {
        return;
      }
      // Read before pausing so the full-screen player can resume at the same spot; without a video
      // view it starts at 0.
      int playbackPosition = videoView == null ? 0 : videoView.getCurrentPosition();
      // Stop current playback
      if (videoView != null) {
        videoView.pause();
      }
      if (fullScreenListener != null) {
        fullScreenListener.onFullScreenChanged(true);
      }
      // Start playback in InternalVideoPlayerActivity; the result comes back with request code 10.
      Intent playerActivity = InternalVideoPlayerActivity.createIntent(activity, uri, playbackPosition, true);
      if (playerActivity != null) {
        // Starting through the fragment delivers the result to the fragment's onActivityResult
        // instead of the activity's.
        if (fragment != null) {
          fragment.startActivityForResult(playerActivity, 10);
        } else {
          activity.startActivityForResult(playerActivity, 10);
        }
      }
    }
  }

  @Override
  public void setAnchorView(View view) {
    // super.setAnchorView rebuilds the controller's child views, so the button is added again
    // afterwards to stay above the controls.
    super.setAnchorView(view);
    layoutPlayButton();
  }

  public void setOnFullScreenListener(OnFullScreenListener listener) {
    fullScreenListener = listener;
  }
}
