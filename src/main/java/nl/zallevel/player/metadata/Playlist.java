/*
 * Orders videos across a list of folders and tracks the current one by object identity, counting
 * indexes flatly across the folders. setFolders must run before any traversal, and it clears the
 * current item.
 */
package nl.zallevel.player.metadata;

import app.log.TreeLogger;

import java.util.List;

public class Playlist
{
	private final static int NO_CURRENT_ITEM = -1;

	private VideoListItemData _currentItem;

	private List<Folder> _folders;

	public int getCurrentFolderIndex()
	{
		if (_currentItem == null)
		{
			return NO_CURRENT_ITEM;
		}

		for (int index = 0; index < _folders.size(); index++)
		{
			Folder folder = _folders.get(index);
			for (VideoListItemData item : folder.getItems())
			{
				if (_currentItem == item)
				{
					return index;
				}
			}
		}

		throw new IllegalArgumentException("Video was not found!");
	}

	public int getCurrentIndex()
	{
		if (_currentItem == null)
		{
			return NO_CURRENT_ITEM;
		}

		// Gives the flat position across folders, e.g. with folder sizes 2 and 3, the second item
		// of folder two gives 3.
		int index = 0;
		for (Folder folder : _folders)
		{
			for (VideoListItemData item : folder.getItems())
			{
				if (_currentItem == item)
				{
					return index;
				}

				index++;
			}
		}

		throw new IllegalArgumentException("Video was not found!");
	}

	public VideoListItemData getCurrentItem()
	{
		return _currentItem;
	}

	public List<Folder> getFolders()
	{
		return _folders;
	}

	public VideoListItemData getNextItem()
	{
		if (_currentItem == null)
		{
			// With no current item, returns the first item of the first folder; it throws if there
			// are no folders or that folder is empty.
			return _folders.get(0).getItems().get(0);
		}

		boolean current_temp = false;
		for (Folder folder : _folders)
		{
			for (VideoListItemData item : folder.getItems())
			{
				if (current_temp)
				{
					return item;
				}

				if (_currentItem == item)
				{
					current_temp = true;
				}
			}
		}

		if (current_temp == false)
		{
			throw new IllegalStateException("The current video was not found!");
		}

		// The current item was the last one across all folders, so there is no next item.
		return null;
	}

	public VideoListItemData getVideo(String key)
	{
		for (Folder folder : _folders)
		{
			for (VideoListItemData item : folder.getItems())
			{
				ActionData action = item.getAction();
				// Every scanned item needs a non-null action and VpaKey, since equals is called on
				// that key.
				if (action.getVpaKey().equals(key))
				{
					return item;
				}
			}
		}

		return null;
	}

	public VideoListItemData nextItem()
	{
		return _currentItem = getNextItem();
	}

	public void setCurrentItem(VideoListItemData item)
	{
		_currentItem = item;

		// getCurrentIndex throws unless item is null or found in a folder, so the item must belong
		// to this playlist.
		TreeLogger.logError("Set the current playlist item to the position: " + getCurrentIndex());
	}

	public void setFolders(List<Folder> folders)
	{
		_folders = folders;
		_currentItem = null;
	}

	public int size()
	{
		int size = 0;

		for (Folder folder : _folders)
		{
			size += folder.getItems().size();
		}

		return size;
	}
}
