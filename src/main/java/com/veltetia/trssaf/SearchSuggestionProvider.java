/*
 * Stores recent search queries for suggestions; the authority string must match the provider's
 * declared authority for lookups to reach it.
 */
package com.veltetia.trssaf;

import android.content.SearchRecentSuggestionsProvider;

/**
 * 自动补全功能
 *
 */
public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {

	public final static String AUTHORITY = "com.veltetia.trssaf.SearchSuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public SearchSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}

}
