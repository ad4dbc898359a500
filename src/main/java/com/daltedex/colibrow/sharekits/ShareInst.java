/*
 * Holds the process-wide data collector that ShareActivity reads when it starts. By default the
 * collector writes every key and value to the error log, and setDataCollect replaces it.
 */
package com.daltedex.colibrow.sharekits;

import android.util.Log;

import com.daltedex.colibrow.sharekits.record.IDataCollect;

import java.util.Map;

public class ShareInst {

    private IDataCollect mDataCollect = new IDataCollect() {
        @Override
        public void putData(String key, boolean value) {
            Log.e("xxxx", "IDataCollect path = " + key + " value = " + value);
        }

        @Override
        public void putData(String key, String value) {
            Log.e("xxxx", "IDataCollect path = " + key + " value = " + value);
        }

        @Override
        public void putData(String key, int value) {
            Log.e("xxxx", "IDataCollect path = " + key + " value = " + value);
        }

        @Override
        public void putData(String key, Map map) {
            Log.e("xxxx", "IDataCollect path = " + key + " value = " + map);
        }
    };

    private static final class Holder {
        /**
         * Created on the first get call through holder-class loading.
         */
        private static final ShareInst sInstance = new ShareInst();
    }


    private ShareInst() {
    }

    public static ShareInst get() {
        return Holder.sInstance;
    }

    public IDataCollect getDataCollect() {
        return mDataCollect;
    }

    /**
     * Must not be null, since ShareActivity calls putData on the collector without a check.
     * Activities that have already started keep the collector they read.
     */
    public void setDataCollect(IDataCollect dataCollect) {
        mDataCollect = dataCollect;
    }


}
