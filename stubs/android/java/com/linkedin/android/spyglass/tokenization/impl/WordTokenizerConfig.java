// Stand-in for Spyglass's WordTokenizerConfig (com.linkedin.android.spyglass).
package com.linkedin.android.spyglass.tokenization.impl;

public class WordTokenizerConfig {
    final int threshold;
    final int maxNumKeywords;

    private WordTokenizerConfig(int threshold, int maxNumKeywords) {
        this.threshold = threshold;
        this.maxNumKeywords = maxNumKeywords;
    }

    /**
     * Unset fields stay 0 here, unlike the library's builder, which has nonzero defaults.
     */
    public static class Builder {
        private int threshold;
        private int maxNumKeywords;

        public Builder setThreshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder setMaxNumKeywords(int maxNumKeywords) {
            this.maxNumKeywords = maxNumKeywords;
            return this;
        }

        public WordTokenizerConfig build() {
            return new WordTokenizerConfig(threshold, maxNumKeywords);
        }
    }
}
