/*
 * Previews a recording passed in the "path" extra and hands it on as MainActivity's second track,
 * with an optional echo effect. The echo is applied by building ffmpeg command-line arguments from
 * the four EchoSettings values, which are edited in EchoParamActivity and rebuilt into echoFilter
 * on every onResume. EchoEncodeTask runs these arguments off the main thread and writes a fixed
 * EchoAudio.mp3 under .Recordings. FfmpegCallback then plays that output when the play button
 * started the encode, or finishes the activity when Next did. Leaving through back resets the echo
 * settings to their defaults and clears MainActivity.music2Path and music2Name.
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
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import d.a.a.i;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RecordedAudioActivity extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout backLayout;
    TextView nextButton, inGainText, outGainText, decayText, delayText;
    ImageView playButton;
    TextView audioNameText;
    MediaPlayer player;
    SwitchCompat echoSwitch;
    LinearLayout echoParamsLayout;
    String recordedPath, echoPath;
    /**
     * echoEnabled mirrors the echo switch, which starts checked. Only the play button sets
     * encodeThenPlay, so FfmpegCallback.b() plays the output instead of finishing; b() clears the
     * flag again after playing.
     */
    boolean echoEnabled = true, encodeThenPlay = false;

    //ffmpeg


    i ffmpeg;

    // adItems
    LinearLayout adContainer;
    ImageView adIcon;
    TextView adTitle, adDescription, adImageUrl;
    private StartAppNativeAd nativeAd = new StartAppNativeAd(this);
    /**
     * Only the first ad returned is shown; with an empty list nothing changes and the container
     * keeps the visibility the layout gave it.
     */
    private AdEventListener adListener = new AdEventListener() {

        @Override
        public void onReceiveAd(Ad loadedAd) {

            ArrayList<NativeAdDetails> ads = nativeAd.getNativeAds();
            NativeAdDetails ad = null;
            if (ads.size() > 0) {
                ad = ads.get(0);
            }
            if (ad == null) {
                return;
            }
            adContainer.setVisibility(View.VISIBLE);
            adIcon.setImageBitmap(ad.getImageBitmap());
            adTitle.setText(ad.getTitle());
            adDescription.setText(ad.getDescription());
            adImageUrl.setText(ad.getImageUrl());
            ad.registerViewForInteraction(adContainer);

        }

        @Override

        public void onFailedToReceiveAd(Ad failedAd) {

        }
    };
    /**
     * Built from EchoSettings when the activity object is created, in ffmpeg's aecho order
     * in_gain:out_gain:delays:decays, so the defaults give "aecho=0.6:0.6:110:0.5". Because the
     * settings are static and change while this activity exists, onResume, onBackPressed and the
     * back button rebuild it.
     */
    String echoFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain + ":" + EchoSettings.delay + ":" + EchoSettings.decay;

    private void initViews() {
        backLayout = findViewById(R.id.back);
        nextButton = findViewById(R.id.nextTV);
        audioNameText = findViewById(R.id.audioName);
        RelativeLayout inGainRel = findViewById(R.id.ingain_rel), outGainRel = findViewById(R.id.outgain_rel), delayRel = findViewById(R.id.delay_rel),
                decayRel = findViewById(R.id.decay_rel);
        inGainText = findViewById(R.id.ingain_tv);
        outGainText = findViewById(R.id.outgain_tv);
        delayText = findViewById(R.id.delay_tv);
        decayText = findViewById(R.id.decay_tv);
        playButton = findViewById(R.id.playbtn);
        // When this check fails ffmpeg stays null, and both the play button and Next test for that
        // to skip encoding and use the plain recording.
        if (i.a(this).a()) {
            // ffmpeg is supported
            ffmpeg = i.a(this);
        } else {
            // ffmpeg is not supported
            Toast.makeText(this, getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();
        }
        player = new MediaPlayer();
        echoSwitch = findViewById(R.id.echoswitch);
        echoParamsLayout = findViewById(R.id.echoParams);
        // Every encode writes to this same file, and the -y argument in EchoEncodeTask lets it be
        // overwritten each time.
        echoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/.Recordings/EchoAudio.mp3";
        backLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        inGainRel.setOnClickListener(this);
        outGainRel.setOnClickListener(this);
        delayRel.setOnClickListener(this);
        decayRel.setOnClickListener(this);
        // The EchoSettings values are Strings and are shown as stored; onResume sets them again
        // after EchoParamActivity returns.
        inGainText.setText(EchoSettings.inGain);
        outGainText.setText(EchoSettings.outGain);
        delayText.setText(EchoSettings.delay);
        decayText.setText(EchoSettings.decay);
    }

    @Override
    public void onBackPressed() {

        // Restores the default echo parameters so the next visit starts from 0.6, 0.6, 110 ms and
        // 0.5; the back button in onClick repeats the same reset.
        EchoSettings.inGain = "0.6";
        EchoSettings.outGain = "0.6";
        EchoSettings.delay = "110";
        EchoSettings.decay = "0.5";

        echoFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain + ":" + EchoSettings.delay + ":" + EchoSettings.decay;
        player.stop();
        MainActivity.music2Path = null;
        MainActivity.music2Name = null;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Stopping and resetting puts the player back in its idle state, so preview
                // playback ends before leaving and the player can take a new data source later.
                if (player != null)
                    {
                        player.stop();
                        player.reset();

                    }

                    EchoSettings.inGain = "0.6";
                    EchoSettings.outGain = "0.6";
                    EchoSettings.delay = "110";
                    EchoSettings.decay = "0.5";

                    echoFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain + ":" + EchoSettings.delay + ":" + EchoSettings.decay;


                    MainActivity.music2Path = null;
                    MainActivity.music2Name = null;

                finish();
              break;
            case R.id.nextTV:
                if (player != null)
                {
                    player.stop();
                    player.reset();

                }

                // Without ffmpeg the recording itself is handed on, as with echo off.
                if (echoEnabled && ffmpeg != null) {
                    LoadingDialog.show(this);
                    // music2Path is pointed at the echo output before the encode runs; finishing
                    // is left to FfmpegCallback.b(), because encodeThenPlay is false on this path.
                    MainActivity.music2Path = echoPath;
                    MainActivity.music2Name = echoPath.substring(echoPath.lastIndexOf("/") + 1);
                    new EchoEncodeTask().execute();
                } else {
                    MainActivity.music2Path = recordedPath;
                    MainActivity.music2Name = recordedPath.substring(recordedPath.lastIndexOf("/") + 1);
                    finish();
                }
                break;
            case R.id.ingain_rel:
            case R.id.outgain_rel:
            case R.id.delay_rel:
            case R.id.decay_rel:
                if (player != null)
                {
                    player.stop();
                    player.reset();

                }

                Intent intent = new Intent(this, EchoParamActivity.class);
                // Tells EchoParamActivity which parameter to edit as the 1-based position of the
                // tapped row's id in EchoParamActivity.ROWS, e.g. the first id in ROWS is sent as
                // 1.
                intent.putExtra("param", EchoParamActivity.ROWS.indexOf(v.getId()) + 1);
                startActivity(intent);
                break;
            case R.id.playbtn:
                if (player != null)
                {
                    player.stop();
                    player.reset();

                }
                Log.d("recordedPath", "" + recordedPath);
                if (echoEnabled && ffmpeg != null) {
                    LoadingDialog.show(this);
                    // Every press re-encodes, so playback always reflects the current echoFilter.
                    encodeThenPlay = true;
                    new EchoEncodeTask().execute();
                } else {
                    Log.d("recordedPath", "IN ELSE:>>" + recordedPath);
                    // Without echo, the old player is released and replaced, and the recording is
                    // prepared synchronously on the main thread before it starts.
                    player.release();
                    player = new MediaPlayer();

                    try {
                        player.setDataSource(recordedPath);
                        player.prepare();
                        player.start();

                        break;

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recorded_audio);

        nativeAd.loadAd(new NativeAdPreferences()
                .setAdsNumber(1)
                .setAutoBitmapDownload(true)
                .setPrimaryImageSize(2), adListener);

        // inizial view
        adContainer = findViewById(R.id.container);

        adIcon = findViewById(R.id.ivIcon);

        adTitle = findViewById(R.id.tvTitle);

        adDescription = findViewById(R.id.tvDescription);

        adImageUrl = findViewById(R.id.tvImageUrl);


        initViews();

        // The launching intent must supply "path", since substring is called on it directly. The
        // shown name is the part after the last slash, e.g. ".../.Recordings/take1.mp3" shows
        // "take1.mp3". initViews must run first so that audioNameText exists.
        recordedPath = getIntent().getStringExtra("path");
        audioNameText.setText(recordedPath.substring(recordedPath.lastIndexOf("/") + 1));
        Log.d("recordedPath", "" + recordedPath);

        // The switch is checked before its listener is attached, so echoEnabled keeps its initial
        // true without the listener running.
        echoSwitch.setChecked(true);
        echoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (player != null)
                {
                    player.stop();
                    player.reset();

                }
                // Toggling also stops any preview, and the echo parameter rows are shown only
                // while echo is on.
                echoEnabled = isChecked;
                if (echoEnabled) {
                    echoParamsLayout.setVisibility(View.VISIBLE);
                } else {
                    echoParamsLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and again on return from EchoParamActivity, so the labels and
        // echoFilter pick up any edited EchoSettings before the next encode.
        inGainText.setText(EchoSettings.inGain);
        outGainText.setText(EchoSettings.outGain);
        delayText.setText(EchoSettings.delay);
        decayText.setText(EchoSettings.decay);

        echoFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain + ":" + EchoSettings.delay + ":" + EchoSettings.decay;
        super.onResume();
    }


    @SuppressLint("StaticFieldLeak")
    private class EchoEncodeTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            Log.d("ffmpegTesting", "" + echoFilter);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // All ten slots are filled in this fixed order; with default settings the audio filter
            // argument becomes "aecho=0.6:0.6:110:0.5,volume=6.5", where the volume stage
            // multiplies the echoed signal by 6.5.
            String cmd[] = new String[10];

            // -y lets ffmpeg overwrite an existing EchoAudio.mp3 instead of stopping to ask.
            cmd[0] = "-y";

            //input file to encode
            cmd[1] = "-i";
            cmd[2] = recordedPath;

            //map all streams of the input file

            cmd[3] = "-map";
            cmd[4] = "0";

            //copy any video stream unchanged
            cmd[5] = "-c:v";
            cmd[6] = "copy";

            //specify modification to be applied to audio stream

            cmd[7] = "-af";
            cmd[8] = echoFilter + ",volume=6.5";
            //specify where to put the file

            cmd[9] = echoPath;
            // The argument array goes to ffmpeg.a together with a new FfmpegCallback;
            // onPostExecute adds nothing, so everything that follows the encode is handled in the
            // callback.
            ffmpeg.a(cmd, new FfmpegCallback());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }


    }

    private void scanMedia(File file) {
        // Asks the media scanner to scan the given path; MediaScanListener ignores the result.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()}, null, new MediaScanListener());

    }
    /**
     * Only c(String) and b() change state, and both dismiss the loading dialog shown before
     * EchoEncodeTask starts; the other overrides only log.
     */
    private class FfmpegCallback extends d.a.a.d_2 {
        @Override
        public void a(String message) {
            Log.d("ffmpegExecuting", "Succeed :>> " + message);
        }

        @Override
        public void b(String message) {
            Log.d("ffmpegExecuting", "onProgress :>> " + message);
        }

        @Override
        public void c(String message) {
            LoadingDialog.dismiss();
            Log.d("ffmpegExecuting", "Failed :>> " + message);
        }

        @Override
        public void a() {
            Log.d("ffmpegExecuting", "started");
        }

        @Override
        public void b() {
            Log.d("ffmpegExecuting", "finished");
            LoadingDialog.dismiss();
            // With encodeThenPlay set, the new echoPath file is played and the flag is cleared,
            // leaving the activity open; otherwise the Next action ends here with finish(). In
            // either case the app folder is scanned afterwards.
            if (encodeThenPlay) {
                try {
                    player.release();
                    player = new MediaPlayer();
                    player.setDataSource(echoPath);
                    Log.d("ffmpegExecuting", "finished>>"+echoPath);

                    player.prepare();
                    player.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                encodeThenPlay = false;
            } else {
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
