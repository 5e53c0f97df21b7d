/*
 * Carries a player appearance: an optional style resource, nullable colours, drawables for the
 * logo, play button and scrubber thumb states, a logo target string, a loader URL and an
 * extended-theming flag. A null field means the value was not configured. Every setter returns
 * this Theme so calls can be chained, except setExtendedThemingEnabled, which returns void.
 */
package nl.zallevel.player.configuration;

import android.graphics.drawable.Drawable;

import nl.zallevel.player.R;

public class Theme {

	/*-----------------------------------------------------------------------------------------------
		data members
	-----------------------------------------------------------------------------------------------*/

	private Integer _styleResourceId = null;
	/**
	 * The shown parser fills these with packed colour ints from Color.parseColor, or leaves null
	 * when the key is absent or unparseable.
	 */
	private Integer _primaryColor = null;
	private Integer _backgroundColor = null;
	private Integer _widgetColor = null;
	private Integer _disabledWidgetColor = null;
	private Integer _textColor = null;
	private Integer _highlightedTextColor = null;
	private Integer _separatorColor = null;
	private Integer _progressBackgroundColor = null;
	private Integer _progressForegroundColor = null;
	private Integer _adBubbleProgressForegroundColor = null;
	private Integer _adBubbleProgressBackgroundColor = null;

	/**
	 * The logo and play button may be StateListDrawables carrying a pressed state when the parser
	 * received both images.
	 */
	private Drawable _smallLogo = null;
	private String _smallLogoTarget = null;
	private Drawable _scrubberThumb = null;
	private Drawable _scrubberThumbPressed = null;
	private Drawable _scrubberThumbDisabled = null;
	private Drawable _playButton = null;

	/**
	 * When filled by the parser, a protocol-relative URL here has already been given an http
	 * scheme.
	 */
	private String _loaderUrl = null;

	/**
	 * Boxed but starts as false and is only assigned from a primitive, so unboxing in
	 * isExtendedThemingEnabled never meets null.
	 */
	private Boolean _extendedThemingEnabled = false;

	/*-----------------------------------------------------------------------------------------------
		public static methods
	-----------------------------------------------------------------------------------------------*/

	public static int themeNameToResourceId(final String themeName) {
		// The comparison ignores case, so "Light" and "LIGHT" select PlayerAppearance, while
		// "dark" or any unrecognised name falls back to PlayerAppearance_Dark instead of failing.
		int theme = R.style.PlayerAppearance_Dark;
		if(themeName.equalsIgnoreCase("light")) {
			theme = R.style.PlayerAppearance;
		} else if(themeName.equalsIgnoreCase("dark")) {
			theme = R.style.PlayerAppearance_Dark;
		}
		
		return theme;
	}

	/*-----------------------------------------------------------------------------------------------
		public methods
	-----------------------------------------------------------------------------------------------*/

	public Integer getAdBubbleProgressBackgroundColor() {
		return _adBubbleProgressBackgroundColor;
	}

	public Integer getAdBubbleProgressForegroundColor() {
		return _adBubbleProgressForegroundColor;
	}

	public Integer getBackgroundColor() {
		return _backgroundColor;
	}

	public Integer getDisabledWidgetColor() {
		return _disabledWidgetColor;
	}

	public Integer getHighlightedTextColor() {
		return _highlightedTextColor;
	}

	public String getLoaderUrl() {
		return _loaderUrl;
	}

	public Drawable getPlayButton() {
		return _playButton;
	}

	public Integer getPrimaryColor() {
		return _primaryColor;
	}

	public Integer getProgressBackgroundColor() {
		return _progressBackgroundColor;
	}

	public Integer getProgressForegroundColor() {
		return _progressForegroundColor;
	}

	public Drawable getScrubberThumb() {
		return _scrubberThumb;
	}

	public Drawable getScrubberThumbDisabled() {
		return _scrubberThumbDisabled;
	}

	public Drawable getScrubberThumbPressed() {
		return _scrubberThumbPressed;
	}

	public Integer getSeparatorColor() {
		return _separatorColor;
	}

	public Drawable getSmallLogo() {
		return _smallLogo;
	}

	public String getSmallLogoTarget() {
		return _smallLogoTarget;
	}

	/**
	 * Null unless the configuration named a theme, since the parser only sets it when the "theme"
	 * key is present.
	 */
	public Integer getStyleResourceId() {
		return _styleResourceId;
	}

	public Integer getTextColor() {
		return _textColor;
	}

	public Integer getWidgetColor() {
		return _widgetColor;
	}

	/**
	 * Returns false until setExtendedThemingEnabled(true) is called, as the parser does when any
	 * extended colour key is present.
	 */
	public boolean isExtendedThemingEnabled() {
		return _extendedThemingEnabled;
	}

	public Theme setAdBubbleProgressBackgroundColor(final Integer adBubbleProgressBackgroundColor) {
		this._adBubbleProgressBackgroundColor = adBubbleProgressBackgroundColor;
		return this;
	}

	public Theme setAdBubbleProgressForegroundColor(final Integer adBubbleProgressForegroundColor) {
		this._adBubbleProgressForegroundColor = adBubbleProgressForegroundColor;
		return this;
	}

	public Theme setBackgroundColor(final Integer baseColor) {
		this._backgroundColor = baseColor;
		return this;
	}

	public Theme setDisabledWidgetColor(final Integer disabledWidgetColor) {
		this._disabledWidgetColor = disabledWidgetColor;
		return this;
	}

	public void setExtendedThemingEnabled(final boolean extendedThemingEnabled) {
		this._extendedThemingEnabled = extendedThemingEnabled;
	}

	public Theme setHighlightedTextColor(final Integer highlightedTextColor) {
		this._highlightedTextColor = highlightedTextColor;
		return this;
	}

	public Theme setLoaderUrl(final String loaderUrl) {
		this._loaderUrl = loaderUrl;
		return this;
	}

	public Theme setPlayButton(final Drawable playButton) {
		this._playButton = playButton;
		return this;
	}

	public Theme setPrimaryColor(final Integer primaryColor) {
		this._primaryColor = primaryColor;
		return this;
	}

	public Theme setProgressBackgroundColor(final Integer progressBackgroundColor) {
		this._progressBackgroundColor = progressBackgroundColor;
		return this;
	}

	public Theme setProgressForegroundColor(final Integer progressForegroundColor) {
		this._progressForegroundColor = progressForegroundColor;
		return this;
	}

	public Theme setScrubberThumb(final Drawable scrubberThumb) {
		this._scrubberThumb = scrubberThumb;
		return this;
	}

	public Theme setScrubberThumbDisabled(final Drawable scrubberThumbDisabled) {
		this._scrubberThumbDisabled = scrubberThumbDisabled;
		return this;
	}

	public Theme setScrubberThumbPressed(final Drawable scrubberThumbPressed) {
		this._scrubberThumbPressed = scrubberThumbPressed;
		return this;
	}

	public Theme setSeparatorColor(final Integer separatorColor) {
		this._separatorColor = separatorColor;
		return this;
	}

	public Theme setSmallLogo(final Drawable smallLogo) {
		this._smallLogo = smallLogo;
		return this;
	}

	public Theme setSmallLogoTarget(final String smallLogoTarget) {
		this._smallLogoTarget = smallLogoTarget;
		return this;
	}

	public Theme setStyleResourceId(final Integer themeResourceId) {
		this._styleResourceId = themeResourceId;
		return this;
	}

	public Theme setTextColor(final Integer textColor) {
		this._textColor = textColor;
		return this;
	}

	public Theme setWidgetColor(final Integer widgetColor) {
		this._widgetColor = widgetColor;
		return this;
	}
}
