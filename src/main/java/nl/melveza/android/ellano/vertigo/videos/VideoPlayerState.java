/*
 * Carries the state of a video player (a type code, the media URI, the playback position and
 * whether to start on its own) in a form Android can pass through a Parcel. writeToParcel and the
 * Parcel constructor must read and write the same fields in the same order.
 */
package nl.melveza.android.ellano.vertigo.videos;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class VideoPlayerState implements Parcelable 
{
	public int type;
	public Uri uri;
	public float position;
	public boolean noAutoPlay;
	/**
	 * Not written to the parcel, so an instance rebuilt from a Parcel always has the default true
	 * here.
	 */
	public boolean ready = true;
	
	public VideoPlayerState(int type, Uri uri, int position, boolean autoPlay)
	{
		this.type = type;
		this.uri = uri;
		this.position = position;
		// Stored inverted: a caller passing autoPlay true gets noAutoPlay false.
		this.noAutoPlay = !autoPlay;
	}
	
	@Override
	public String toString()
	{
		return "[VideoPlayerState type=" + type + " uri=" + uri.toString() + " pos=" + position + "]";
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		out.writeInt(type);
		// uri is written through toString, so it must be non-null when parceling, and it is parsed
		// back with Uri.parse.
		out.writeString(uri.toString());
		out.writeFloat(position);
		out.writeInt(noAutoPlay ? 1 : 0);
	}

	protected VideoPlayerState(Parcel in) {
		type = in.readInt();
		uri = Uri.parse(in.readString());
		position = in.readFloat();
		// Any positive int reads as true; the writer only ever produces 1 or 0.
		noAutoPlay = (in.readInt() > 0) ? true : false;
	}

	public static final Parcelable.Creator<VideoPlayerState> CREATOR
    	= new Parcelable.Creator<VideoPlayerState>() {
		@Override
		public VideoPlayerState createFromParcel(Parcel in) {
			return new VideoPlayerState(in);
		}

		@Override
		public VideoPlayerState[] newArray(int size) {
			return new VideoPlayerState[size];
		}
	};
}
