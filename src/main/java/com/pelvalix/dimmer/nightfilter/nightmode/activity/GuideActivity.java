/*
 * Shows a three-page swipeable introduction in full-screen mode, then hands off to the main filter
 * screen. onCreate marks the guide as shown, inflates the three page views once and serves those
 * same instances through an inline PagerAdapter. A page-change listener plus one explicit call
 * route each visible page index to onPageShown, which logs one usage event per page. enter has the
 * View-parameter signature used by layout onClick handlers; it starts MainFilterActivity with this
 * activity's intent action and finishes the guide.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.core.DefaultFlag;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PreferenceSettings;

public class GuideActivity extends BBaseActivity {

    private View[] guideLayouts;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SYSTEM_UI_FLAG_IMMERSIVE and the translucent bar flags exist from API 19, so older
        // devices keep the normal bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        setContentView(R.layout.activity_guide);
        bbase.usage().record("GUIDE_SHOWN", DefaultFlag.getValue());
        // The flag is stored as soon as the guide is created, not when enter is tapped, so leaving
        // by back still counts as having seen it.
        PreferenceSettings.setShownGuidePage(true);
        pager = findViewById(R.id.view_pager);
        // Each page view is built once and reused, so destroyItem must detach a page before
        // instantiateItem can add the same instance to the container again.
        guideLayouts = new View[]{
                View.inflate(GuideActivity.this, R.layout.guide_layout_1, null),
                View.inflate(GuideActivity.this, R.layout.guide_layout_2, null),
                View.inflate(GuideActivity.this, R.layout.guide_layout_3, null)
        };
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return guideLayouts.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(guideLayouts[position]);
                return guideLayouts[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(guideLayouts[position]);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough.
                return view == object;
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // ViewPager does not report the starting page through onPageSelected, so the first visible
        // page is logged here.
        onPageShown(pager.getCurrentItem());
    }

    private void onPageShown(int position) {
        // Only indexes 0 to 2 log anything, matching the three views in guideLayouts.
        switch (position) {
            case 0:
                bbase.usage().record("GUIDE_PAGE_1_SHOWN", DefaultFlag.getValue());
                break;
            case 1:
                bbase.usage().record("GUIDE_PAGE_2_SHOWN", DefaultFlag.getValue());
                break;
            case 2:
                bbase.usage().record("GUIDE_PAGE_3_SHOWN", DefaultFlag.getValue());
                break;
        }
    }


    public void enter(View view) {
        bbase.usage().record("GUIDE_ENTER_CLICK", DefaultFlag.getValue());
        Intent intent = new Intent(GuideActivity.this, MainFilterActivity.class);
        // Forwarding the action lets MainFilterActivity pick its start tab, for example
        // "action_enter_main_from_report" opens the report tab.
        intent.setAction(getIntent().getAction());
        startActivity(intent);
        finish();
    }
}
