package com.daltedex.business.func.upgrade;

import com.daltedex.business.R;

/**
 * The SDK's default upgrade prompt: the base screen's views and nothing more.
 */
public class UpgradeGuideActivity extends BaseUpgradeGuideActivity {

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_upgrade_guide;
    }

    /**
     * The default screen adds no widgets of its own, so there is nothing to update.
     */
    @Override
    protected void updateCustomWidget() {
    }
}
