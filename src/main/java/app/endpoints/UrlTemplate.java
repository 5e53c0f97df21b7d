/*
 * Wraps a URL and replaces every {id} in it; buildUrl gives null unless {id} appears after the
 * first character.
 */
package app.endpoints;

public class UrlTemplate {
	
	public String url;
	public boolean hasPlaceholder = false;
	
	public UrlTemplate(String u) {
		url = u;
		hasPlaceholder = url != null && url.indexOf("{id}", 0) > 0;
	}
	
	public String buildUrl(String id) {
		if (!hasPlaceholder) return null;
		return url.replace("{id}", id);
	}
}
