/*
 * Draws its text itself, one character per fixed cell, where the cell width and the line height
 * both equal the text size. Lines wrap at each newline and whenever the next cell would pass the
 * right padding edge. After drawing, onDraw stores the last baseline in heightAfterDraw and
 * requests a new layout if that value changed. onMeasure then raises the measured height to at
 * least heightAfterDraw, so the view grows to fit the drawn lines.
 */
package travel.itours.miyoshi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class JpnTextView extends TextView {
	public JpnTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
	}

	public JpnTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
	}

	public JpnTextView(Context context) {
		super(context);
		setFocusable(true);
	}

	int heightAfterDraw = 0;

	public void onDraw(Canvas canvas) {

		final Paint paint = getPaint();
		paint.setColor(this.getCurrentTextColor());
		// The stroke width is set to the text size only so it can serve below as both the cell
		// width and the line step.
		paint.setStrokeWidth(this.getTextSize());

		String text = this.getText().toString();

		final int width = this.getWidth();
		int currentY = getBaseline() + getTopPaddingOffset();
		int currentX = getLeftPaddingOffset();
		final int len = text.length();

		for (int pos = 0; pos < len; pos++) {
			Log.d("itours","M:"+text.charAt(pos)+"|");
			// A newline resets x and moves down one line unless it is the last character; the
			// newline character itself is still drawn afterwards.
			if (text.charAt(pos) == '\n') {
				currentX = getLeftPaddingOffset();
				if (pos!=(len-1))
				currentY += paint.getStrokeWidth();
			}
			final String moji = text.charAt(pos)+"";

			canvas.drawText(moji, currentX, currentY, paint);
			currentX += paint.getStrokeWidth();
			// Wrapping example: with width 300, text size 40 and no padding, the limit is 260, so
			// cells at x 0, 40, … 240 fit (7 per line), and x 280 triggers the wrap.
			if (currentX > width - paint.getStrokeWidth()
					- getRightPaddingOffset()) {

				currentX = getLeftPaddingOffset();
				if (pos!=(len-1))
				currentY += paint.getStrokeWidth();

			}
		}
		final int before = heightAfterDraw;
		// currentY is the last line's baseline, not the bottom of its descent, so that is the
		// height that gets recorded.
		heightAfterDraw = currentY;
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		// Refresh the height value to the latest one
		final int newh = MeasureSpec.makeMeasureSpec(
				heightAfterDraw,
				MeasureSpec.getMode(h));
		setMeasuredDimension(MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(w)) >= currentX ? MeasureSpec
				.getSize(w) : currentX, MeasureSpec.getMode(w)), MeasureSpec.getSize(newh));
		// The view's bounds change only through a new layout pass, which onMeasure sizes to fit.
		if (heightAfterDraw != before) requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height from the last draw applies here only when it exceeds the normal TextView
		// measurement.
		if (heightAfterDraw > getMeasuredHeight()) setMeasuredDimension(getMeasuredWidth(), heightAfterDraw);
	}

}
