/*
 * Lets the user choose a music track and a voice, from the chooser, text-to-speech or a microphone
 * recording, then shows both names and starts a mix. The chooser screens write their results
 * straight into the static music1 and music2 fields, and onResume copies the names into the labels
 * when control returns here. Mix copies those two into the first and second track fields, prepares
 * a silence file and constructs an AudioMerger with the copy count, swap flag and output name.
 */
package apps.ee.djmixer.myname;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;

/**
 * The launcher screen, and the holder of the track state: the choosers set music1 (the music) and
 * music2 (the voice), and Mix hands them on to AudioMerger as the first and second track.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static so that other screens can set them without a result intent; they outlive this
     * activity and stay null until some screen assigns them.
     */
    public static String music1Path, music1Name, music2Path, music2Name;
    public static String firstTrackPath, secondTrackPath, firstTrackName, secondTrackName;
    public static String silencePath, mixName;
    public static Activity currentActivity;

    TextView musicNameText, voiceNameText;
    EditText mixNameText, countText;
    SwitchCompat swapSwitch;
    Button recordButton;
    MediaRecorder recorder;
    String recordingPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        musicNameText = findViewById(R.id.musicName);
        voiceNameText = findViewById(R.id.voiceName);
        mixNameText = findViewById(R.id.mixName);
        countText = findViewById(R.id.copies);
        swapSwitch = findViewById(R.id.swap);
        recordButton = findViewById(R.id.recordBtn);
        findViewById(R.id.musicBtn).setOnClickListener(this);
        recordButton.setOnClickListener(this);
        findViewById(R.id.ttsBtn).setOnClickListener(this);
        findViewById(R.id.mixBtn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after every return from a chooser, so a name set while this screen was paused
        // appears here; a null name shows an empty label.
        musicNameText.setText(music1Name);
        voiceNameText.setText(music2Name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.musicBtn:
                startActivity(new Intent(this, MusicFilesActivity.class));
                break;
            case R.id.ttsBtn:
                startActivity(new Intent(this, TextToSpeechActivity.class));
                break;
            case R.id.recordBtn:
                // The recorder field doubles as the state: null means idle, so the tap starts
                // recording, and non-null means recording, so the tap stops it.
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
                break;
            case R.id.mixBtn:
                mix();
                break;
        }
    }

    private String appFolder() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name);
    }

    private void startRecording() {
        File folder = new File(appFolder() + "/.Recordings");
        folder.mkdirs();
        recordingPath = folder.getAbsolutePath() + "/Recording" + System.currentTimeMillis() + ".m4a";
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then encoder and file, then
        // prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(recordingPath);
        try {
            recorder.prepare();
            recorder.start();
            recordButton.setText(R.string.stop);
        } catch (IOException e) {
            e.printStackTrace();
            // After a failed prepare the recorder is released and the field is reset, so the
            // button stays on Record and the next tap starts afresh.
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecording() {
        recorder.stop();
        recorder.release();
        recorder = null;
        recordButton.setText(R.string.record);
        // The finished file goes to the preview screen, whose Next decides whether it becomes the
        // voice.
        startActivity(new Intent(this, RecordedAudioActivity.class).putExtra("path", recordingPath));
    }

    private void mix() {
        // With either path missing the tap does nothing, and the earlier first and second track
        // fields stay as they were.
        if (music1Path == null || music2Path == null) {
            return;
        }
        firstTrackPath = music1Path;
        firstTrackName = music1Name;
        secondTrackPath = music2Path;
        secondTrackName = music2Name;
        File folder = new File(appFolder() + "/.Ringtones");
        folder.mkdirs();
        // The bundled silence clip is copied out to a real file on every mix; if the copy fails,
        // no merger is started.
        silencePath = folder.getAbsolutePath() + "/silence.mp3";
        try {
            MusicFilesActivity.copyRawResource(this, R.raw.silence, silencePath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        mixName = mixNameText.getText().toString().trim();
        currentActivity = this;
        String count = countText.getText().toString();
        // An empty copies field becomes 0: "" gives 0 and "3" gives 3. The merge is started just
        // by constructing the merger.
        new AudioMerger(this, count.isEmpty() ? 0 : Integer.parseInt(count), swapSwitch.isChecked(), mixName);
    }
}
