// Stand-in for Spyglass's WordTokenizer (com.linkedin.android.spyglass): a query is the word at the cursor that starts with '@', or any word of at least threshold characters.
package com.linkedin.android.spyglass.tokenization.impl;

import com.linkedin.android.spyglass.tokenization.QueryToken;

public class WordTokenizer {
    private final WordTokenizerConfig config;

    public WordTokenizer(WordTokenizerConfig config) {
        this.config = config;
    }

    public int findTokenStart(CharSequence text, int cursor) {
        int start = cursor;
        int spaces = 0;
        while (start > 0) {
            char c = text.charAt(start - 1);
            if (c == '@') {
                return start - 1;
            }
            if (Character.isWhitespace(c) && ++spaces >= config.maxNumKeywords) {
                break;
            }
            start--;
        }
        return start;
    }

    public QueryToken findQuery(CharSequence text, int cursor) {
        if (cursor < 0) {
            return null;
        }
        String token = text.subSequence(findTokenStart(text, cursor), cursor).toString();
        if (token.startsWith("@")) {
            return new QueryToken(token.substring(1));
        }
        return token.trim().length() >= config.threshold ? new QueryToken(token.trim()) : null;
    }
}
