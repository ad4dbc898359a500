package com.telmelix.commercialcommon.suggestion.search;

import android.support.v4.util.Pair;

import com.telmelix.commercialcommon.core.CommercialManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

class SuggestionRequests {

    /**
     * Creates a suggestion url based on the input string.
     * Takes the given input string, trims and URL-encodes it and adds it as a query parameter after the configured (google) suggestion query url.
     */
    static final Function<Pair<String, Integer>, Pair<String, Integer>> urlMapper =
            pair -> Pair.create(
                    CommercialManager.getInstance().getConfig().getSuggestionUrl()
                            + URLEncoder.encode(pair.first.trim(), "UTF-8"),
                    pair.second);


    /**
     * Emits one list of at most desiredSize suggestions and completes, or emits the error.
     */
    static Observable<List<String>> requestSuggestions(final Pair<String, Integer> params) {
        return Observable.create(new ObservableOnSubscribe<List<String>>() {

            // Set on the request's thread and closed from a cancelling one as well.
            private volatile HttpURLConnection con;

            private synchronized void disconnect() {
                if (con != null) {
                    con.disconnect();
                    con = null;
                }
            }

            @Override
            public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
                // Registering disconnect on cancellation closes the socket when a newer query
                // replaces this one.
                emitter.setCancellable(this::disconnect);
                int desiredSize = params.second;
                String url = params.first;

                final List<String> result = new ArrayList<>();
                con = null;
                try {
                    // read xml response from url
                    con = (HttpURLConnection) new URL(url)
                            .openConnection();
                    // Only the connect phase is bounded to 800 ms; reading the body has no timeout
                    // set here.
                    con.setConnectTimeout(800);
                    con.connect();
                    try (InputStream in = con.getInputStream()) {

                        XmlPullParserFactory factory = XmlPullParserFactory
                                .newInstance();
                        factory.setNamespaceAware(false);
                        XmlPullParser parser = factory.newPullParser();
                        parser.setInput(in, parseCharset(con.getContentType()));

                        int event = parser.getEventType();
                        // parse xml result and add strings within <suggestion> to a list
                        while (event != XmlPullParser.END_DOCUMENT && result.size() < desiredSize) {
                            switch (event) {
                                case XmlPullParser.START_TAG:
                                    String tag = parser.getName();
                                    if (tag.equalsIgnoreCase("suggestion")) {
                                        // The first attribute of each suggestion element is taken
                                        // as the text, so attribute order in the response matters.
                                        result.add(parser.getAttributeValue(0));
                                    }
                                    break;
                            }
                            event = parser.next();
                        }
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    // report the error unless the subscriber is already gone
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                } finally {
                    disconnect();
                }
            }
        });
    }



    /**
     * Filters out undesired, malformed or whitespace-only strings
     */
    static ObservableTransformer<String, String> trimmingFilter() {
        // Nulls are dropped first because trim would throw on them; what is left after trimming
        // must be non-empty.
        return source -> source.filter(s -> s != null)
                .map(String::trim)
                .filter(s -> !s.isEmpty());
    }

    /**
     * Throws a NullPointerException with the given message if obj is null, otherwise returns obj.
     */
    static <T> T requireNonNull(final T obj, final String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    /**
     * Returns a string containing the charset value from the given contentType,
     * or the default value of "ISO-8859-1" if there is none, or 'contentType' is null.
     */
    static String parseCharset(String contentType) {
        // An empty array makes a null content type fall through to the default charset.
        String[] params = new String[0];
        if (contentType != null) {
            params = contentType.split(";");
        }
        String charset = "";
        for (String param : params) {
            param = param.trim().toLowerCase();
            // The last charset parameter wins; for "text/xml; charset=UTF-8" this returns "utf-8"
            // in lower case.
            if (param.startsWith("charset=")) {
                charset = param.substring("charset=".length());
            }
        }
        if (charset.length() == 0) {
            charset = "ISO-8859-1";
        }
        return charset;
    }
}
