package travel.itours.miyoshi;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that stores the text last passed to setText and applies it again on each layout, so the
 * installed filter runs against it again.
 */
public class WrapTextView extends TextView {

	// No initial values: TextView's constructor stores the first text through setText before
	// field initializers would run, and an initializer would then reset it.
	private CharSequence mOrgText;
	private TextView.BufferType mOrgBufferType;

	int type = 0;

	public WrapTextView(Context context) {
		super(context);
		setFilters(new InputFilter[] { new WrapTextViewFilter(this) });
	}

	public WrapTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[] { new WrapTextViewFilter(this) });
	}

	public WrapTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFilters(new InputFilter[] { new WrapTextViewFilter(this) });
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Reapplied only when the size changed, so the layout it requests ends the passes.
		if (changed) this.setText(mOrgText, mOrgBufferType);
	}

	public void setText(CharSequence text, TextView.BufferType type) {

		mOrgText = text;
		mOrgBufferType = type;
		super.setText(mOrgText, mOrgBufferType);
	}

	/**
	 * getText and length report the stored text as given, not the filtered text on screen.
	 */
	public CharSequence getText() {
		return mOrgText;
	}

	public int length() {

		return mOrgText.length();
	}
}
