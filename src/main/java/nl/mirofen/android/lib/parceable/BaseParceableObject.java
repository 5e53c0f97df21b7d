package nl.mirofen.android.lib.parceable;

import android.os.Parcelable;

/**
 * Base of the model objects that cross a Parcel. Subclasses write their own fields and give their
 * own CREATOR.
 */
public abstract class BaseParceableObject implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
