/*
 * A text view that, when inflated with attributes, sets a bundled font and underlines the text it
 * holds at construction. Built from code with no attributes, it keeps the default font and no
 * underline.
 */
package apps.ee.djmixer.myname.MitUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import apps.ee.djmixer.myname.Styleable;

public class UnderlineTextView extends TextView {

    private void applyFont(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, Styleable.MyMainTextView);
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Typo Quik Bold_Demo.otf"));
            // Only the text present during construction is underlined; text set later through a
            // plain string is not underlined by this class.
            this.underline();
            a.recycle();
        }
    }

    public UnderlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyFont(attrs);
    }

    public UnderlineTextView(Context context) {
        super(context);
        this.applyFont(null);
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyFont(attrs);
    }

    private void underline() {
        SpannableString content = new SpannableString(this.getText());
        // The span covers the whole text from 0 to its length; empty text gets a zero-length span.
        // Flags of 0 use the default span behaviour.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        this.setText(content);
    }
}
