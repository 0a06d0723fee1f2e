// Stand-in for Spyglass's SuggestionsResult (com.linkedin.android.spyglass).
package com.linkedin.android.spyglass.suggestions;

import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.tokenization.QueryToken;

import java.util.List;

public class SuggestionsResult {
    private final List<? extends Suggestible> suggestions;

    /**
     * Drops the token, which the library returns from getQueryToken.
     */
    public SuggestionsResult(QueryToken queryToken, List<? extends Suggestible> suggestions) {
        this.suggestions = suggestions;
    }

    public List<? extends Suggestible> getSuggestions() {
        return suggestions;
    }
}
