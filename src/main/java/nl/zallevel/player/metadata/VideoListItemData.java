/*
 * Holds one entry of a related-video or playlist list as filled by the parsing code; every field
 * starts null until its setter is called.
 */
package nl.zallevel.player.metadata;

import android.text.TextUtils;

public class VideoListItemData
{
	private String _currentPlaying;
	private String _title;
	private String _poster;
	private String _duration;
	private ActionData _action;

	public String getCurrentPlaying()
	{
		return _currentPlaying;
	}

	public void setCurrentPlaying(final String currentPlaying)
	{
		_currentPlaying = currentPlaying;
	}

	public String getTitle()
	{
		return _title;
	}

	public void setTitle(final String title)
	{
		_title = title;
	}

	public String getPoster()
	{
		return _poster;
	}

	public void setPoster(final String poster)
	{
		_poster = poster;
	}

	public ActionData getAction()
	{
		return _action;
	}

	public void setAction(final ActionData action)
	{
		_action = action;
	}

	public String getDuration()
	{
		return _duration;
	}

	public void setDuration(final String duration)
	{
		_duration = duration;
	}

	/**
	 * True only when a non-null, non-empty duration was set; the parser leaves it null when the
	 * JSON value is absent or null.
	 */
	public boolean hasDuration()
	{
		return !TextUtils.isEmpty(_duration);
	}
}
