/*
 * Plays one video in a VideoView, starting from a position passed in through an intent or restored
 * from a saved bundle, and hands the position reached back to the caller as the activity result.
 * createIntent packs a VideoPlayerState under "playState". onCreate reads that state from the
 * saved bundle first, otherwise from the intent extras, and wires the view's listeners. Each
 * onResume replays the state through restorePlayerState and closes the activity when there is
 * nothing to play, while onPause and onDestroy write the current position back into the same state
 * for onSaveInstanceState to persist. Back, the close button and completion all end through
 * finishWithPosition.
 */
package nl.melveza.android.ellano.vertigo.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewParent;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import app.config.AppConfig;
import nl.mirofen.android.lib.Util;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.ellano.SessionManager;
import nl.melveza.android.ellano.vertigo.videos.VideoPlayerState;
import nl.melveza.android.views.VimeoView;

public class InternalVideoPlayerActivity extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, View.OnClickListener {

    /**
     * Follows the beta flag of the build config and only gates the pause logging.
     */
    private static final boolean debugEnabled = AppConfig.IS_BETA;
    /**
     * Last buffering state reported, so the progress bar is touched only when that state changes.
     */
    private boolean buffering = false;
    private ProgressBar progressBar = null;
    /**
     * Shared playback state: filled in onCreate, its position updated by pauseVideo, saved in
     * onSaveInstanceState and replayed in onResume.
     */
    private VideoPlayerState playState = null;
    private boolean isPlaybackReady = false;
    protected boolean enabled = true;
    private RelativeLayout videoContainer = null;
    private VideoView videoView = null;
    private MediaController mediaController = null;
    private VimeoView vimeoView = null;
    private Handler handler = null;
    private boolean barsHidden = false;
    protected SessionManager settings = null;

    /**
     * Resizes the given view to the full width of its parent with a 4:3 height; e.g. a parent 1080
     * px wide gives 1080 / 4 * 3 = 810 px high. A view without a View parent is left unchanged,
     * and missing layout params are replaced with wrap-content ones before being overwritten.
     */
    private void sizeToParentRatio(View headerImage) {
        ViewParent parent = headerImage.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            int desiredWidth = parentView.getWidth();
            int desiredHeight = (int) Math.floor((float) desiredWidth / 4 * 3);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerImage.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            params.height = desiredHeight;
            params.width = desiredWidth;
            headerImage.setLayoutParams(params);
            parentView.requestLayout();
        }
    }

    /**
     * Loads the state's URI into the video view, seeks to the stored position and then pauses or
     * starts depending on noAutoPlay. Returns false, with the view untouched, when there is no
     * state or no URI, and onResume then finishes the activity.
     */
    private boolean restorePlayerState() {
        if (playState == null || playState.uri == null) return false;
        new StringBuilder().append("[checkPlayerState] mPlayState = ").append(playState.toString());
        videoView.setVideoURI(playState.uri);

        float seekTo = playState.position;
        // Zero means the start, so only a positive position needs a seek; the float is floored to
        // whole milliseconds, e.g. 12345.9 becomes 12345.
        if (seekTo > 0) {
            videoView.seekTo((int) Math.floor(seekTo));
        }

        videoView.setZOrderOnTop(true);
        if (playState.noAutoPlay) {
            videoView.pause();
        } else {
            videoView.start();
        }
        return true;
    }

    /**
     * Used by back and close, so the caller gets the point where the user left off.
     */
    private void finishWithCurrentPosition() {
        finishWithPosition(this.videoView.getCurrentPosition());
    }

    /**
     * Always finishes with RESULT_OK. A negative position, as sent on completion, leaves the
     * "currentPosition" extra out, so the caller can tell that playback ran to the end; zero and
     * above are included.
     */
    private void finishWithPosition(int currentPosition) {
        Intent result = new Intent();
        if (currentPosition > -1) {
            result.putExtra("currentPosition", currentPosition);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Builds the launch intent; the extra key must match the one onCreate reads. The leading 0 and
     * the isRemote flag are passed to VideoPlayerState as given.
     */
    public static Intent createIntent(Context context, Uri uri, int currentPosition, boolean isRemote) {
        VideoPlayerState playState = new VideoPlayerState(0, uri, currentPosition, isRemote);
        Intent intent = new Intent(context, InternalVideoPlayerActivity.class);
        intent.putExtra("playState", playState);
        return intent;
    }

    /**
     * Does nothing without state. It records the position so
     * that later saves and restores resume there. The paused flag is not set here, so the next
     * onResume starts playback again from that position.
     */
    private void pauseVideo() {
        if (this.playState == null) return;
        if (this.videoView == null) return;

        this.videoView.pause();
        // Stored in the shared state, so onSaveInstanceState and the next restorePlayerState see
        // this position.
        this.playState.position = this.videoView.getCurrentPosition();
        if (debugEnabled) new StringBuilder().append("[pauseVideo] Paused video at ").append(this.playState.position);
    }

    public void clickClose(View ignored) {
        finishWithCurrentPosition();
    }

    public void loadSettings() {
         this.settings = SessionManager.getInstance();
    }

    @Override
    public void onBackPressed() {
        finishWithCurrentPosition();
    }

    /**
     * Shows the progress bar while the percentage is below 100 and hides it at 100; e.g. 40 then
     * 70 makes it visible once, and a later 100 hides it. Visibility changes only on a transition.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        new StringBuilder().append("[onBufferingUpdate] percentage=").append(percent);
        boolean newState = percent < 100;
        if (newState != this.buffering) {
            this.progressBar.setVisibility(!newState ? View.INVISIBLE : View.VISIBLE);
            this.buffering = newState;
        }
    }

    @Override
    public void onClick(View view) {
        // Only taps on the video view itself toggle the bars flag.
        if (view.getId() == R.id.videoView) {
            toggleBarsVisibility(view);
        }
    }

    @Override
    public void onCompletion(MediaPlayer ignored) {
        // A completion before the state is marked ready is ignored; otherwise the activity closes
        // without a position extra.
        if (this.playState != null && this.playState.ready) {
            finishWithPosition(-1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_video_player);
        loadSettings();

        // A saved bundle wins over the launch intent, so a recreated activity resumes from the
        // position stored at save time rather than the one it first started with.
        if (savedInstanceState != null) {
            this.playState = savedInstanceState.getParcelable("playState");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    VideoPlayerState playState = extras.getParcelable("playState");
                    if (playState != null) {
                        if (this.playState != null) {
                            if (this.playState.position > playState.position) {
                                playState.position = this.playState.position;
                            }
                        }
                    }
                    // Assigned even when the extras hold no state, which leaves playState null so
                    // that onResume finishes the activity.
                    this.playState = playState;
                }
            }
        }

        this.videoContainer = (RelativeLayout) findViewById(R.id.rl_video_container);

        this.videoView = (VideoView) findViewById(R.id.videoView);
        // Listeners are attached only if the layout has the view; onResume finishes when it is
        // missing.
        if (this.videoView != null) {
            this.mediaController = new MediaController(this);
            this.videoView.setMediaController(this.mediaController);
            this.videoView.setOnPreparedListener(this);
            this.videoView.setOnClickListener(this);
            this.videoView.setOnCompletionListener(this);
            this.videoView.setOnErrorListener(this);
        }
    }

    @Override
    public void onDestroy() {
        // Records the position once more before teardown.
        pauseVideo();
        super.onDestroy();
    }

    /**
     * Shows a toast and returns true, which tells MediaPlayer the error is handled, so the
     * completion listener is not called for it.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        new StringBuilder().append("[onError] what=").append(what).append(", extra=").append(extra);
        Util.showResourceToast(this, R.string.video_error_message);
        return true;
    }

    @Override
    public void onPause() {
        // Saves the position before the app is told that this activity paused.
        pauseVideo();
        EllaNoApp.getInstance().onActivityPaused(this);
        super.onPause();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
    }

    @Override
    public void onResume() {
        super.onResume();
        EllaNoApp.getInstance().onActivityResumed(this);

        // Each of these checks finishes the activity instead of playing: no video view in the
        // layout, or no state or URI to restore.
        if (this.videoView == null) {
            this.finish();
            return;
        }
        if (!restorePlayerState()) {
            this.finish();
            return;
        }
        new StringBuilder().append("[onResume] mPlayState=").append(playState.toString());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the state that pauseVideo updated in onPause; onCreate reads it back under the
        // same key.
        outState.putParcelable("playState", playState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        // Releases the Vimeo player, if one was set, whenever the activity leaves the screen.
        if (this.vimeoView != null) this.vimeoView.clearPlayer();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Re-applies the 4:3 sizing on every focus change, by which point the parent's width is
        // known.
        sizeToParentRatio(this.videoView);
    }

    /**
     * Only flips the flag; no view is shown or hidden here.
     */
    public void toggleBarsVisibility(View view) {
        this.barsHidden = !this.barsHidden;
        new StringBuilder().append("[toggleBarsVisibility] mBarsHidden=").append(String.valueOf(this.barsHidden));
    }
}
