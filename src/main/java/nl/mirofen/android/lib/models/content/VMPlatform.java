/*
 * Describes the video platforms a title can be watched on, each with a short code, a display name,
 * a sort order, two drawable icons and optional nested sub-platforms. The static factory methods
 * build a new object on every call. getAll and getAllExtended build those objects once into two
 * lazily cached, sorted arrays that later callers share. find looks platforms up by code and also
 * searches one level of sub-platforms; instances pass between Android components as Parcelables,
 * with sub-platforms written recursively.
 */
package nl.mirofen.android.lib.models.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import nl.mirofen.android.lib.R;

public class VMPlatform implements Comparable<VMPlatform>, Parcelable {
	public String code = null;
	public String name = null;
	public int sortOrder = 0;
	/**
	 * Keeps the sort order given at construction so sortOrder can change while the first value
	 * stays known; it is not written to the parcel, so an unparcelled object holds 0 here.
	 */
	public int originalSortOrder = 0;
	public int iconRes = 0;
	public int smallIconRes = 0;
	/**
	 * Searched by find one level deep; only nlziet fills it, with the three "via NLziet" entries.
	 */
	public VMPlatform[] subPlatforms = null;
	public boolean active = false;
	/** A premium platform is listed apart, in the top row of where-to-watch, with its premium logo. */
	public boolean isPremium = false;
	public int premiumLogoResId = 0;
	
	/**
	 * Filled on the first call to getAll or getAllExtended, then returned as the same array on
	 * every call, so changes to their elements are seen by all callers.
	 */
	private static VMPlatform[] platforms = null;
	private static VMPlatform[] extendedPlatforms = null;
	
    /**
     * Platforms built through this constructor start active.
     */
    public VMPlatform(String code, String name, int sortOrder, int iconRes, int smallIconRes) {
    	this(code, name, sortOrder, iconRes, smallIconRes, true);
    }
    
    public VMPlatform(String code, String name, int sortOrder, int iconRes, int smallIconRes, boolean active) {
    	this.code = code;
    	this.name = name;
    	this.iconRes = iconRes;
    	this.smallIconRes = smallIconRes;
    	this.active = active;
    	this.sortOrder = sortOrder;
    	this.originalSortOrder = sortOrder;
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them; isPremium, premiumLogoResId and
     * originalSortOrder are not in the parcel and keep their defaults.
     */
    public VMPlatform(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
        this.active = in.readInt() == 1;
        this.iconRes = in.readInt();
        this.smallIconRes = in.readInt();
        this.sortOrder = in.readInt();
        this.subPlatforms = in.createTypedArray(VMPlatform.CREATOR);
    }
    
	/**
	 * Synchronized so two threads cannot both build the cache. Arrays.sort on objects is stable,
	 * so videoLand and npo, both at sortOrder 1, keep their listed order, and the result runs vld,
	 * npo, upc, nfx, kjk, nlz, zgo, pth, itn.
	 */
	public synchronized static VMPlatform[] getAll() {
		if(platforms == null) {
    		platforms = new VMPlatform[] {
    			videoLand(), 
    			npo(), 
    			horizonGo(), 
    			netflix(), 
    			kijk(), 
    			nlziet(),
    			ziggo(),
                path(),
                iTunes()
    		};
    		
    		Arrays.sort(platforms);
    	}
		
		return platforms;
	}
	
	/**
	 * Also lists the NLziet sub-platforms, RTL XL and HBO GO as top-level entries. After the
	 * stable sort, videoLand stays before npo at 1, and nlziet stays first of the four entries at
	 * 5; rtl (13) and hbo (14) come last.
	 */
	public synchronized static VMPlatform[] getAllExtended() {
		if(extendedPlatforms == null) {
			extendedPlatforms = new VMPlatform[] {
				videoLand(), 
    			horizonGo(), 
    			netflix(), 
    			kijk(), 
    			nlziet(),
    			nlzKijk(),
    			nlzNpo(),
    			nlzRtl(),
    			ziggo(),
                path(),
                iTunes(),
    			npo(), 
    			rtlXl(),
    			hboGo()
			};
			
			Arrays.sort(extendedPlatforms);
		}
		
		return extendedPlatforms;
	}
    
    /**
     * Searches only the basic list, so sub-platform codes such as nlz_npo still resolve through
     * nlziet, but rtl and hbo give null.
     */
    public static VMPlatform fromCode(String code) {
        return find(code, getAll());
    }
    
    /**
     * Returns the first top-level match, else the first sub-platform match, else null, and a null
     * list falls back to getAll. Before a sub-platform hit is returned, its active flag is
     * overwritten with its parent's; when the list is a cached one, every later caller sees that
     * change. Each entry and sub-entry must have a non-null code.
     */
    public static VMPlatform find(String code, VMPlatform[] searchPlatforms) {
        if (searchPlatforms == null) {
        	searchPlatforms = getAll();
        }
        
        for (VMPlatform p : searchPlatforms) {
            if (p.code.equals(code)) {
            	return p;
            } else {
            	VMPlatform[] subPlatforms = p.subPlatforms;
                if (subPlatforms != null) {
                    for (VMPlatform p2 : subPlatforms) {
                        if (p2.code.equals(code)) {
                        	p2.active = p.active;
                            return p2;
                        }
                    }
                }
            }
        }
        
        return null;
    }

	public static VMPlatform videoLand() {
		return new VMPlatform("vld", "VIDEOLAND", 1, R.drawable.platform_videoland, R.drawable.platform_videoland_small);
	}
	
	public static VMPlatform npo() {
		return new VMPlatform("npo", "NPO", 1, R.drawable.platform_npo, R.drawable.platform_npo_small);
	}
	
	public static VMPlatform horizonGo() {
		return new VMPlatform("upc", "Horizon Go", 2, R.drawable.platform_upc, R.drawable.platform_upc_small); 
	}
	
	public static VMPlatform netflix() {
		return new VMPlatform("nfx", "Netflix", 3, R.drawable.platform_netflix, R.drawable.platform_netflix_small);
	}
	
	public static VMPlatform kijk() {
		return new VMPlatform("kjk", "KIJK", 4, R.drawable.platform_kijk, R.drawable.platform_kijk_small);
	}
	
	public static VMPlatform nlziet() {
		VMPlatform p = new VMPlatform("nlz", "NLziet", 5, R.drawable.platform_nlziet, R.drawable.platform_nlziet_small);
		p.subPlatforms = new VMPlatform[] {nlzKijk(), nlzNpo(), nlzRtl()};
		return p;
	}
	
    public static VMPlatform nlzKijk() {
        return new VMPlatform("nlz_kijk", "Kijk via NLziet", 5, R.drawable.platform_nlziet, R.drawable.platform_nlziet_small);
    }
	
	public static VMPlatform nlzNpo() {
		return new VMPlatform("nlz_npo", "NPO via NLziet", 5, R.drawable.platform_nlziet, R.drawable.platform_nlziet_small);
	}
	
	public static VMPlatform nlzRtl() {
		return new VMPlatform("nlz_rtl", "RTL via NLziet", 5, R.drawable.platform_nlziet, R.drawable.platform_nlziet_small);
	}
	
	public static VMPlatform rtlXl() {
		return new VMPlatform("rtl", "RTL XL", 13, R.drawable.platform_rtlxl, R.drawable.platform_rtlxl_small);
	}
	
    public static VMPlatform hboGo() {
        return new VMPlatform("hbo", "HBO GO", 14, R.drawable.platform_hbogo, R.drawable.platform_hbogo_small);
    }
	
	public static VMPlatform ziggo() {
		return new VMPlatform("zgo", "Ziggo", 6, R.drawable.platform_ziggo, R.drawable.platform_ziggo_small);
	}
	
    public static VMPlatform path() {
        return new VMPlatform("pth", "Path\u00e9", 7, R.drawable.platform_pathethuis, R.drawable.platform_pathethuis_small);
    }
    
    public static VMPlatform iTunes() {
        return new VMPlatform("itn", "iTunes", 8, R.drawable.platform_itunes, R.drawable.platform_itunes_small);
    }

    @Override
	public int compareTo(VMPlatform anotherPlatform) {
		// Orders ascending by sortOrder; equal values compare as 0, so the sort's stability
		// decides their order.
		return this.sortOrder - anotherPlatform.sortOrder;
	}
	
    /**
     * Needs code and name set and both icon resource ids above zero.
     */
    public boolean isValid() {
    	return (code != null && this.name != null && iconRes > 0 && smallIconRes > 0);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor; changing one without the other
        // misreads every later field.
        dest.writeString(code);
        dest.writeString(name);
        dest.writeInt(active ? 1 : 0);
        dest.writeInt(iconRes);
        dest.writeInt(smallIconRes);
        dest.writeInt(sortOrder);
        dest.writeTypedArray(subPlatforms, flags);
    }

    public static final Parcelable.Creator<VMPlatform> CREATOR = new Parcelable.Creator<VMPlatform>() {
        public VMPlatform createFromParcel(Parcel in) {
            return new VMPlatform(in);
        }

        public VMPlatform[] newArray(int size) {
            return new VMPlatform[size];
        }
    };
}
