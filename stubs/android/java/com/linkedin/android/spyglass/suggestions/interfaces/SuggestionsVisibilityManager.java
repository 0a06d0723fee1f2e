// Stand-in for Spyglass's SuggestionsVisibilityManager (com.linkedin.android.spyglass).
package com.linkedin.android.spyglass.suggestions.interfaces;

public interface SuggestionsVisibilityManager {

    void displaySuggestions(boolean display);

    boolean isDisplayingSuggestions();
}
