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
     * Runs when the polling service starts and when a new day begins; firstDailyStart is true on
     * the day's first run.
     */
    void pollingActionByDay(boolean firstDailyStart);
}
