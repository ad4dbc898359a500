package com.garsalix.sdk.mobileads.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.daltedex.backend.BackendServer;
import com.daltedex.business.TestBackend;
import com.garsalix.sdk.mobileads.GarsaLixSDK;
import com.garsalix.sdk.mobileads.exception.AdError;
import com.garsalix.sdk.mobileads.exception.AdException;
import com.garsalix.sdk.mobileads.model.AdFormatter;
import com.garsalix.sdk.mobileads.model.AdResponse;
import com.garsalix.sdk.mobileads.model.VastAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DefaultAdRequestTest {

    private BackendServer server;
    private String base;

    @Before
    public void setUp() {
        server = TestBackend.start();
        // The wrapper URLs point at the backend over https.
        base = "https://" + server.domain();
        GarsaLixSDK.init(RuntimeEnvironment.getApplication(), "app-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void vastWrapperChainResolvesToTheInlineAdAndATooDeepChainFails() throws Exception {
        // The ad answer embeds the first wrapper as a JSON string, so quote escapes its quotes.
        server.serve("/ssp/ad", "{\"code\":0,\"mediatype\":4,\"property\":{\"width\":640,\"height\":360},"
                + "\"vast\":" + JSONObject.quote(wrapper("/vast/1", "imp0")) + "}");
        server.serve("/vast/1", wrapper("/vast/2", "imp1"));
        server.serve("/vast/2", "<VAST version=\"3.0\"><Ad><InLine><Impression>imp2</Impression><Creatives><Creative>"
                + "<Linear><MediaFiles><MediaFile width=\"1280\" height=\"720\">hd.mp4</MediaFile>"
                + "<MediaFile width=\"640\" height=\"360\">sd.mp4</MediaFile></MediaFiles></Linear>"
                + "</Creative></Creatives></InLine></Ad></VAST>");

        VastAd ad = ((AdResponse) request()).vastAd;
        // Of the two media files, the one matching the ad's 640x360 is picked, not the larger one.
        assertEquals("sd.mp4", ad.mediaFile.url);
        // Impressions are collected from every level of the chain, outermost first.
        assertEquals(Arrays.asList("imp0", "imp1", "imp2"), ad.impressionUrls);
        assertTrue(ad.fullscreen);

        // three wrapper fetches (the configured depth) still end on a wrapper
        server.serve("/vast/2", wrapper("/vast/3", "imp2"));
        server.serve("/vast/3", wrapper("/vast/4", "imp3"));
        assertEquals(AdError.ERROR_PARSE_VIDEO_REQUEST_JUMP_ERROR, ((AdException) request()).getError());
        // The request stops at the depth and never follows the last wrapper's link.
        assertTrue(server.received("/vast/4").isEmpty());
    }

    private String wrapper(String next, String impression) {
        // CDATA keeps the URL's characters out of XML parsing.
        return "<VAST version=\"3.0\"><Ad><Wrapper><Impression>" + impression + "</Impression>"
                + "<VASTAdTagURI><![CDATA[" + base + next + "]]></VASTAdTagURI></Wrapper></Ad></VAST>";
    }

    /**
     * The one result delivered on the main thread.
     */
    private Object request() throws Exception {
        // The listener runs on the main thread while the test thread waits, so the result crosses
        // threads in an AtomicReference.
        AtomicReference<Object> result = new AtomicReference<>();
        DefaultAdRequest request = new DefaultAdRequest(RuntimeEnvironment.getApplication());
        request.setAdFormatter(AdFormatter.FORMATTER_INTERSTITIAL);
        request.setListener(new AdRequest.AdRequestListener() {
            @Override
            public void onAdRequestResponse(AdResponse response) {
                deliver(response);
            }

            @Override
            public void onAdRequestError(AdException error) {
                deliver(error);
            }

            private void deliver(Object value) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                // compareAndSet from null fails on a second delivery, so the request must answer
                // exactly once.
                assertTrue(result.compareAndSet(null, value));
            }
        });
        request.requestAd("app-1", "placement-1", "req-1");
        assertTrue(TestBackend.waitFor(() -> {
            // The main looper is idled on each check, so the main-thread delivery can happen while
            // the test waits.
            ShadowLooper.idleMainLooper();
            return result.get() != null;
        }));
        return result.get();
    }
}
