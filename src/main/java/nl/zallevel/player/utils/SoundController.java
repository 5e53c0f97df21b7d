/*
 * Keeps one shared controller for the device's music-stream volume and reports changes in that
 * volume to registered listeners. init must run once before the getters or setVolume, because it
 * fetches the AudioManager they use. It also registers a ContentObserver on the system settings.
 * On each change the observer reads the music volume and, if updates are enabled and the value
 * differs from the last one it saw, passes it to every listener still reachable through its weak
 * reference. Listeners are held only weakly, so callers must keep their own strong reference for
 * as long as they want callbacks.
 */
package nl.zallevel.player.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SoundController {

    public interface OnVolumeChangeListener {
        void onVolumeChanged(int newVolume);
    }

    /**
     * Created eagerly, so every caller of getInstance shares the same AudioManager, observer and
     * listener list.
     */
    private static SoundController _instance = new SoundController();

    private static final String TAG = SoundController.class.getName();

    /**
     * Null until init runs; getCurrentVolume, getMaxVolume and setVolume dereference it.
     */
    private AudioManager _audioManager;
    /**
     * Doubles as the "already initialised" marker that makes a second init call return at once.
     */
    private ContentObserver _observer;
    /**
     * Checked on each observer callback. While false, changes are dropped and lastVolume is not
     * updated. For example, with lastVolume 5, a change to 8 made while disabled is reported as 8
     * on the first callback after re-enabling.
     */
    private boolean _volumeUpdatesEnabled = true;
    /**
     * Registering the same listener twice adds two entries, and both get called. Entries whose
     * listener has been collected stay here until unregisterVolumeChangeListener sweeps them out.
     */
    private List<WeakReference<OnVolumeChangeListener>> _weakReferenceList = new ArrayList<>();

    private AudioManager _getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static SoundController getInstance() {
        return _instance;
    }

    public int getCurrentVolume() {
        return _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void init(final Context context) {
        if (_observer != null) {
            return;
        }

        _audioManager = _getAudioManager(context);

        // The no-argument Handler binds to the calling thread's Looper, so init must be called on
        // a thread that has one, and onChange runs on that thread.
        _observer = new ContentObserver(new Handler()) {

            // Stream volume indexes are never negative, so the first callback after init always
            // differs and notifies.
            private int lastVolume = -1;

            @Override
            public void onChange(boolean selfChange) {
                if (!_volumeUpdatesEnabled) {
                    return;
                }

                int currentVolume = getCurrentVolume();
                // The observer fires for any system setting under the URI, not only volume. This
                // comparison filters out the rest: if some other setting changes while the volume
                // stays at 7, no listener is called.
                if (lastVolume != currentVolume) {
                    for (Iterator<WeakReference<OnVolumeChangeListener>> i = _weakReferenceList.iterator(); i.hasNext(); ) {
                        WeakReference<OnVolumeChangeListener> weakReference = i.next();
                        OnVolumeChangeListener listener = weakReference.get();
                        // Cleared references are skipped here but not removed.
                        if (listener != null) {
                            listener.onVolumeChanged(currentVolume);
                        }
                    }
                }

                lastVolume = currentVolume;
            }
        };

        // notifyForDescendants is true, so a change to any entry below Settings.System triggers
        // onChange.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, _observer);
    }

    public void mute() {
        setVolume(0);
    }

    public void registerVolumeChangeListener(OnVolumeChangeListener listener) {
        _weakReferenceList.add(new WeakReference<>(listener));
    }

    public void setVolume(int volume) {
        // On API 14 and 15 the stream is muted or stepped one unit instead of set directly
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

            if (volume == 0) {
                _audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
            else {

                int currentVolume = getCurrentVolume();
                if (currentVolume == 0) {
                    _audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                }

                // On these API levels a nonzero target moves the volume at most one step per call.
                // From 3 toward 7 one call gives 4, so reaching 7 takes repeated calls. Flags of 0
                // show no system volume UI.
                if (currentVolume < volume) {
                    _audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                }
                else if (currentVolume > volume) {
                    _audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                }
            }
        }
        else {
            // Sets the exact index. The value is expected in the range 0 to getMaxVolume.
            _audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }

    /**
     * Only gates listener notification; the observer stays registered either way.
     */
    public void setVolumeChangeUpdatesEnabled(boolean enabled) {
        _volumeUpdatesEnabled = enabled;
    }

    public void unregisterVolumeChangeListener(OnVolumeChangeListener listener) {
        for (Iterator<WeakReference<OnVolumeChangeListener>> i = _weakReferenceList.iterator(); i.hasNext(); ) {
            WeakReference<OnVolumeChangeListener> weakReference = i.next();

            // Removes every entry for this listener, plus any entry whose listener has already
            // been collected. Removing through the iterator lets the list shrink during the loop.
            if (weakReference.get() == null || weakReference.get() == listener) {
                i.remove();
            }
        }
    }

}
