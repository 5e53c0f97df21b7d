/*
 * Defines six fixed role types, each pairing a lookup name with singular and plural string
 * resource ids and a sort rank. all() builds one shared array of them under a lock on first use,
 * sorts it by rank, and hands back that same array on every later call. fromName scans that array
 * for an exact name match, and compareTo orders role types by sortOrder alone.
 */
package nl.mirofen.android.lib.models.content;

import java.util.Arrays;

import nl.mirofen.android.lib.R;

/**
 * VMRoleType
 *
 * Item type describing a role type.
 */
public class VMRoleType implements Comparable<VMRoleType> {
	/**
	 * Built once by all() and then returned directly, so any caller that writes into the array
	 * changes what every later caller sees.
	 */
	private static VMRoleType[] cache = null;
	private static final Object lock = new Object();

	public static VMRoleType ACTOR    = new VMRoleType("actor",     R.string.ROLE_ACTOR_SINGLE,    R.string.ROLE_ACTOR_PLURAL,    2);
	public static VMRoleType DIRECTOR = new VMRoleType("director",  R.string.ROLE_DIRECTOR_SINGLE, R.string.ROLE_DIRECTOR_PLURAL, 1);
	public static VMRoleType GUEST    = new VMRoleType("guest",     R.string.ROLE_GUEST_SINGLE,    R.string.ROLE_GUEST_PLURAL,    6);
	public static VMRoleType PRESENTER= new VMRoleType("presenter", R.string.ROLE_PRESENTER_SINGLE,R.string.ROLE_PRESENTER_PLURAL,5);
	public static VMRoleType PRODUCER = new VMRoleType("producer",  R.string.ROLE_PRODUCER_SINGLE, R.string.ROLE_PRODUCER_PLURAL, 3);
	public static VMRoleType WRITER   = new VMRoleType("writer",    R.string.ROLE_WRITER_SINGLE,   R.string.ROLE_WRITER_PLURAL,   4);

	public String name;
	public int singularLabelRes;
	public int pluralLabelRes;
	public int sortOrder;

	public VMRoleType(final String name, final int singularLabelRes, final int pluralLabelRes, final int sortOrder)
	{
		this.name = name;
		this.singularLabelRes = singularLabelRes;
		this.pluralLabelRes = pluralLabelRes;
		this.sortOrder = sortOrder;
	}

	public static VMRoleType[] all() {
		synchronized(lock) {
			if(cache == null) {
				// After sorting by rank the order is DIRECTOR(1), ACTOR(2), PRODUCER(3),
				// WRITER(4), PRESENTER(5), GUEST(6).
				cache = new VMRoleType[] { ACTOR, DIRECTOR, GUEST, PRESENTER, PRODUCER, WRITER };
				Arrays.sort(cache);
			}
		}
		return cache;
	}

	public static VMRoleType fromName(final String name) {
		for(final VMRoleType roleType : all()) {
			if(roleType.name.equals(name)) {
				return roleType;
			}
		}
		// A name that matches no role, including a null name, gives null, because
		// String.equals(null) is false.
		return null;
	}
	
	@Override
	public int compareTo(final VMRoleType other) {
		// A negative result means this role ranks first; for example, DIRECTOR(1) against ACTOR(2)
		// gives -1.
		return sortOrder - other.sortOrder;
	}
	
	boolean hasSameName(final VMRoleType other) {
		return (other.name.equals(name));
	}

	@Override
	public String toString() {
		return "[VMRoleType name="+
		singularLabelRes +
		",position="+
		sortOrder +
		"]";
	}
}
