package com.transsion.tudcui.activity.login.phonesel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header row of the section being scrolled through pinned at its top.
 * Section rows are those whose view type is {@link PinnedSectionAdapter#SECTION}. The next header
 * pushes the pinned one up as it arrives.
 */
public class PinnedSectionListView extends ListView {

    private View pinnedView;
    /** The theme's window colour, painted under the pinned copy so rows don't show through. */
    private final int backgroundColor;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        backgroundColor = a.getColor(0, Color.WHITE);
        a.recycle();
    }

    /** A row that is not a header lands just below the pinned header, where it can be seen. */
    @Override
    public void setSelection(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter != null && position > 0 && position < adapter.getCount()
                && adapter.getItemViewType(position) != PinnedSectionAdapter.SECTION) {
            setSelectionFromTop(position, pin(adapter, position));
        } else {
            super.setSelection(position);
        }
    }

    /** Lays out the pinned copy of the header of the position's section; its height, 0 if none. */
    private int pin(ListAdapter adapter, int position) {
        int section = position;
        while (section > 0 && adapter.getItemViewType(section) != PinnedSectionAdapter.SECTION) {
            section--;
        }
        if (adapter.getItemViewType(section) != PinnedSectionAdapter.SECTION) {
            return 0;
        }
        pinnedView = adapter.getView(section, pinnedView, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = pinnedView.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        int height = pinnedView.getMeasuredHeight();
        pinnedView.layout(0, 0, width, height);
        return height;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        int first = getFirstVisiblePosition();
        if (adapter == null || getChildCount() == 0 || first >= adapter.getCount()) {
            return;
        }
        int height = pin(adapter, first);
        if (height == 0) {
            return;
        }
        int width = pinnedView.getWidth();

        // The next visible header pushes the pinned one up once it reaches its bottom edge.
        int offset = 0;
        for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(first + i) == PinnedSectionAdapter.SECTION) {
                offset = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - height);
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        canvas.clipRect(0, 0, width, height);
        canvas.drawColor(backgroundColor);
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
