/*
 * Two public, non-final static strings hold a store page link for the developer and a credit line
 * naming the app's store page.
 */
package apps.ee.djmixer.myname;

public class AppLinks {

    public static String developerUrl = "https://play.google.com/store/apps/developer?id=Example+Studio";

    public static String creditText = "Created via - https://play.google.com/store/apps/details?id=apps.ee.djmixer.myname";

}
