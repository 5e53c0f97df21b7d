/*
 * Keeps the stored inbox for the process: one instance loads items from inbox preferences, drops
 * expired ones and their files whenever items are read, and merges newly fetched messages on
 * refresh. refresh runs an inbox task on the task executor and hands the results to the listener
 * on the main looper; when in-app is disabled it reports an empty new list with the stored items
 * straight away. updateItem and the merge in refresh both take the instance lock, so their
 * read-modify-write steps do not interleave.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class InboxManager implements DPNSMarker
{
    private static InboxManager instance;
    /**
     * The context is held weakly; once it is collected, refresh returns without doing anything and
     * the files of expired items are no longer deleted.
     */
    private WeakReference<Context> contextRef;
    private InboxPreferences storage;
    private TaskExecutor taskExecutor;

    /**
     * Appends only retained items that are not already present, judged by equals; new items that
     * are not retained reach the listener but are never stored. With stored [A] and new
     * [A(retain), B(retain), C], the result is [A, B].
     */
    private void mergeRetained(List<DPNSInboxItem> newItems, List<DPNSInboxItem> updatedItems)
    {
        if (newItems == null || newItems.isEmpty())
        {
            return;
        }

        for (DPNSInboxItem newItem : newItems)
        {
            if (newItem.isRetain() && !updatedItems.contains(newItem))
            {
                updatedItems.add(newItem);
            }
        }
    }

    private void deleteItemFile(DPNSInboxItem expiredItem)
    {
        Context context = getContext();
        if (context != null)
        {
            context.deleteFile(String.valueOf(expiredItem.getRequestId()));
        }
    }

    private Context getContext()
    {
        return contextRef != null ? contextRef.get() : null;
    }

    /**
     * The context of the first caller is the one kept for the life of the instance.
     */
    static synchronized InboxManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new InboxManager(context);
        }

        return instance;
    }

    private InboxManager(Context context)
    {
        storage = InboxPreferences.getInstance(context);
        taskExecutor = TaskExecutor.getInstance();
        contextRef = new WeakReference<>(context);

        reloadAndPruneExpired();
    }

    /**
     * Items marked keep-forever are never pruned; any other item is removed when its expiry is
     * before now, and storage is rewritten only if something was removed.
     */
    private void reloadAndPruneExpired()
    {
        List<DPNSInboxItem> items = storage.getInboxItems();

        if (items.isEmpty())
        {
            return;
        }

        boolean itemRemoved = false;

        for (Iterator<DPNSInboxItem> iterator = items.iterator(); iterator.hasNext(); )
        {
            DPNSInboxItem item = iterator.next();

            if (item.isKeepForever())
            {
                continue;
            }

            Date now = new Date();
            Date expiry = item.getExpiry();

            if (expiry.before(now))
            {
                iterator.remove();
                deleteItemFile(item);
                itemRemoved = true;
            }
        }

        if (itemRemoved)
        {
            saveItems(items);
        }
    }

    private void saveItems(List<DPNSInboxItem> items)
    {
        storage.setInboxItems(items);
    }

    /**
     * Replaces the stored entry equal to the given item; an item that is not found is ignored, not
     * added.
     */
    private synchronized void updateItem(DPNSInboxItem item)
    {
        List<DPNSInboxItem> items = new ArrayList<>(getItems());
        int index = items.indexOf(item);

        if (index == -1)
        {
            return;
        }

        items.set(index, item);

        saveItems(items);
    }

    /**
     * Loads new and retained messages from DPNS server and notifies the listener on the main thread of the result (success
     * or failure).
     */
    public void refresh()
    {
        Context context = getContext();
        if (context == null)
        {
            return;
        }

        reloadAndPruneExpired();

        // With in-app off, no network call is made and the listener is called on the current
        // thread, not posted to the main looper.
        if (!storage.isInAppEnabled())
        {
            getListener().onInboxLoaded(context, Collections.unmodifiableList(Collections.<DPNSInboxItem>emptyList()), getItems());
            return;
        }

        InboxMessagesTask task = new InboxMessagesTask(context, storage);

        taskExecutor.executeTask(task, new ResultCallback<List<DPNSInboxItem>>()
        {
            @Override
            public void onSuccess(List<DPNSInboxItem> items)
            {
                final List<DPNSInboxItem> updatedItemList;
                // Merging and saving under the instance lock keeps a concurrent setItemRead from
                // overwriting the merged list.
                synchronized (InboxManager.this)
                {
                    updatedItemList = new ArrayList<>(getItems());
                    mergeRetained(items, updatedItemList);
                    saveItems(updatedItemList);
                }
                storage.markInboxUpdated();

                // A null result is replaced after merging, so the listener always receives a list.
                if (items == null)
                {
                    items = Collections.emptyList();
                }

                List<DPNSInboxItem> finalItems = items;

                new Handler(Looper.getMainLooper()).post(() -> deliverResult(context, finalItems, updatedItemList));
            }

            @Override
            public void onFailure(Throwable exception)
            {
                new Handler(Looper.getMainLooper()).post(() -> deliverError(context, exception));
            }

            private void deliverError(Context context, Throwable exception)
            {
                getListener().onInboxError(context, exception);
            }

            private void deliverResult(Context context, List<DPNSInboxItem> items, List<DPNSInboxItem> updatedItemList)
            {
                getListener().onInboxLoaded(context, Collections.unmodifiableList(items), Collections.unmodifiableList(updatedItemList));
            }
        });
    }

    /**
     * @return saved items that were delivered so far, new messages are returned with a call to refresh method
     */
    public List<DPNSInboxItem> getItems()
    {
        reloadAndPruneExpired();
        return Collections.unmodifiableList(storage.getInboxItems());
    }

    public InboxListener getListener()
    {
        InboxListener managerListener = storage.getInboxManagerListener();
        // Falls back to a new default listener when none is stored.
        return managerListener != null ? managerListener : new InboxUpdateListener();
    }

    public void setItemRead(DPNSInboxItem item, boolean readStatus)
    {
        item.setRead(readStatus);
        updateItem(item);
    }
}
