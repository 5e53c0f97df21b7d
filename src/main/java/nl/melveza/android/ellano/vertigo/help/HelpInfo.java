/*
 * Holds an ordered list of help pages as parallel arrays plus a base path string, where index i of
 * every array together describes page i. The sized constructor allocates the arrays, and setEntry
 * fills one index at a time within 0..size-1. writeToParcel and the Parcel constructor carry the
 * same data across an Intent, so both must keep the same field order.
 */
package nl.melveza.android.ellano.vertigo.help;

import android.os.Parcel;
import android.os.Parcelable;

public class HelpInfo implements Parcelable {

    // Base path
    String basePath;

    // Arrays
    int size;
    /**
     * Each array has exactly size elements, and readers such as the pager use size as the page
     * count.
     */
    int titleIds[];
    int textIds[];
    int imageIds[];
    String actionTags[];
    int buttonLabelIds[];

    // Private functions
    private void allocate(int size) {
        this.size = size;
        this.titleIds = new int[size];
        this.textIds = new int[size];
        this.imageIds = new int[size];
        this.actionTags = new String[size];
        this.buttonLabelIds = new int[size];
    }

    private void reset() {
        this.size = 0;
        this.titleIds = null;
        this.textIds = null;
        this.imageIds = null;
    }

    // Public functions
    public void setEntry(int index, int titleId, int textId, int imageId, int buttonLabelId, String actionTag) {
        // Indexes outside 0..size-1 are rejected before any array is touched, so a bad index
        // leaves every entry unchanged.
        if (index >= this.size) throw new ArrayIndexOutOfBoundsException();
        if (index < 0) throw new ArrayIndexOutOfBoundsException();
        this.titleIds[index] = titleId;
        this.textIds[index] = textId;
        this.imageIds[index] = imageId;
        this.buttonLabelIds[index] = buttonLabelId;
        this.actionTags[index] = actionTag;
    }

    // Parcelable interface
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.basePath);
        out.writeInt(this.size);
        // Each page is written as the title, text, image and button label ints, then the action
        // tag string; the Parcel constructor reads them back in this same order.
        for (int i = 0; i < this.size; i++) {
            out.writeInt(this.titleIds[i]);
            out.writeInt(this.textIds[i]);
            out.writeInt(this.imageIds[i]);
            out.writeInt(this.buttonLabelIds[i]);
            out.writeString(this.actionTags[i]);
        }
    }

    public static final Creator<HelpInfo> CREATOR = new Creator<HelpInfo>() {
        @Override
        public HelpInfo createFromParcel(Parcel in) {
            return new HelpInfo(in);
        }

        @Override
        public HelpInfo[] newArray(int size) {
            return new HelpInfo[size];
        }
    };

    // Constructors
    public HelpInfo(String basePath, int size) {
        this.basePath = basePath;
        this.reset();
        // With a size of 0 the arrays stay null and the object describes zero pages.
        if (this.size != size) allocate(size);
    }

    public HelpInfo() {
        this.reset();
    }

    public HelpInfo(Parcel in) {
        this.reset();
        if (in == null) return;
        // Read from parcel
        this.basePath = in.readString();
        // The count read here sizes the arrays before the entries are read back.
        int size = in.readInt();
        allocate(size);
        for (int i = 0; i < size; i++) {
            this.titleIds[i] = in.readInt();
            this.textIds[i] = in.readInt();
            this.imageIds[i] = in.readInt();
            this.buttonLabelIds[i] = in.readInt();
            this.actionTags[i] = in.readString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
