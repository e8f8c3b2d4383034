package com.gongwen.marqueen;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MarqueeView's SimpleMF, which is not served: makes one line of text for each
 * string, for a SimpleMarqueeView to flip through.
 */
public class SimpleMF {

    private final Context mContext;
    final List<TextView> mViews = new ArrayList<>();

    public SimpleMF(Context context) {
        mContext = context;
    }

    public void setData(List<String> data) {
        mViews.clear();
        for (String text : data) {
            TextView view = new TextView(mContext);
            view.setText(text);
            view.setSingleLine();
            mViews.add(view);
        }
    }
}
