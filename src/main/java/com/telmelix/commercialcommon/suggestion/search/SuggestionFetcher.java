package com.telmelix.commercialcommon.suggestion.search;

import android.support.v4.util.Pair;

import com.telmelix.commercialcommon.network.response.SuggestionResponse;
import com.telmelix.commercialcommon.utils.rx.RxSchedulers;

import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.schedulers.Schedulers;

public class SuggestionFetcher {

    /**
     * Quiet time after the last typed query before it is requested.
     */
    static final long DEBOUNCE_MS = 300;

    /**
     * Emits nothing for a blank or whitespace-only query; a null query throws before the chain is
     * built.
     */
    public static Observable<List<String>> fetchSuggestions(String query, int desiredSize) {

            return Observable.just(SuggestionRequests.requireNonNull(query, "searchTerm cannot be null"))
                    .compose(SuggestionRequests.trimmingFilter())
                    .map(s -> new Pair<>(s, desiredSize))
                    .map(SuggestionRequests.urlMapper)
                    .flatMap(SuggestionRequests::requestSuggestions);

    }

    /**
     * Turns a stream of typed queries into suggestion responses, dropping repeats, debouncing, and
     * keeping only the latest request.
     */
    public static ObservableTransformer<String, SuggestionResponse> suggestions(int maxSize) {
        // Consecutive equal queries are dropped, so retyping the same term does not trigger a new
        // request.
        return searchQueries -> searchQueries
                /* Skip consecutive duplicate search terms */
                .distinctUntilChanged()
                /* Make sure that the event transfer of all search terms
                 *  will never be empty, trim*/
                .compose(SuggestionRequests.trimmingFilter())
                /* Delay to prevent rapid click and high-frequency jitter */
                .debounce(DEBOUNCE_MS, TimeUnit.MILLISECONDS, Schedulers.computation())
                /* Search terms are requested in the IO thread */
                .observeOn(Schedulers.io())
                /* Query suggestions from google api */
                // Switching means a new query abandons the previous request, whose disconnect
                // callback then closes its connection.
                .switchMap(searchQuery -> SuggestionFetcher.fetchSuggestions(searchQuery, maxSize)
                        /* Wrap normal data into a way that can be identified by response type */
                        .map(strings -> new SuggestionResponse(
                                SuggestionResponse.ResponseType.NORMAL,
                                strings))
                        /* Intercept abnormal errors, if there is a problem with google api,
                         * intercept server errors and wrap it as a word that conforms to the data structure;
                         * caught per request, so later queries still get suggestions */
                        .onErrorReturn(throwable -> {
                            // A FileNotFoundException from the HTTP stream is reported as a server error so
                            // the caller can tell it apart from an empty result.
                            if(throwable instanceof FileNotFoundException) {
                                /* Report the failure as a server error with no suggestions */
                                return new SuggestionResponse(SuggestionResponse.ResponseType.SERVER_ERROR, Collections.emptyList());
                            }
                            /* Any other error yields an empty normal response */
                            return new SuggestionResponse(SuggestionResponse.ResponseType.NORMAL, Collections.emptyList());
                        }))
                /* Move once more to the main thread to handle data consumption */
                .observeOn(RxSchedulers.mainThread());
    }
}
