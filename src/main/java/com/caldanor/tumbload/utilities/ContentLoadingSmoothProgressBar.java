package com.caldanor.tumbload.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate ProgressBar shown while content loads. The caller shows and hides it with
 * setVisibility.
 */
public class ContentLoadingSmoothProgressBar extends ProgressBar {

    public ContentLoadingSmoothProgressBar(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public ContentLoadingSmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public ContentLoadingSmoothProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }
}
