// Stand-in for Spyglass's SuggestionsResultListener (com.linkedin.android.spyglass).
package com.linkedin.android.spyglass.suggestions.interfaces;

import com.linkedin.android.spyglass.suggestions.SuggestionsResult;

public interface SuggestionsResultListener {
    void onReceiveSuggestionsResult(SuggestionsResult result, String bucket);
}
