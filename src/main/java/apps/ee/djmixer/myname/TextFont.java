/*
 * A TextView that sets its typeface to ConcertOne-Regular.ttf from the app assets when it is built
 * with XML attributes. The single-argument constructor passes null, so applyFont returns early and
 * views created in code keep the default typeface.
 */
package apps.ee.djmixer.myname;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextFont extends TextView {

    public TextFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(attrs);
    }

    private void applyFont(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleable.MyMainTextView);
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "ConcertOne-Regular.ttf");
        setTypeface(myTypeface);
        typedArray.recycle();
    }

    public TextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    public TextFont(Context context) {
        super(context);
        applyFont(null);
    }
}
