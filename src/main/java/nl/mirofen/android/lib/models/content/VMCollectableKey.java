/*
 * Identifies a collectable by a type and an identifier string, with qualifiedId cached as
 * "typeId:identifier". Keys can be built from a qualified string that is parsed by its type
 * prefix, from an identifier plus type, or as a search item. equals and hashCode use only
 * identifier and type. The parcel holds identifier, qualifiedId and type, in that order.
 */
package nl.mirofen.android.lib.models.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class VMCollectableKey implements Parcelable {

	public String identifier;
	public String qualifiedId;

	public VMCollectableType type;

	public VMCollectableKey(VMCollectableType type, String identifier) {

		this.type = type;
		this.identifier = identifier;

		// type must be non-null, because its typeId is read here.
		qualifiedId = type.typeId + ":" + identifier;
	}

	public VMCollectableKey(String identifier) {
		this(identifier,null);
	}

	public static VMCollectableKey fromString(String identifier) {
		return (create(identifier,null));
	}

	/**
	 * Returns null for a null or empty identifier instead of building a key with no identifier.
	 */
	public static VMCollectableKey create(String identifier, VMCollectableType type) {
		if(identifier != null && !identifier.isEmpty()) {
			return new VMCollectableKey(identifier,type);
		}
		return null;
	}

	/**
	 * Always builds a search-item key, whatever prefix localIdentifier has.
	 */
	public static VMCollectableKey fromIdentifier(String localIdentifier) {
		VMCollectableKey _key = new VMCollectableKey(localIdentifier);
		_key.type = VMCollectableType.getSearchItem();
		_key.identifier = localIdentifier;
		_key.qualifiedId = _key.type.typeId + ":" + _key.identifier;
		return _key;
	}

	public String getQualifiedId() {
		return qualifiedId;
	}

	// This (1) deserializes the key from a qualified "type:identifier" String, or
	// (2) creates a new key from a String and a VMCollectableType

	public VMCollectableKey(String key, VMCollectableType type) {
		if(key != null) {
			if (key.contains(":")) {
				String[] parts = key.split(":");
				if(parts.length > 0) {
					this.type = VMCollectableType.getTypesByName().get(parts[0]);
					if(this.type == null) {
						String message = "[VMCollectableKey] identifier=" + key + ", domain not recognized!";
						this.type = VMCollectableType.getBroadcast();
					}

					if(parts.length > 2) {
						identifier = key.substring(parts[0].length() + 1);
					} else if(parts.length == 2) {
						identifier = parts[1];
					} else {
						Log.wtf("VMCollectableKey",
								"** An invalid ID was sent by the server: " + key + " **");

					}
				}
			} else {
				if(type != null) {
					this.type = type;
					identifier = key;
				} else {
					this.type = VMCollectableType.getBroadcast();
					identifier = key;
				}
			}

			qualifiedId = this.type.typeId + ":" + identifier;
		}
	}

	public boolean isValid() {
		return((type != null) && (identifier != null && !identifier.isEmpty()));
	}

	public boolean hasIdentifier(String _identifier) {
		return((_identifier != null && _identifier.equals(this.identifier)));
	}

	/**
	 * qualifiedId is ignored, so keys with equal type and identifier are equal even if their
	 * cached strings differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof VMCollectableKey) {
			// A null identifier or type only matches a null one.
			VMCollectableKey other = (VMCollectableKey)obj;
			return (other.identifier == null ? identifier == null : other.identifier.equals(identifier))
					&& (other.type == null ? type == null : other.type.equals(type));
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal keys get equal hashes.
		int result = identifier != null ? identifier.hashCode() : 0;
		return 31 * result + (type != null ? type.hashCode() : 0);
	}

	@Override
	public String toString() {
		// Null for keys built from a null string.
		return qualifiedId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(identifier);
		dest.writeString(qualifiedId);
		dest.writeParcelable(type, flags);
	}
	public static final Creator<VMCollectableKey> CREATOR = new Creator<VMCollectableKey>() {
		@Override
		public VMCollectableKey createFromParcel(Parcel in) {
			return new VMCollectableKey(in);
		}

		@Override
		public VMCollectableKey[] newArray(int size) {
			return new VMCollectableKey[size];
		}
	};
	/**
	 * Reads the same order writeToParcel writes: identifier, qualifiedId, type.
	 */
	public VMCollectableKey(Parcel in) {
		identifier = in.readString();
		qualifiedId = in.readString();
		type = in.readParcelable(VMCollectableType.class.getClassLoader());
	}
}
