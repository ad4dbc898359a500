/*
 * Default ViewBinder that uses a caller-supplied layout resource and finds the banner, title and
 * description views by the fixed ids in ResourceIds.ViewIds. Lookups return null for any of these
 * ids that the layout lacks.
 */
package com.solnetec.aw.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnetec.aw.ResourceIds;

public class LayoutViewBinder implements ViewBinder{

    private int layoutId;

    public LayoutViewBinder(int resourceId) {
        layoutId = resourceId;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public ImageView findBanner(View view) {
        return view.findViewById(ResourceIds.ViewIds.banner);
    }

    @Override
    public TextView findTitle(View view) {
        return view.findViewById(ResourceIds.ViewIds.title);
    }

    @Override
    public TextView findDescription(View view) {
        return view.findViewById(ResourceIds.ViewIds.description);
    }
}
