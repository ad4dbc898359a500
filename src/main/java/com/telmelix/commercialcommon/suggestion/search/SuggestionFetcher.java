package com.telmelix.commercialcommon.suggestion.search;

import a.a.c.f;
import a.a.d.b.b;
import a.a.d.e.b.d;
import a.a.d.e.b.p;
import a.a.d.e.b.t;
import a.a.h_2;
import a.a.k;
import a.a.l;
import a.a.n;

import android.support.v4.util.Pair;

import com.telmelix.commercialcommon.network.response.SuggestionResponse;
import com.telmelix.commercialcommon.utils.rx.RxSchedulers;

import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SuggestionFetcher {
    private static final String TAG = "a";

    /**
     * Emits nothing for a blank or whitespace-only query; a null query throws before the chain is
     * built.
     */
    public static h_2<List<String>> fetchSuggestions(String query, int desiredSize) {

            return h_2.a(SuggestionRequests.requireNonNull(query, "searchTerm cannot be null"))
                    .a(SuggestionRequests.trimmingFilter())
                    .b(s -> new Pair<>(s, desiredSize))
                    .b(SuggestionRequests.urlMapper)
                    .a(SuggestionRequests::requestSuggestions);

    }

    /**
     * Turns a stream of typed queries into suggestion responses, dropping repeats, debouncing, and
     * keeping only the latest request.
     */
    public static l<String, SuggestionResponse> suggestions(int maxSize) {
        return searchQueryHFlowable -> {
            /* Skip consecutive duplicate search terms */
            f keySelector = a.a.d.b.a_2.a();
            // Consecutive equal queries are dropped by key comparison, so retyping the same term
            // does not trigger a new request.
            b.a(keySelector, "keySelector is null");
            /* Make sure that the event transfer of all search terms
             *  will never be empty, trim*/
            h_2 trimmed = a.a.f.a_2.a(new a.a.d.e.b.f(searchQueryHFlowable, keySelector, b.a()))
                    .a(SuggestionRequests.trimmingFilter());
            /* Delay to prevent rapid click and high-frequency jitter */
            TimeUnit unit = TimeUnit.MILLISECONDS;
            n scheduler = a.a.h.a_2.a();
            b.a(unit, "unit is null");
            b.a(scheduler, "scheduler is null");
            /* Search terms are requested in the IO thread */
            h_2 debounced = a.a.f.a_2.a(new d(trimmed, unit, scheduler)).a(a.a.h.a_2.b());
            /* Query suggestions from google api */
            f mapper = (f<String, k>) searchQuery -> SuggestionFetcher.fetchSuggestions(searchQuery, maxSize);
            int bufferSize = h_2.a();
            b.a(mapper, "mapper is null");
            b.a(bufferSize, "bufferSize");
            h_2 switched;
            // A stream known to hold a single constant value is mapped directly instead of through
            // the switching operator.
            if (debounced instanceof a.a.d.c.d) {
                Object value = ((a.a.d.c.d) debounced).call();
                switched = value == null ? h_2.b() : p.a(value, mapper);
            } else {
                // Switching means a new query abandons the previous request, whose disconnect
                // callback then closes its connection.
                switched = a.a.f.a_2.a(new t(debounced, mapper, bufferSize));
            }
            /* Wrap normal data into a way that can be identified by response type */
            h_2 wrapped = switched.b((f<List, SuggestionResponse>) strings -> new SuggestionResponse(
                    SuggestionResponse.ResponseType.NORMAL,
                    strings));
            /* Intercept abnormal errors, if there is a problem with google api,
             * intercept server errors and wrap it as a word that conforms to the data structure */
            f fallback = (f<Throwable, SuggestionResponse>) throwable -> {
                // A FileNotFoundException from the HTTP stream is reported as a server error so
                // the caller can tell it apart from an empty result.
                if(throwable instanceof FileNotFoundException) {
                    /* Report the failure as a server error with no suggestions */
                    return new SuggestionResponse(SuggestionResponse.ResponseType.SERVER_ERROR, Collections.emptyList());
                }
                /* Any other error yields an empty normal response */
                return new SuggestionResponse(SuggestionResponse.ResponseType.NORMAL, Collections.emptyList());
            };
            b.a(fallback, "valueSupplier is null");
            /* Move once more to the main thread to handle data consumption */
            return a.a.f.a_2.a(new a.a.d.e.b.o(wrapped, fallback)).a(RxSchedulers.mainThread());
        };
    }
}
