/*
 * Builds a seven-day report of phone usage against protected time, with daily averages, a line
 * chart and a score for today shown with a face, colour and tip. onCreate runs setupChart, then
 * loadRecords, then bindViews, and this order matters. loadRecords needs the chart, reads one
 * record per day oldest first, and chooses hours or minutes before converting any value. bindViews
 * reads those records and that unit to fill the averages and score colours. Once the spinning
 * circle has been laid out, playScoreAnimation animates the chart, counts the score down and moves
 * the views into place. The "extra_from" source chooses the analytics event, the enter and exit
 * transitions, and whether going back opens the main screen.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.animation.listener.ViewAnimatorListener;
import com.pelvalix.dimmer.nightfilter.nightmode.core.DefaultFlag;
import com.pelvalix.dimmer.nightfilter.nightmode.db.DataBaseManager;
import com.pelvalix.dimmer.nightfilter.nightmode.db.TimeRecord;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.DayUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.ScreenUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.ScaledBaselineSpan;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FilterReportActivity extends AppCompatActivity {
    private LinearLayout headerLayout;
    private TextView useTimeText;
    private TextView protectTimeText;
    private TextView scoreText;
    private ImageView rotateCircle;
    private ImageView face;
    private TextView tip;

    private LineChart chart;
    private DataBaseManager dbManager;

    /**
     * Seven records, oldest first; index 6 is today, which calculateScore reads.
     */
    private ArrayList<TimeRecord> records;

    private Handler handler = new Handler();

    private TextView scorePh;
    private View openFilterLayout;
    private Button openFilterButton;

    /**
     * Rounds to at most one decimal and drops a trailing zero, for example 2.46 becomes "2.5" and
     * 3.0 becomes "3". It uses the default locale's decimal separator.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.#");

    /**
     * Starts as hours; loadRecords switches to minutes when the daily average use is 1 hour or
     * less. The averages, chart entries and y-axis labels all depend on it.
     */
    private boolean isHourUnit = true;

    private ImageView close;

    /**
     * @param source "from_popup" or "from_toolbar"
     */
    public static void launch(Context context, String source) {
        // A popup launch may pass a null context and falls back to the application context.
        // Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK. Other sources must
        // pass a non-null context.
        if ("from_popup".equals(source)) {
            if (context == null) {
                context = bbase.app();
            }
            Intent intent = new Intent(context, FilterReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_from", source);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, FilterReportActivity.class);
            intent.putExtra("extra_from", source);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Toolbar launches are counted for analytics; popup launches slide in instead.
        if (getIntent() != null && "from_toolbar".equals(getIntent().getStringExtra("extra_from"))) {
            bbase.usage().record("report_show_in_app", DefaultFlag.getValue());
        } else if (getIntent() != null && "from_popup".equals(getIntent().getStringExtra("extra_from"))) {
            overridePendingTransition(R.anim.sliding_in, R.anim.fake_in_out);
        }

        setContentView(R.layout.activity_filter_report);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Content is drawn under a translucent status bar; bindViews adds the status bar
            // height to the header's top padding so the header is not covered.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // setupChart must run first because loadRecords writes into the chart. loadRecords must
        // run before bindViews because bindViews reads records and isHourUnit.
        setupChart();
        loadRecords();

        bindViews();

        // Waits for a layout pass in which the circle has a real height, then removes itself so
        // the animation plays once, with measured positions available for the score move.
        rotateCircle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rotateCircle.getHeight() != 0) {
                    rotateCircle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    playScoreAnimation();
                }
            }
        });

        bbase.usage().record("report_page_show", DefaultFlag.getValue());
    }

    private void bindViews() {
        headerLayout = findViewById(R.id.header_layout);
        openFilterButton = findViewById(R.id.open_filter);
        useTimeText = findViewById(R.id.average_use_time);
        protectTimeText = findViewById(R.id.average_protect_time);
        scoreText = findViewById(R.id.score);
        rotateCircle = findViewById(R.id.rotate_circle);
        face = findViewById(R.id.face);
        tip = findViewById(R.id.tip);
        scorePh = findViewById(R.id.score_ph);
        openFilterLayout = findViewById(R.id.open_filter_layout);
        close = findViewById(R.id.close);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            headerLayout.setPadding(headerLayout.getPaddingLeft(),
                    headerLayout.getPaddingTop() + ScreenUtils.getStatusBarHeight(this),
                    headerLayout.getPaddingRight(),
                    headerLayout.getPaddingBottom());
        }

        // The open-filter button appears only while the filter is not running.
        if (!FilterController.isAlive()) {
            openFilterButton.setVisibility(View.VISIBLE);
        } else {
            openFilterButton.setVisibility(View.GONE);
        }

        if (openFilterButton.getVisibility() == View.VISIBLE) {
            bbase.usage().record("report_open_filter_btn_show", DefaultFlag.getValue());
        }

        openFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the listener makes the click work once.
                openFilterButton.setOnClickListener(null);
                bbase.usage().record("report_open_filter_btn_click", DefaultFlag.getValue());
                FilterController.startFilterWithSettings(FilterReportActivity.this);
                openFilterLayout.setVisibility(View.GONE);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        float averageUseTime = getAverageUseTime();
        // The last character is the unit letter; the two spans shrink it to 0.3 scale on the
        // baseline and colour it grey. For example, 2.46 hours renders as "2.5H" with a small "H".
        SpannableString spannableString = new SpannableString(decimalFormat.format(averageUseTime) + (isHourUnit ? "H" : "M"));
        spannableString.setSpan(new ScaledBaselineSpan(0.3f),
                spannableString.length() - 1,
                spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#a1a6bb")),
                spannableString.length() - 1,
                spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        useTimeText.setText(spannableString);

        float averageProtectTime = getAverageProtectTime();
        spannableString = new SpannableString(decimalFormat.format(averageProtectTime) + (isHourUnit ? "H" : "M"));
        spannableString.setSpan(new ScaledBaselineSpan(0.3f), spannableString.length() - 1,
                spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#a1a6bb")),
                spannableString.length() - 1,
                spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protectTimeText.setText(spannableString);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/DINPro-Light.otf");
        scoreText.setTypeface(typeface);
        protectTimeText.setTypeface(typeface);
        useTimeText.setTypeface(typeface);

        // The same score drives the colours here and the count in playScoreAnimation: 75 to 100 is
        // positive, 51 to 74 neutral, and 50 or below negative.
        int score = calculateScore();
        if (score >= 75) {
            face.setImageResource(R.mipmap.face_positive);
            int scoreColor = ContextCompat.getColor(this, R.color.report_positive);
            headerLayout.setBackgroundColor(scoreColor);
            openFilterLayout.setBackgroundColor(scoreColor);
            openFilterButton.setTextColor(scoreColor);
            tip.setText(R.string.report_tip_positive);
        } else if (score > 50) {
            face.setImageResource(R.mipmap.face_neutral);
            int scoreColor = ContextCompat.getColor(this, R.color.report_neutral);
            headerLayout.setBackgroundColor(scoreColor);
            openFilterLayout.setBackgroundColor(scoreColor);
            openFilterButton.setTextColor(scoreColor);
            tip.setText(R.string.report_tip_neutral);
        } else {
            face.setImageResource(R.mipmap.face_negative);
            int scoreColor = ContextCompat.getColor(this, R.color.report_negative);
            headerLayout.setBackgroundColor(scoreColor);
            openFilterLayout.setBackgroundColor(scoreColor);
            openFilterButton.setTextColor(scoreColor);
            tip.setText(R.string.report_tip_negative);
        }
    }

    private void setupChart() {
        chart = findViewById(R.id.line_chart);

        // disable gestures
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setTouchEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);

        // disable right Y-axis
        YAxis rightYAxis = chart.getAxisRight();
        rightYAxis.setEnabled(false);

        // disable description (The message at the bottom right)
        Description description = chart.getDescription();
        description.setEnabled(false);

        // disable legend
        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        // Leaves room below the x labels, which are pushed down by their y offset.
        chart.setExtraBottomOffset(10f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(Color.parseColor("#e2e6f1"));
        xAxis.setGridColor(Color.parseColor("#e2e6f1"));
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.parseColor("#a1a6bb"));
        xAxis.setYOffset(10f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Calendar calendar = Calendar.getInstance();
                // Chart x values 0 to 6 map to days value - 6 from today, so 6 is today and 4 is
                // two days ago. The label is the short weekday name in the default locale.
                calendar.add(Calendar.DAY_OF_YEAR, (int) (value - 6));
                return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            }
        });

        YAxis yAxis = chart.getAxisLeft();
        // Keeps the y axis anchored at zero, whatever the data.
        yAxis.setAxisMinimum(0);
        yAxis.setDrawTopYLabelEntry(false);
        yAxis.setDrawAxisLine(false);

        yAxis.setDrawGridLines(true);
        yAxis.setGridColor(Color.parseColor("#e2e6f1"));
        yAxis.setDrawTopYLabelEntry(true);
        yAxis.setTextSize(12f);
        yAxis.setTextColor(Color.parseColor("#a1a6bb"));
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Reads isHourUnit when labels are drawn, so the unit chosen in loadRecords
                // applies to them.
                if (isHourUnit) {
                    return decimalFormat.format(value) + "H";
                } else {
                    return decimalFormat.format(value) + "M";
                }
            }
        });
    }

    private void loadRecords() {
        dbManager = DataBaseManager.getInstance(this);
        records = new ArrayList<>(7);
        // Starts six days before today and steps one day forward, so the list runs oldest to
        // today. Each lookup key is Date.toString() of that day's time, so it only matches records
        // stored under the same string form. 0L is passed as the default.
        Calendar calendar = DayUtils.getToday();
        calendar.add(Calendar.DAY_OF_YEAR, -6);
        for (int i = 0; i < 7; ++i) {
            TimeRecord timeRecord = dbManager.getTimeRecord(calendar.getTime().toString(), 0L);
            records.add(timeRecord);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        // isHourUnit is still true here, so the average is in hours. A week totalling 5 hours
        // averages about 0.71 h per day, which switches the unit to minutes.
        if (getAverageUseTime() <= 1) {
            isHourUnit = false;
        }

        List<Entry> protectTimeEntries = new ArrayList<>();
        for (int i = 0; i < 7; ++i) {
            // Must follow the unit choice, since toDisplayUnit converts with it.
            protectTimeEntries.add(new Entry(i, toDisplayUnit(records.get(i).getProtected_time())));
        }
        LineDataSet protectTimeDataSet = new LineDataSet(protectTimeEntries, "Protect Time");
        protectTimeDataSet.setColor(Color.parseColor("#04a84d"));
        protectTimeDataSet.setDrawCircles(false);
        protectTimeDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        protectTimeDataSet.setLineWidth(2f);
        protectTimeDataSet.setDrawValues(false);
        protectTimeDataSet.setDrawFilled(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            protectTimeDataSet.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.fade_colorprimary));
        } else {
            protectTimeDataSet.setFillColor(Color.parseColor("#1504a84d"));
        }

        List<Entry> totalTimeEntries = new ArrayList<>();
        for (int i = 0; i < 7; ++i) {
            // Total usage is unprotected plus protected time for the same day.
            totalTimeEntries.add(new Entry(i, toDisplayUnit(records.get(i).getUnprotected_time()
                    + records.get(i).getProtected_time())));
        }
        LineDataSet totalTimeDataSet = new LineDataSet(totalTimeEntries, "Phone Usage");
        totalTimeDataSet.setColor(Color.parseColor("#7fc3d7e2"));
        totalTimeDataSet.setDrawCircles(false);
        totalTimeDataSet.setLineWidth(2f);
        totalTimeDataSet.setDrawValues(false);
        totalTimeDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        totalTimeDataSet.setDrawFilled(true);
        totalTimeDataSet.setFillColor(Color.parseColor("#20bed6db"));

        // The total series is listed first and protected time second, so the protected line is
        // drawn over the total.
        LineData lineData = new LineData(totalTimeDataSet, protectTimeDataSet);
        chart.setData(lineData);
        chart.invalidate();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The circle spins 720 degrees over 1.5 s while the chart grows over 1.2 s. Alongside, the
     * score text counts down from 100 to the score over 1 s. When the spin ends, the circle hides,
     * the face and tip fade in, and the score shrinks to 0.375 and moves onto the placeholder. For
     * a score of 62, the text counts 100 to 62 before moving.
     */
    private void playScoreAnimation() {
        final int score = calculateScore();

        ViewCompat.animate(rotateCircle)
                .rotation(720)
                .setDuration(1500)
                .setListener(new ViewAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        chart.animateY(1200);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        rotateCircle.setVisibility(View.INVISIBLE);

                        face.animate()
                                .alpha(1)
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(500)
                                .setListener(null)
                                .start();

                        scoreText.animate()
                                .x(scorePh.getX())
                                .y(scorePh.getY())
                                .scaleX(0.375f)
                                .scaleY(0.375f)
                                .setDuration(500)
                                .setListener(null)
                                .start();

                        tip.animate()
                                .alpha(1)
                                .setDuration(500)
                                .setListener(null)
                                .start();
                    }
                }).start();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(100, score);
        valueAnimator.setDuration(1000).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                scoreText.setText(String.valueOf(animatedValue));
            }
        });
        valueAnimator.start();
    }

    /**
     * Treats time as milliseconds: 5,400,000 ms gives 1.5 in hours or 90 in minutes.
     */
    private float toDisplayUnit(long time) {
        if (isHourUnit) {
            return time / 1000f / 60 / 60;
        } else {
            return time / 1000f / 60;
        }
    }

    /**
     * Always hours, whatever isHourUnit is; the score uses it so its scale does not change with
     * the display unit.
     */
    private float toHours(long time) {
        return time / 1000f / 60 / 60;
    }

    /**
     * @return daily average, in hours or minutes depending on isHourUnit
     */
    private float getAverageUseTime() {
        long useTime = 0;
        for (TimeRecord timeRecord : records) {
            useTime += (timeRecord.getProtected_time() + timeRecord.getUnprotected_time());
        }

        // Always divides by 7, so days with no usage lower the average.
        return toDisplayUnit(useTime) / 7;
    }

    /**
     * @return daily average, in hours or minutes depending on isHourUnit
     */
    private float getAverageProtectTime() {
        long protectTime = 0;
        for (TimeRecord timeRecord : records) {
            protectTime += timeRecord.getProtected_time();
        }

        return toDisplayUnit(protectTime) / 7;
    }

    /**
     * Starts at 100 and subtracts 10 points per hour of unprotected time today, truncated after
     * scaling. Each popup click adds 6, each popup shown but not clicked subtracts 2, and a
     * running filter adds 10. The result is clamped to 0 to 100. For example, 3.25 h unprotected,
     * 4 shows and 2 clicks with the filter on gives 100 - 32 + 12 - 4 + 10 = 86.
     */
    private int calculateScore() {
        // Multiplying before the int cast keeps tenths of an hour: 3.25 h becomes 32.5 and then
        // 32.
        int todayUnprotectedTime = (int) (toHours(records.get(6).getUnprotected_time()) * 10);
        int todayShowDialogTimes = SharePreUtils.getInstance().getInt("relax_dialog_show_times_today", 0);
        int todayClickDialogTimes = SharePreUtils.getInstance().getInt("today_click_relax_popup_count", 0);

        int clickDialogTimesScore = todayClickDialogTimes * 6;
        int showDialogTimesScore = -(todayShowDialogTimes - todayClickDialogTimes) * 2;
        int protectionOpenedScore = FilterController.isAlive() ? 10 : 0;
        bbase.log("FilterReportActivity", "calculateScore: " + todayUnprotectedTime + " "
                + clickDialogTimesScore + " " + showDialogTimesScore + " " + protectionOpenedScore);
        int score = 100 - todayUnprotectedTime + clickDialogTimesScore + showDialogTimesScore + protectionOpenedScore;
        score = score < 0 ? 0 : score;
        score = score > 100 ? 100 : score;
        return score;
    }

    /**
     * The exit transition is set after super.finish(): toolbar launches fade, and other launches
     * slide out.
     */
    @Override
    public void finish() {
        super.finish();

        if (getIntent() != null && "from_toolbar".equals(getIntent().getStringExtra("extra_from"))) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            overridePendingTransition(R.anim.fake_in_out, R.anim.sliding_out);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back finishes this screen; a popup launch also opens the main screen.
        if (getIntent() != null && "from_popup".equals(getIntent().getStringExtra("extra_from"))) {
            startActivity(new Intent(this, MainFilterActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is cleared so nothing posted to it runs after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
