package com.ellevan.content;

import android.content.SearchRecentSuggestionsProvider;

/**
 * The platform's recent-queries provider, set up with just an authority.
 */
public class SearchRecentSuggestionsProvider8 extends SearchRecentSuggestionsProvider {

    protected void setAuthority(String authority) {
        setupSuggestions(authority, DATABASE_MODE_QUERIES);
    }
}
