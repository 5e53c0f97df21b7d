/*
 * Process-wide singleton over DPNSPreferencesBase that stores the inbox state: the serialized item
 * list, the time of the last inbox update, and the class name of an inbox listener.
 * getInboxManagerListener turns that name back into an instance by reflection, using the migration
 * class loader. It returns null on any lookup or construction failure. setInboxItems and
 * markInboxUpdated write and apply at once.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class InboxPreferences extends DPNSPreferencesBase {

    private static InboxPreferences instance;

    private InboxPreferences(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation. The first caller's context is kept for the life of the instance,
     * and contexts passed later are ignored.
     */
    static synchronized InboxPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new InboxPreferences(context);
        }
        return instance;
    }

    private static Class<? extends InboxListener> validListenerClass(Class<?> clazz) {
        if (InboxListener.class.isAssignableFrom(clazz) && !Modifier.isAbstract(clazz.getModifiers())) {
            return clazz.asSubclass(InboxListener.class);
        }
        return null;
    }

    List<DPNSInboxItem> getInboxItems() {
        // An empty list is returned both when nothing is stored and when getSerializable yields
        // null.
        Serializable serializable = getSerializable("inboxItems", new ArrayList<>());

        if (serializable != null) {
            return (List<DPNSInboxItem>) serializable;
        }

        return new ArrayList<>();
    }

    InboxListener getInboxManagerListener() {
        String listenerClassName = (getString("inboxManagerListener", null));

        if (TextUtils.isEmpty(listenerClassName)) return null;

        try {
            final Class<?> genericType = Class.forName(listenerClassName, true, getMigrationClassLoader());

            final Class<?> listenerClass = validListenerClass(genericType);
            if (listenerClass != null) {
                // newInstance needs an accessible no-argument constructor. Access and
                // instantiation failures are caught below and give null.
                return InboxListener.class.cast(listenerClass.newInstance());
            } else {
                if (Logging.LOG_ENABLED) {
                    String.format("Inbox manager listener class is invalid: %s", listenerClassName);
                }
            }
        } catch (ClassNotFoundException ex) {
            if (Logging.LOG_ENABLED) {
                String.format("Inbox manager listener class not found: %s", listenerClassName);
            }
        } catch (IllegalAccessException ex) {
            if (Logging.LOG_ENABLED) {
                String.format("Inbox manager listener class or its nullary constructor is not accessible.: %s",
                        listenerClassName);
            }
        } catch (InstantiationException ex) {
            if (Logging.LOG_ENABLED) {
                String.format("Failed to instantiate inbox manager listener class: %s", listenerClassName);
            }
        }

        return null;
    }

    Long getTimeSinceLastUpdate() {
        Date lastInboxUpdateTime = getLastInboxUpdateTime();

        if (lastInboxUpdateTime == null) {
            return null;
        }

        // Milliseconds since the last update; an update at 1000 ms read at 61000 ms gives 60000.
        // The result is null when no update was ever recorded.
        return new Date().getTime() - lastInboxUpdateTime.getTime();
    }

    Date getLastInboxUpdateTime() {
        return getDate("lastInboxUpdateTime", null);
    }

    void setInboxItems(List<DPNSInboxItem> items) {
        try {
            // The list is copied into an ArrayList, which is Serializable whatever list type the
            // caller passes.
            putSerializable("inboxItems", new ArrayList<>(items));
            apply();
        } catch (IOException ex) {
            if (Logging.LOG_ENABLED) {
            }
        }
    }

    void markInboxUpdated() {
        putCurrentDate("lastInboxUpdateTime");
        apply();
    }
}
