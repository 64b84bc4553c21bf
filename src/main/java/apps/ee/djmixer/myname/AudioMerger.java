/*
 * Builds argument lists in ffmpeg command-line form and runs them in one or two stages to produce
 * an mp3 in the app's Merged folder. The constructor reads the track and silence paths from
 * MainActivity's static fields. When count > 1 it first builds a concat command that joins
 * repeated copies into a temporary file. startTask then runs MergeTask or MixTask, and
 * FfmpegCallback.b() moves the work on. After the concat finishes it starts MixTask, which mixes
 * that file with the other track. After the mix finishes it clears MainActivity's static fields
 * and finishes the activity. count doubles as the stage flag, so no call may change it while a run
 * is in progress.
 */
package apps.ee.djmixer.myname;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import d.a.a.i;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class AudioMerger {

    private Context context;
    /**
     * Number of copies to repeat; after the concat stage finishes it is set to 1, so the mix's own
     * finish takes the final path in FfmpegCallback.b().
     */
    private int count;
    private String outputPath;
    /**
     * Concat output kept in the hidden mid folder; the millisecond timestamp gives each run its
     * own name.
     */
    private String tempPath;
    File midFolder;
    /**
     * Filled only when count > 1; MixTask builds its own argument array and ignores this list.
     */
    private ArrayList<String> commands = new ArrayList<>();
    i ffmpeg;
    /**
     * Set once the concat command is built; MixTask then feeds tempPath in place of one of the
     * original tracks.
     */
    private boolean filtered = false;
    MaterialDialog progress;
    /**
     * When true the first track is repeated with no silence between copies; otherwise the second
     * track is repeated, each copy followed by the silence file.
     */
    private boolean swapped;

    /**
     * Expects MainActivity's track paths and currentActivity to be set; building the object starts
     * the work, so no further call is needed.
     */
    AudioMerger(Context context, int count, boolean swapped, String outputName) {
        this.context = context;
        this.count = count;
        this.swapped=swapped;
        File outputDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/Merged");
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        midFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.MidFolder");
        if (!midFolder.exists()) {
            midFolder.mkdirs();
        }
        // Deletes files left by earlier runs so old temporary files do not pile up; only direct
        // children are removed.
        if (midFolder != null && midFolder.exists()) {
            clearDirectory(midFolder);
        }
        this.outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/Merged/" + outputName + ".mp3";

        this.tempPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.MidFolder/silenceMerged" + System.currentTimeMillis() + ".mp3";

        // If i.a(context).a() returns false, a toast is shown and the constructor returns before
        // any command is built or task started.
        if (i.a(context).a()) {
            this.ffmpeg = i.a(context);
        } else {
            Toast.makeText(context, context.getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();
            return;
        }
        String silence = MainActivity.silencePath;
        // With no silence path nothing runs and no progress dialog is created, even when swapped
        // is true.
        if (silence != null) {
            ArrayList<String> inputs = new ArrayList<>();
            String label = "";

            if(swapped){

                inputs.add("-i");
                inputs.add(MainActivity.firstTrackPath);
                MediaMetadataRetriever mediaMetaData = new MediaMetadataRetriever();
                mediaMetaData.setDataSource(context, Uri.parse(MainActivity.secondTrackPath));
                int duration = Integer.parseInt(mediaMetaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // One input per copy, so in swapped mode input index and copy index are the same.
                label = label + "[0:0]";
            }else{
                inputs.add("-i");
                inputs.add(MainActivity.secondTrackPath);
                // Silence File
                inputs.add("-i");
                inputs.add(silence);
                // Calculate Duration
                MediaMetadataRetriever mediaMetaData = new MediaMetadataRetriever();
                mediaMetaData.setDataSource(context, Uri.parse(MainActivity.firstTrackPath));
                int duration = Integer.parseInt(mediaMetaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                label = label + "[0:0][1:0]";
            }

            // The copies are concatenated first only when more than one is requested.
            if (count > 1) {
                int labelCount = 2;
                // Starts at 1 because the first copy was added above; for count = 3 in swapped
                // mode the label reads [0:0][1:0][2:0].
                for (int i = 1; i < count; i++) {
                    if(swapped){
                        inputs.add("-i");
                        inputs.add(MainActivity.firstTrackPath);
                        label = label + "[" + i + ":0]";

                    }else{
                        inputs.add("-i");
                        inputs.add(MainActivity.secondTrackPath);

                        inputs.add("-i");
                        inputs.add(silence);
                        // Labels step by two because each copy adds two inputs. For count = 3 the
                        // full label reads [0:0][1:0][2:0][3:0][4:0][5:0].
                        label = label + "[" + labelCount + ":0][" + (labelCount + 1) + ":0]";
                        labelCount = labelCount + 2;
                    }
                }

                if(swapped){
                    commands.addAll(inputs);
                    commands.add("-filter_complex");
                    // n must equal the number of labelled streams, here one per copy.
                    commands.add(label + "concat=n=" + count + ":v=0:a=1[out]");
                    commands.add("-map");
                    commands.add("[out]");
                    commands.add(tempPath);

                    Log.d("ffmpegCommand", commands + "");


                    filtered = true;
                }else{
                    commands.addAll(inputs);
                    commands.add("-filter_complex");
                    // Two streams per copy, so count = 3 gives n=6 in the order track, silence,
                    // track, silence, track, silence, and the result ends in silence.
                    commands.add(label + "concat=n=" + (count * 2) + ":v=0:a=1[out]");
                    commands.add("-map");
                    commands.add("[out]");
                    commands.add(tempPath);

                    Log.d("ffmpegCommand", commands + "");


                    filtered = true;
                }
            }

            // The dialog is built on MainActivity.currentActivity rather than the passed context;
            // it is determinate with a maximum of 100.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(MainActivity.currentActivity);
            builder.content("Generating Audio");
            builder.progress(false, 100, false);
            builder.cancelable(false);
            progress = builder.build();
            startTask();
        }
    }

    /**
     * Only files directly in dir are deleted; a subfolder that still holds files stays, since
     * File.delete fails on a non-empty directory.
     */
    private void clearDirectory(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String file : children) {
                new File(dir, file).delete();
            }
        }
    }

    /**
     * With count > 1 the concat step runs first, and the mix step follows from the callback.
     * Otherwise the two tracks are mixed directly.
     */
    private void startTask() {
        if (count > 1) {
            new MergeTask().execute(new String[]{""});
        } else {
            new MixTask().execute(new String[]{""});
        }
    }

    /**
     * ScanListener ignores the scan result, so nothing waits on the scan.
     */
    private void scanMedia(File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new ScanListener());
    }

    private class ScanListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String str, Uri uri) {
        }

        private ScanListener() {
        }

    }

    @SuppressLint({"StaticFieldLeak"})
    private class MergeTask extends AsyncTask<String, String, String> {
        private MergeTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AudioMerger.this.progress.setContent("Generating Audio");
            AudioMerger.this.progress.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            AudioMerger.this.ffmpeg.a(AudioMerger.this.commands.toArray(new String[AudioMerger.this.commands.size()]), new FfmpegCallback());
            return "executed";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    @SuppressLint({"StaticFieldLeak"})
    private class MixTask extends AsyncTask<String, String, String> {
        private MixTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AudioMerger.this.progress.setContent("Saving File");
            AudioMerger.this.progress.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String speaker = MainActivity.firstTrackPath;
            String song = MainActivity.secondTrackPath;
            // Swapped mode replaces the first track with its repeated copies; the other mode
            // replaces the second track with its copies and silences.
            if (swapped && AudioMerger.this.filtered) {
                speaker = AudioMerger.this.tempPath;
                song = MainActivity.secondTrackPath;
            } else if (!swapped && AudioMerger.this.filtered) {
                speaker = MainActivity.firstTrackPath;
                song = AudioMerger.this.tempPath;
            }
            // -y replaces an earlier mix of the same name. duration=shortest ends the output with
            // the shorter input. volume=4 raises the level after mixing.
            AudioMerger.this.ffmpeg.a(new String[]{"-y", "-i", speaker, "-i", song, "-filter_complex", "amix=inputs=2:duration=shortest:dropout_transition=2,volume=4", AudioMerger.this.outputPath}, new FfmpegCallback());
            return "executed";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Receives the outcome of each run; the no-argument b() chains the stages and does the final
     * cleanup.
     */
    private class FfmpegCallback extends d.a.a.d_2 {
        private FfmpegCallback() {
        }

        @Override
        public void a(String s) {
            Log.d("ffmpegExecuting", "Succeed :>> " + s);
        }

        @Override
        public void b(String s) {
            // Reads the text between "time=" and " bitrate"; a line without both markers leaves
            // the progress unchanged.
            int index = s.indexOf("time=");
            int lastIndex = s.indexOf(" bitrate");
            if (index != -1 && lastIndex != -1) {
                String time = s.substring(index + 5, lastIndex);
                if (time != "") {
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // The cast applies before the division, so milliseconds are divided by
                        // 300. For "00:00:15.00", 15000 / 300 gives 50, and 30 s of output reaches
                        // the dialog's maximum of 100.
                        int progressInt = (int) dateFormat.parse("1970-01-01 " + time).getTime() / 300;
                        AudioMerger.this.progress.setProgress(progressInt);
                        Log.d("ffmpegExecutingprogress", "=======PROGRESS======== " + progressInt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void c(String s) {
            // Closes the shared LoadingDialog and logs the message; this class's own progress
            // dialog is left as it is.
            LoadingDialog.dismiss();
            Log.d("ffmpegExecuting", "Failed :>> " + s);
        }

        @Override
        public void a() {
            Log.d("ffmpegExecuting", "started");
        }

        @Override
        public void b() {
            Log.d("ffmpegExecuting", "finished");
            // After the concat stage, starts the mix and marks the next finish as the last one by
            // setting count to 1.
            if (AudioMerger.this.count > 1) {
                new MixTask().execute(new String[]{""});
                AudioMerger.this.count = 1;
                return;
            }
            // Clears the shared static fields so the next session starts with no tracks chosen,
            // then closes the current activity.
            MainActivity.firstTrackPath = null;
            MainActivity.secondTrackPath = null;
            MainActivity.firstTrackName = null;
            MainActivity.secondTrackName = null;
            MainActivity.silencePath = null;
            MainActivity.mixName = null;
            MainActivity.currentActivity.finish();

            AudioMerger.this.progress.setProgress(100);
            AudioMerger.this.progress.dismiss();

            // Scans the new file so it shows up in media apps.
            AudioMerger.this.scanMedia(new File(AudioMerger.this.outputPath));
        }
    }
}
