/*
 * Connects the presentation SDK to the Android notification system through a single process-wide
 * instance. The constructor registers for token activation and points the SDK at its server. start
 * runs when called directly or from onTokenAvailable, and only once a token exists. If the SDK is
 * not yet working, start initializes it with NativeInfoHandler and ActionDriver; otherwise it just
 * passes the new token. checkStatusToast turns the SDK's current status-bar toast into a
 * notification and records its id in mShownStatusToastIdList, and the click, delete and cancel
 * paths report back to the SDK and prune that list. Notification ids and PendingIntent request
 * codes both come from toastId.hashCode(), so a given toast id always addresses the same
 * notification.
 */
package com.daltedex.business.func.noah.presentation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.daltedex.business.R;
import com.daltedex.business.func.noah.eden.Activator;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.utils.DavinciHelper;
import com.daltedex.business.utils.NotificationChannelHelper;
import com.daltedex.business.utils.Utils;
import com.daltedex.presentation.sdk.PresentationManager;
import com.daltedex.presentation.service.toast.DummyToast;
import com.daltedex.presentation.service.toast.StatusbarToast;

import java.util.ArrayList;

public class PresentationClient implements Activator.OnTokenAvailable {
    /**
     * Action names of the broadcasts sent when the notification is tapped or swiped away.
     */
    public final static String ACTION_CLICK_NOTIFICATION = "com.daltedex.tark.balloon.PresentationClient.ACTION_CLICK_NOTIFICATION";
    public final static String ACTION_DELETE_NOTIFICATION = "com.daltedex.tark.balloon.PresentationClient.ACTION_DELETE_NOTIFICATION";
    /**
     * Intent extra keys shared with ActionDriver and PresentationWebViewActivity.
     */
    public final static String EXTRA_STRING_TOAST_ID = "PresentationClient.EXTRA_TOAST_ID";
    public final static String EXTRA_STRING_URL = "PresentationClient.EXTRA_URL";
    public final static String EXTRA_STRING_TITLE = "PresentationClient.EXTRA_STRING_TITLE";
    public final static String EXTRA_STRING_ACTION_CONFIRM_TEXT = "PresentationClient.EXTRA_STRING_ACTION_CONFIRM_TEXT";

    /**
     * Created lazily by the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static PresentationClient sInst = null;

    private NotificationManager mNotificationManager;
    /**
     * Ids of toasts posted as notifications, kept so that checkShownNotification can cancel those
     * the SDK no longer knows.
     */
    private ArrayList<String> mShownStatusToastIdList = new ArrayList<>();
    private Context mContext;

    public static PresentationClient getInstance(Context context) {
        if (sInst == null) {
            sInst = new PresentationClient(context);

        }
        return sInst;
    }

    private PresentationClient(Context context) {
        // The application context is kept so that the long-lived singleton does not hold on to an
        // activity.
        mContext = context.getApplicationContext();
        Activator.getInstance(context).registerActivateListener(this);

        PresentationManager.setServer("https://".concat(DavinciHelper.getDomain()));
    }

    public void start() {
        // Nothing happens without a valid token; the Activator listener registered in the
        // constructor triggers start later through onTokenAvailable.
        if (TokenProvider.checkToken(mContext)) {
            if (!PresentationManager.isWorking()) {
                PresentationManager.setAuthToken(TokenProvider.getToken(mContext));
                PresentationManager.initialize(mContext);
                PresentationManager.startWork(new NativeInfoHandler(mContext), new ActionDriver(mContext));
            } else {
                // When the SDK is already running, only the token is refreshed.
                PresentationManager.onUserTokenUpdated(TokenProvider.getToken(mContext));
            }
        }
    }

    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    public void checkStatusToast() {
        // Stale notifications are cleared first, even when there turns out to be no current toast.
        checkShownNotification();
        StatusbarToast statusbarToast = PresentationManager.getStatusbarToast();
        if (statusbarToast == null) {
            return;
        }
        String toastId = statusbarToast.getId();
        if (!Utils.isNotificationEnabled(mContext)) {
            // When notifications are disabled for the app, the toast is reported as forbidden
            // instead of being posted.
            PresentationManager.forbidden(toastId, "system forbidden");
            return;
        }
        Intent itClick = new Intent(ACTION_CLICK_NOTIFICATION);
        itClick.setPackage(mContext.getPackageName());
        itClick.putExtra(EXTRA_STRING_TOAST_ID, toastId);
        // The request code toastId.hashCode() keeps PendingIntents for different toasts apart,
        // because intents that differ only in their extras would otherwise match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, toastId.hashCode(), itClick, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NotificationChannelHelper.getDefaultChannelId());
        if (statusbarToast.showLogo) {
            builder.setSmallIcon(R.drawable.empty_icon);
        } else {
            builder.setSmallIcon(R.drawable.empty_icon);
        }
        String imagePath = statusbarToast.getImagePath();
        if (!TextUtils.isEmpty(imagePath)) {
            builder.setLargeIcon(BitmapFactory.decodeFile(imagePath));
        }
        builder.setContentTitle(statusbarToast.getDisplay());
        builder.setContentText(statusbarToast.getDescription());
        builder.setTicker(statusbarToast.getDisplay());
        builder.setContentIntent(pendingIntent);
        Intent itDelete = new Intent(ACTION_DELETE_NOTIFICATION);
        itDelete.setPackage(mContext.getPackageName());
        itDelete.putExtra(EXTRA_STRING_TOAST_ID, toastId);
        // It uses the same request code as the click intent, but the different action keeps the
        // two PendingIntents distinct.
        builder.setDeleteIntent(PendingIntent.getBroadcast(mContext, toastId.hashCode(), itDelete, 0));
        // The id is added before posting, so it stays tracked even if build or notify throws.
        mShownStatusToastIdList.add(toastId);
        try {
            Notification notification = builder.build();
            if (!statusbarToast.canShowClose()) {
                // Without a close option the notification gets FLAG_NO_CLEAR, so the user cannot
                // swipe it away or clear it.
                notification.flags |= Notification.FLAG_NO_CLEAR;
            }
            getNotificationManager().notify(toastId.hashCode(), notification);
        } catch (Exception e) {
            // On failure the method returns early, so the toast is never reported to the SDK as
            // shown.
            return;
        }
        PresentationManager.shown(toastId);
    }

    private void checkShownNotification() {
        // Ids are collected separately and removed after the loop, because removing inside the
        // for-each would throw ConcurrentModificationException.
        ArrayList<String> cleaningList = new ArrayList<>();
        for (String toastId : mShownStatusToastIdList) {
            if (!PresentationManager.isToastExists(toastId)) {
                cleaningList.add(toastId);
                getNotificationManager().cancel(toastId.hashCode());
            }
        }
        mShownStatusToastIdList.removeAll(cleaningList);
    }

    public void cancelNotification(String toastId) {
        getNotificationManager().cancel(toastId.hashCode());
        mShownStatusToastIdList.remove(toastId);
    }

    public void onNotificationDelete(String toastId) {
        // A missing or empty id is ignored.
        if (TextUtils.isEmpty(toastId)) {
            return;
        }
        // The user dismissed the notification, so its id stops being tracked and the SDK is told
        // the toast was cleaned.
        mShownStatusToastIdList.remove(toastId);
        PresentationManager.cleaned(toastId);
    }

    public void onNotificationClick(String toastId) {
        if (TextUtils.isEmpty(toastId)) {
            return;
        }
        PresentationManager.clicked(toastId);
    }

    public void performDummyToast() {
        // A dummy toast gets no UI; it is reported as shown and then as clicked right away, in
        // that order.
        DummyToast dummyToast = PresentationManager.getDummyToast();
        if (dummyToast == null) {
            return;
        }
        String toastId = dummyToast.getId();
        PresentationManager.shown(toastId);
        PresentationManager.clicked(toastId);
    }

    protected void notifyMessageReady() {
    }

    @Override
    public void onTokenAvailable(String token) {
        // The first token starts the SDK; after that, each new token is only forwarded.
        if (!PresentationManager.isWorking()) {
            start();
        } else {
            PresentationManager.onUserTokenUpdated(token);
        }
    }
}
