/*
 * Recomputes the text size whenever the width or the text changes. The text is measured once at
 * maxTextSize and scaled down in proportion to the width left inside the padding, never up. For
 * example, text that is 500 px wide at 40 px, in a 400 px content width, gets 32 px.
 */
package travel.itours.miyoshi;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text so one line of it fits the width. The text size set at
 * construction (from XML or the default) is the largest it uses.
 */
public class ResizeTextView extends TextView {

	/**
	 * Fixed in pixels at construction, so a setTextSize from outside lasts only until the next
	 * fit.
	 */
	private float maxTextSize;

	public ResizeTextView(Context context) {
		super(context);
		maxTextSize = getTextSize();
	}

	public ResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitText();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitText();
	}

	/**
	 * maxTextSize is still 0 while the TextView constructor sets the first text.
	 */
	private void fitText() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if( maxTextSize == 0 || width <= 0 ){ return; }
		// A copy, so changing its size for measuring leaves the view's own paint untouched.
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(maxTextSize);
		float textWidth = paint.measureText(getText().toString());
		float size = maxTextSize;
		if( textWidth > width ){
			// Proportional scaling gives the size at which the measured width just equals the
			// content width.
			size = maxTextSize * width / textWidth;
		}
		// COMPLEX_UNIT_PX is used because maxTextSize came from getTextSize, which is in pixels;
		// plain setTextSize(float) would read the value as sp.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
