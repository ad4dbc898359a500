package com.daltedex.presentation.sdk;

import android.content.Context;
import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.toast.DummyToast;
import com.daltedex.presentation.service.toast.PresentToast;
import com.daltedex.presentation.service.toast.StatusbarToast;

/**
 * Stand-in for the presentation SDK's entry (the client of the maker's promotion server): hands
 * each call to the presentation service in this process (PresentationSystem), which fetches the
 * promotions from the server that setServer names; the page and install reports are only logged.
 */
public class PresentationManager {

    private static final String TAG = "PresentationManager";

    public static void setServer(String server) {
        PresentationSystem.getInstance().setServer(server);
    }

    public static boolean isWorking() {
        return PresentationSystem.getInstance().isWorking();
    }

    public static void setAuthToken(String token) {
        PresentationSystem.getInstance().setAuthToken(token);
    }

    public static void initialize(Context context) {
        PresentationSystem.getInstance().initialize(context);
    }

    public static void startWork(INativeAppInfo info, IActionDriver driver) {
        PresentationSystem.getInstance().startWork(info, driver);
    }

    public static void onUserTokenUpdated(String token) {
        PresentationSystem.getInstance().onUserTokenUpdated(token);
    }

    public static void forceUpdate() {
        PresentationSystem.getInstance().forceUpdate();
    }

    public static StatusbarToast getStatusbarToast() {
        return PresentationSystem.getInstance().getReadyToast(StatusbarToast.class);
    }

    public static DummyToast getDummyToast() {
        return PresentationSystem.getInstance().getReadyToast(DummyToast.class);
    }

    public static boolean isToastExists(String toastId) {
        return PresentationSystem.getInstance().isToastExists(toastId);
    }

    public static void shown(String toastId) {
        PresentationSystem.getInstance().setToastState(toastId, PresentToast.STATE_SHOWN);
    }

    public static void clicked(String toastId) {
        PresentationSystem.getInstance().click(toastId, false);
    }

    /**
     * The user agreed to the toast's confirm text: its action runs.
     */
    public static void actionConfirmed(String toastId) {
        PresentationSystem.getInstance().click(toastId, true);
    }

    public static void cleaned(String toastId) {
        PresentationSystem.getInstance().setToastState(toastId, PresentToast.STATE_CLEANED);
    }

    public static void closed(String toastId) {
        PresentationSystem.getInstance().setToastState(toastId, PresentToast.STATE_CLOSED);
    }

    public static void forbidden(String toastId, String reason) {
        Log.i(TAG, "forbidden " + toastId + ": " + reason);
        PresentationSystem.getInstance().setToastState(toastId, PresentToast.STATE_FORBIDDEN);
    }

    public static void installStarted(String url) {
        Log.i(TAG, "install started: " + url);
    }

    public static void webPageOpened(String url) {
        Log.i(TAG, "web page opened: " + url);
    }

    public static void webPageLoaded(String url) {
        Log.i(TAG, "web page loaded: " + url);
    }
}
