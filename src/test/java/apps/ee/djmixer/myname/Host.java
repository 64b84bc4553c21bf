/*
 * Gives the tests the same app folder the activities use, installs bundled audio as real files,
 * runs the main looper while background work finishes, and switches the ffmpeg check on or off.
 */
package apps.ee.djmixer.myname;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import d.a.a.i;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What a device does for the app in these tests: files, media durations, time for the work to end. */
final class Host {

    static String appFolder() {
        return Environment.getExternalStorageDirectory() + "/" + RuntimeEnvironment.getApplication().getString(R.string.app_name);
    }

    /** A real audio file at path (one of the app's tracks), with its duration known to the media retriever. */
    static String audioFile(int rawId, String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        MusicFilesActivity.copyRawResource(RuntimeEnvironment.getApplication(), rawId, path);
        // The retriever learns a duration of "1000", one second in milliseconds, for exactly this
        // path, so code that reads the track's length gets a value.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)), 9, "1000");
        return path;
    }

    /** Runs the main looper until done holds, for 30 seconds at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 600 rounds of 50 ms give the 30 second ceiling. Each round idles the main looper so that
        // callbacks posted by background work get to run.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Whether the device can run ffmpeg: when not, the library's shared instance says so. */
    static void ffmpegSupported(boolean supported) throws Exception {
        Field shared = i.class.getDeclaredField("instance");
        shared.setAccessible(true);
        // Passing true puts null back into the field; callers do this in a finally block so later
        // tests see ffmpeg as supported.
        shared.set(null, supported ? null : new i() {
            @Override
            public boolean a() {
                return false;
            }
        });
    }
}
