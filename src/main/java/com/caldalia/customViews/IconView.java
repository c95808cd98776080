package com.caldalia.customViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.caldalia.R;

/**
 * A test's icon: green once its test passed, in the icon colour otherwise (not run yet, failed or
 * skipped).
 */
public class IconView extends AppCompatImageView {

    public IconView(Context context) {
        super(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStatusDrawable(Drawable drawable, boolean passed, Context context) {
        setImageDrawable(drawable);
        setColorFilter(ContextCompat.getColor(context, passed ? R.color.green : R.color.iconcolor));
    }
}
