// Stand-in for the YouTube Android Player API's YouTubeBaseActivity (the API is shipped by Google only as a
// downloadable jar, not by any registry). The activity that hosts YouTube player views.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
