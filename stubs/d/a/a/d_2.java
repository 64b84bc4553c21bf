/*
 * Stand-in for the ffmpeg library's run handler (the library is not served here): what a run
 * reports, each on the main thread.
 */
package d.a.a;

public abstract class d_2 {

    /** The run started. */
    public abstract void a();

    /** One line of ffmpeg's output. */
    public abstract void b(String line);

    /** The run succeeded; all its output. */
    public abstract void a(String output);

    /** The run failed; all its output. */
    public abstract void c(String output);

    /** The run ended, after success or failure. */
    public abstract void b();
}
