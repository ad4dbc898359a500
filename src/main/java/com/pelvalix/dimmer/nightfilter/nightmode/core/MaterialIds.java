/*
 * Reads the Davinci ids at indexes 1 to 4 of the account material's "others" collection. Each call
 * repeats the lookup through the framework account, so it sees the current material; index 0 is
 * never read.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.core;

import com.daltedex.business.bbase;

public class MaterialIds {
    public static int getOtherDavinciId4() {
        return bbase.account().getMaterial().getOthers().get(4).getDavinciId();
    }

    public static int getOtherDavinciId1() {
        return bbase.account().getMaterial().getOthers().get(1).getDavinciId();
    }

    public static int getOtherDavinciId2() {
        return bbase.account().getMaterial().getOthers().get(2).getDavinciId();
    }

    public static int getOtherDavinciId3() {
        return bbase.account().getMaterial().getOthers().get(3).getDavinciId();
    }
}
