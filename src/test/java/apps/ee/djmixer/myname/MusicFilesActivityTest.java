/*
 * Checks the two ways MusicFilesActivity chooses the music. One is tapping a row of the bundled
 * list, where row 0 clears the choice and row 1 copies the Alone track out to a file. The other is
 * picking a file through the system picker, with both a file URI and a media content URI. Every
 * path ends with the result in MainActivity.music1Path and music1Name and the screen finishing.
 */
package apps.ee.djmixer.myname;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MusicFilesActivityTest {

    private MusicFilesActivity open() {
        MusicFilesActivity activity = Robolectric.buildActivity(MusicFilesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.musicListRV);
        // A measure and layout pass makes the RecyclerView bind view holders; without it,
        // findViewHolderForAdapterPosition returns null and tapRow cannot click.
        list.measure(0, 0);
        // The 5000 pixel height leaves room for the rows the tests tap to be laid out.
        list.layout(0, 0, 1000, 5000);
        return activity;
    }

    private void tapRow(MusicFilesActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.musicListRV);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void aRowCopiesItsTrackAndNoneClearsIt() throws Exception {
        MusicFilesActivity activity = open();
        assertEquals(18, ((RecyclerView) activity.findViewById(R.id.musicListRV)).getAdapter().getItemCount());
        tapRow(activity, 1);
        // The copy is named after the raw resource id and kept under .Ringtones.
        File copy = new File(Host.appFolder() + "/.Ringtones/" + R.raw.alone + ".mp3");
        assertEquals(copy.getPath(), MainActivity.music1Path);
        assertEquals("Alone", MainActivity.music1Name);
        byte[] raw = new byte[(int) copy.length()];
        activity.getResources().openRawResource(R.raw.alone).read(raw);
        // The copy must match the raw resource byte for byte.
        assertArrayEquals(raw, Files.readAllBytes(copy.toPath()));
        assertTrue(activity.isFinishing());

        activity = open();
        // Row 0 clears both music fields instead of choosing a track.
        tapRow(activity, 0);
        assertNull(MainActivity.music1Path);
        assertNull(MainActivity.music1Name);
        assertTrue(activity.isFinishing());

        activity = open();
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    private void pick(Uri picked) {
        MusicFilesActivity activity = open();
        activity.findViewById(R.id.fab).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The fab starts the picker for a result; receiveResult then delivers the chosen URI as if
        // the user had picked it.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals("audio/*", picker.getType());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPickedFileBecomesTheMusic() throws Exception {
        // Gives every MediaPlayer data source in this test a one-second duration, so a player
        // opened on the picked file finds media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String path = Host.audioFile(R.raw.usher, Host.appFolder() + "/Music/picked.mp3");
        // A file URI is used as its own path, and the name is the file's last path segment.
        pick(Uri.fromFile(new File(path)));
        assertEquals(path, MainActivity.music1Path);
        assertEquals("picked.mp3", MainActivity.music1Name);

        String stored = Host.audioFile(R.raw.shenai, Host.appFolder() + "/Music/stored.mp3");
        // Registers a provider for the media authority. Its query returns one row, with the stored
        // path in the data column and "7" in any other column asked for.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection) {
                    row.add(column.equals(MediaStore.MediaColumns.DATA) ? stored : "7");
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return "audio/mpeg";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        Uri media = Uri.parse("content://media/external/audio/media/7");
        pick(media);
        // The content URI resolves through that row's data column to the stored file.
        assertEquals(stored, MainActivity.music1Path);
        assertEquals("stored.mp3", MainActivity.music1Name);
    }
}
