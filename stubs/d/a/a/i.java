/*
 * Stand-in for the ffmpeg library (not served here): it runs the machine's own ffmpeg with the
 * callers' arguments on a thread of its own and reports to a d_2 on the main thread. ffmpeg gets
 * no input, so a run that would ask before overwriting fails instead of waiting.
 */
package d.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class i {

    private static i instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The shared instance. */
    public static synchronized i a(Context context) {
        if (instance == null) {
            instance = new i();
        }
        return instance;
    }

    /** Whether an ffmpeg program is on the PATH. */
    public boolean a() {
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            if (new File(dir, "ffmpeg").canExecute()) {
                return true;
            }
        }
        return false;
    }

    /** Runs ffmpeg with args in the background. */
    public void a(final String[] args, final d_2 handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.a();
                    }
                });
                final StringBuilder output = new StringBuilder();
                boolean ok;
                try {
                    List<String> command = new ArrayList<>(Arrays.asList(args));
                    command.add(0, "ffmpeg");
                    Process process = new ProcessBuilder(command).redirectErrorStream(true)
                            .redirectInput(new File("/dev/null")).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (String line; (line = reader.readLine()) != null; ) {
                        output.append(line).append('\n');
                        final String current = line;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.b(current);
                            }
                        });
                    }
                    ok = process.waitFor() == 0;
                } catch (Exception e) {
                    output.append(e);
                    ok = false;
                }
                final boolean succeeded = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            handler.a(output.toString());
                        } else {
                            handler.c(output.toString());
                        }
                        handler.b();
                    }
                });
            }
        }).start();
    }
}
