/*
 * Supplies the app-wall auth source with the domain from DavinciHelper and the current token from
 * bbase, both read on each call.
 */
package com.daltedex.business.func.appwall;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.DavinciHelper;
import com.solnetec.aw.api.AuthSource;

public class BBaseAppWallAssist implements AuthSource {
    @Override
    public String getServerUrl() {
        return DavinciHelper.getDomain();
    }

    @Override
    public String getToken() {
        return bbase.getToken();
    }
}
