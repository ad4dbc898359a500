package com.garsalix.sdk.mobileads.tracker;

import com.garsalix.sdk.mobileads.GarsaLixSDK;
import com.garsalix.sdk.mobileads.exception.AdError;
import com.garsalix.sdk.mobileads.model.ErrorReport;
import com.garsalix.sdk.mobileads.utils.HttpUtils;
import com.garsalix.sdk.mobileads.utils.LoggerUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the reports of ad requests (ErrorReport) to the ad server, one at a time off the
 * caller's thread; none before the SDK's init.
 */
public class AdEventTracker {

    /**
     * Created with the class, so every caller shares the one queue below.
     */
    private static final AdEventTracker INSTANCE = new AdEventTracker();

    /**
     * One worker thread sends reports in the order they were queued. A slow or timed-out fetch
     * delays every report behind it.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static AdEventTracker getInstance() {
        return INSTANCE;
    }

    public void trackRequest(String reqId, String placementId) {
        // Before the SDK's init the report is dropped, not held for later.
        if (GarsaLixSDK.getGlobalContext() != null) {
            send(ErrorReport.create(placementId, reqId, ErrorReport.SspType.SSPTYPE_REQUEST));
        }
    }

    /**
     * A wrapper in the VAST chain could not be fetched or read; content is the last body fetched.
     */
    public void reportWrapperError(String reqId, String content) {
        if (GarsaLixSDK.getGlobalContext() != null) {
            ErrorReport report = ErrorReport.createError(null, reqId,
                    AdError.ERROR_PARSE_VIDEOAD_REQUEST_WRAPPER_ERROR.getCode(), null);
            // The body goes in its own field. The error text is left null.
            report.errorWrapperVast = content;
            send(report);
        }
    }

    public void reportUnparsedContent(String reqId, String content) {
        if (GarsaLixSDK.getGlobalContext() != null) {
            send(ErrorReport.createError(null, reqId, AdError.ERROR_PARSE_ERROR.getCode(), content));
        }
    }

    private void send(final ErrorReport report) {
        mExecutor.execute(() -> {
            try {
                HttpUtils.fetch(HttpUtils.getReportUrl(), report.toParamMap());
            } catch (IOException e) {
                // A failed report is logged only when debug logging is on, and is never retried.
                // The server's answer is not read.
                LoggerUtils.printstacktrace(e);
            }
        });
    }
}
