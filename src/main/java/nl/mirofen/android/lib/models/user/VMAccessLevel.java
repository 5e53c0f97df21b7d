/*
 * Models user access levels as shared instances, each holding a code, text and color resource ids
 * and a priority that orders them. fromCode maps text codes to those instances, and isAtLeast and
 * hasSamePriority compare priorities. Levels can also travel through Android Parcels, which
 * rebuild fresh objects rather than the shared ones. Compare levels by priority, not by identity.
 */
package nl.mirofen.android.lib.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import nl.mirofen.android.lib.R;

/*******************************************************************************************************************
	VMAccessLevel represents an access level. Access level provides a way to sort by User Access and to get
	information that can be attached to the access level.
 ******************************************************************************************************************/

public class VMAccessLevel implements Parcelable
{
	/**
	 * Builds the shared level on first call. The LEVELS initializer makes these calls while the
	 * class loads, so later calls return the same instances held in LEVELS.
	 */
	public static              VMAccessLevel getFree()
	{
		if( freeLevel == null )
		{
			freeLevel = new VMAccessLevel( FREE, R.string.ACCESS_LEVEL_FREE, R.color.Verood, PRIORITY_FREE );
		}

		return freeLevel;
	}
	public static              VMAccessLevel getNoAccess()
	{
		if( noAccessLevel == null )
		{
			noAccessLevel = new VMAccessLevel( NO_ACCESS, R.string.ACCESS_LEVEL_NO_ACCESS, R.color.JamaicaBay, PRIORITY_NO_ACCESS );
		}

		return noAccessLevel;
	}
	public static              VMAccessLevel getPersonal()
	{
		if( personalLevel == null )
		{
			personalLevel = new VMAccessLevel( PERSONAL, R.string.ACCESS_LEVEL_PERSONAL, R.color.PastelDark, PRIORITY_PERSONAL );
		}

		return personalLevel;
	}
	public static              VMAccessLevel getPremium()
	{
		if( premiumLevel == null )
		{
			premiumLevel = new VMAccessLevel( PREMIUM, R.string.ACCESS_LEVEL_PREMIUM, R.color.Green, PRIORITY_PREMIUM );
		}

		return premiumLevel;
	}
	public static              VMAccessLevel getRegistered()
	{
		if( registeredLevel == null )
		{
			registeredLevel = new VMAccessLevel( REGISTERED, R.string.ACCESS_LEVEL_REGISTERED, R.color.PastelDark, PRIORITY_REGISTERED );
		}

		return registeredLevel;
	}
	public static              VMAccessLevel getTrial()
	{
		if( trialLevel == null )
		{
			trialLevel = new VMAccessLevel( TRIAL, R.string.ACCESS_LEVEL_TRIAL, R.color.GrannyApple, PRIORITY_TRIAL );
		}

		return trialLevel;
	}
	public static              VMAccessLevel getVeronica()
	{
		if( veronicaLevel == null )
		{
			veronicaLevel = new VMAccessLevel( VERONICA, R.string.ACCESS_LEVEL_VERONICA, R.color.VeroBlue, PRIORITY_VERONICA );
		}

		return veronicaLevel;
	}

	/**
	 * These null initializers must stay above LEVELS. Static initializers run in textual order, so
	 * if these ran after LEVELS they would reset the fields. The getters would then build second
	 * instances that differ from the LEVELS entries.
	 */
	private static VMAccessLevel freeLevel      = null;
	private static VMAccessLevel registeredLevel = null;
	private static VMAccessLevel personalLevel   = null;
	private static VMAccessLevel trialLevel      = null;
	private static VMAccessLevel premiumLevel    = null;
	private static VMAccessLevel veronicaLevel   = null;
	private static VMAccessLevel noAccessLevel  = null;

	// Access levels
	public static final String FREE         = "free";
	public static final String REGISTERED   = "registered";
	public static final String PERSONAL     = "personal";
	public static final String TRIAL        = "trial";
	public static final String PREMIUM      = "premium";
	public static final String VERONICA     = "veronica";
	public static final String NO_ACCESS    = "no_access";

	/**
	 * Neither code is in LEVELS, so fromCode maps both to the free level.
	 */
	public static final String PROFILE   = "profile";
	public static final String UNLIMITED = "unlimited";

	// Priority orders the access levels: a higher level can see content meant for lower levels,
	// whereas a lower level cannot see content meant for higher levels.

	public static final int PRIORITY_FREE       = 0;
	public static final int PRIORITY_PERSONAL   = 1;
	public static final int PRIORITY_REGISTERED = 2;
	public static final int PRIORITY_TRIAL      = 3;
	public static final int PRIORITY_PREMIUM    = 4;
	public static final int PRIORITY_VERONICA   = 5;
	/**
	 * no_access has the highest number, 6, so priority comparisons place it above every other
	 * level.
	 */
	public static final int PRIORITY_NO_ACCESS  = 6;

	/**
	 * Listed in ascending priority; fromCode returns the first entry whose code matches.
	 */
	static final VMAccessLevel[] LEVELS =
	{
		getFree(),
		getPersonal(),
		getRegistered(),
		getTrial(),
		getPremium(),
		getVeronica(),
		getNoAccess(),
	};


	public String       code;
	/**
	 * text and color hold Android resource ids from R.string and R.color.
	 */
	public int          text;
	public int          color;
	public int          priority;

	public VMAccessLevel( String code, int text, int color, int priority )
	{
		this.code       = code;
		this.text       = text;
		this.color      = color;
		this.priority   = priority;
	}


	public boolean hasSamePriority( VMAccessLevel accessLevel )
	{
		// A null level never counts as having the same priority.
		return( accessLevel != null && this.priority == accessLevel.priority );
	}

	/**
	 * Use to determine if this access level has access to content meant for accessLevel
	 */

	public boolean isAtLeast( VMAccessLevel accessLevel )
	{
		// A null requirement means no restriction. For example, trial (3) is at least registered
		// (2) but not premium (4).
		if( accessLevel == null )
		{
			return( true );
		}

		return( priority >= accessLevel.priority );
	}


	public static VMAccessLevel fromCode( String code )
	{
		// Exact, case-sensitive match; a null or unknown code falls back to the free level, never
		// to null.
		for( int t = 0; t < LEVELS.length; t++ )
		{
			VMAccessLevel a = LEVELS[t];

			if( a.code.equals( code ) )
			{
				return( a );
			}
		}

		// If no level is found, return a free level instead
		return( getFree() );
	}


	@Override
	public String toString()
	{
		return( "[VMAccessLevel code=" + this.code + ",text=" + text + ",color=" + color + ",priority=" + priority + "]"  );
	}

	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no content flags apply.
		return( 0 );
	}


	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		// Write order must match the Parcel constructor's read order: code, text, color, priority.
		dest.writeString( code );
		dest.writeInt( text );
		dest.writeInt( color );
		dest.writeInt( priority );
	}


	//--------------------------------------------------------------------------------------
	// Required Creator implementation
	//--------------------------------------------------------------------------------------

	public VMAccessLevel( Parcel source )
	{
		// Creates a new instance, never one of the shared levels.
		code        =   source.readString();
		text        =   source.readInt();
		color       =   source.readInt();
		priority    =   source.readInt();
	}

	/**
	 * Android reads this static CREATOR field to rebuild VMAccessLevel objects and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<VMAccessLevel> CREATOR =
			new Parcelable.Creator<VMAccessLevel>()
	{
		@Override
		public VMAccessLevel createFromParcel( Parcel in )
		{
			return( new VMAccessLevel( in ) );
		}

		@Override
		public VMAccessLevel[] newArray( int size )
		{
			return( new VMAccessLevel[size] );
		}
	};
}
