package com.telmelix.commercialcommon.suggestion.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daltedex.backend.BackendServer;
import com.daltedex.business.TestBackend;
import com.telmelix.commercialcommon.core.CommercialManager;
import com.telmelix.commercialcommon.network.response.SuggestionResponse;
import com.telmelix.commercialcommon.suggestion.history.SearchHistory;
import com.telmelix.commercialcommon.utils.cache.DiskCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import io.reactivex.subjects.PublishSubject;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private BackendServer server;

    @Before
    public void setUp() {
        // A fresh server for each test, so routes and recorded requests never carry over.
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void historyKeepsTheLastEightWordsInOrderOnDisk() throws Exception {
        SearchHistory history = SearchHistory.getInstance();
        history.add("night");
        history.add("dimmer");
        assertEquals(Arrays.asList("night", "dimmer"), history.getHistory());

        // 2 + 7 = 9 words added; only the last eight stay, so "night", the oldest, drops out.
        for (int i = 1; i <= 7; i++) {
            history.add("w" + i);
        }
        List<String> last8 = Arrays.asList("dimmer", "w1", "w2", "w3", "w4", "w5", "w6", "w7");
        assertEquals(last8, history.getHistory());
        // The disk write is not awaited by add, so this polls. Copying into an ArrayList lets
        // equals compare whatever Collection type was stored.
        assertTrue(TestBackend.waitFor(() -> {
            Object saved = DiskCache.getInstance().getAsObject("history_records");
            return saved instanceof Collection && last8.equals(new ArrayList<>((Collection<?>) saved));
        }));
    }

    @Test
    public void typedQueryYieldsTheServersSuggestionsOnceAfterTheDebounce() throws Exception {
        server.serve("/complete/search", "<?xml version=\"1.0\"?><toplevel>"
                + "<CompleteSuggestion><suggestion data=\"night mode\"/></CompleteSuggestion>"
                + "<CompleteSuggestion><suggestion data=\"night filter\"/></CompleteSuggestion></toplevel>");
        CommercialManager.getInstance().getConfig()
                .setSuggestionUrl("https://" + server.domain() + "/complete/search?client=toolbar&q=");
        List<SuggestionResponse> responses = new ArrayList<>();
        PublishSubject<String> typed = PublishSubject.create();
        typed.compose(SuggestionFetcher.suggestions(5)).subscribe(responses::add);

        // Taken before the first word, so the elapsed time covers the whole debounce.
        long start = System.nanoTime();
        typed.onNext("n");
        typed.onNext("ni");
        // Only this last word survives the debounce; the request shows it sent trimmed, as
        // "night".
        typed.onNext(" night ");
        assertTrue(TestBackend.waitFor(() -> {
            // Responses are delivered through the paused main looper, which runs only when idled.
            ShadowLooper.idleMainLooper();
            return !responses.isEmpty();
        }));
        assertTrue((System.nanoTime() - start) / 1000000 >= SuggestionFetcher.DEBOUNCE_MS);
        // Waits two more debounce periods so a late second request or response would show up in
        // the counts below.
        Thread.sleep(2 * SuggestionFetcher.DEBOUNCE_MS);
        ShadowLooper.idleMainLooper();

        assertEquals(1, responses.size());
        assertEquals(SuggestionResponse.ResponseType.NORMAL, responses.get(0).type);
        assertEquals(Arrays.asList("night mode", "night filter"), responses.get(0).suggestions);
        List<BackendServer.Request> requests = server.received("/complete/search");
        assertEquals(1, requests.size());
        assertEquals("client=toolbar&q=night", requests.get(0).query);
    }

    @Test
    public void aFailedRequestLeavesLaterQueriesTheirSuggestions() throws Exception {
        CommercialManager.getInstance().getConfig()
                .setSuggestionUrl("https://" + server.domain() + "/complete/search?client=toolbar&q=");
        List<SuggestionResponse> responses = new ArrayList<>();
        PublishSubject<String> typed = PublishSubject.create();
        typed.compose(SuggestionFetcher.suggestions(5)).subscribe(responses::add);

        typed.onNext("night"); // nothing served yet: the server answers 404
        assertTrue(TestBackend.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            return responses.size() == 1;
        }));
        // The 404 arrives as a SERVER_ERROR response, not a stream error, so the subscription
        // stays alive for the next query.
        assertEquals(SuggestionResponse.ResponseType.SERVER_ERROR, responses.get(0).type);

        server.serve("/complete/search", "<?xml version=\"1.0\"?><toplevel>"
                + "<CompleteSuggestion><suggestion data=\"dimmer app\"/></CompleteSuggestion></toplevel>");
        typed.onNext("dimmer");
        assertTrue(TestBackend.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            return responses.size() == 2;
        }));
        assertEquals(Arrays.asList("dimmer app"), responses.get(1).suggestions);
    }

    @Test
    public void queryParamOfAUrlWithoutAQueryIsEmpty() {
        // A URL with no query string gives "" rather than null.
        assertEquals("", SearchUrlConfig.getQueryParam("https://www.google.com/search", "q"));
    }
}
