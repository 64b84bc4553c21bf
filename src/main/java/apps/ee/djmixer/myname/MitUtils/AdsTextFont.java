/*
 * A text view that switches to a bundled font asset when it is inflated with attributes. Built
 * from code with no attributes, it keeps the default typeface.
 */
package apps.ee.djmixer.myname.MitUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import apps.ee.djmixer.myname.Styleable;

public class AdsTextFont extends AppCompatTextView {
    private void applyFont(AttributeSet attrs) {
        if (attrs != null) {
            // Styled attributes are obtained but none is read, so the same font is set whatever
            // the layout specifies; recycle releases the TypedArray.
            TypedArray a = getContext().obtainStyledAttributes(attrs, Styleable.MyMainTextView);
            // The font file is loaded again for each view created.
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Typo Quik Bold_Demo.otf"));
            a.recycle();
        }
    }



    public AdsTextFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyFont(attrs);
    }

    public AdsTextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyFont(attrs);
    }

    public AdsTextFont(Context context) {
        super(context);
        this.applyFont(null);
    }
}
