/*
 * Exercises the recording preview screen. With the echo switch on by default, Play and Next run
 * the recording through the echo filter into .Recordings/EchoAudio.mp3; with the switch off, or
 * without ffmpeg, they use the recording itself. It also checks that Back resets the echo values
 * and the voice, that each echo row opens EchoParamActivity with its param number, that an edit
 * reaches the filter string, and that the fonts and ad container are set up. setUp keeps the
 * controller so a test can pause and resume the activity.
 */
package apps.ee.djmixer.myname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import apps.ee.djmixer.myname.MitUtils.AdsTextFont;
import apps.ee.djmixer.myname.MitUtils.UnderlineTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTypeface;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordedAudioActivityTest {

    String recording;
    ActivityController<RecordedAudioActivity> controller;
    RecordedAudioActivity activity;

    @Before
    public void setUp() throws Exception {
        // The recording is the bundled tone copied to the path a real recording would have, with
        // its duration registered.
        recording = Host.audioFile(R.raw.nicetone, Host.appFolder() + "/.Recordings/Recording1.m4a");
        controller = Robolectric.buildActivity(RecordedAudioActivity.class, new Intent().putExtra("path", recording)).setup();
        activity = controller.get();
    }

    @Test
    public void nextWithEchoHandsOnTheEchoedRecording() throws Exception {
        activity.findViewById(R.id.nextTV).performClick();
        File echo = new File(Host.appFolder() + "/.Recordings/EchoAudio.mp3");
        // The echo file is produced asynchronously, so the test idles the looper until the screen
        // finishes.
        Host.waitFor(() -> activity.isFinishing());
        assertTrue(echo.length() > 0);
        assertEquals(echo.getPath(), MainActivity.music2Path);
        assertEquals("EchoAudio.mp3", MainActivity.music2Name);
    }

    @Test
    public void playWithEchoPlaysTheEchoAndStays() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity.findViewById(R.id.playbtn).performClick();
        File echo = new File(Host.appFolder() + "/.Recordings/EchoAudio.mp3");
        // Playback starts only once the echo file exists. The player must then be on that file,
        // and the screen stays open.
        Host.waitFor(() -> activity.player.isPlaying());
        assertEquals(DataSource.toDataSource(echo.getPath()), shadowOf(activity.player).getDataSource());
        assertTrue(echo.length() > 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutFfmpegPlayAndNextUseTheRecording() throws Exception {
        Host.ffmpegSupported(false);
        try {
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            // A fresh screen is built after switching ffmpeg off. It plays at once, with no wait,
            // and passes on the unfiltered recording.
            RecordedAudioActivity screen = Robolectric.buildActivity(RecordedAudioActivity.class, new Intent().putExtra("path", recording)).setup().get();
            screen.findViewById(R.id.playbtn).performClick();
            assertTrue(screen.player.isPlaying());
            assertEquals(DataSource.toDataSource(recording), shadowOf(screen.player).getDataSource());
            screen.findViewById(R.id.nextTV).performClick();
            assertEquals(recording, MainActivity.music2Path);
            assertTrue(screen.isFinishing());
        } finally {
            Host.ffmpegSupported(true);
        }
    }

    @Test
    public void nextWithoutEchoHandsOnTheRecordingAndBackResets() {
        ((SwitchCompat) activity.findViewById(R.id.echoswitch)).setChecked(false);
        // Turning echo off hides the value rows.
        assertEquals(View.GONE, activity.findViewById(R.id.echoParams).getVisibility());
        activity.findViewById(R.id.nextTV).performClick();
        assertEquals(recording, MainActivity.music2Path);
        assertEquals("Recording1.m4a", MainActivity.music2Name);
        assertTrue(activity.isFinishing());

        // A changed delay shows that Back puts the default value back.
        EchoSettings.delay = "500";
        RecordedAudioActivity again = Robolectric.buildActivity(RecordedAudioActivity.class, new Intent().putExtra("path", recording)).setup().get();
        again.findViewById(R.id.back).performClick();
        assertEquals("110", EchoSettings.delay);
        assertNull(MainActivity.music2Path);
        assertNull(MainActivity.music2Name);
        assertTrue(again.isFinishing());
    }

    @Test
    public void anEditedEchoValueShowsAndReachesTheFilter() {
        activity.findViewById(R.id.decay_rel).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(4, edit.getIntExtra("param", 0));
        EchoParamActivity editor = Robolectric.buildActivity(EchoParamActivity.class, edit).setup().get();
        EditText value = editor.findViewById(R.id.paramValue);
        assertEquals("0.5", value.getText().toString());
        value.setText("0.3");
        editor.findViewById(R.id.saveBtn).performClick();
        assertTrue(editor.isFinishing());

        // Pausing and resuming makes the screen read EchoSettings again into its labels and
        // filter.
        controller.pause().resume();
        assertEquals("0.3", ((TextView) activity.findViewById(R.id.decay_tv)).getText().toString());
        // The filter reads aecho=inGain:outGain:delay:decay, here the defaults 0.6:0.6:110 with
        // the edited 0.3.
        assertEquals("aecho=0.6:0.6:110:0.3", activity.echoFilter);
        // Restores the shared static so later tests see the default decay.
        EchoSettings.decay = "0.5";
    }

    @Test
    public void everyEchoRowOfBothScreensOpensItsValue() {
        TextToSpeechActivity tts = Robolectric.buildActivity(TextToSpeechActivity.class).setup().get();
        int[] rows = {R.id.ingain_rel, R.id.outgain_rel, R.id.delay_rel, R.id.decay_rel};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            tts.findViewById(rows[i]).performClick();
            // On both voice screens, row i opens the editor with param i + 1, so ingain_rel gives
            // 1 and decay_rel gives 4.
            assertEquals(i + 1, shadowOf(activity).getNextStartedActivity().getIntExtra("param", 0));
            assertEquals(i + 1, shadowOf(tts).getNextStartedActivity().getIntExtra("param", 0));
        }
    }

    private static String font(TextView view) {
        // Reads the family name that ShadowTypeface recorded for the view's typeface; it ends with
        // the font file's name.
        return ((ShadowTypeface) Shadow.extract(view.getTypeface())).getFontDescription().getFamilyName();
    }

    @Test
    public void theScreenShowsItsFontsAndNoAd() {
        TextFont name = activity.findViewById(R.id.audioName);
        UnderlineTextView next = activity.findViewById(R.id.nextTV);
        AdsTextFont adTitle = activity.findViewById(R.id.tvTitle);
        assertTrue(font(name).endsWith("ConcertOne-Regular.ttf"));
        assertTrue(font(next).endsWith("Typo Quik Bold_Demo.otf"));
        assertTrue(font(adTitle).endsWith("Typo Quik Bold_Demo.otf"));
        Spanned text = (Spanned) next.getText();
        // UnderlineTextView must add exactly one underline span to its text.
        assertEquals(1, text.getSpans(0, text.length(), UnderlineSpan.class).length);
        // The ad container stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
    }
}
