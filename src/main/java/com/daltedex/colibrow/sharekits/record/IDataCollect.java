/*
 * Sink for collected data: an action name with a boolean, int, string or map payload.
 */
package com.daltedex.colibrow.sharekits.record;

import java.util.Map;

public interface IDataCollect {
    void putData(String action, boolean value);

    void putData(String action, int status);

    void putData(String action, String value);

    void putData(String action, Map params);

}
