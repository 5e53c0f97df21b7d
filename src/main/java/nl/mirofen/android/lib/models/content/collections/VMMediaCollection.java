/*
 * Wraps the media elements built for one collectable from a JSON array of video entries, together
 * with a weak link back to that collectable. The full constructor puts an optional main element
 * first, then adds each parsed entry that has an image, and leaves elements null when nothing
 * qualifies. Parceling carries only the elements, so a restored collection has no collectable
 * link.
 */
package nl.mirofen.android.lib.models.content.collections;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.parceable.BaseParceableObject;

import org.json.JSONArray;

public class VMMediaCollection extends BaseParceableObject {
    /**
     * Weak, so this collection does not keep its owner alive; get() can return null once the owner
     * is collected. The field itself is null when no owner was given and after unparceling.
     */
    public final WeakReference<VMCollectable> collectable;

    public final VMMediaElement[] elements;

    /**
     * Returns null for a null or empty array; no main element can be passed through this path.
     */
    public static VMMediaCollection create(VMCollectable collectable, JSONArray jsonVideos) {
        if ((jsonVideos != null) && (jsonVideos.length() != 0)) {
            return new VMMediaCollection(collectable, jsonVideos);
        }
        return null;
    }

    public VMMediaCollection(JSONArray jsonVideos) {
        this(null, jsonVideos);
    }

    public VMMediaCollection(VMCollectable collectable, JSONArray jsonVideos) {
        this(collectable, jsonVideos, null);
    }

    public VMMediaCollection(VMCollectable collectable, JSONArray jsonVideos, VMMediaElement mainVideo) {
        this.collectable = collectable == null ? null : new WeakReference<VMCollectable>(collectable);
        int videoCount = jsonVideos == null ? 0 : jsonVideos.length();
        if ((videoCount > 0) || (mainVideo != null)) {
            List<VMMediaElement> videoList = new ArrayList<>();

            // The main element is added without the image check that parsed entries must pass.
            if (mainVideo != null) {
                videoList.add(mainVideo);
            }
            for (int i = 0; i < videoCount; i++) {
                VMMediaElement element = VMMediaElement.fromVideoFields(collectable, jsonVideos.optJSONObject(i));
                if ((element != null) && element.hasImage()) {
                    videoList.add(element);
                }
            }

            if (videoList.size() > 0) {
                Object[] itemArray = videoList.toArray();
                elements = Arrays.copyOf(itemArray, itemArray.length, VMMediaElement[].class);
            } else {
                elements = null;
            }
        } else {
            elements = null;
        }
    }

    /**
     * Returns null for pos at or past the count, which covers every pos when elements is null; pos
     * must not be negative.
     */
    public VMMediaElement getElement(int pos) {
        if (pos < getElementCount()) {
            return elements[pos];
        }
        return null;
    }

    public int getElementCount() {
        return elements == null ? 0 : elements.length;
    }

    public static final Parcelable.Creator<VMMediaCollection> CREATOR = new Parcelable.Creator<VMMediaCollection>() {
        public VMMediaCollection createFromParcel(Parcel parcel) {
            return new VMMediaCollection(parcel);
        }

        public VMMediaCollection[] newArray(int size) {
            return new VMMediaCollection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        int count = elements == null ? 0 : elements.length;
        dest.writeInt(count);
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                dest.writeParcelable(elements[i], flags);
            }
        }
    }

    public VMMediaCollection(final Parcel inputParcel) {
        int count = inputParcel.readInt();

        // A count of 0 yields an empty array rather than null; getElementCount treats both as 0.
        elements = new VMMediaElement[count];
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                elements[i] = inputParcel.readParcelable(VMMediaElement.class.getClassLoader());
            }
        }

        collectable = null;
    }

}
