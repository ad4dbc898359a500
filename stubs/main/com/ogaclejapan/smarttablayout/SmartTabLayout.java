package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stands in for SmartTabLayout (com.ogaclejapan.smarttablayout:library), which is served only for
 * AndroidX: a strip of title tabs joined to a support ViewPager. Tapping a tab shows its page,
 * and the selected tab is drawn at full strength and underlined.
 */
public class SmartTabLayout extends HorizontalScrollView {

    private static final float UNSELECTED_ALPHA = 0.6f;

    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private int selectedPosition;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        // SmartTabLayout's stl_ XML attributes are not read here, so the look of the tabs is
        // fixed.
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip is stretched to the full width, so a few tabs share it evenly.
        setFillViewport(true);
        indicatorHeight = Math.round(2 * getResources().getDisplayMetrics().density);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Makes one tab per page of the pager's adapter, titled with its page title, and follows the
     * pager's page from then on.
     */
    public void setViewPager(final ViewPager viewPager) {
        tabStrip.removeAllViews();
        // A pager without an adapter fails here, where SmartTabLayout makes no tabs.
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = indicatorHeight * 6;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        selectedPosition = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : UNSELECTED_ALPHA);
        }
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View selected = tabStrip.getChildAt(selectedPosition);
        if (selected instanceof TextView) {
            indicatorPaint.setColor(((TextView) selected).getCurrentTextColor());
            int left = tabStrip.getLeft() + selected.getLeft();
            canvas.drawRect(left, getHeight() - indicatorHeight, left + selected.getWidth(),
                    getHeight(), indicatorPaint);
        }
    }
}
