// Stand-in for Spyglass's QueryToken (com.linkedin.android.spyglass): the word being typed, without its '@'.
package com.linkedin.android.spyglass.tokenization;

public class QueryToken {
    private final String keywords;

    public QueryToken(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }
}
