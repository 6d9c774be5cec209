// Stand-in for the RippleView library: a clickable RelativeLayout that reports each completed
// click (the ripple itself is not drawn).
package com.andexert.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {

    /** Called once a click on the view has been handled. */
    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }

    private OnRippleCompleteListener onRippleCompleteListener;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        onRippleCompleteListener = listener;
    }

    /** Runs the click listener set by setOnClickListener, then the ripple-complete listener. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (onRippleCompleteListener != null) {
            onRippleCompleteListener.onComplete(this);
            return true;
        }
        return handled;
    }
}
