package com.daltedex.noah.presentation.pigeon;

import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.history.PresentHistoryManager;

/**
 * Plain stand-in for the pigeon library's registration (the maker's push server is not here):
 * "bind" takes the token that the presentation history holds for the request's push service and
 * marks it sent to the server, "unbind" marks it withdrawn.
 */
public class PigeonRegistration {

    private static final PigeonRegistration sInstance = new PigeonRegistration();

    public static PigeonRegistration getInstance() {
        return sInstance;
    }

    public void runRegistration(PigeonRequest request) {
        PresentHistoryManager history = PresentationSystem.getInstance().getHistoryManager();
        String token = history.getThirdpartyToken(request.type);
        if ("bind".equals(request.op)) {
            history.setSendToServerResult(request.type, token != null);
        } else if ("unbind".equals(request.op)) {
            history.setSendToServerResult(request.type, false);
        }
        Log.i("PigeonRegistration", request.op + " " + request.type + " " + token);
    }
}
