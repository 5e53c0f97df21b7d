package nl.mirofen.android.lib.video;

import androidx.fragment.app.Fragment;

/**
 * Fragment that can show a YouTube video; subclasses give the developer key for the player.
 */
public abstract class VideoFragmentBase extends Fragment {

    protected abstract String getYouTubeDeveloperKey();
}
