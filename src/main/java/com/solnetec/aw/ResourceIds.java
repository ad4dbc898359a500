package com.solnetec.aw;

import com.daltedex.business.R;

/**
 * The view ids that the app wall's layouts use for an entry's parts.
 */
public final class ResourceIds {

    public static final class ViewIds {
        /**
         * These ids come from the SDK's R, so layouts must declare these same ids.
         */
        public static final int banner = R.id.banner;
        public static final int title = R.id.title;
        public static final int description = R.id.description;
    }
}
