package com.daltedex.noah.presentation.pigeon;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plain stand-in for the pigeon library's delivery of pushed messages (a server that commands
 * devices): keeps each message it is handed and logs it.
 */
public class PigeonDelivery {

    private final List<XingePigeonData> mReceived = new CopyOnWriteArrayList<>();

    public void onMessageReceived(XingePigeonData data) {
        if (data != null) {
            mReceived.add(data);
            Log.i("PigeonDelivery", "message: " + data.getContent());
        }
    }

    public List<XingePigeonData> getReceived() {
        return mReceived;
    }
}
