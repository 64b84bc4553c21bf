/*
 * Lets the user choose a first music track for MainActivity, either one of the bundled raw tracks
 * listed in a RecyclerView or any audio file picked through the system picker. The choice is
 * published through the static MainActivity.music1Path and music1Name. Tapping a bundled row
 * copies its raw resource into a hidden .Ringtones folder on external storage when no copy is
 * there yet, and records the row in EchoSettings.selectedIndex. The fab sends an
 * ACTION_GET_CONTENT request, and onActivityResult turns its result into a file path. rawIds and
 * trackNames are parallel arrays indexed by adapter position, and position 0 means no track.
 */
package apps.ee.djmixer.myname;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MusicFilesActivity extends AppCompatActivity {
    RecyclerView musicList;
    ImageView fab;
    Uri ringtoneUri;
    RelativeLayout backLayout;
    TrackAdapter adapter;
    /**
     * Parallel to trackNames: entry i is the raw resource for row i, and the leading 0 stands for
     * "None", which has no resource. Both arrays must keep the same length and order, because
     * getItemCount uses this one's length while onBindViewHolder indexes trackNames.
     */
    int[] rawIds={
            0, R.raw.alone, R.raw.armywizard, R.raw.beatsmix, R.raw.discoremix, R.raw.djhakki,
            R.raw.djmixx, R.raw.djremix, R.raw.middledjsnake, R.raw.mix, R.raw.nagin,
            R.raw.newdjeffect, R.raw.nicetone, R.raw.remix, R.raw.shenai, R.raw.techno,
            R.raw.tiesto, R.raw.usher,
    };
    public static String[] trackNames = {
            "None", "Alone", "Army Wizard", "Beats Mix", "Disco Remix", "DJ Hakki",
            "DJ Mix", "DJ Remix", "Middle DJ Snake", "Mix", "Naagin",
            "New DJ Effect", "Nice Tone", "Remix", "Shenai", "Techno",
            "Tiesto", "Usher",
    };




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one the fab's picker intent uses; only a successful pick is
        // handled, and a cancelled one leaves the current selection as it was.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                ringtoneUri = data.getData();
                RingtoneManager.getRingtone(this,ringtoneUri).getTitle(this);
                try {
                     // If resolving the path or taking its name throws, the exception is only
                     // printed and the activity stays open instead of finishing.
                     MainActivity.music1Path=UriPathResolver.resolvePath(getApplicationContext(),data.getData());

                    Log.d("music1Path",""+MainActivity.music1Path);
                    // The name is the text after the last slash, e.g. "/storage/Music/song.mp3"
                    // gives "song.mp3".
                    MainActivity.music1Name=MainActivity.music1Path.substring(MainActivity.music1Path.lastIndexOf("/")+1);
                    finish();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_music_files);
        musicList = findViewById(R.id.musicListRV);
        fab = findViewById(R.id.fab);
        TextView next = findViewById(R.id.nextTV);
        backLayout = findViewById(R.id.back);

        adapter = new TrackAdapter();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent();
                    //restricts the picker to audio files
                    intent.setType("audio/*");
                    //allows to select data and return it
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    //starts new activity to select file and return data
                    startActivityForResult(intent,1);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        musicList.setHasFixedSize(true);
        musicList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        musicList.setAdapter(adapter);
    }



    private class TrackAdapter extends RecyclerView.Adapter<MusicFilesActivity.TrackAdapter.TrackViewHolder> {
        @Override
        public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TrackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null));
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onBindViewHolder(MusicFilesActivity.TrackAdapter.TrackViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            holder.nameText.setText(trackNames[position]);
            // Odd positions get the translucent aqua colour and even ones white, so row 1
            // ("Alone") is tinted and row 2 ("Army Wizard") is white.
            if (position % 2 == 1) {
                holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            } else {
                holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }
            // Only the row whose position equals the shared EchoSettings.selectedIndex shows the
            // tick; the click handler updates that index and calls notifyDataSetChanged so the
            // previous tick is cleared.
            if (EchoSettings.selectedIndex == position){
                holder.tickIcon.setVisibility(View.VISIBLE);
            } else {
                holder.tickIcon.setVisibility(View.GONE);
            }
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The numeric resource id is used as the file name under
                    // <app_name>/.Ringtones, so each bundled track maps to one fixed file and an
                    // existing copy is reused rather than copied again.
                    MainActivity.music1Path = Environment.getExternalStorageDirectory() + "/" +
                            getString(R.string.app_name) + "/.Ringtones" + File.separator + rawIds[position] + ".mp3";
                    MainActivity.music1Name = trackNames[position];
                    // "None" has no raw resource to copy
                    if (position != 0 && !fileExists(MainActivity.music1Path)) {
                        File appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                        if (!appFolder.exists()) {
                            appFolder.mkdir();
                        }
                        File ringtonesFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Ringtones");
                        if (!ringtonesFolder.exists()) {
                            ringtonesFolder.mkdir();
                        }
                        // Emptying the folder before the copy removes earlier track copies, so
                        // choosing another bundled track replaces the previous file rather than
                        // adding to it.
                        if (ringtonesFolder.exists()) {
                            clearFolder(ringtonesFolder);
                        }

                        String name = rawIds[position] + ".mp3";
                        try {
                            // A failed copy is only printed; music1Path still names the target
                            // file and the activity still finishes.
                            copyRawResource(MusicFilesActivity.this, rawIds[position], ringtonesFolder.getAbsolutePath() + File.separator + name);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    finish();

                    // The assignment stores the tapped position as the new selection, and its
                    // result is tested, so choosing "None" (position 0) clears both MainActivity
                    // fields set just above.
                    if ((EchoSettings.selectedIndex = position) == 0) {
                        MainActivity.music1Path = null;
                        MainActivity.music1Name = null;
                    }
                    notifyDataSetChanged();

                }

                private boolean fileExists(String uri) {
                    File file = new File(uri);
                    return file.exists();
                }
            });
        }

        @Override
        public int getItemCount() {

            return rawIds.length;
        }

        class TrackViewHolder extends RecyclerView.ViewHolder {
            ImageView tickIcon;
            RelativeLayout rowLayout, playPause, moreLayout;
            TextView nameText;

            TrackViewHolder(View itemView) {
                super(itemView);
                rowLayout = itemView.findViewById(R.id.rel);
                playPause = itemView.findViewById(R.id.playPause);
                nameText = itemView.findViewById(R.id.pretv);
                moreLayout = itemView.findViewById(R.id.more);
                tickIcon = itemView.findViewById(R.id.ticked);

            }
        }
    }
    /**
     * Streams the raw resource into outputFilePath 1024 bytes at a time, creating or overwriting
     * the file; both streams are closed in the finally block whether or not the copy loop throws.
     */
    static void copyRawResource(Context context, int rawId, String outputFilePath) throws IOException {
        FileOutputStream out = new FileOutputStream(outputFilePath);
        InputStream in = context.getResources().openRawResource(rawId);

        byte[] buffer = new byte[1024];
        int read;
        try {
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
    /**
     * Deletes each direct entry of the directory; a path that is not a directory is left
     * untouched.
     */
    private void clearFolder(File path) {
        if (path.isDirectory()) {
            for (String child : path.list())
                new File(path, child).delete();
        }
    }

}
