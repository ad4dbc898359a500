/*
 * Names the item layout and says how to find its banner, title and description views.
 */
package com.solnetec.aw.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 数据展示样式，特殊需求需要自定义实现
 */
public interface ViewBinder {

    int getLayoutId();

    ImageView findBanner(View view);

    TextView findTitle(View view);

    TextView findDescription(View view);

}
