/*
 * One static path, computed once when the class loads from the external storage root.
 */
package app.listeners;

import android.os.Environment;

/** Where the downloaded images are cached. */
public class CacheConfig {

    public static String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.jakintat/";
}
