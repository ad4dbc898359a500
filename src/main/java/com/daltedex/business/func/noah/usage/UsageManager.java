/*
 * Declares the recording surface that UsageDataCollector implements: generic events with typed
 * values, variants limited to some sinks, ad events keyed by an integer space with and without
 * extra params, daily active records, send and a test hook.
 */
package com.daltedex.business.func.noah.usage;

import java.util.Map;

public interface UsageManager {

    void init();

    void doTest();

    void openActiveRecord();

    void openRdauActiveRecord(String event);


    /**
     * Each ad method has a form without a map; in UsageDataCollector that form passes null and a
     * fresh map is made.
     */
    void recordADShown(int space);

    void recordADClose(int space);

    void recordADClick(int space);

    void recordADShouldShow(int space);

    /**
     * In UsageDataCollector the Unique variants record at most once per space per day.
     */
    void recordADShownUnique(int space);

    void recordADShouldShowUnique(int space);

    void recordADLoadFail(int space);

    void recordADFeaturePv(int space);


    void recordADShown(int space, Map map);

    void recordADClose(int space, Map map);

    void recordADClick(int space, Map map);

    void recordADShouldShow(int space, Map map);

    void recordADShownUnique(int space, Map map);

    void recordADShouldShowUnique(int space, Map map);

    void recordADLoadFail(int space, Map map);

    void recordADFeaturePv(int space, Map map);


    /**
     * The parameter named key is used as the event value in UsageDataCollector.
     */
    void recordForFirebase(String event, String key);

    void recordForAppsflyer(String event);


    void recordForAppsflyer(String event, Map map);

    void recordFroFirebase(String event);


    void record(String event);

    void record(String event, String key);

    void record(String event, boolean value);

    void record(String event, int value);

    void record(String event, long value);

    void record(String event, float value);

    void record(String event, double value);

    void record(String event, Map value);


    /**
     * In UsageDataCollector these reach only UsageRecorder, neither Firebase nor AppsFlyer.
     */
    void recordNoFireBase(String event, String key);

    void recordNoFireBase(String event, boolean value);

    void recordNoFireBase(String event, int value);

    void recordNoFireBase(String event, long value);

    void recordNoFireBase(String event, float value);

    void recordNoFireBase(String event, double value);

    void recordNoFireBase(String event, Map value);


    /**
     * Takes the recorder type from the caller instead of the configured usage type.
     */
    void recordByType(String type, String event, String key);

    void recordByType(String type, String event, boolean value);

    void recordByType(String type, String event, int value);

    void recordByType(String type, String event, long value);

    void recordByType(String type, String event, float value);

    void recordByType(String type, String event, double value);

    void recordByType(String type, String event, Map value);

    void send();

    void recordForRainbow(String event, Map params);
}
