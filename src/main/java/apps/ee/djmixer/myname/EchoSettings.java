/*
 * Keeps the echo values as typed text in static fields that last as long as the process; Back on a
 * voice screen restores these defaults.
 */
package apps.ee.djmixer.myname;

/**
 * The echo filter's values, shared by the voice screens and edited in EchoParamActivity, and the
 * ticked row of MusicFilesActivity.
 */
public class EchoSettings {

    public static String inGain = "0.6";
    public static String outGain = "0.6";
    public static String delay = "110";
    public static String decay = "0.5";

    public static int selectedIndex = 0;
}
