package com.telmelix.commercialcommon.network.response;

import java.util.List;

/**
 * The suggestions for one query, or a server error with none.
 */
public class SuggestionResponse {

    public enum ResponseType {
        NORMAL, SERVER_ERROR
    }

    public final ResponseType type;

    public final List<String> suggestions;

    /**
     * Both fields are final; build a new response rather than changing one.
     */
    public SuggestionResponse(ResponseType type, List<String> suggestions) {
        this.type = type;
        this.suggestions = suggestions;
    }
}
