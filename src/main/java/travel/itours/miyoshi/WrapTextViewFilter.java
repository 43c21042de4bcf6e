/*
 * Breaks text entering a TextView into lines that fit the view's text area, measured with the
 * view's own paint, by putting a newline before the character that would overflow. The returned
 * builder replaces source from start to end; dest and its offsets are not read, so text already in
 * the view does not count toward the first line's width.
 */
package travel.itours.miyoshi;

import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.widget.TextView;

public class WrapTextViewFilter implements InputFilter {

    private final TextView view;

    public WrapTextViewFilter(TextView view) {
        this.view = view;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        TextPaint paint = view.getPaint();
        int width = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();

        SpannableStringBuilder wrapedSource = new SpannableStringBuilder();

        int from = start;

        for (int to = start; to < end; ) {
            // Measures from the current line start through character to, so the width check
            // restarts after each break or newline.
            if (Layout.getDesiredWidth(source, from, to + 1, paint) > width) {
                wrapedSource.append(source.subSequence(from, to));
                wrapedSource.append("\n");
                // The overflowing character becomes the first character of the next line.
                from = to;
            } else if (source.charAt(to) == '\n') {
                wrapedSource.append(source.subSequence(from, to));
                from = to;
            }
            to++;
        }

        if (from < end) {
            wrapedSource.append(source.subSequence(from, end));
        }

        return wrapedSource;
    }
}
