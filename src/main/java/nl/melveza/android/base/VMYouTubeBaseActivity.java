/*
 * Activity base that adds nothing to YouTubeBaseActivity's player support.
 */
package nl.melveza.android.base;

import com.google.android.youtube.player.YouTubeBaseActivity;

public class VMYouTubeBaseActivity extends YouTubeBaseActivity
{
}
