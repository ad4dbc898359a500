/*
 * Plays a scripted hint that shows the user how to give a five-star rating, then closes itself.
 * After layout and a one-second pause, it scrolls the content to the bottom and moves a hand icon
 * onto the last star. It flashes a click marker, then lights the stars one by one on a timer
 * animation. The activity finishes when that timer ends, so it closes with no user input.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;
import com.pelvalix.dimmer.nightfilter.nightmode.R;

public class RateGuideActivity extends BBaseActivity {

    private View clickState;
    private ScrollView scrollView;
    private ImageView gestureIcon;
    private View rootLayout;
    private ImageView star0;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_guide);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        rootLayout = findViewById(R.id.root_layout);
        scrollView = findViewById(R.id.scroll_view);
        gestureIcon = findViewById(R.id.gesture);
        clickState = findViewById(R.id.click_state);
        TextView text = findViewById(R.id.text);
        star0 = findViewById(R.id.start0);
        star1 = findViewById(R.id.start1);
        star2 = findViewById(R.id.start2);
        star3 = findViewById(R.id.start3);
        star4 = findViewById(R.id.start4);
        String string = text.getText().toString();
        // Only the first '5' in the text is coloured. In "Rate 5 stars" the span covers index 5 to
        // 6. The text must contain a '5', because indexOf returns -1 otherwise and setSpan would
        // get an invalid range.
        int i = string.indexOf("5");
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#67BC06")), i, i + 1,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setText(spannableString);
        // Stars start disabled (unlit); blinkStars enables, and so lights, one per repeat.
        star0.setEnabled(false);
        star1.setEnabled(false);
        star2.setEnabled(false);
        star3.setEnabled(false);
        star4.setEnabled(false);
        stars = new ImageView[]{star0, star1, star2, star3, star4};
        // Disabled so that only the scripted scroll below moves the content.
        scrollView.setEnabled(false);
        getWindow().getDecorView().getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Waits until star0 has a measured size, because the gesture target is
                    // computed from star positions.
                    if (star0.getWidth() != 0) {
                        getWindow().getDecorView().getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                        star0.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startGestureAnimation();
                            }
                        }, 1000);
                    }
                }
            });
    }

    private void startGestureAnimation() {
        bbase.usage().record("feedback_guide_show");
        // The scroll range is content height minus viewport height. For example, 1500px of content
        // in a 1000px view scrolls from 0 to 500 over one second.
        final int maxScroll = scrollView.getChildAt(0).getHeight() - scrollView.getHeight();
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(0, maxScroll);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollView.scrollTo(0, Math.min((Integer) animation.getAnimatedValue(), maxScroll));
            }
        });
        valueAnimator.start();

        // The hand starts after 800ms and lands after 1300ms, once the 1000ms scroll has finished.
        // It stops half a star-width left of star4 and half a star-height below star4's top.
        gestureIcon.animate()
            .setStartDelay(700 + 100)
            .setDuration(500)
            .x(star4.getX() - star4.getWidth() / 2)
            .y(star4.getY() + star4.getHeight() / 2)
            .rotation(10f)
            .withEndAction(new Runnable() {
                @Override
                public void run() {
                    clickState.setVisibility(View.VISIBLE);
                    // The animator changes no property, so it acts only as a 100ms timer that
                    // hides the click marker again.
                    clickState.animate().setDuration(100).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            clickState.setVisibility(View.GONE);
                        }
                    }).start();
                    blinkStars();
                }
            })
            .start();
    }

    /**
     * Five stars in left-to-right order, lit by index as the blink timer repeats.
     */
    ImageView[] stars;

    private void blinkStars() {
        // Alpha from 1 to 1 gives no visible change, so this is a timer. Its repeat count of 5
        // means six 100ms runs and five repeat callbacks, one per star, then the end callback at
        // about 600ms.
        AlphaAnimation blinkAnimation = new AlphaAnimation(1, 1);
        blinkAnimation.setDuration(100);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(5);
        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Finishing is skipped when the activity is already closing, so finish runs at
                // most once from here.
                if (!isFinishing()) {
                    finish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                stars[starIndex].setEnabled(true);
                starIndex++;
                // After the fifth repeat every star is lit, and the last one grows to 1.5x.
                if (starIndex == 5) {
                    star4.animate().scaleX(1.5f).scaleY(1.5f).setDuration(200).start();
                }
            }
        });
        star0.startAnimation(blinkAnimation);
    }

    /**
     * Starts at 0 and counts lit stars. It never exceeds 5 because the timer repeats exactly five
     * times.
     */
    int starIndex;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
