/*
 * Mutable holder for a content format, a category content partner value and two string lists,
 * flags and tags, each null until set.
 */
package nl.zallevel.player.metadata;

import java.util.List;

public class GoogleIMAData
{
	private String _categoryContentPartner;

	private String _contentFormat;

	private List<String> _flags;

	private List<String> _tags;

	public String getCategoryContentPartner()
	{
		return _categoryContentPartner;
	}

	public String getContentFormat()
	{
		return _contentFormat;
	}

	/**
	 * Both list getters return the stored list itself, not a copy.
	 */
	public List<String> getFlags()
	{
		return _flags;
	}

	public List<String> getTags()
	{
		return _tags;
	}

	public void setCategoryContentPartner(String value)
	{
		_categoryContentPartner = value;
	}

	public void setContentFormat(String format)
	{
		_contentFormat = format;
	}

	public void setFlags(List<String> flags)
	{
		_flags = flags;
	}

	public void setTags(List<String> tags)
	{
		_tags = tags;
	}
}
