/*
 * Gets a GCM registration token for the default sender id in a background job. If the token is new
 * or has not yet been reported, it re-registers the device by running an unbind request, storing
 * the token and then running a bind request. The stored "GCM" token and its sent flag are shared
 * through the history manager in PresentationSystem. Callers queue work with enqueueWork, and
 * onHandleWork runs later on the job's worker thread.
 */
package com.daltedex.presentation.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.daltedex.noah.presentation.pigeon.GcmPigeonRequest;
import com.daltedex.noah.presentation.pigeon.PigeonRegistration;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends JobIntentService {
    public static final int JOB_ID = 10111;

    /**
     * Passes the application context rather than the caller's context, and prints and swallows any
     * exception from queuing, so callers never learn that enqueueing failed.
     */
    public static void enqueueWork(Context context, Intent work) {
        try{
            enqueueWork(context.getApplicationContext(), RegistrationIntentService.class, JOB_ID, work);
        }catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
           // With no default sender id, no token is requested and the job ends without doing
           // anything.
           if (null != PresentationSystem.getInstance().getDefaultSenderId()) {
                String token = instanceID.getToken(PresentationSystem.getInstance().getDefaultSenderId(),
                        "GCM", null);
                if (PresentationSystem.DUMPINFO) {
                    Log.i("scyuan", "GCM Registration Token: " + token);
                }
                // A token that differs from the stored "GCM" token clears the sent flag, so the
                // check below falls through and registration runs again.
                if (!token.equals(PresentationSystem.getInstance().getHistoryManager().getThirdpartyToken("GCM"))) {
                    PresentationSystem.getInstance().getHistoryManager().setSendToServerResult("GCM", false);
                }
                // A true flag means this token was already reported, so returning skips the unbind
                // and bind round trip.
                if (PresentationSystem.getInstance().getHistoryManager().getSendToServerResult("GCM")) {
                    return;
                }

                // The unbind runs before the new token is saved and the bind runs after it, so the
                // two requests run on either side of the token change.
                GcmPigeonRequest unbindRequest = new GcmPigeonRequest("unbind");
                PigeonRegistration.getInstance().runRegistration(unbindRequest);
                PresentationSystem.getInstance().getHistoryManager().setThirdpartyToken("GCM", token);

                GcmPigeonRequest bindRequest = new GcmPigeonRequest("bind");
                PigeonRegistration.getInstance().runRegistration(bindRequest);
            }
        } catch (Exception e) {
            // Any failure, including a failed token fetch, is only logged and only when DUMPINFO
            // is set.
            if (PresentationSystem.DUMPINFO) {
                Log.i("scyuan", "Failed to complete token refresh", e);
            }
        }
    }

}
