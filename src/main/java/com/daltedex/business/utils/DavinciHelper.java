/*
 * Picks the server host to use. It takes the value from the account's Davinci config when that
 * value is set and not "auto", and otherwise the address from ServerLocator.
 */
package com.daltedex.business.utils;

import android.text.TextUtils;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;
import com.daltedex.business.config.ServerLocatorAssist;
import com.daltedex.tark.serverlocating.ServerLocator;

public class DavinciHelper {
    public static String getDomain() {
        String domain;
        AccountConfig.DavinciBean davinci = bbase.account().getDavinci();
        if (davinci != null && !TextUtils.isEmpty(davinci.getDomain()) && !davinci.getDomain().equals("auto")) {
            domain = davinci.getDomain();
        } else {
            try {
                domain = ServerLocator.getServerAddress();
            } catch (Exception e) {
                // If the locator fails, as it does before it is initialized, it is initialized
                // and asked once more; a second failure propagates to the caller.
                ServerLocator.initialize(new ServerLocatorAssist());
                domain = ServerLocator.getServerAddress();
                e.printStackTrace();
            }
        }
        return domain;
    }

    public static String getSspstatUrl() {
        String domain;
        AccountConfig.DavinciBean davinci = bbase.account().getDavinci();
        // Same selection as getDomain but on the sspstat URL field. Its fallback is the same
        // ServerLocator address that getDomain uses, with the same retry after initializing.
        if (davinci != null && !TextUtils.isEmpty(davinci.getSspstatUrl()) && !davinci.getSspstatUrl().equals("auto")) {
            domain = davinci.getSspstatUrl();
        } else {
            try {
                domain = ServerLocator.getServerAddress();
            } catch (Exception e) {
                ServerLocator.initialize(new ServerLocatorAssist());
                domain = ServerLocator.getServerAddress();
                e.printStackTrace();
            }
        }
        return domain;
    }
}
