package com.daltedex.business.daemon;

/**
 * The host's periodic task, run by the SDK's polling service.
 */
public interface IBBasePolling {

    /**
     * Runs on each polling period.
     */
    void pollingAction();

    /**
     * Runs once a day; firstDailyStart is true on the first run of a new day.
     */
    void pollingActionByDay(boolean firstDailyStart);
}
