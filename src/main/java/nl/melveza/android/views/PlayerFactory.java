/*
 * Builds and configures two kinds of video player views for an activity. createPlayerView builds a
 * JW player with a single pre-roll VAST ad break, whose URL buildAdUrl assembles from the media
 * id, a random value, the current time, the app's advertising id and the current consent string.
 * When a media id is given, it also sets the playlist to that id's HLS manifest. Play and pause
 * listeners toggle the window's keep-screen-on flag. inflatePlayerView inflates a layout as a
 * VMKijkPlayerView and hands it to setupKijkPlayer, which adds an IMA plugin, initialises the
 * player and paints its video surface black.
 */
package nl.melveza.android.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.ads.Advertising;
import com.longtailvideo.jwplayer.media.ads.AdvertisingBase;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import sourcepoint.consent.ConsentManager;
import nl.zallevel.player.ads.ima.ImaPlugin;
import nl.zallevel.player.configuration.KijkPlayerConfiguration;
import nl.zallevel.player.view.KijkPlayerView;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.SafeInflater;

public class PlayerFactory {

  /**
   * The ad URL is built here, so each created player reads the consent string afresh.
   */
  private static AdvertisingBase buildVastAdvertising(@NonNull final Activity activity, @Nullable final String mediaid) {
    final List<AdBreak> adBreakList = new ArrayList<>();
    final AdSource vastSource = AdSource.VAST;

    adBreakList.add(new AdBreak("pre", vastSource, buildAdUrl(activity, mediaid)));

    return new Advertising(vastSource, adBreakList);
  }


  public static JWPlayerView createPlayerView(@NonNull final Activity activity,
                                              @Nullable final String mediaid) {

    // Autostart is off, so nothing plays until the user starts it from the controls.
    final PlayerConfig.Builder builder = new PlayerConfig.Builder().autostart(false).advertising(buildVastAdvertising(activity, mediaid));

    // With a null or empty media id no playlist is set, but the ad URL is still built; a null id
    // is formatted there as the text "null".
    if (!TextUtils.isEmpty(mediaid)) {
      // For example, media id "abc" gives a manifest path ending in "/manifests/abc.m3u8".
      String videoUrl = String.format("https://content.jwplatform.com/manifests/%s.m3u8", mediaid);

      builder.playlist(Collections.singletonList(new PlaylistItem(videoUrl)));
    }

    JWPlayerView playerView = new JWPlayerView(activity, builder.build());

    playerView.setControls(true);
    playerView.setMute(false);
    playerView.setFullscreen(false, false);
    // Pause clears and play sets the keep-screen-on flag, so the screen stays awake only while
    // playback runs.
    playerView.addOnPauseListener((PauseEvent event) -> {
      allowScreenOff(activity, event);
    });
    playerView.addOnPlayListener((PlayEvent event) -> {
      keepScreenOn(activity, event);
    });
    playerView.setBackgroundColor(0xFF000000);

    return playerView;
  }


  @Nullable
  public static VMKijkPlayerView inflatePlayerView(@NonNull final Activity activity) {
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (inflater != null) {
      // The cast expects the layout's root view to be a VMKijkPlayerView; a null result from
      // inflation makes this method return null.
      VMKijkPlayerView playerView = (VMKijkPlayerView) SafeInflater.inflateWithRetry(inflater, R.layout.layout_kijkply, null, false);
      if (playerView != null) {
        setupKijkPlayer(playerView, activity);

        return playerView;
      }
    }

    return null;
  }


  private static String buildAdUrl(@NonNull Activity activity, String mediaid) {
    String formatString = "https://NETWORK_HEX.v.fwmrm.net/ad/g/1?prof=NETWORK_ID:PROFILE_ID&nw=NETWORK_ID&caid=%s" +
                          "&csid=SITE_SECTION_ID" +
                          "&flag=+sltp+emcr+exvt&resp=vast2&crtp=vast2s&pvrn=%d&vprn=%d&metr=7;" +
                          "_fw_google_advertising_id=%s&_fw_vcid2=%s;" +
                          "tpcl=PREROLL&slid=preroll&ptgt=a&tpos=0&maxd=20&" +
                          "_fw_gdpr=%d&_fw_gdpr_consent=%s";

    // The random long fills pvrn and the epoch milliseconds fill vprn, both through %d.
    long pageViewRandomizer = new Random().nextLong();
    long time = (new Date()).getTime();
    String customId = EllaNoApp.advertisingId;
    int gdpr = 1;

    // Consent string
    ConsentManager consentManager = ConsentManager.getInstance();
    // The manager is initialised before the consent string is read and released right after, so it
    // is held only for this call.
    consentManager.init(activity);
    String consentString = consentManager.getConsentString();
    consentManager.release();

    // Locale.ROOT keeps the %d numbers in ASCII digits whatever the device locale is; the seven
    // arguments fill the placeholders in order, and the advertising id fills both the Google
    // advertising id slot and the vcid2 slot.
    String result = String.format(Locale.ROOT, formatString,
      mediaid,
      pageViewRandomizer,
      time,
      customId,
      customId,
      gdpr,
      consentString);

    return result;
  }


  public static void setupKijkPlayer(@NonNull final KijkPlayerView playerView, @NonNull Activity activity) {
    // The plugin is added before init.
    playerView.addPlugin(new ImaPlugin(activity));
    playerView.init(new KijkPlayerConfiguration("nl.mirofen.ellano"));

    SurfaceView surfaceView = (SurfaceView) playerView.getVideoSurface();
    if (surfaceView != null) {
      surfaceView.setBackgroundColor(0xFF000000);
    } else {
      // Fall back to the surface nested inside the player's own layout.
      RelativeLayout rl1 = (RelativeLayout) playerView.getChildAt(0);
      if (rl1 != null) {
        RelativeLayout rl2 = (RelativeLayout) rl1.getChildAt(1);
        if (rl2 != null) {
          SurfaceView sv3 = (SurfaceView) rl2.getChildAt(0);
          if (sv3 != null) {
            sv3.setBackgroundColor(0xFF000000);
          }

        }
      }
    }
  }

  // Lets the screen turn off again while playback is paused.
  private static void allowScreenOff(@NonNull Activity activity, PauseEvent pauseEvent) {
    Window window = activity.getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  // Keeps the screen on during playback.
  private static void keepScreenOn(@NonNull Activity activity, PlayEvent playEvent) {
    Window window = activity.getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }
}
