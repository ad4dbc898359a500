package com.daltedex.business.base;

import android.support.v4.app.Fragment;

/**
 * Base of the host's fragments; each names its page for the app tracer.
 */
public class BBaseFragment extends Fragment {

    /**
     * Defaults to the fully qualified class name; override it for a shorter or fixed name.
     */
    public String getCustomPageName() {
        return getClass().getName();
    }
}
