/*
 * Base utility that reads the enter-skip material id from the account's material configuration and
 * leaves subclasses to supply only the description resource.
 */
package com.daltedex.business.func.hades.enterskip;

import com.daltedex.business.bbase;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public abstract class AbsEnterSkipUtility implements IUtility {
    @Override
    public int getEnterSkipDavinciId() {
        // Any failure along this chain is logged and yields 0, which makes checkAndRequestMaterial
        // return false.
        try {
            return bbase.account().getMaterial().getEnterskip().getDavinciId();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return 0;
    }

    @Override
    public abstract int getDescriptionResource();
}
