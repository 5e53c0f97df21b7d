/*
 * Named group of playlist items, with a flag fixed at construction that marks the default folder.
 */
package nl.zallevel.player.metadata;

import java.util.List;

public class Folder
{
	private List<VideoListItemData> _items;

	private boolean _isDefaultFolder;

	private String _title;

	public Folder(boolean isDefaultFolder)
	{
		_isDefaultFolder = isDefaultFolder;
	}

	/**
	 * Null until setItems is called; Playlist iterates this list for every folder, so each folder
	 * needs its items set.
	 */
	public List<VideoListItemData> getItems()
	{
		return _items;
	}

	public String getTitle()
	{
		return _title;
	}

	public boolean isDefaultFolder()
	{
		return _isDefaultFolder;
	}

	public void setItems(List<VideoListItemData> items)
	{
		_items = items;
	}

	public void setTitle(String title)
	{
		_title = title;
	}
}
