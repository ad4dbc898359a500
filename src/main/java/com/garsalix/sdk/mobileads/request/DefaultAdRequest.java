/*
 * Fetches one ad from the server, parses it and resolves any VAST wrapper chain, reporting the
 * outcome through BaseAdRequest's notify methods. requestAd starts a main-thread timeout and
 * submits a FetchTask to a shared pool. The task builds AdRequestParams, fetches over HTTP, parses
 * with AdResponseParser, follows wrappers for VAST and native video ads, then notifies. Whichever
 * of the task or the timeout reports first wins, and unparsed content and failed wrapper fetches
 * go to AdEventTracker.
 */
package com.garsalix.sdk.mobileads.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garsalix.sdk.ads.AdsConfig;
import com.garsalix.sdk.mobileads.tracker.AdEventTracker;
import com.garsalix.sdk.mobileads.exception.AdError;
import com.garsalix.sdk.mobileads.exception.AdException;
import com.garsalix.sdk.mobileads.model.AdFormatter;
import com.garsalix.sdk.mobileads.model.AdProperty;
import com.garsalix.sdk.mobileads.model.AdRequestParams;
import com.garsalix.sdk.mobileads.model.AdResponse;
import com.garsalix.sdk.mobileads.model.VastAd;
import com.garsalix.sdk.mobileads.parser.impl.AdResponseParser;
import com.garsalix.sdk.mobileads.parser.impl.VastWrapperParser;
import com.garsalix.sdk.mobileads.utils.AppConfig;
import com.garsalix.sdk.mobileads.utils.DebugLogger;
import com.garsalix.sdk.mobileads.utils.FileUtils;
import com.garsalix.sdk.mobileads.utils.HttpUtils;
import com.garsalix.sdk.mobileads.utils.LoggerUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A DefaultAdRequest for get ad info from server
 *  
 */
public class DefaultAdRequest extends BaseAdRequest {

    /**
     * Handle for the submitted FetchTask, which the timeout uses to cancel it with interruption.
     */
    private Future future;

    private String mReqId;

    private AppConfig config;

    private String placementId;

    private String lastContent;

    private VastWrapperParser vastWrapperParser = new VastWrapperParser();

    /**
     * Shared by all requests, with no core threads, at most 10 threads and idle threads ending
     * after 60 seconds; the SynchronousQueue holds nothing, so an eleventh concurrent submit is
     * rejected.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(0, 10,
            60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

    public DefaultAdRequest(Context context) {
        super(context);
        this.config = new AppConfig(context);
    }

    /**
     * Keeps its own copies of the ids, so the fetch does not rely on the outer fields that
     * requestAd assigns after submitting.
     */
    class FetchTask implements Runnable {
        private String appId;

        private String placementId;

        private String mReqId;

        FetchTask(String appId, String placementId, String reqId) {
            this.appId = appId;
            this.placementId = placementId;
            this.mReqId = reqId;
        }

        /**
         * Follows VAST wrapper URLs and returns the chain starting with the given ad, in fetch
         * order. A failed fetch or parse is reported and rethrown as a wrapper error; a chain that
         * needs more than the configured depth of wrapper fetches fails with the jump error.
         */
        private List<VastAd> resolveWrapperChain(VastAd ad) {

            List<VastAd> vastAdList = new ArrayList<VastAd>();
            vastAdList.add(ad);
            // Counts the wrapper fetches done. With a maximum depth of 2, two fetches are made,
            // and if the second fetched ad still has a wrapper URL the jump error is thrown
            // instead of a third fetch; a depth of 0 fails any ad with a wrapper URL.
            int count = 0;
            String content = null;
            while (!TextUtils.isEmpty(ad.wrapperUrl)) {
                if (count >= config.getMaxWrapperDepth()) {
                    throw new AdException(
                            AdError.ERROR_PARSE_VIDEO_REQUEST_JUMP_ERROR);
                }
                try {
                    content = HttpUtils.fetch(ad.wrapperUrl, null);
                    ad = vastWrapperParser.parse(content);
                    vastAdList.add(ad);
                    count++;
                } catch (Exception e) {
                    LoggerUtils.printstacktrace(e);
                    AdEventTracker.getInstance().reportWrapperError(mReqId,content);
                    throw new AdException(
                            AdError.ERROR_PARSE_VIDEOAD_REQUEST_WRAPPER_ERROR);
                }
            }
            return vastAdList;
        }

        @Override
        public void run() {
            // Built on the pool thread, where the user agent, bundle and app version come from the
            // warmUp caches.
            AdRequestParams params = AdRequestParams.create(mCtx, appId,
                    placementId, mReqId);
            // requestAd assigns logger before submitting this task, so it is already set here.
            logger.d("buildRequestParams:" + params.toParamMap().toString());
            try {
                logger.d("start fetchContent");
                final String content = fetchContent(params);
                lastContent = content;
                logger.d("fetchContent:" + content);
                // A null body counts as a non-OK server reply rather than a parse failure.
                if (content == null) {
                    notifyError(new AdException(
                            AdError.ERROR_NETWORK_SEVER_RETURN_NOT_OK));
                    return;
                }
                AdResponseParser parser = new AdResponseParser();
                try {
                    logger.d("start parse content.");
                    AdResponse response = null;
                    try {
                        response = parser.parse(content);
                        // Only interstitial and rewarded video count as fullscreen.
                        boolean fullscreen = mAdFormatter == AdFormatter.FORMATTER_INTERSTITIAL
                                || mAdFormatter == AdFormatter.FORMATTER_REWARED_VIDEO;
                        if (response.vastAd != null) {
                            response.vastAd.fullscreen = fullscreen;
                        }
                    } finally {
                        /* take the report flag from the parser */
                        needReport = parser.needReport();
                        /********************************************
                         *  report content which can't parsed
                         ********************************************/
                        if (needReport) {
                            // Runs inside finally, so content the parser flagged is reported even
                            // when parse threw, before the exception reaches the catch blocks
                            // below.
                            AdEventTracker.getInstance().reportUnparsedContent(mReqId, content);
                        }
                    }
                    AdProperty property = response.property;
                    // The HTML is written to a file only when dumping is configured and debug
                    // logging is on; the file name is a dot, the current milliseconds and .html.
                    if (AdsConfig.dumpHtml
                            && LoggerUtils.isDebugEnable()
                            && response.richMediaAd != null
                            && response.richMediaAd.html != null) {
                        String filename = "." + System.currentTimeMillis()
                                + ".html";
                        Log.d("Writer", "FileName:" + filename);
                        FileUtils.writeToFile(response.richMediaAd.html, filename);
                    }

                    /* if response error is not 0 */
                    if (response.code != 0) {
                        // A non-zero response code is mapped to its AdError and reported, and no
                        // wrappers are followed in that case.
                        AdError error = AdError.findByCode(response.code);
                        notifyError(new AdException(error));
                        return;
                    }

                    // For media type 4, the top-level VAST ad's chain is resolved and merged using
                    // the property's width and height; for type 3, the same is done for the native
                    // ad's VAST ad when it has one.
                    if (4 == response.mediaType) {
                        List<VastAd> vastAds = resolveWrapperChain(response.vastAd);
                        response.vastAd = VastAd.merge(vastAds, property.width, property.height);
                    }

                    if (3 == response.mediaType
                            && response.nativeAd.vastAd != null) {
                        List<VastAd> vastAds = resolveWrapperChain(response.nativeAd.vastAd);
                        response.nativeAd.vastAd = VastAd.merge(vastAds, property.width, property.height);
                    }

                    logger.d("parse content ok." + response.toString());
                    notifyResponse(response);
                } catch (AdException e) {
                    logger.d("parse content error!");
                    if (LoggerUtils.isDebugEnable())
                        e.printStackTrace();
                    notifyError(e);
                } catch (Exception e) {
                    logger.d("parse content error!");
                    LoggerUtils.printstacktrace(e);
                    notifyError(new AdException(AdError.ERROR_PARSE_ERROR));
                }
            } catch (IOException e) {
                notifyError(new AdException(AdError.ERROR_NETWORK_ERROR));
                logger.d("fetchContent error!");
                if (LoggerUtils.isDebugEnable())
                    e.printStackTrace();
            }
        }
    }

    /**
     * Posted on the main thread by requestAd. If it fires before the task has notified, it
     * interrupts the task and reports a timeout, and the task's later notify calls are then
     * ignored.
     */
    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {

            if (isFinished()) {
                return;
            }
            if (future != null) {
                future.cancel(true);
            }
            notifyError(new AdException(AdError.ERROR_NETWORK_TIMEOUT));
        }
    };

    private DebugLogger logger;

    @Override
    public void requestAd(String appId, String placementId, String reqId) {
        logger = new DebugLogger(placementId);
        logger.d("[requestAd");
        if (timeout > 0) {
            // Removing any pending timeout first restarts the timer when requestAd is called
            // again; a timeout of zero or less disables it.
            mHandler.removeCallbacks(timeoutTask);
            mHandler.postDelayed(timeoutTask, timeout);
        }
        FetchTask fetch = new FetchTask(appId, placementId, reqId);
        try {
            future = executor.submit(fetch);
        } catch (Exception e) {
            LoggerUtils.printstacktrace(e);
            notifyError(new AdException(AdError.ERROR_NETWORK_REQUESTPOOL_FULL));
        }
        this.mReqId = reqId;
        this.placementId = placementId;
        AdEventTracker.getInstance().trackRequest(this.mReqId,this.placementId);
    }

    /**
     * Sends the params map, encoded or not according to AdsConfig, to the ad URL; run treats a
     * null return as a server error.
     */
    protected String fetchContent(AdRequestParams params) throws IOException {
        Map<String, String> map = params.toParamMap();
        return HttpUtils.fetch(HttpUtils.getAdUrl(), map);
    }
}
