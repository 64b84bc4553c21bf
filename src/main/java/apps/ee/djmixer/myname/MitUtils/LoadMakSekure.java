/*
 * Loads a native library when the class is first used and declares one native method that returns
 * a string.
 */
package apps.ee.djmixer.myname.MitUtils;

import android.content.Context;

public class LoadMakSekure{

    public LoadMakSekure(Context flContext)
    {

    }
    static {
        System.loadLibrary("MakSekure");
    }
    public native String MitAdsService();
}
