/*
 * Mutable holder for a pixel URL, a show string and custom key/value pairs; nothing is validated
 * and each field stays null until set.
 */
package nl.zallevel.player.metadata;

import android.util.Pair;

import java.util.List;

public class ComScoreMetadata
{
	private List<Pair<String, String>> _customFields;

	private String _pixelUrl;

	private String _show;

	/**
	 * Returns the stored list itself, so changes made by the caller show up here too.
	 */
	public List<Pair<String, String>> getCustomFields()
	{
		return _customFields;
	}

	public String getPixelUrl()
	{
		return _pixelUrl;
	}

	public String getShow()
	{
		return _show;
	}

	public void setCustomFields(List<Pair<String, String>> customFields)
	{
		_customFields = customFields;
	}

	public void setPixelUrl(String pixelUrl)
	{
		_pixelUrl = pixelUrl;
	}

	public void setShow(String show)
	{
		_show = show;
	}
}
