/*
 * Turns typed text into speech, optionally runs the recorded speech through an echo filter built
 * from EchoSettings, and then either plays the result or hands its path back to MainActivity. The
 * speak button plays the result on this screen. The next button clears playAfterSynth, so the
 * finished file's path goes into MainActivity.music2Path and music2Name and the activity closes.
 * With echo on and the ffmpeg object present, synthesizeSpeech writes SpeechAudio.mp3 and the
 * utterance listener starts EchoAudioTask; FfmpegCallback then plays the result or finishes the
 * activity. A single native ad is requested in onCreate and shown in its container views when it
 * arrives.
 */
package apps.ee.djmixer.myname;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class TextToSpeechActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These are static, so pitch and rate carry over between instances of the activity. Both come
     * from bars of 0 to 20 as progress / 10, so each stays between 0 and 2.0.
     */
    public static float pitch = 1, speechRate = 1;
    TextToSpeech textToSpeech;
    MediaPlayer mediaPlayer;
    EditText speechText;

    ImageView speakButton;
    RelativeLayout backButton;
    TextView nextButton, inGainText, outGainText, delayText, decayText;
    SeekBar speechRateBar, pitchBar;
    RelativeLayout inGainLayout, outGainLayout, delayLayout, decayLayout;
    SwitchCompat echoSwitch;
    LinearLayout echoParamsLayout;

    File audioFile;
    /**
     * This stays null when the check in initViews fails. Each place that starts the echo step
     * tests it first and falls back to plain speech when it is null.
     */
    d.a.a.i ffmpeg;
    String textToSpeak, outputPath;
    /**
     * echoEnabled follows the switch, which onCreate turns on. playAfterSynth is set by the speak
     * button and cleared by the next button. It decides whether the finished audio is played here
     * or stored for MainActivity.
     */
    boolean echoEnabled = true, playAfterSynth = false;
    private StartAppNativeAd nativeAd = new StartAppNativeAd(this);
    /**
     * Only the first received ad is used, and the container stays hidden when the list is empty.
     * The view fields it fills are assigned in onCreate just after loadAd is called.
     */
    private AdEventListener adListener = new AdEventListener() {
        @Override
        public void onReceiveAd(Ad loadedAd) {
            ArrayList<NativeAdDetails> ads = nativeAd.getNativeAds();
            NativeAdDetails thisAd;
            if (ads.size() > 0)
                thisAd = ads.get(0);
            else
                thisAd = null;

            // If there are no ads available - return.
            if (thisAd == null)
                return;
            adContainer.setVisibility(View.VISIBLE);

            adIcon.setImageBitmap(thisAd.getImageBitmap());
            adTitle.setText(thisAd.getTitle());
            adDescription.setText(thisAd.getDescription());
            adImageUrl.setText(thisAd.getImageUrl());

            thisAd.registerViewForInteraction(adContainer);
        }

        @Override
        public void onFailedToReceiveAd(Ad failedAd) {

        }
    };
    LinearLayout adContainer;
    ImageView adIcon;
    TextView adTitle;
    TextView adDescription;
    TextView adImageUrl;

    /**
     * This is built from EchoSettings when the instance is created, and rebuilt in onResume and
     * when leaving. With the values that the back handlers restore, it reads
     * aecho=0.6:0.6:110:0.5.
     */
    String echoFilter = "aecho="+ EchoSettings.inGain +":" + EchoSettings.outGain + ":" + EchoSettings.delay + ":" + EchoSettings.decay;

    private void initViews() {

        backButton = findViewById(R.id.back);
        nextButton = findViewById(R.id.nextTV);
        speechText = findViewById(R.id.speech_text);
        speechRateBar = findViewById(R.id.speechRateSB);
        pitchBar = findViewById(R.id.pitchSB);
        speakButton = findViewById(R.id.speakbtn);
        inGainLayout = findViewById(R.id.ingain_rel);
        inGainText = findViewById(R.id.ingain_tv);
        outGainLayout = findViewById(R.id.outgain_rel);
        outGainText = findViewById(R.id.outgain_tv);
        delayLayout = findViewById(R.id.delay_rel);
        delayText = findViewById(R.id.delay_tv);
        decayLayout = findViewById(R.id.decay_rel);
        decayText = findViewById(R.id.decay_tv);
        echoSwitch = findViewById(R.id.echoswitch);
        echoParamsLayout = findViewById(R.id.echoParams);

        mediaPlayer = new MediaPlayer();


        // The field is assigned only when d.a.a.i.a(this).a() returns true. Otherwise a toast is
        // shown and ffmpeg stays null, so speech is produced without echo.
        if (d.a.a.i.a(this).a()) {
            ffmpeg = d.a.a.i.a(TextToSpeechActivity.this);
        } else {
            Toast.makeText(TextToSpeechActivity.this, getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();
        }


        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        speakButton.setOnClickListener(this);
        inGainLayout.setOnClickListener(this);
        outGainLayout.setOnClickListener(this);
        delayLayout.setOnClickListener(this);
        decayLayout.setOnClickListener(this);


        // The EchoSettings values are Strings, so setText shows them as text and does not treat
        // them as resource ids.
        inGainText.setText(EchoSettings.inGain);
        outGainText.setText(EchoSettings.outGain);
        delayText.setText(EchoSettings.delay);
        decayText.setText(EchoSettings.decay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tts);
        // Requests one ad with its bitmap downloaded; the result is delivered to adListener.
        nativeAd.loadAd(new NativeAdPreferences().setAdsNumber(1).setAutoBitmapDownload(true).setPrimaryImageSize(2), adListener);

        adContainer = findViewById(R.id.container);
        adIcon = findViewById(R.id.ivIcon);
        adTitle = findViewById(R.id.tvTitle);
        adDescription = findViewById(R.id.tvDescription);
        adImageUrl = findViewById(R.id.tvImageUrl);

        initViews();

        Log.d("ffmpegTesting", ""+echoFilter);

        // The engine starts asynchronously. The UK locale is set only once onInit reports a status
        // other than ERROR.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                Log.d("ttsStatus", "" + status);
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.UK);
                }
            }
        });

        // The bar runs 0 to 20 and maps to a rate of progress / 10, so a rate of 1.5 gives
        // progress 15.
        speechRateBar.setMax(20);
        speechRateBar.setProgress((int) (speechRate * 10));
        speechRateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The rate is applied at once, so the next speak or synthesis uses it. Progress 0
                // gives a rate of 0.
                speechRate = ((float) progress) / 10;
                textToSpeech.setSpeechRate(speechRate);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        pitchBar.setMax(20);
        pitchBar.setProgress((int) (pitch * 10));
        pitchBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same mapping as the rate bar: progress 8 gives a pitch of 0.8.
                pitch = ((float) progress) / 10;
                textToSpeech.setPitch(pitch);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The switch is checked before its listener is attached, so startup does not stop the
        // player or change the layout.
        echoSwitch.setChecked(true);

        echoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(mediaPlayer != null)
                {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                echoEnabled = isChecked;

                if (echoEnabled) {
                    echoParamsLayout.setVisibility(View.VISIBLE);
                } else {
                    echoParamsLayout.setVisibility(View.GONE);
                }

            }
        });

    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.speakbtn:
                // Stops any playback and any speech in progress before a new request begins.
                if(mediaPlayer != null)
                {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }

                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                }

                // Marks that the result of this request is to be played here rather than handed to
                // MainActivity.
                playAfterSynth = true;

                if (speechText.getText().toString().trim().isEmpty()) {
                    speechText.setError(getString(R.string.error_text));
                } else {
                    // With echo on, the text must be written to a file first so the filter has
                    // input. Without echo, or without ffmpeg, it is spoken directly.
                    if (echoEnabled && ffmpeg != null) {

                        //textToSpeech synthesizing file at local storage
                        synthesizeSpeech();
                    } else {
                        textToSpeak = speechText.getText().toString();
                        textToSpeech.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
                    }
                }

                break;

            // Synthesizes to a file without playing it. The utterance listener or FfmpegCallback
            // then stores the path in MainActivity and finishes the activity.
            case R.id.nextTV:

                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                }

                if (speechText.getText().toString().trim().isEmpty()) {
                    speechText.setError(getString(R.string.error_text));
                } else {

                    if(mediaPlayer != null)
                    {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }

                    playAfterSynth = false;
                    synthesizeSpeech();


                }
                break;

            // Restores the default echo values, stops speech, releases the player and clears the
            // path held by MainActivity before finishing, so no file from this screen is handed
            // back.
            case R.id.back:
                EchoSettings.inGain = "0.6";
                EchoSettings.outGain = "0.6";
                EchoSettings.delay = "110";
                EchoSettings.decay = "0.5";
                echoFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain + ":" + EchoSettings.delay + ":" + EchoSettings.decay;
               textToSpeech.stop();
               textToSpeech.shutdown();
               if(mediaPlayer!=null)
               {
                   mediaPlayer.stop();
                   mediaPlayer.reset();
                   mediaPlayer.release();
               }
               MainActivity.music2Path = null;
               MainActivity.music2Name = null;
                finish();
                break;

            case R.id.ingain_rel:
            case R.id.outgain_rel:
            case R.id.delay_rel:
            case R.id.decay_rel:
                // Opens the editor for one parameter, passing the 1-based index of the tapped
                // row's id in EchoParamActivity.ROWS; an id not found there gives 0. onResume
                // reads the edited values back.
                startActivity(new Intent(this, EchoParamActivity.class).putExtra("param", EchoParamActivity.ROWS.indexOf(view.getId()) + 1));
                break;
        }
    }

    /**
     * Writes the current text to SpeechAudio.mp3 in the .TextToSpeech folder under the app-name
     * directory on external storage, creating the folder if needed. The loading dialog stays up
     * until a later step dismisses it. The listener is set before synthesizeToFile so that its
     * onDone handles this request.
     */
    @SuppressLint("NewApi")
    private void synthesizeSpeech() {

        if (speechText.getText().toString().trim().isEmpty())
        {
            speechText.setError(getString(R.string.error_text));
        }
        else
            {
                textToSpeak = speechText.getText().toString();
                File sdCard = Environment.getExternalStorageDirectory();
                String appName = getResources().getString(R.string.app_name);
                // The folder name starts with a dot, for example <storage>/<app
                // name>/.TextToSpeech.
                File dir = new File(sdCard, "/" + appName + "/." + "TextToSpeech");

                if (!dir.exists()) {
                    dir.mkdirs();
                }

                //audio file path will be created here
                String audioPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/." + "TextToSpeech";
                audioFile = new File(audioPath + "/", "SpeechAudio.mp3");

                LoadingDialog.show(TextToSpeechActivity.this);

                textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {

                        Log.d("speechTest", "started");
                    }

                    @Override
                    public void onDone(String utteranceId) {

                        // Without ffmpeg the spoken file is published, as with echo off.
                        if (echoEnabled && ffmpeg != null)
                        {
                            Log.d("speechTest", "elseee");
                            // execute() runs onPreExecute on the calling thread before it returns,
                            // and that sets outputPath, so the next two lines can read it.
                            // music2Name takes the part after the last slash, here
                            // EchoTextToSpeech.mp3.
                            new EchoAudioTask().execute();
                            MainActivity.music2Path = outputPath;
                            MainActivity.music2Name = (outputPath).substring((outputPath).lastIndexOf("/") + 1);
                        }
                        else
                            {
                                // This branch is reached from the next button when echo is off or
                                // the ffmpeg object is missing, and it hands over the unfiltered
                                // SpeechAudio.mp3.
                                if (!playAfterSynth)
                                {
                                    Log.d("speechTest", "ifff");
                                    MainActivity.music2Path = audioFile.getAbsolutePath();
                                    MainActivity.music2Name = (audioFile.getAbsolutePath()).substring((audioFile.getAbsolutePath()).lastIndexOf("/") + 1);
                                    LoadingDialog.dismiss();
                                    finish();
                                }
                            }
                        Log.d("speechTest", "done");
                        }

                    @Override
                    public void onError(String utteranceId) {

                        Log.d("speechTest", "error");
                    }

                });
                textToSpeech.synthesizeToFile(textToSpeak, null, audioFile, "utteranceId");


            }

    }
    @Override
    protected void onResume() {
        inGainText.setText(EchoSettings.inGain);
        outGainText.setText(EchoSettings.outGain);
        delayText.setText(EchoSettings.delay);
        decayText.setText(EchoSettings.decay);

        echoFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain + ":" + EchoSettings.delay + ":" + EchoSettings.decay;
       mediaPlayer.stop();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        textToSpeech.shutdown();
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        EchoSettings.inGain = "0.6";
        EchoSettings.outGain = "0.6";
        EchoSettings.delay = "110";
        EchoSettings.decay = "0.5";
        echoFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain + ":" + EchoSettings.delay + ":" + EchoSettings.decay;
       textToSpeech.stop();
       textToSpeech.shutdown();
       mediaPlayer.stop();
       MainActivity.music2Path = null;
       MainActivity.music2Name = null;
        super.onBackPressed();
    }

    @SuppressLint("StaticFieldLeak")
    private class EchoAudioTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Reads SpeechAudio.mp3, keeps all input streams (-map 0), copies any video stream
            // unchanged, and applies the echo and then a gain of 6.5, for example
            // aecho=0.6:0.6:110:0.5,volume=6.5, writing to outputPath.
            String[] command = new String[]{
                    "-i",
                    audioFile.getAbsolutePath(),
                    "-map",
                    "0",
                    "-c:v",
                    "copy",
                    "-af",
                    echoFilter + ",volume=6.5",
                    outputPath
            };
            ffmpeg.a(command, new FfmpegCallback());
            return null;
        }

        @Override
        protected void onPreExecute() {
            Log.d("ffmpegTesting", ""+echoFilter);
            outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/." + "TextToSpeech" + "/" + "EchoTextToSpeech" + ".mp3";
            // Deletes the previous result so the command writes to a fresh file at the same path.
            if (fileExists(outputPath))
                new File(outputPath).delete();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    private boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }


    /**
     * Asks the media scanner to index the app folder; the listener does nothing with the result.
     */
    private void scanMedia(File file) {
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()}, null, new MediaScanListener());
    }
    /**
     * Handlers passed with the echo command. The bodies log what they receive, and c and b also
     * dismiss the loading dialog.
     */
    private class FfmpegCallback extends d.a.a.d_2 {

        @Override
        public void a(String s) {
            Log.d("ffmpegExecuting", "Succeed :>> " + s);
        }

        @Override
        public void b(String s) {
            Log.d("ffmpegExecuting", "onProgress :>> " + s);
        }

        @Override
        public void c(String s) {
            LoadingDialog.dismiss();
            Log.d("ffmpegExecuting", "Failed :>> " + s);
        }

        @Override
        public void a() {
            Log.d("ffmpegExecuting", "started");
        }

        /**
         * Dismisses the dialog, then either plays outputPath in a new player and clears
         * playAfterSynth, or, on the next path, shuts down the engine and closes the activity. The
         * app folder is scanned in both cases.
         */
        @Override
        public void b() {
            Log.d("ffmpegExecuting", "finished");
            LoadingDialog.dismiss();
            if(playAfterSynth)
            {
                try
                {
                    // A fresh player is created for each run, and the last one released.
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    // prepare() is synchronous and throws IOException if the file cannot be read.
                    // The exception is only printed.
                    mediaPlayer.setDataSource(outputPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                playAfterSynth = false;
            }
            else
                {
                    // On this path onDone already stored outputPath in MainActivity before the
                    // task ran.
                    textToSpeech.shutdown();
                    finish();
                }
               scanMedia(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name)));

        }
    }

    private class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    }
}
