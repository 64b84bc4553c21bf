/*
 * Drives MainActivity under Robolectric: launching it from the manifest, mixing two bundled tracks
 * with different copy counts and swap settings, refusing to mix without ffmpeg or without both
 * tracks, and passing a recording to the preview screen. The mix helper fills the static track
 * fields and the form and then clicks Mix; assertMixed waits for the screen to finish and checks
 * the output with ffprobe.
 */
package apps.ee.djmixer.myname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import apps.ee.djmixer.myname.MitUtils.AdsGridServiceUtils.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startsFromTheManifest() {
        // The manifest's application class must be AppController, and its onCreate must already
        // have stored the instance.
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        assertSame(app, AppController.getInstance());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Set before the activity is built, so the onResume that setup runs shows it.
        MainActivity.music1Name = "Techno";
        MainActivity started = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(app.getString(R.string.app_name), started.getTitle().toString());
        assertEquals("Techno", ((TextView) started.findViewById(R.id.musicName)).getText().toString());
    }

    private File mix(String count, boolean swapped) throws Exception {
        MainActivity.music1Path = Host.audioFile(R.raw.techno, Host.appFolder() + "/.Ringtones/music.mp3");
        MainActivity.music1Name = "Techno";
        MainActivity.music2Path = Host.audioFile(R.raw.alone, Host.appFolder() + "/.Recordings/voice.mp3");
        MainActivity.music2Name = "voice.mp3";
        ((EditText) activity.findViewById(R.id.mixName)).setText("song");
        ((EditText) activity.findViewById(R.id.copies)).setText(count);
        ((SwitchCompat) activity.findViewById(R.id.swap)).setChecked(swapped);
        activity.findViewById(R.id.mixBtn).performClick();
        // The output name comes from the mix name field: "song" ends up as Merged/song.mp3 in the
        // app folder.
        return new File(Host.appFolder() + "/Merged/song.mp3");
    }

    private void assertMixed(File merged) throws Exception {
        Host.waitFor(() -> activity.isFinishing());
        // After a finished merge, all three shared paths are cleared again.
        assertNull(MainActivity.firstTrackPath);
        assertNull(MainActivity.secondTrackPath);
        assertNull(MainActivity.silencePath);
        assertTrue(merged.length() > 0);
        // ffprobe must be installed where the tests run; exit code 0 means the file parses as
        // media.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", merged.getPath()).start();
        assertEquals(0, probe.waitFor());
    }

    @Test
    public void mixRepeatsTheVoiceOverTheMusic() throws Exception {
        File earlier = new File(Host.appFolder() + "/Merged/song.mp3");
        earlier.getParentFile().mkdirs();
        // An empty file already at the output name must end up replaced by a non-empty mix.
        assertTrue(earlier.createNewFile());
        assertMixed(mix("2", false));
    }

    @Test
    public void swappedMixRepeatsTheMusic() throws Exception {
        assertMixed(mix("3", true));
    }

    @Test
    public void aSingleCopyMixesTheTracksOnce() throws Exception {
        assertMixed(mix("1", false));
    }

    @Test
    public void withoutFfmpegMixStartsNothing() throws Exception {
        Host.ffmpegSupported(false);
        try {
            File merged = mix("2", false);
            // Gives any background work time to post its result before the looper is idled.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.error_ffmpeg), ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
            assertFalse(merged.exists());
        } finally {
            Host.ffmpegSupported(true);
        }
    }

    @Test
    public void mixWaitsForBothTracks() {
        MainActivity.music1Path = null;
        MainActivity.music2Path = "voice.mp3";
        MainActivity.firstTrackPath = null;
        activity.findViewById(R.id.mixBtn).performClick();
        // The track fields stay null, which shows that mix returned before copying anything.
        assertNull(MainActivity.firstTrackPath);
    }

    @Test
    public void recordThenStopOpensThePreview() {
        // The first tap starts recording; the second stops it and opens the preview with the
        // file's path.
        activity.findViewById(R.id.recordBtn).performClick();
        activity.findViewById(R.id.recordBtn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordedAudioActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("path").startsWith(Host.appFolder() + "/.Recordings/"));
    }
}
