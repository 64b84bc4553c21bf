/*
 * Because the array is empty, an obtained TypedArray holds no entries to read.
 */
package apps.ee.djmixer.myname;

/**
 * The attribute set that the font views obtain at inflation. They read no value from it, so it
 * names no attribute.
 */
public class Styleable {

    public static final int[] MyMainTextView = {};
}
