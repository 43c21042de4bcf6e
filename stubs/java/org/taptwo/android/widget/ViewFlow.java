// Stand-in for the ViewFlow pager widget, since that widget library cannot be had here.
// It holds one child per adapter item, shows only the selected one at full size, and moves to the
// next or previous page on a horizontal swipe or setSelection, telling its indicator each time.
package org.taptwo.android.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {
    /** Screen scale against a 640-px-wide design; sets how far a swipe must go (40 design px). */
    public float per = 1f;

    private Adapter adapter;
    private CircleFlowIndicator indicator;
    private int current = -1;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public ViewFlow(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
        indicator = flowIndicator;
        notifyIndicator();
    }

    /** Builds one page per adapter item and shows the page at initialPosition. */
    public void setAdapter(Adapter adapter, int initialPosition) {
        this.adapter = adapter;
        removeAllViews();
        current = -1;
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Every page is built up front and never recycled, while the real ViewFlow keeps only
            // a few views loaded around the shown one.
            View page = adapter.getView(i, null, this);
            page.setVisibility(GONE);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setSelection(initialPosition);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Shows the page at position, clamped to the pages there are. */
    public void setSelection(int position) {
        int count = getChildCount();
        if (count == 0) {
            current = -1;
            notifyIndicator();
            return;
        }
        int target = Math.max(0, Math.min(count - 1, position));
        for (int i = 0; i < count; i++) {
            // Pages switch at once by visibility, with no scrolling or animation, unlike the real
            // ViewFlow, which scrolls to the page.
            getChildAt(i).setVisibility(i == target ? VISIBLE : GONE);
        }
        current = target;
        notifyIndicator();
    }

    private void notifyIndicator() {
        if (indicator != null) {
            indicator.onSwitched(current, getChildCount());
        }
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    private void startDrag() {
        dragging = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            float minSwipe = Math.max(touchSlop, 40f * per);
            // A swipe counts only by its distance, while the real ViewFlow also follows the finger
            // and switches on a fast fling.
            if (Math.abs(dx) >= minSwipe && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                setSelection(current + (dx < 0 ? 1 : -1));
            }
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return true;
    }

    // A press starts a gesture; a move that goes sideways makes it a drag.
    private void track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && isHorizontalDrag(ev)) {
            startDrag();
        }
    }
}
