/*
 * Groups touch events into gestures, one buffer per screen constant, for anti-cheat reporting.
 * Every ACTION_DOWN starts a new buffer and a new group id, so all records of one gesture share an
 * id. On ACTION_UP the accumulated fields are totalled into the last record, long gestures are
 * thinned to a sample, and an UploadInfo is handed to the anti-cheat processor to be saved. Only
 * LOCK_SCREEN supplies a touch listener, which feeds each dispatched event into process with the
 * application context.
 */
package com.daltedex.business.anticheat;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.daltedex.business.bbase;
import com.daltedex.tark.sp.api.ISPOnTouchListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.UUID;

public enum MotionEventProcessor {
    MAIN_PAGE(0),
    /**
     * LOCK_SCREEN overrides getListener to build one listener on first use and return that same
     * instance afterwards.
     */
    LOCK_SCREEN(1) {
        private ISPOnTouchListener mSpCollector;
        @Override
        public ISPOnTouchListener getListener() {
            if (mSpCollector == null) {
                mSpCollector = new ISPOnTouchListener() {
                    @Override
                    public boolean dispatchTouchEvent(MotionEvent event) {
                        Context context = bbase.app();
                        process(context, event);
                        return false;
                    }
                };
            }
            return mSpCollector;
        }
    },
    GDPR_DIALOG(2);

    /**
     * Seeds the buffer and group id so events that arrive before any ACTION_DOWN still have a list
     * to join and an id to carry.
     */
    MotionEventProcessor(int position){
        this.position = position;
        mCollectInfos = new ArrayList<>();
        touch_group_id = UUID.randomUUID().toString();
    }

    private String touch_group_id;
    private ArrayList<CollectInfo> mCollectInfos;
    public void process(Context context, MotionEvent event){
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A new list is made instead of clearing the old one, because a gesture of 22 or
                // fewer records passes this very list into UploadInfo, and clearing it would empty
                // the saved upload.
                mCollectInfos = new ArrayList<>();
                touch_group_id = UUID.randomUUID().toString();
            }
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            CollectInfo info = AntiCheatCollector.collect(event, dm, touch_group_id, 1);
            mCollectInfos.add(info);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // This is the ACTION_UP record that was just added, and it receives the gesture
                // totals.
                CollectInfo lastInfo = mCollectInfos.get(mCollectInfos.size() - 1);
                long major_distance = 0;
                long minor_distance = 0;
                long pressure = 0;
                // Sums each record's numeric strings as longs and skips empty ones. A non-numeric
                // value makes Integer.valueOf throw, and the catch below then drops the whole
                // upload.
                for (CollectInfo item : mCollectInfos) {
                    if (!TextUtils.isEmpty(item.accumulated_touch_major_distance)) {
                        major_distance += Integer.valueOf(item.accumulated_touch_major_distance);
                    }
                    if (!TextUtils.isEmpty(item.accumulated_touch_minor_distance)) {
                        minor_distance += Integer.valueOf(item.accumulated_touch_minor_distance);
                    }
                    if (!TextUtils.isEmpty(item.accumulated_pressure)) {
                        pressure += Integer.valueOf(item.accumulated_pressure);
                    }
                }
                // These overwrite the last record's own values, so after this step it carries the
                // totals for the whole gesture.
                lastInfo.accumulated_touch_minor_distance = String.valueOf(minor_distance);
                lastInfo.accumulated_touch_major_distance = String.valueOf(major_distance);
                lastInfo.accumulated_pressure = String.valueOf(pressure);
                // Taken before sampling, so mlen reports the full gesture length even when fewer
                // records are sent.
                int total_count = mCollectInfos.size();
                // keep the first, up to 20 evenly spaced and the last record
                ArrayList<CollectInfo> sampledInfos = new ArrayList<>();
                if (mCollectInfos.size() > 22) {
                    sampledInfos.add(mCollectInfos.get(0));
                    // Worked example: with 50 records, gap = 48 / 20 = 2, so indices 2, 4, ..., 40
                    // are kept along with 0 and 49, for 22 in total. With 23 records, gap is 1, so
                    // indices 1 to 20 are kept plus 0 and 22.
                    int gap = (mCollectInfos.size() - 2) / 20;
                    for (int i = 1; i < 21; i++) {
                        if (gap * i < mCollectInfos.size()) {
                            sampledInfos.add(mCollectInfos.get(gap * i));
                        }
                    }
                    sampledInfos.add(mCollectInfos.get(mCollectInfos.size() - 1));
                } else {
                    // For 22 or fewer records the live buffer itself is sent, not a copy.
                    sampledInfos = mCollectInfos;
                }
                UploadInfo uploadInfo = new UploadInfo(context, position, sampledInfos, total_count);
                AntiCheatCollector.getProcessor().saveData(uploadInfo);
            }
        } catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Default for MAIN_PAGE and GDPR_DIALOG, which therefore supply no listener.
     */
    public ISPOnTouchListener getListener(){
        return null;
    }

    /**
     * Sent as UploadInfo.type: 0, 1 or 2 for the three constants.
     */
    public int position;
}
