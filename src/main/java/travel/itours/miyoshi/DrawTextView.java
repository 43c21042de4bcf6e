/*
 * Draws a string in black, wrapped to the canvas width, one line below another with mSpan extra
 * pixels between lines, and records how tall the drawn block came out. setText stores the text and
 * triggers a redraw; onDraw does the wrapping and updates the height that getTextHight reports.
 */
package travel.itours.miyoshi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DrawTextView extends View {
	String mText =""; 
	int mTextsize=16;
	int mTextHight = 0;
	int mSpan = 5;
	
	public DrawTextView(Context context) {
		super(context);
		setFocusable(false);
	}

	public DrawTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(false);
	}

	public DrawTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
	}

	/**
	 * This method and setSpan do not redraw; the change takes effect on the next onDraw, such as
	 * the one setText triggers.
	 */
	public void setTextSize(int txtSize) {
		mTextsize = txtSize;
	}
	public void setSpan(int span) {
		mSpan = span;
	}

	public void setText(String txt) {
		mText = txt;
		invalidate();
	}

	/**
	 * Valid only after a draw; with empty text onDraw returns early and keeps the previous value.
	 */
	public int getTextHight() {
		return mTextHight;
	}

	public int getLength() {
		return mText.length();
	}
	
	public String getText() {
			return mText;
		}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mText.length()==0) return ;
		
		Paint p = new Paint();
		p.setTextSize(mTextsize);
		p.setColor(Color.BLACK);
		int w = canvas.getWidth();
		int cnt = Integer.MAX_VALUE;
		int idx = 0;
		mTextHight = mTextsize;
		
		// breakText returns how many leading characters fit in width w, and it returns 0 once the
		// remainder is empty, which ends the loop; if w is narrower than one character, nothing is
		// drawn. Example: size 16 and span 5 with three lines draws at baselines 16, 37 and 58 and
		// leaves mTextHight at 79.
		while ( cnt != 0) {
			cnt = p.breakText(mText.substring(idx),true,w,null);
			if (cnt != 0) {
				canvas.drawText(mText.substring(idx,idx+cnt),0,mTextHight,p);
				idx = idx +cnt;
				mTextHight = mTextHight + mTextsize + mSpan;
			}	
		}
	}
}
