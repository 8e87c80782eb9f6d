/*
 * Stand-in for ParallaxListView (not served here): a ListView whose parallaxed view is its header.
 */
package com.nirhart.parallaxscroll.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ParallaxListView extends ListView {
    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addParallaxedHeaderView(View view) {
        addHeaderView(view);
    }
}
