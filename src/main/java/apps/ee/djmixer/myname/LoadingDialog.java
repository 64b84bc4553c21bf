/*
 * Keeps one shared, non-cancelable dialog that shows a spinner tinted with the primary color. show
 * builds it on first use and reuses it afterwards. dismiss closes it and drops it, so the next
 * show builds a new one.
 */
package apps.ee.djmixer.myname;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

public class LoadingDialog {

    private static Dialog dialog;

    public static void show(Context context) {
        // The context from the first show after a dismiss is held until the next dismiss; later
        // contexts are ignored.
        if(dialog == null) {
            dialog = new Dialog(context, R.style.TransDialog);
            ProgressBar progressBar = new ProgressBar(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            dialog.addContentView(progressBar, layoutParams);
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    public static void dismiss() {
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
