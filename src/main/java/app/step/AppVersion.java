/*
 * Parses dotted version strings such as "2.4.1-beta" into numeric major, minor and patch parts,
 * plus an optional label taken from after the first hyphen.
 */
package app.step;

public class AppVersion {
	public final int major, minor, patch;
	public final String label;
	
	public AppVersion(String[] v, String type) {
		label = type;
		// One to three parts fill the fields left to right, and missing parts become 0, so
		// {"2","4"} gives 2.4.0. A null or longer array gives 0.0.0.
		if (v != null && v.length == 3) {
			major = Integer.valueOf(v[0]);
			minor = Integer.valueOf(v[1]);
			patch = Integer.valueOf(v[2]);
		}
		else if (v != null && v.length == 2) {
			major = Integer.valueOf(v[0]);
			minor = Integer.valueOf(v[1]);
			patch = 0;
		}
		else if (v != null && v.length == 1) {
			major = Integer.valueOf(v[0]);
			minor = 0;
			patch = 0;
		}
		else {
			major = minor = patch = 0;
		}
	}
	
	public static AppVersion parse(String s) {
		AppVersion av = null;
		
		if (s != null) {
			String[] a = s.split("-");
			
			// With a label, two or more dotted parts are accepted, so "2.4-beta" gives 2.4.0 with
			// label "beta".
			if (a.length >= 2) {
				String[] v = a[0].split("\\.");
				
				if (v.length >= 2) {
					av = new AppVersion(v, a[1]);
				}
			}
			else if (a.length == 1) {
				// Without a hyphen, exactly three parts are needed, so "2.4" returns null.
				String[] v = a[0].split("\\.");
				
				// no "-label" part, so there is no label
				if (v.length == 3) {
					av = new AppVersion(v, null);
				}
			}
		}
		
		if (av == null) {
			new StringBuilder().append("[fromString] No valid version string: ").append(s);
		}
		
		return av;
	}
}
