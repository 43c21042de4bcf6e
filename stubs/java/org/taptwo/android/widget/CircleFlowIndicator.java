// Stand-in for the CircleFlowIndicator widget, since that widget library cannot be had here.
// It draws one dot per page of its ViewFlow in a row: the current page filled, the others outlined.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CircleFlowIndicator extends View {
    /** Radius used to place the dots and size the view. */
    public float mRadius = 4f;
    /** Radius of the current page's filled dot. */
    public float mRadiusActive = 4f;
    /** Radius of the other pages' outlined dots. */
    public float mRadiusInactive = 4f;
    /** Distance between the centres of neighbouring dots. */
    public float spacing = 12f;

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current = -1;
    private int count;

    /**
     * Only a Context constructor exists, so unlike the real widget this one cannot be inflated
     * from layout XML attributes.
     */
    public CircleFlowIndicator(Context context) {
        super(context);
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(Color.DKGRAY);
        inactivePaint.setStyle(Paint.Style.STROKE);
        inactivePaint.setStrokeWidth(1f);
        inactivePaint.setColor(Color.GRAY);
    }

    /** Called by ViewFlow whenever the shown page or the number of pages changes. */
    void onSwitched(int currentPage, int pageCount) {
        boolean resized = pageCount != count;
        current = currentPage;
        count = pageCount;
        if (resized) {
            requestLayout();
        }
        invalidate();
    }

    public int getPageCount() {
        return count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + 2 * mRadius
                + spacing * Math.max(0, count - 1));
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = getPaddingLeft() + mRadius + i * spacing;
            // The filled dot jumps straight to the current page here, while the real widget slides
            // it along with the pager's scroll offset.
            if (i == current) {
                canvas.drawCircle(cx, cy, mRadiusActive, activePaint);
            } else {
                float r = mRadiusInactive - inactivePaint.getStrokeWidth() / 2f;
                canvas.drawCircle(cx, cy, Math.max(0f, r), inactivePaint);
            }
        }
    }
}
