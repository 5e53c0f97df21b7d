package nl.zallevel.player.view;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;

import java.util.List;

import nl.zallevel.player.R;
import nl.zallevel.player.configuration.Theme;
import nl.zallevel.player.drawable.AnimatableInsetDrawable;
import nl.zallevel.player.metadata.Folder;
import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.player.KijkPlayer;
import nl.zallevel.player.plugin.Event;
import nl.zallevel.player.settings.PlayerSettings;
import nl.zallevel.player.utils.Clipboard;
import nl.zallevel.player.utils.OnSeekBarChangeAdapter;
import nl.zallevel.player.utils.SoundController;
import nl.zallevel.player.utils.Utilities;

public class KijkPlayerView extends FrameLayout {
    /**
     * This is the overlay's display mode. LOCKED and SHARED block _showOverlay until the blocking
     * view closes.
     */
    private enum OverlayState {
        FULL,
        MINIMALISTIC,
        NONE,
        LOCKED, // Currently blocked by playlist or settings
        SHARED,
    }

    private View _playlistOverlay;
    private View _shareOverlay;

    private PopupWindow _settingsPopupWindow;

    private SmartImageView _placeholder;
    private KijkPlayer _player;
    private VideoData _currentVideoData;
    private VideoData _rootVideoData;

    private Handler _hideAndShowHandler;
    private boolean _isInDelay;

    private ViewGroup _playerHeader;
    private ViewGroup _playerFooter;

    private AnimatableInsetDrawable _thumbDrawable;

    private AdSeekBar _seekBar;
    private AdSeekBar _seekBarShare;
    private GradientDrawable _defaultStateThumb;
    private GradientDrawable _pressedStateThumb;
    private GradientDrawable _disabledStateThumb;

    private ImageView _volumeButton;
    private ImageView _settingsButton;

    private OverlayState _overlayState = OverlayState.NONE;
    private Theme _theme;
    private View _separator8;

    private boolean _isHeaderHidden = false;

    private void _setVolumePopupListener(SeekBar popup) {
        final int maxVolume = SoundController.getInstance().getMaxVolume();
        popup.setMax(maxVolume);
        popup.setProgress(SoundController.getInstance().getCurrentVolume());

        popup.setOnSeekBarChangeListener(new OnSeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                final Object volumeIcon = _volumeButton.getTag();

                if (progress == 0) {
                    if (volumeIcon != "volume_icon_muted") {
                        _setVolumeIcon("volume_icon_muted");
                    }
                }
                else {
                    // The volume icon is chosen by thirds of the maximum. For example, with
                    // maxVolume 15: 0 is muted, 1–4 uses the 33 icon, 5–9 uses the 66 icon and
                    // 10–15 uses the full icon.
                    if (progress <= (maxVolume * 0.33)) {
                        if (volumeIcon != "volume_icon_33_pt") {
                            _setVolumeIcon("volume_icon_33_pt");
                        }
                    }
                    else if (progress <= (maxVolume * 0.66)) {
                        if (volumeIcon != "volume_icon_66_pt") {
                            _setVolumeIcon("volume_icon_66_pt");
                        }
                    }
                    else {
                        if (volumeIcon != "volume_icon_full") {
                            _setVolumeIcon("volume_icon_full");
                        }
                    }
                }

                SoundController.getInstance().setVolume(progress);

                final Event volumeEvent = new Event("KijkPlayer", 26);
                volumeEvent.getMetadata().put("metadata_video_sound_volume", progress);
                volumeEvent.getMetadata().put("metadata_video_sound_max", maxVolume);
                sendEventToPlugins(volumeEvent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Volume-change updates from the controller are switched off while the user drags
                // and switched back on when the drag ends.
                SoundController.getInstance().setVolumeChangeUpdatesEnabled(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SoundController.getInstance().setVolumeChangeUpdatesEnabled(true);
            }
        });
    }

    private String _shareUrlWithFragments(String url) {
        // Live entitlements get no start parameter. When there is no share seek bar, the url is
        // returned unchanged. For example, "…/v?id=3" with progress 120 becomes
        // "…/v?id=3&start=120".
        if (!_currentVideoData.getMetadata().getEntitlement().getIsLive() && _seekBarShare != null) {
            if (url.contains("?")) {
                url += "&";
            }
            else {
                url += "?";
            }

            url += "start=" + _seekBarShare.getProgress();
        }

        return url;
    }

    private void _showFooter() {
        // The footer's tag holds its running ValueAnimator, or null when none is running. Every
        // show or hide path cancels this animator before starting its own, so two animations never
        // write the margin at once.
        ValueAnimator prevAnimator = ((ValueAnimator) _playerFooter.getTag());
        float initialAnimationProgress = 0;
        if (prevAnimator != null) {
            initialAnimationProgress = prevAnimator.getAnimatedFraction();
            prevAnimator.cancel();
        }

        final MarginLayoutParams footerParams = (MarginLayoutParams)_playerFooter.getLayoutParams();

        // The animation starts from the current bottom margin, so an interrupted hide resumes from
        // wherever the footer stopped and reaches 0.
        final ValueAnimator va = ValueAnimator.ofInt(footerParams.bottomMargin, 0);

        final int initialInset = getResources().getDimensionPixelSize(R.dimen.sp_minimal_thumb_stroke_size);
        final int finalInset = getResources().getDimensionPixelSize(R.dimen.sp_scrubber_thumb_stroke_size);

        final int startStrokeSize;
        // When a previous footer animation is cut short, the thumb stroke resumes from the
        // interrupted point instead of jumping back. For example, with initialInset 2, finalInset
        // 6 and a fraction of 0.5, it resumes at round(2 - (2 - 6) * 0.5) = 4. Fractions of 0.01
        // or less count as a fresh start.
        if (initialAnimationProgress > 0.01) {
            startStrokeSize = Math.round(initialInset - (initialInset - finalInset) * initialAnimationProgress);
        } else {
            startStrokeSize = initialInset;
        }
        final int initialVerticalInset = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_inset_top);
        final int initialHorizontalInset = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_inset_sides);
        final int initialBottomInset = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_inset_bottom);
        final int initialThumbOffset = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_thumb_offset);

        _playerFooter.setVisibility(View.VISIBLE);

        _playerFooter.post(new Runnable() {
            @Override
            public void run() {
                _doRelayout();
            }
        });

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                footerParams.bottomMargin = (Integer)animation.getAnimatedValue();

                final int newHorizontalInset = Math.round(initialHorizontalInset * (1 - animation.getAnimatedFraction()));
                final int newVerticalInset = Math.round(initialVerticalInset * (1 - animation.getAnimatedFraction()));
                final int newBottomInset = (int)Math.round(initialBottomInset * (1 - animation.getAnimatedFraction()));
                final int newThumbOffset = Math.round(initialThumbOffset * (1 - animation.getAnimatedFraction()));
                final int newStrokeSize = Math.round(startStrokeSize - (startStrokeSize - finalInset) * animation.getAnimatedFraction());

                // The start and end insets are scaled by the thumb's width-to-height ratio so the
                // thumb shrinks evenly on both axes. For example, a 20x10 thumb with a horizontal
                // inset of 3 gets side insets of 6.
                final int newStartInset = (int) (newHorizontalInset * ((float) _thumbDrawable.getIntrinsicWidth() / _thumbDrawable.getIntrinsicHeight()));
                _thumbDrawable.setInsets(newStartInset, newVerticalInset, newStartInset, newBottomInset);

                if (_defaultStateThumb != null) {
                    _defaultStateThumb.setStroke(newStrokeSize, Color.WHITE);
                }
                if (_pressedStateThumb != null) {
                    _pressedStateThumb.setStroke(newStrokeSize, _getStrokeColorPressed());
                }
                if (_disabledStateThumb != null) {
                    _disabledStateThumb.setStroke(newStrokeSize, Color.WHITE);
                }

                if (_seekBar != null) {
                    _seekBar.setThumbOffset(newThumbOffset);
                    _seekBar.updateThumbAndTrackPosition();
                }

                _playerFooter.requestLayout();

                // Clearing the tag near the end marks the footer as idle, so the next show does
                // not carry over a finished fraction.
                if (animation.getAnimatedFraction() > 0.99) {
                    _playerFooter.setTag(null);
                }
            }
        });

        _playerFooter.setTag(va);

        va.setDuration(500);

        va.start();
    }

    private void _showHeader(boolean smooth) {
        ValueAnimator prevAnimator = ((ValueAnimator)_playerHeader.getTag());
        if (prevAnimator != null) {
            prevAnimator.cancel();
        }

        // This is true only when the setting is present and explicitly false. A null value does
        // not suppress the header.
        boolean hasValueAndIsSetToFalse = getPlayerSettings() != null && getPlayerSettings().getShowHeaderInitially() != null && !getPlayerSettings().getShowHeaderInitially();

        // The header stays hidden when _isHeaderHidden is set, or when a smooth show meets an
        // explicit "don't show initially" setting.
        if (!(_isHeaderHidden || smooth && hasValueAndIsSetToFalse)) {
            final MarginLayoutParams headerParams = (MarginLayoutParams) _playerHeader.getLayoutParams();

            final ValueAnimator va = ValueAnimator.ofInt(headerParams.topMargin, 0);

            _playerHeader.setVisibility(View.VISIBLE);

            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    headerParams.topMargin = (Integer) animation.getAnimatedValue();
                    // The header fades in as it slides, with alpha following the animated fraction
                    // from 0 to 1.
                    _playerHeader.setAlpha(animation.getAnimatedFraction());
                    _playerHeader.requestLayout();

                    if (animation.getAnimatedFraction() > 0.99) {
                        _playerHeader.setTag(null);
                    }
                }
            });

            _playerHeader.setTag(va);

            va.setDuration(500);

            va.start();
        }
    }

    private void _showOverlay(boolean animated) {
        // Showing is a no-op while the overlay is already full, or while it is blocked by the
        // playlist, settings or share view.
        if ((_overlayState == OverlayState.FULL)
                || (_overlayState == OverlayState.LOCKED)
                || (_overlayState == OverlayState.SHARED)) {
            return;
        }

        // No controls are shown while output goes to an external display.
        if (_player != null && _player.isExternalDisplayEnabled()) {
            return;
        }

        final PlayerSettings settings = getPlayerSettings();

        if (settings == null) {
            return;
        }

        _isInDelay = false;

        _overlayState = OverlayState.FULL;

        if (settings.getShowHeader()) {
            _showHeader(animated);
        } else if (_placeholder != null) {
            _playerHeader.setVisibility(View.GONE);
        }

        if (settings.getShowControls()) {
            _showFooter();
        } else {
            if (_playerFooter != null) {
                _playerFooter.setVisibility(View.GONE);
            }
        }
    }

    private void _showPlaylistButtons(boolean hasPlaylist) {
        setPlaylistButtonEnabled(hasPlaylist);
        setNextButtonEnabled(hasPlaylist);
    }

    private void _showPlaylistFolderHeader(Folder currentFolder) {
        final ViewGroup playlistFolderContainer = (ViewGroup) _playlistOverlay.findViewById(R.id.playlistFolder);

        final TextView playlistFolderTitle = (TextView) playlistFolderContainer.findViewById(R.id.headerFolderTitle);
        playlistFolderTitle.setText(currentFolder.getTitle());
        playlistFolderTitle.setTextColor(_theme.getTextColor());

        playlistFolderContainer.setVisibility(View.VISIBLE);

        final ImageView playlistBackButton = (ImageView) playlistFolderContainer.findViewById(R.id.playlistBackButton);

        final  ListView listView= (ListView) _playlistOverlay.findViewById(R.id.playlistListView);

        playlistBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button returns the list to the folder view, highlighting the root
                // playlist's current folder index.
                final int currentFolderIndex = _rootVideoData.getPlaylist().getCurrentFolderIndex();
                ((PlaylistAdapter)listView.getAdapter()).setItems(_rootVideoData.getPlaylist().getFolders(), currentFolderIndex);
            }
        });
    }

    private void _showPlaylistOverlay() {
        // LOCKED makes _showOverlay return early while the playlist is open. The pending hide and
        // show callbacks are removed so a delayed toggle cannot redraw the header or footer over
        // the playlist.
        _overlayState = OverlayState.LOCKED;
        _isInDelay = false;

        _hideAndShowHandler.removeCallbacksAndMessages(null);

        // Both animators are cancelled and the tags cleared, so a later _showFooter does not read
        // a stale fraction from a cancelled animator.
        final ValueAnimator headerAnim = (ValueAnimator)_playerHeader.getTag();
        if (headerAnim != null) {
            headerAnim.cancel();
        }

        final ValueAnimator footerAnim = (ValueAnimator)_playerFooter.getTag();
        if (footerAnim != null) {
            footerAnim.cancel();
        }

        _playerHeader.setVisibility(View.GONE);
        _playerHeader.setTag(null);

        _playerFooter.setVisibility(View.GONE);
        _playerFooter.setTag(null);

        getCompanionAdContainer().setVisibility(View.INVISIBLE);

        if (_player.isPlaying()) {
            pause();
        }

        final LayoutInflater inflater = LayoutInflater.from(getContext());

        ViewGroup playerRoot = (ViewGroup)findViewById(R.id.playerRoot);
        // The view is inflated against playerRoot without attaching, so it gets layout params from
        // that parent, and is then added explicitly.
        _playlistOverlay = inflater.inflate(R.layout.sp_playlist, playerRoot, false);
        playerRoot.addView(_playlistOverlay);

        _playlistOverlay.findViewById(R.id.playlistCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _hidePlaylistOverlay(true);
            }
        });

        _fillPlaylistOverlay();
    }

    private void _showSettingsButton(boolean showSettings) {
        if (showSettings) {
            _separator8.setVisibility(View.VISIBLE);
            _settingsButton.setVisibility(View.VISIBLE);
            _settingsButton.setEnabled(true);
        } else {
            _separator8.setVisibility(View.GONE);
            _settingsButton.setVisibility(View.GONE);
        }
    }

    private void _showSettingsPopup() {
        _overlayState = OverlayState.LOCKED;

        _settingsPopupWindow = new PopupWindow(getContext());
        // Dismissing the popup is the only path that returns the state from LOCKED to FULL and
        // restarts the minify timer.
        _settingsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                _overlayState = OverlayState.FULL;
                _startMinifyOverlay();
                _settingsPopupWindow = null;
            }
        });

        // The popup is not focusable but is touchable outside. The transparent background drawable
        // lets an outside touch dismiss it on platform versions that need a background for that.
        _settingsPopupWindow.setFocusable(false);
        _settingsPopupWindow.setOutsideTouchable(true);
        _settingsPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.sp_popup_settings, null);

        _styleSettingsPopup(view);
        _fillSettingsPopup(view);

        final int popupWidth = getResources().getDimensionPixelSize(R.dimen.sp_settings_popup_window_width);
        _settingsPopupWindow.setWidth(popupWidth);
        // The content is measured at the exact popup width with an unspecified height to get its
        // natural height, which is then capped at the max-height dimension.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.measure(widthSpec, heightSpec);

        int height = view.getMeasuredHeight();
        final int maxHeight = getContext().getResources().getDimensionPixelSize(R.dimen.sp_settings_popup_window_max_height);

        if (height > maxHeight) {
            height = maxHeight;
        }

        _settingsPopupWindow.setHeight(height);

        _settingsPopupWindow.setContentView(view);

        // The popup is centred horizontally on the button. For example, a 48 px button and a 300
        // px popup give an xOffset of -126. The negative yOffset lifts the popup above the button
        // with a 24 px gap.
        final int xOffset = (_settingsButton.getWidth() - popupWidth) / 2;
        int yOffset = -(_settingsButton.getHeight() + height + 24);

        final int offsetFromTop = _getOffsetFromTop(_settingsButton);

        // This is the room above the button once the gap and status bar are removed. For example,
        // 400 - 24 - 24 = 352. If the popup is taller than that, it is shrunk to fit and lifted by
        // the smaller amount.
        final int availableSpace = offsetFromTop - 24 - Utilities.getStatusBarHeight(getContext());

        if (availableSpace < height) {
            _settingsPopupWindow.setHeight(availableSpace);
            yOffset = -(availableSpace + _settingsButton.getHeight() + 24);
        }

        _settingsPopupWindow.showAsDropDown(_settingsButton, xOffset, yOffset);

        _isInDelay = false;
        _hideAndShowHandler.removeCallbacksAndMessages(null);
    }

    private void _showShareOverlay() {
        _hideAndShowHandler.removeCallbacksAndMessages(null);
        _isInDelay = false;

        final ValueAnimator headerAnim = (ValueAnimator)_playerHeader.getTag();
        if (headerAnim != null) {
            headerAnim.cancel();
        }

        final ValueAnimator footerAnim = (ValueAnimator)_playerFooter.getTag();
        if (footerAnim != null) {
            footerAnim.cancel();
        }

        _playerHeader.setVisibility(View.GONE);
        _playerHeader.setTag(null);

        _playerFooter.setVisibility(View.GONE);
        _playerFooter.setTag(null);

        getCompanionAdContainer().setVisibility(View.INVISIBLE);

        _overlayState = OverlayState.SHARED;

        if (_currentVideoData == null) {
            Toast.makeText(getContext(), R.string.sp_no_video_to_share, Toast.LENGTH_LONG).show();
            return;
        }

        if (_player.isPlaying()) {
            pause();
        }

        _shareOverlay = LayoutInflater.from(getContext()).inflate(R.layout.sp_share, this, false);
        final RelativeLayout.LayoutParams shareOverlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        shareOverlayParams.addRule(RelativeLayout.ABOVE, R.id.footer);
        shareOverlayParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.sp_player_overlay_bottom_margin);

        // Inserting the share overlay at the footer's index places it before the footer among the
        // children. The footer therefore draws on top, and the ABOVE rule keeps the overlay from
        // covering it.
        final int footerPosition = ((ViewGroup)_playerFooter.getParent()).indexOfChild(_playerFooter);

        final ViewGroup rootView = (ViewGroup)findViewById(R.id.playerRoot);

        rootView.addView(_shareOverlay, footerPosition, shareOverlayParams);

        // The link is read once when the overlay opens. The start offset is appended at click
        // time, so it reflects the share seek bar's position when the user chooses a target.
        final String linkUrl = _currentVideoData.getMetadata().getLinkUrl();

        _shareOverlay.findViewById(R.id.shareCloseButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShareOverlay();
            }
        });

        _shareOverlay.findViewById(R.id.shareCopyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Clipboard().copy(getContext(), linkUrl);
                Toast.makeText(getContext(), getContext().getString(R.string.sp_share_copied), Toast.LENGTH_SHORT).show();
            }
        });

        final TextView linkText = (TextView)_shareOverlay.findViewById(R.id.shareLinkText);
        linkText.setText(linkUrl);

        _shareOverlay.findViewById(R.id.facebookShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent( android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, _shareUrlWithFragments(linkUrl));

                final PackageManager pm = getContext().getPackageManager();
                final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);

                boolean hasMatch = false;
                // The first installed activity whose package matches the prefix handles the share.
                // Without one, a web sharer page opens with the encoded url and title.
                for (final ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                        shareIntent.setPackage(info.activityInfo.packageName);
                        hasMatch = true;
                        break;
                    }
                }

                if (!hasMatch) {
                    String uri = "https://www.facebook.com/sharer/sharer.php?u=" + _urlEncode(_shareUrlWithFragments(linkUrl)) + "&t=" + _urlEncode(_currentVideoData.getMetadata().getTitle());
                    shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                }

                getContext().startActivity(shareIntent);
            }
        });

        _shareOverlay.findViewById(R.id.twitterShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s", _urlEncode(getContext().getString(R.string.sp_share_text_twitter)), _urlEncode(_shareUrlWithFragments(linkUrl)));


                final Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));

                final PackageManager pm = getContext().getPackageManager();
                final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);

                // There is no break, so if several packages match, the last one wins. With no
                // match, the view intent stays open to any handler.
                for (final ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                        shareIntent.setPackage(info.activityInfo.packageName);
                    }
                }

                getContext().startActivity(shareIntent);
            }
        });

        _shareOverlay.findViewById(R.id.androidShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent shareIntent = new Intent( android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.sp_share_text_general));
                shareIntent.putExtra(Intent.EXTRA_TEXT, _shareUrlWithFragments(linkUrl));
                // The chooser's title is the shared url itself.
                getContext().startActivity(Intent.createChooser(shareIntent, _shareUrlWithFragments(linkUrl)));
            }
        });

        _measureAndHandleShareOverlay();
    }

}
