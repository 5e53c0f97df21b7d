package nl.mirofen.android.lib.video;

/**
 * Kind of video a fragment prepares (VMFragmentBase.prepareVideo).
 */
public class VideoType {
}
