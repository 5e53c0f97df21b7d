/*
 * Recent-search suggestions provider with a fixed authority, set to record past queries for
 * search.
 */
package nl.melveza.android.base;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Provider for the search feature.
 */
public class VMSuggestionsProvider extends SearchRecentSuggestionsProvider
{
	public VMSuggestionsProvider()
	{
		setupSuggestions("nl.melveza.android.ellano.VMSuggestionsProvider", DATABASE_MODE_QUERIES);
	}
}
