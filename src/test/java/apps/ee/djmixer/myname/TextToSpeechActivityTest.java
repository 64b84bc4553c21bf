/*
 * Tests the text-to-speech voice screen with Robolectric's shadow engine. The tests call the
 * progress listener's onDone themselves to mark synthesis complete. For the echo case they first
 * put real audio where the engine was told to write. Results are read from MainActivity.music2Path
 * and music2Name, and any static a test changes is put back at its end.
 */
package apps.ee.djmixer.myname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechActivityTest {

    TextToSpeechActivity activity;
    EditText text;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(TextToSpeechActivity.class).setup().get();
        text = activity.findViewById(R.id.speech_text);
    }

    private ShadowTextToSpeech engine() {
        // The last engine created, which belongs to the screen built most recently.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return shadowOf(tts);
    }

    @Test
    public void blankTextShowsTheErrorAndStartsNothing() {
        // Text of whitespace only counts as blank.
        text.setText("   ");
        activity.findViewById(R.id.nextTV).performClick();
        assertEquals(activity.getString(R.string.error_text), text.getError().toString());
        assertNull(engine().getLastSynthesizeToFileText());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void nextWithEchoPublishesTheEchoedSpeech() throws Exception {
        text.setText("hello there");
        activity.findViewById(R.id.nextTV).performClick();
        assertEquals("hello there", engine().getLastSynthesizeToFileText());
        File spoken = engine().getLastSynthesizeToFile();
        // Real audio is placed at the file the engine was asked to write, so the echo filter has
        // input.
        Host.audioFile(R.raw.remix, spoken.getPath());
        // Signals that synthesis is done, which starts the echo step.
        engine().getUtteranceProgressListener().onDone("utteranceId");
        Host.waitFor(() -> activity.isFinishing());
        File echo = new File(Host.appFolder() + "/.TextToSpeech/EchoTextToSpeech.mp3");
        assertTrue(echo.length() > 0);
        assertEquals(echo.getPath(), MainActivity.music2Path);
        assertEquals("EchoTextToSpeech.mp3", MainActivity.music2Name);
    }

    @Test
    public void withoutFfmpegSpeakAndNextUseThePlainSpeech() throws Exception {
        Host.ffmpegSupported(false);
        try {
            TextToSpeechActivity screen = Robolectric.buildActivity(TextToSpeechActivity.class).setup().get();
            ((EditText) screen.findViewById(R.id.speech_text)).setText("hello");
            screen.findViewById(R.id.speakbtn).performClick();
            assertEquals("hello", engine().getLastSpokenText());
            screen.findViewById(R.id.nextTV).performClick();
            // Without ffmpeg, completion passes on the synthesized file unchanged.
            engine().getUtteranceProgressListener().onDone("utteranceId");
            assertEquals(engine().getLastSynthesizeToFile().getPath(), MainActivity.music2Path);
            assertTrue(screen.isFinishing());
        } finally {
            Host.ffmpegSupported(true);
        }
    }

    @Test
    public void nextWithoutEchoPublishesTheSpokenFile() {
        ((SwitchCompat) activity.findViewById(R.id.echoswitch)).setChecked(false);
        text.setText("hello");
        activity.findViewById(R.id.nextTV).performClick();
        engine().getUtteranceProgressListener().onDone("utteranceId");
        assertEquals(engine().getLastSynthesizeToFile().getPath(), MainActivity.music2Path);
        // With echo off, the voice name is always SpeechAudio.mp3.
        assertEquals("SpeechAudio.mp3", MainActivity.music2Name);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void speakWithoutEchoSpeaksTheText() {
        ((SwitchCompat) activity.findViewById(R.id.echoswitch)).setChecked(false);
        text.setText("hello");
        activity.findViewById(R.id.speakbtn).performClick();
        assertEquals("hello", engine().getLastSpokenText());
        ((SeekBar) activity.findViewById(R.id.speechRateSB)).setProgress(15);
        // Seek bar progress 15 gives a speech rate of 1.5.
        assertEquals(1.5f, TextToSpeechActivity.speechRate, 0);
        // speechRate is static, so it is reset to 1 for later tests.
        TextToSpeechActivity.speechRate = 1;
    }

    @Test
    public void backResetsTheEchoValuesAndTheVoice() {
        EchoSettings.inGain = "0.9";
        MainActivity.music2Path = "voice.mp3";
        activity.findViewById(R.id.back).performClick();
        assertEquals("0.6", EchoSettings.inGain);
        assertNull(MainActivity.music2Path);
        // Back also shuts down the engine before finishing.
        assertTrue(engine().isShutdown());
        assertTrue(activity.isFinishing());
    }
}
