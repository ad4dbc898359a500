package com.telmelix.commercialcommon.core;

import com.daltedex.business.bbase;

/**
 * The commercial module's settings.
 */
public class CommercialManager {

    private static final CommercialManager INSTANCE = new CommercialManager();

    private final Config mConfig = new Config();

    public static CommercialManager getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return mConfig;
    }

    public static class Config {

        /**
         * The query is appended after q=, so it must already be URL-encoded.
         */
        private String suggestionUrl = "https://suggestqueries.google.com/complete/search?client=toolbar&q=";

        /**
         * Debug logging follows the SDK's.
         */
        public boolean isDebug() {
            return bbase.isDebug();
        }

        /**
         * The suggestion server's address, to which the encoded query is appended.
         */
        public String getSuggestionUrl() {
            return suggestionUrl;
        }

        /**
         * getSuggestionUrl returns the new address from the next call on.
         */
        public void setSuggestionUrl(String url) {
            suggestionUrl = url;
        }
    }
}
