package com.gongwen.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.ViewFlipper;

/**
 * Stand-in for MarqueeView's SimpleMarqueeView, which is not served: shows the lines of a SimpleMF
 * one at a time; startFlipping() moves to the next line every few seconds.
 */
public class SimpleMarqueeView extends ViewFlipper {

    public SimpleMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarqueeFactory(SimpleMF factory) {
        removeAllViews();
        for (TextView view : factory.mViews) {
            addView(view);
        }
    }
}
