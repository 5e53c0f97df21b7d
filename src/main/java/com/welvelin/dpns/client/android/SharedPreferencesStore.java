package com.welvelin.dpns.client.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

/**
 * Utility class for storing and accessing data from a specific SharedPreferences context.
 */
abstract class SharedPreferencesStore {
    private final SharedPreferences sharedPreferences;

    /**
     * A single pending editor shared by all put methods. It is null when no change is waiting for
     * apply().
     */
    private SharedPreferences.Editor editor;

    /**
     * Constructs a data store.
     *
     * @param context the context to be used for accessing push notification preferences.
     * @param name    Desired preferences file. If a preferences file by this name does not exist, it will be created
     *                when you retrieve an editor (SharedPreferences.edit()) and then commit changes (Editor.commit()).
     */
    SharedPreferencesStore(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @SuppressLint("CommitPrefEdits")
    private synchronized SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = sharedPreferences.edit();
        }
        return editor;
    }

    /**
     * Gets a migration stream that can read objects from any of the preferences classes, including the old
     * SPNS ones, by mapping the old class names to the DPNS ones.
     *
     * @param stream the base stream to be used.
     * @return wrapped stream for reading the old SPNS objects.
     * @throws IOException if reading the stream fails.
     */
    public static ObjectInputStream getMigrationStream(InputStream stream)
            throws IOException {
        // Names are rewritten in both methods. Renaming the descriptor makes the stream use the
        // local class's descriptor, and resolveClass loads that same renamed class. Example:
        // com.sanomamdc.spns.SPNSFoo becomes com.welvelin.dpns.DPNSFoo, and an array type
        // [Lcom.sanomamdc.spns... becomes [Lcom.welvelin.dpns....
        return new ObjectInputStream(stream) {
            @Override
            protected ObjectStreamClass readClassDescriptor()
                    throws IOException, ClassNotFoundException {
                ObjectStreamClass osc = super.readClassDescriptor();

                String dpnsClassName = osc.getName();
                dpnsClassName = dpnsClassName.replaceFirst("^com.sanomamdc.spns",
                        "com.welvelin.dpns");
                dpnsClassName = dpnsClassName.replaceFirst("^\\[Lcom.sanomamdc" + ".spns",
                        "[Lcom.welvelin.dpns");
                // Only the first "SPNS" anywhere in the name is replaced.
                dpnsClassName = dpnsClassName.replaceFirst("SPNS", "DPNS");

                // Names that need no mapping keep the descriptor read from the stream.
                if (!dpnsClassName.equals(osc.getName())) {
                    return ObjectStreamClass.lookup(Class.forName(dpnsClassName));
                }

                return osc;
            }

            @Override
            protected Class<?> resolveClass(ObjectStreamClass osc)
                    throws ClassNotFoundException {
                String dpnsClassName = osc.getName();
                dpnsClassName = dpnsClassName.replaceFirst("^com.sanomamdc.spns",
                        "com.welvelin.dpns");
                dpnsClassName = dpnsClassName.replaceFirst("^\\[Lcom.sanomamdc" + ".spns",
                        "[Lcom.welvelin.dpns");
                dpnsClassName = dpnsClassName.replaceFirst("SPNS", "DPNS");
                return Class.forName(dpnsClassName);
            }
        };
    }

    private Set<String> getStringSetInternal(String key, Set<String> defaultValue) {
        try {
            // getStringSet throws ClassCastException when the key holds another type, such as the
            // Base64 string written by putSerializable.
            return sharedPreferences.getStringSet(key, defaultValue);
        } catch (ClassCastException e) {
            // Fall back to a Set stored as a serialized object.
            Serializable obj = getSerializable(key, null);
            if (obj == null) {
                return defaultValue;
            }

            if (obj instanceof Set) {
                Set<?> set = (Set<?>) obj;
                // Every element is checked. A single non-String item makes the whole lookup return
                // the default, while an empty set passes.
                for (Object item : set) {
                    if (!(item instanceof String)) {
                        if (Logging.LOG_ENABLED) {
                            String.format("The Set stored for key %s " + "contains items other than " + "String: %s " +
                                            "encountered.", key,
                                    item.getClass().getName());
                        }
                        return defaultValue;
                    }
                }

                return (Set<String>) set;
            } else if (Logging.LOG_ENABLED) {
                String.format("The data stored for key %s is not a Set: %s encountered.", key,
                        obj.getClass().getName());
            }

            return defaultValue;
        }
    }

    /**
     * Asynchronously commits all changes made since the last call to this method. Note that the in-memory copy of the
     * preferences is updated immediately regardless of this call, so that they can be accessed with the constructed
     * getters.
     */
    synchronized void apply() {
        // This does nothing when no change is pending. The in-memory values are already updated
        // and the disk write is asynchronous. Dropping the editor makes the next put start a fresh
        // one.
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }

    /**
     * Closes a stream that was used for reading or writing serialized data.
     *
     * @param closeable the stream to be closed.
     */
    void closeStream(Closeable closeable) {
        // Close failures are ignored, so a finally block goes on closing the remaining streams.
        try {
            closeable.close();
        } catch (IOException e) {
            // Cosmetic only.
        }
    }

    /**
     * Gets a Boolean preference value.
     *
     * @param key          the name of the preference to retrieve.
     * @param defaultValue the value to return if this preference does not exist.
     * @return the preference value, if it exists, or <code>defaultValue</code> otherwise. Throws
     * <code>ClassCastException</code> if there is a preference with this name that is not a Boolean.
     */
    boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Gets a date from preferences.
     *
     * @param key          the name of the preference to retrieve.
     * @param defaultValue the value to return if this preference does not exist.
     * @return the stored date or the given default value.
     */
    Date getDate(String key, Date defaultValue) {
        // Long.MIN_VALUE is the "not stored" marker, so a date stored with exactly that time reads
        // back as the default.
        long longValue = getLong(key, Long.MIN_VALUE);
        return longValue == Long.MIN_VALUE ? defaultValue : new Date(longValue);
    }

    /**
     * Gets an integer preference value.
     *
     * @param key          the name of the preference to retrieve.
     * @param defaultValue the value to return if this preference does not exist.
     * @return the preference value, if it exists, or <code>defaultValue</code> otherwise. Throws
     * <code>ClassCastException</code> if there is a preference with this name that is not an Integer.
     */
    int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * Gets a long preference value.
     *
     * @param key          the name of the preference to retrieve.
     * @param defaultValue the value to return if this preference does not exist.
     * @return the preference value, if it exists, or <code>defaultValue</code> otherwise. Throws
     * <code>ClassCastException</code> if there is a preference with this name that is not a Long.
     */
    long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * Gets a serializable value from preferences.
     * The default value is returned if nothing is stored for the key or the stored object cannot be deserialized.
     *
     * @param key          the name of the preference to retrieve.
     * @param defaultValue the value to return if this preference does not exist or cannot be deserialized.
     * @return the preference value, if it exists, or <code>defaultValue</code> otherwise.
     */
    // S2095 Closed in closeStream() instead of close().
    @SuppressWarnings({"squid:S1166", "squid:S2095"})
    Serializable getSerializable(String key, Serializable defaultValue) {
        Serializable returnValue = defaultValue;
        String serializedValue = getString(key, null);
        if (serializedValue == null) {
            return returnValue;
        }

        InputStream byteInput = null;
        Base64InputStream decodingInput = null;
        ObjectInputStream objectInput = null;

        try {
            // Base64 text is ASCII, so the platform's default charset does not change the bytes.
            byteInput = new ByteArrayInputStream(serializedValue.getBytes());
            decodingInput = new Base64InputStream(byteInput, Base64.DEFAULT);
            objectInput = getMigrationStream(decodingInput);

            Object readObject = objectInput.readObject();

            // A stored null object also yields the default value.
            returnValue = (readObject instanceof Serializable) ? (Serializable) readObject : defaultValue;
        } catch (IOException | ClassNotFoundException e) {
            if (Logging.LOG_ENABLED) {
                String.format("Failed to read serialized preferences item. %s", e.getMessage());
            }

            // Undecodable or unknown-class data never throws from here. The caller gets the
            // default value instead.
            returnValue = defaultValue;
        } finally {
            // Streams are closed from the outermost wrapper inward.
            if (objectInput != null) {
                closeStream(objectInput);
            }
            if (decodingInput != null) {
                closeStream(decodingInput);
            }
            if (byteInput != null) {
                closeStream(byteInput);
            }
        }

        return returnValue;
    }

    /**
     * Gets a String preference value.
     *
     * @param key          the name of the preference to retrieve.
     * @param defaultValue the value to return if this preference does not exist.
     * @return the preference value, if it exists, or <code>defaultValue</code> otherwise. Throws
     * <code>ClassCastException</code> if there is a preference with this name that is not a String.
     */
    String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * Gets a set of string items. The returned set is wrapped in an unmodifiable wrapper.
     *
     * @param key          the name of the preference to retrieve.
     * @param defaultValue the value to return if this preference does not exist.
     * @return the preference value, if it exists, or <code>defaultValue</code> otherwise.
     */
    Set<String> getStringSet(String key, Set<String> defaultValue) {
        Set<String> value = getStringSetInternal(key, defaultValue);
        // A null default stays null rather than being wrapped.
        return value == null ? null : Collections.unmodifiableSet(value);
    }

    /**
     * Checks if the preferences store has any data set for the given key.
     *
     * @param key the key to check.
     * @return <code>true</code> if there is data for the key; <code>false</code> if it has not been set.
     */
    boolean isSet(String key) {
        return sharedPreferences.contains(key);
    }

    /**
     * Puts a value to the store. If the class of the value object is not supported, nothing will happen.
     *
     * @param key   the key to be used for storing the value.
     * @param value the value be stored.
     */
    synchronized void put(String key, Object value) {
        // Unsupported types, including null, are silently ignored. Nothing is written for them.
        if (value instanceof String) {
            getEditor().putString(key, (String) value);
        } else if (value instanceof Long) {
            getEditor().putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            getEditor().putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            getEditor().putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            // The Set must hold only Strings. Its elements are not checked here.
            getEditor().putStringSet(key, (Set<String>) value);
        }
    }

    /**
     * Puts a Boolean preference value.
     *
     * @param key   the name of the preference to modify.
     * @param value the new value for the preference.
     */
    synchronized void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value);
    }

    /**
     * Puts the current date into preferences.
     *
     * @param key the key to store the date as.
     */
    void putCurrentDate(String key) {
        putDate(key, new Date());
    }

    /**
     * Puts a date into preferences.
     *
     * @param key   the key to store the date as.
     * @param value the date to store.
     */
    void putDate(String key, Date value) {
        // The date must be non-null.
        putLong(key, value.getTime());
    }

    /**
     * Puts an integer preference value.
     *
     * @param key   the name of the preference to modify.
     * @param value the new value for the preference.
     */
    synchronized void putInt(String key, int value) {
        getEditor().putInt(key, value);
    }

    /**
     * Puts a long preference value.
     *
     * @param key   the name to use for the value in preferences.
     * @param value the value to store. Use <code>remove</code> to remove the item.
     */
    synchronized void putLong(String key, long value) {
        getEditor().putLong(key, value);
    }

    /**
     * Stores or removes a class name from preferences.
     *
     * @param key      the key to put the class name as.
     * @param newClass the class whose name to store or <code>null</code> to remove the key.
     */
    void putOrRemoveClass(String key, Class<?> newClass) {
        if (newClass != null) {
            putString(key, newClass.getName());
        } else {
            remove(key);
        }
    }

    /**
     * Puts a serializable object into preferences.
     *
     * @param key   the name to use for the value in preferences.
     * @param value the value to store.
     * @throws IOException if serialization to the stream fails.
     */
    void putSerializable(String key, Serializable value)
            throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        Base64OutputStream base64Stream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            // The same Base64.DEFAULT flag is used when decoding in getSerializable.
            base64Stream = new Base64OutputStream(byteStream, Base64.DEFAULT);
            objectOutputStream = new ObjectOutputStream(base64Stream);
            objectOutputStream.writeObject(value);
        } finally {
            if (objectOutputStream != null) {
                closeStream(objectOutputStream);
            }
            if (base64Stream != null) {
                closeStream(base64Stream);
            }
            closeStream(byteStream);
        }

        // The bytes are read only after the finally block has closed the Base64 stream, which
        // writes its final encoded block on close.
        byte[] serializedData = byteStream.toByteArray();
        String serializedValue = new String(serializedData);
        putString(key, serializedValue);
    }

    /**
     * Puts the given String in the store.
     *
     * @param key   the key for modifying the item.
     * @param value the value for the given preference.
     */
    synchronized void putString(String key, String value) {
        getEditor().putString(key, value);
    }

    /**
     * Puts a set of strings to the preferences store.
     *
     * @param key   the key to use for storing the item in preferences.
     * @param value the value to store for the given preference.
     *              Use {@link #remove(String)} to clear the value.
     */
    synchronized void putStringSet(String key, Set<String> value) {
        getEditor().putStringSet(key, value);
    }

    /**
     * Removes an entry with the given key from the store.
     *
     * @param key the key to be removed.
     */
    synchronized void remove(String key) {
        getEditor().remove(key);
    }
}
