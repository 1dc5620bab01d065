package com.ellevan.provider;

import com.ellevan.content.SearchRecentSuggestionsProvider8;

/**
 * The recent search queries that GalleryActionBar saves.
 */
public class SearchSuggestionsProvider8 extends SearchRecentSuggestionsProvider8 {

    public SearchSuggestionsProvider8() {
        setAuthority("com.ellevan.provider.SearchSuggestionsProvider8");
    }
}
