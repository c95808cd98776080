package com.caldalia.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The chat's bottom sheet behaviour (the layout names it): while dragging is off, the user can't
 * drag the sheet; it moves only through setState.
 */
public class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public LockableBottomSheetBehavior() {
        super();
    }

    public LockableBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDraggingEnabled(boolean draggingEnabled) {
        setDraggable(draggingEnabled);
    }
}
