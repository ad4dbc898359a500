/*
 * Shows a seven-day report of phone use and filter-protected time: a line chart, two daily
 * averages, a score for today, a button to start the filter and an embedded ad. onCreate loads the
 * records, and onCreateView builds the content view once, running updateChartData before initViews
 * because it may switch the page from hours to minutes. The score chooses the tip text, colours
 * and drawables. Ad loading is driven by the visibility callbacks from LazyFragment and by
 * onResume, with mAdLoading blocking overlapping requests and the loaded material destroyed on
 * click, on replacement and in onDestroy.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.daltedex.business.func.hades.BBaseMaterialViewCompat;
import com.daltedex.business.func.hades.HadesManager;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.eldedor.android.mediation.api.IEmbeddedMaterial;
import com.eldedor.android.mediation.api.OnMaterialClickListener;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.core.DefaultFlag;
import com.pelvalix.dimmer.nightfilter.nightmode.core.MaterialIds;
import com.pelvalix.dimmer.nightfilter.nightmode.core.MaterialView;
import com.pelvalix.dimmer.nightfilter.nightmode.db.DataBaseManager;
import com.pelvalix.dimmer.nightfilter.nightmode.db.TimeRecord;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.DayUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ReportFragment extends ScrollFragment {

    private LineChart mChart;
    /**
     * Nothing here posts to this handler; onDestroyView clears it of any callbacks and messages.
     */
    private Handler mHandler = new Handler();
    private ArrayList<TimeRecord> mRecords;
    private DataBaseManager mDataBaseManager;
    private DecimalFormat mFormat = new DecimalFormat("#.#");
    private View mContentView;
    private Button mOpenFilterButton;
    /**
     * Starts true and is switched to false by updateChartData when the average day is one hour or
     * less; convertToHours, the average texts and the Y-axis labels all read it.
     */
    private boolean mHoursUnit = true;
    private TextView mAverageUseTimeView;
    private TextView mAverageProtectTimeView;
    private TextView mScoreView;
    private TextView mTipView;
    private TextView mScorePhView;
    private ImageView mRotateCircle;
    private ViewGroup mRootLayout;
    /**
     * Set only from onVisibilityChanged; loadAdIfNeeded requests an ad only while it is true.
     */
    private boolean mVisibleToUser;
    /**
     * True from the start of a request until one of its failure or success callbacks runs.
     */
    private boolean mAdLoading;
    private IEmbeddedMaterial mEmbeddedMaterial;
    private BBaseMaterialViewCompat mAdContainer;
    private View mAdViewContainer;
    private LinearLayout mHeaderLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadRecords();
    }

    private void loadRecords() {
        mDataBaseManager = DataBaseManager.getInstance(getContext());
        // Index 0 holds the day six days before today and index 6 holds today; the chart's X
        // formatter and getScore both rely on this order.
        mRecords = new ArrayList<>(7);
        Calendar calendar = DayUtils.getToday();
        calendar.add(Calendar.DAY_OF_YEAR, -6);
        for (int i = 0; i < 7; i++) {
            // Records are keyed by Date.toString() of each day's start from DayUtils.getToday(),
            // with 0L passed alongside.
            TimeRecord timeRecord = mDataBaseManager.getTimeRecord(calendar.getTime().toString(), 0L);
            mRecords.add(timeRecord);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and filled only once per fragment instance and reused when the view
        // is recreated.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_report, container, false);
            initChart();
            updateChartData();
            initViews();
        }

        // A View can have only one parent, so the cached view is detached from the container it
        // was last added to before being returned.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    private void initViews() {
        mRootLayout = mContentView.findViewById(R.id.root);
        mHeaderLayout = mContentView.findViewById(R.id.header_layout);
        mOpenFilterButton = mContentView.findViewById(R.id.open_filter);
        mAverageUseTimeView = mContentView.findViewById(R.id.average_use_time);
        mAverageProtectTimeView = mContentView.findViewById(R.id.average_protect_time);
        mScoreView = mContentView.findViewById(R.id.score);
        mRotateCircle = mContentView.findViewById(R.id.rotate_circle);
        mTipView = mContentView.findViewById(R.id.tip);
        mScorePhView = mContentView.findViewById(R.id.score_ph);
        mAdContainer = mContentView.findViewById(R.id.ad_container);
        mAdViewContainer = mContentView.findViewById(R.id.adview_container);

        // The button is shown only while the filter is not running; onResume and
        // onVisibilityChanged refresh this.
        mOpenFilterButton.setVisibility(FilterController.isAlive() ? View.GONE : View.VISIBLE);
        if (mOpenFilterButton.getVisibility() == View.VISIBLE) {
            bbase.usage().record("report_open_filter_btn_show", DefaultFlag.getValue());
        }
        mOpenFilterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bbase.usage().record("report_open_filter_btn_click", DefaultFlag.getValue());
                        FilterController.startFilterWithSettings(getContext());
                        mOpenFilterButton.setVisibility(View.GONE);
                    }
                }
        );
        float averageTotal = getAverageTotalTime();
        // For example an average of 0.714 hours after the switch to minutes becomes 42.84 minutes,
        // formatted by "#.#" as "42.8 M".
        SpannableString totalText = new SpannableString(mFormat.format(averageTotal) + (mHoursUnit ? " H" : " M"));
        // Shrinks the last two characters, the space and the unit letter, to 36 percent of the
        // text size.
        totalText.setSpan(new RelativeSizeSpan(0.36f), totalText.length() - 2, totalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAverageUseTimeView.setText(totalText);

        float averageProtected = getAverageProtectedTime();
        SpannableString protectedText = new SpannableString(mFormat.format(averageProtected) + (mHoursUnit ? " H" : " M"));
        protectedText.setSpan(new RelativeSizeSpan(0.36f), protectedText.length() - 2, protectedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAverageProtectTimeView.setText(protectedText);

        int score = getScore();
        // Score of 75 or more is positive, 51 to 74 neutral, 50 or below negative; for example 3 h
        // protected and 1 h unprotected today gives 75, the positive branch.
        if (score >= 75) {
            mTipView.setText(R.string.report_tip_positive);
            mOpenFilterButton.setBackgroundResource(R.drawable.report_open_filter_btn_bg_positive);
            mRotateCircle.setImageResource(R.drawable.report_circle_positive);
            mScoreView.setTextColor(ContextCompat.getColor(getContext(), R.color.report_positive_color));
        } else if (score > 50) {
            mTipView.setText(R.string.report_tip_neutral);
            mOpenFilterButton.setBackgroundResource(R.drawable.report_open_filter_btn_bg_neutral);
            mRotateCircle.setImageResource(R.drawable.report_circle_neutral);
            mScoreView.setTextColor(ContextCompat.getColor(getContext(), R.color.report_neutral_color));
        } else {
            mTipView.setText(R.string.report_tip_negative);
            mOpenFilterButton.setBackgroundResource(R.drawable.report_open_filter_btn_bg_negative);
            mRotateCircle.setImageResource(R.drawable.report_circle_negative);
            mScoreView.setTextColor(ContextCompat.getColor(getContext(), R.color.report_negative_color));
        }
        mScoreView.setText(String.valueOf(score));
    }

    private void initChart() {
        mChart = mContentView.findViewById(R.id.line_chart);
        //禁止一些操作
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);
        // With touch off the chart ignores all gestures, so it cannot be dragged or zoomed.
        mChart.setTouchEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.getAxisRight().setEnabled(false);
        mChart.getDescription().setEnabled(false);
        mChart.getLegend().setEnabled(false);
        mChart.setExtraBottomOffset(10f);
        //横坐标的设置
        XAxis x = mChart.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setDrawGridLines(true);
        x.setAxisLineColor(Color.parseColor("#d8d8d8"));
        x.setGridColor(Color.parseColor("#d8d8d8"));
        x.setTextSize(12f);
        x.setTextColor(Color.parseColor("#7f000000"));
        x.setYOffset(10f);
        x.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Calendar calendar = Calendar.getInstance();
                // Entry X values run 0 to 6, so value minus 6 is the offset from today: 6 labels
                // today, 0 labels six days ago, matching the order of mRecords.
                calendar.add(Calendar.DAY_OF_YEAR, (int) (value - 6));
                return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            }
        });

        //左侧Y轴的设置
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setAxisMinimum(0);
        leftAxis.setDrawZeroLine(true);
        leftAxis.setZeroLineWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, getResources().getDisplayMetrics()));
        leftAxis.setZeroLineColor(Color.parseColor("#c3c3c3"));
        leftAxis.setDrawTopYLabelEntry(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(Color.parseColor("#d8d8d8"));
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setTextSize(12f);
        leftAxis.setTextColor(Color.parseColor("#7f000000"));
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Read each time labels are drawn, so the suffix follows the unit chosen in
                // updateChartData.
                if (mHoursUnit) {
                    return mFormat.format(value) + "H";
                } else {
                    return mFormat.format(value) + "M";
                }
            }
        });
    }

    private void updateChartData() {
        // Measured while mHoursUnit is still true, so this compares average hours per day against
        // one; once switched, every later conversion yields minutes.
        if (getAverageTotalTime() <= 1) {
            mHoursUnit = false;
        }
        List<Entry> values = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // The protected line plots each day's protected time in the current unit.
            values.add(new Entry(i, convertToHours(mRecords.get(i).getProtected_time())));
        }
        LineDataSet lineDataSetProtect = new LineDataSet(values, "Protect Time");
        lineDataSetProtect.setColor(ContextCompat.getColor(getContext(), R.color.protect_time_color));
        lineDataSetProtect.setDrawCircles(false);
        lineDataSetProtect.setMode(LineDataSet.Mode.LINEAR);
        lineDataSetProtect.setLineWidth(2.0f);
        lineDataSetProtect.setDrawValues(false);

        List<Entry> usageValues = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // The usage line plots protected plus unprotected time, so with non-negative values it
            // never lies below the protected line.
            usageValues.add(new Entry(i, convertToHours(mRecords.get(i).getUnprotected_time() + mRecords.get(i).getProtected_time())));
        }
        LineDataSet lineDataSetUsage = new LineDataSet(usageValues, "Phone Usage");
        lineDataSetUsage.setColor(ContextCompat.getColor(getContext(), R.color.phone_usage_color));
        lineDataSetUsage.setDrawCircles(false);
        lineDataSetUsage.setLineWidth(2.0f);
        lineDataSetUsage.setDrawValues(false);
        lineDataSetUsage.setMode(LineDataSet.Mode.LINEAR);

        LineData lineData = new LineData(lineDataSetUsage, lineDataSetProtect);
        mChart.setData(lineData);
        mChart.invalidate();
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAdIfNeeded();
        // Rechecked on resume because the filter may have been started or stopped while the
        // fragment was paused.
        mOpenFilterButton.setVisibility(FilterController.isAlive() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Stores the state first because loadAdIfNeeded reads it.
        mVisibleToUser = visible;
        loadAdIfNeeded();
        if (mOpenFilterButton != null) {
            mOpenFilterButton.setVisibility(FilterController.isAlive() ? View.GONE : View.VISIBLE);
        }
    }

    private void loadAdIfNeeded() {
        if (FilterController.isDisabled()) {
            return;
        }
        // A request starts only when the page is visible, no load is in flight, and there is no
        // material or the current one has expired.
        if (this.mVisibleToUser && (mEmbeddedMaterial == null || mEmbeddedMaterial.isExpired()) && !mAdLoading) {
            mAdLoading = true;
            // The ad area stays hidden until a fetch succeeds.
            mAdViewContainer.setVisibility(View.GONE);
            loadAd();
        }
    }

    private void loadAd() {
        final int adId = MaterialIds.getOtherDavinciId2();
        bbase.usage().recordADFeaturePv(adId);

        bbase.hades().checkCanLoad(new HadesManager.OnCheckCanLoadCallBack() {
            @Override
            public void OnSuccess() {
                bbase.hades().showEmbeddedUseBBase(adId, mAdContainer, new MaterialView(), new OnMaterialClickListener() {
                    @Override
                    public void onMaterialClick() {
                        bbase.usage().recordADClick(adId);
                        // Dropping the material after a click leaves mEmbeddedMaterial null, so
                        // the next loadAdIfNeeded pass requests a new ad.
                        if (mEmbeddedMaterial != null) {
                            mEmbeddedMaterial.destroy();
                            mEmbeddedMaterial = null;
                        }
                    }
                }, new HadesManager.OnEmbeddedMaterialFetchCallback() {
                    @Override
                    public void onFailed() {
                        mAdLoading = false;
                    }

                    @Override
                    public void onSuccess(IEmbeddedMaterial iEmbeddedMaterial) {
                        mAdLoading = false;
                        // The ad area is shown again only here, once a new material has arrived.
                        mAdViewContainer.setVisibility(View.VISIBLE);
                        // The material it replaces (an expired one) is released first.
                        if (mEmbeddedMaterial != null) {
                            mEmbeddedMaterial.destroy();
                        }
                        mEmbeddedMaterial = iEmbeddedMaterial;
                    }
                });
            }

            @Override
            public void OnTokenFail() {
                // mAdLoading is cleared on this path and OnError too, so the next loadAdIfNeeded
                // tries again.
                bbase.logw("setAdInfo OnTokenFail" + adId);
                mAdLoading = false;
            }

            @Override
            public void OnError() {
                bbase.logw("setAdInfo OnError" + adId);
                mAdLoading = false;
            }
        });
    }

    // Converts milliseconds to hours, or to minutes when the minute unit is in use
    private float convertToHours(long t) {
        // For example 5,400,000 ms is 1.5 hours, or 90 minutes when the minute unit is active.
        if (mHoursUnit) {
            return t / 1000f / 60f / 60f;
        } else {
            return t / 1000f / 60f;
        }
    }

    private float getAverageTotalTime() {
        long t = 0;
        for (TimeRecord r : mRecords) {
            t += (r.getProtected_time() + r.getUnprotected_time());
        }
        // Always divides by seven, so days with no recorded time still count toward the average.
        return convertToHours(t) / 7.0f;
    }

    private float getAverageProtectedTime() {
        long t = 0;
        for (TimeRecord r : mRecords) {
            t += r.getProtected_time();
        }
        return convertToHours(t) / 7.0f;
    }

    // Today's share of protected time, as a percentage clamped to 0..100
    private int getScore() {
        long unprotected = mRecords.get(6).getUnprotected_time();
        long protect = mRecords.get(6).getProtected_time();
        // When today has no recorded time, 0f / 0f is NaN and the int cast yields 0, so the score
        // is 0.
        int score = (int) (protect * 1.0f / (protect + unprotected) * 100);
        if (score < 0) {
            return 0;
        }
        if (score > 100) {
            return 100;
        }
        return score;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null) {
            // Passing null removes every pending callback and message so none runs against a
            // destroyed view.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad material once the fragment itself is destroyed, not when its view is.
        if (mEmbeddedMaterial != null) {
            mEmbeddedMaterial.destroy();
            mEmbeddedMaterial = null;
        }
    }

    @Override
    public String getCustomPageName() {
        // Fixed page name returned to the BBaseFragment base class instead of a value derived from
        // the class.
        return "ReportFragment";
    }
}
