/*
 * Adds a pull-down gesture to fragments whose view has a child with id scroll_view, reporting it
 * to the host activity when that activity implements ActionListener. onAttach captures the
 * listener, and onViewCreated installs a touch listener that records the finger's Y on down and
 * compares it on up.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.listener.ActionListener;

public class ScrollFragment extends LazyFragment {
    private ActionListener mPullListener;
    private View mScrollView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mScrollView = view.findViewById(R.id.scroll_view);
        if (mScrollView != null) {
            mScrollView.setOnTouchListener(new View.OnTouchListener() {
                // Kept inside the listener so each scroll view remembers where its own gesture
                // started.
                int mStartY = 0;
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mStartY = (int) motionEvent.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            int endY = (int) motionEvent.getY();
                            int dy = endY - mStartY;
                            // Pull-down gesture while the scroll view is at its top
                            if (dy >= ViewConfiguration.get(getContext()).getScaledTouchSlop() && view.getScrollY() <= 0) {
                                if (mPullListener != null) {
                                    mPullListener.onAction();
                                }
                            }
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the view still scrolls
                    // normally.
                    return false;
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // Hosts that do not implement ActionListener leave the listener null, and pulls are then
        // ignored.
        if (activity instanceof ActionListener) {
            mPullListener = (ActionListener) activity;
        }
    }

}
