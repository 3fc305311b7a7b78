/*
 * Fetches images from one server and posts multipart forms to it, keeping downloaded images as
 * JPEG files under CacheConfig.cacheDir. loadImage and loadBitmap each first read a flag or stored
 * version from a DatabaseHelper and try the cache file. On a miss they download from SERVER plus a
 * fixed script path plus the caller's url, decode the image and rewrite the cache file. On
 * SSLException they repeat the whole lookup once. postRequest and saveError send a MultipartEntity
 * and turn the reply into a string through readResponse, and errorJson supplies the text for every
 * failure. makeCircle crops a bitmap to a bordered circle.
 */
package app.listeners;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.lordedor.jakintat.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;

public class ApiClient {

    /** The server's address; the system property jakintat.server (such as http://127.0.0.1:8765) points it elsewhere. */
    public static final String SERVER = System.getProperty("jakintat.server", "https://www.rideservice.example");

    /**
     * Used to build each DatabaseHelper and to read the connection-error string in errorJson.
     */
    public final Context context;

    /**
     * Returns the image for path in the given mode, or null. Modes 0 to 4 each pick a cache file
     * prefix; any other mode has no cache file, so nothing is read or written for it. Every
     * failure inside is swallowed. Only the first URL is built outside a try, so a malformed
     * address is the one error that reaches the caller.
     */
    public Bitmap loadImage(int mode, String path, String url) throws MalformedURLException {

        Bitmap image = null;

        File cacheFile = null;
        // The database is opened only to read the slow-connection flag, and it is closed before
        // any network work starts. A failing createDatabase does not stop openDatabase from being
        // tried.
        DatabaseHelper db = new DatabaseHelper(context);
        try { db.createDatabase(); } catch (Exception ignored) {}
        db.openDatabase();
        boolean useCache = db.isSlowConnection();
        db.close();

        // Cache file prefix depends on the image mode
        switch (mode) {
            case 0:
                cacheFile = new File(CacheConfig.cacheDir + "D" + path + ".oj");
                break;
            case 1:
                cacheFile = new File(CacheConfig.cacheDir + "CM" + path + ".oj");
                break;
            case 2:
                cacheFile = new File(CacheConfig.cacheDir + "M" + path + ".oj");
                break;
            case 3:
                // Example: mode 3 with path "42" names cacheDir + "MNS42.oj". cacheDir is joined
                // without a separator, so the file lands inside that folder only if cacheDir ends
                // with one.
                cacheFile = new File(CacheConfig.cacheDir + "MNS" + path + ".oj");
                break;
            case 4:
                cacheFile = new File(CacheConfig.cacheDir + "MN" + path + ".oj");
                break;
        }

        try {
            // A cached file is used whenever it decodes, however old it is. decodeFile returns
            // null for a file it cannot read as an image, and that falls through to a download.
            if (cacheFile != null && cacheFile.exists()) {
                image = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            }
        } catch (Exception ignored) {}

        // The network is tried only on a cache miss, and only if the slow-connection flag is off
        // or the mode is 0. Example: flag on, mode 2, no cache file: null is returned without any
        // request.
        if (!useCache || mode == 0) {
            if (image == null) {
                URL urlHttps = new URL(SERVER + "/adghet546yhrjfn4and/androiduser.php" + url);
                try {
                    URLConnection conn = urlHttps.openConnection();
                    conn.setDefaultUseCaches(true);
                    conn.setUseCaches(true);
                    // The 15-second limit covers only opening the connection; no read timeout is
                    // set here.
                    conn.setConnectTimeout(15000);
                    InputStream is = (InputStream) conn.getContent();

                    try {
                        image = BitmapFactory.decodeStream(is);
                    } catch (OutOfMemoryError e) {
                        // The first decode consumed the stream: the smaller decode reads a fresh one.
                        is.close();
                        conn = urlHttps.openConnection();
                        conn.setConnectTimeout(15000);
                        is = (InputStream) conn.getContent();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 2 keeps every second pixel in each direction: a 2000×1500
                        // image decodes as 1000×750, a quarter of the memory.
                        options.inSampleSize = 2;
                        image = BitmapFactory.decodeStream(is, null, options);
                    }
                    is.close();

                    // The cache is touched only after a successful decode, so a failed download
                    // leaves any earlier file as it was.
                    if (image != null) {
                        if (cacheFile != null && cacheFile.exists()) {
                            cacheFile.delete();
                        }
                        File dir = new File(CacheConfig.cacheDir);
                        // mkdirs creates cacheDir on first use and does nothing when the folder
                        // already exists.
                        dir.mkdirs();

                        if (cacheFile != null) {
                            // If the write fails, the exception goes to the outer catch after
                            // image is already set, so the caller still gets the downloaded
                            // bitmap; only the cache file is missing.
                            try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                                // Every image is stored as JPEG at quality 90, whatever its source
                                // format, so transparency is lost in the cached copy.
                                image.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                out.flush();
                            }
                        }
                    }
                } catch (SSLException eSSL) {
                    // Retry once more over the same secure address when the secure connection fails
                    db = new DatabaseHelper(context);
                    try { db.createDatabase(); } catch (Exception ignored) {}
                    db.openDatabase();
                    // The flag and the cache file are read again, so the retry repeats the full
                    // lookup, including a cache read, before a second download.
                    boolean useCache2 = db.isSlowConnection();
                    db.close();

                    cacheFile = null;
                    switch (mode) {
                        case 0:
                            cacheFile = new File(CacheConfig.cacheDir + "D" + path + ".oj");
                            break;
                        case 1:
                            cacheFile = new File(CacheConfig.cacheDir + "CM" + path + ".oj");
                            break;
                        case 2:
                            cacheFile = new File(CacheConfig.cacheDir + "M" + path + ".oj");
                            break;
                        case 3:
                            cacheFile = new File(CacheConfig.cacheDir + "MNS" + path + ".oj");
                            break;
                        case 4:
                            cacheFile = new File(CacheConfig.cacheDir + "MN" + path + ".oj");
                            break;
                    }

                    try {
                        if (cacheFile != null && cacheFile.exists()) {
                            image = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                        }
                    } catch (Exception ignored) {}

                    // A failure in this second attempt is swallowed too. The result is then
                    // whatever the cache read gave, possibly null.
                    if (!useCache2 || mode == 0) {
                        if (image == null) {
                            urlHttps = new URL(SERVER + "/adghet546yhrjfn4and/androiduser.php" + url);
                            try {
                                URLConnection conn = urlHttps.openConnection();
                                conn.setDefaultUseCaches(true);
                                conn.setUseCaches(true);
                                conn.setConnectTimeout(15000);
                                InputStream is = (InputStream) conn.getContent();

                                try {
                                    image = BitmapFactory.decodeStream(is);
                                } catch (OutOfMemoryError e) {
                                    // The first decode consumed the stream: the smaller decode reads a fresh one.
                                    is.close();
                                    conn = urlHttps.openConnection();
                                    conn.setConnectTimeout(15000);
                                    is = (InputStream) conn.getContent();
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 2;
                                    image = BitmapFactory.decodeStream(is, null, options);
                                }
                                is.close();

                                if (image != null) {
                                    if (cacheFile != null && cacheFile.exists()) {
                                        cacheFile.delete();
                                    }
                                    File dir = new File(CacheConfig.cacheDir);
                                    dir.mkdirs();

                                    if (cacheFile != null) {
                                        try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                                            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                            out.flush();
                                        }
                                    }
                                }
                            } catch (Exception ignored) {}
                        }
                    }
                } catch (Exception ignored) {}
            }
        }

        // null means neither the cache nor a download produced an image, and callers must allow
        // for it.
        return image;
    }

    /**
     * Returns the picture for id, reading the cached file only while the value DatabaseHelper
     * stores for id equals version. Example: stored 3, asked for 4: the cache is skipped, the
     * image downloaded, the file overwritten and 4 recorded, so the next call with 4 reads the
     * file. Unlike loadImage, it never checks the slow-connection flag.
     */
    public Bitmap loadBitmap(String id, int version, String url) throws MalformedURLException {

        Bitmap image = null;

        File cacheFile = new File(CacheConfig.cacheDir + "P" + id + ".oj");

        DatabaseHelper db = new DatabaseHelper(context);
        try { db.createDatabase(); } catch (Exception ignored) {}
        db.openDatabase();
        int storedVersion = db.getEntryCount(id);
        db.close();

        if (storedVersion == version) {
            try {
                if (cacheFile.exists()) {
                    image = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                }
            } catch (Exception ignored) {}
        }

        if (image == null) {
            URL urlHttps = new URL(SERVER + "/adghet546yhrjfn4and/androiduser.php" + url);
            try {
                URLConnection conn = urlHttps.openConnection();
                conn.setUseCaches(true);
                conn.setConnectTimeout(15000);
                InputStream is = (InputStream) conn.getContent();

                try {
                    image = BitmapFactory.decodeStream(is);
                } catch (OutOfMemoryError e) {
                    // The first decode consumed the stream: the smaller decode reads a fresh one.
                    is.close();
                    conn = urlHttps.openConnection();
                    conn.setConnectTimeout(15000);
                    is = (InputStream) conn.getContent();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    image = BitmapFactory.decodeStream(is, null, options);
                }
                is.close();

                // Id "0" is downloaded on every call: it is never written to the cache and no
                // version is recorded for it.
                if (image != null && !id.equals("0")) {
                    File cacheDelete = new File(CacheConfig.cacheDir + "P" + id + ".oj");
                    if (cacheDelete.exists()) {
                        cacheDelete.delete();
                    }
                    File dir = new File(CacheConfig.cacheDir);
                    dir.mkdirs();
                    try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                        image.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                    }
                    // The version is recorded only after the file is written. If writing throws,
                    // the stored value stays old and the next call downloads again.
                    db.openDatabase();
                    db.updateEntry(id, String.valueOf(version));
                    db.close();
                }
            } catch (SSLException eSSL) {
                // Retry once more over the same secure address when the secure connection fails
                cacheFile = new File(CacheConfig.cacheDir + "P" + id + ".oj");
                db = new DatabaseHelper(context);
                try { db.createDatabase(); } catch (Exception ignored) {}
                db.openDatabase();
                storedVersion = db.getEntryCount(id);
                db.close();

                if (storedVersion == version) {
                    try {
                        if (cacheFile.exists()) {
                            image = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                        }
                    } catch (Exception ignored) {}
                }

                // As in loadImage, a failed second attempt is swallowed, and null is returned
                // unless the stored version matched and the file decoded.
                if (image == null) {
                    urlHttps = new URL(SERVER + "/adghet546yhrjfn4and/androiduser.php" + url);

                    try {
                        URLConnection conn = urlHttps.openConnection();
                        conn.setUseCaches(true);
                        conn.setConnectTimeout(15000);
                        InputStream is = (InputStream) conn.getContent();

                        try {
                            image = BitmapFactory.decodeStream(is);
                        } catch (OutOfMemoryError e) {
                            // The first decode consumed the stream: the smaller decode reads a fresh one.
                            is.close();
                            conn = urlHttps.openConnection();
                            conn.setConnectTimeout(15000);
                            is = (InputStream) conn.getContent();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            image = BitmapFactory.decodeStream(is, null, options);
                        }
                        is.close();

                        if (image != null && !id.equals("0")) {
                            File cacheDelete = new File(CacheConfig.cacheDir + "P" + id + ".oj");
                            if (cacheDelete.exists()) {
                                cacheDelete.delete();
                            }
                            File dir = new File(CacheConfig.cacheDir);
                            dir.mkdirs();
                            try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                                image.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                out.flush();
                            }
                            db.openDatabase();
                            db.updateEntry(id, String.valueOf(version));
                            db.close();
                        }
                    } catch (Exception ignored) {}
                }
            } catch (Exception ignored) {}
        }

        return image;
    }

    /**
     * Posts request to SERVER plus the fixed script path plus url and returns the reply body as
     * one string. Any failure, including a status of 300 or above, yields errorJson's text
     * instead, so the caller always gets a string. On SSLException the same entity is sent once
     * more; by then url already carries the prefix added before the first attempt.
     */
    public String postRequest(String url, MultipartEntity request) {
        String response = "";
        try {
            url = SERVER + "/adghet546yhrjfn4and/androiduser.php" + url;
            HttpClient httpClient = new DefaultHttpClient();
            BasicHttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cache-Control", "no-cache");
            httpPost.setHeader("Cache-Control", "no-store");
            new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            httpPost.setEntity(request);
            HttpResponse httpResponse = httpClient.execute(httpPost, localContext);
            response = readResponse(httpResponse);
            // Each call builds its own client and shuts down its connection manager here, so no
            // connections are kept between requests.
            httpClient.getConnectionManager().shutdown();

            if (!url.toLowerCase().contains("dghet5")) { response = errorJson(); }
        } catch (SSLException sslEx) {
            // Retry once more over the same secure address when the secure connection fails
            try {
                HttpClient httpClient = new DefaultHttpClient();
                BasicHttpContext localContext = new BasicHttpContext();
                HttpPost httpPost = new HttpPost(url);
                httpPost.setHeader("Cache-Control", "no-cache");
                httpPost.setHeader("Cache-Control", "no-store");
                new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                httpPost.setEntity(request);
                HttpResponse httpResponse = httpClient.execute(httpPost, localContext);
                response = readResponse(httpResponse);
                httpClient.getConnectionManager().shutdown();

                if (!url.toLowerCase().contains("jfn4a")) { response = errorJson(); }
            } catch (Exception ignored) {
                response = errorJson();
            }
        } catch (Exception e) {
            response = errorJson();
        }
        return response;
    }

    /**
     * Holds only the context. Each call opens its own database helper or HTTP client, so instances
     * keep no connection state.
     */
    public ApiClient(Context context) { this.context = context; }

    /**
     * Returns a new ARGB bitmap 8 px wider and taller than the input. The image is clipped to a
     * circle whose radius is half its shorter side and is ringed by a 6 px white stroke. Example:
     * a 100×80 input gives a 108×88 output with centre (54,44) and radius 40. On any exception,
     * including a null input, the input itself is returned.
     */
    public Bitmap makeCircle(Bitmap bitmap) {
        Bitmap roundBitmap = null;
        try {
            int h = bitmap.getHeight();
            int w = bitmap.getWidth();

            int radius = w>h ? h/2 : w/2;
            roundBitmap = Bitmap.createBitmap(w+8, h+8, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundBitmap);
            Paint paint = new Paint();
            Rect rectDest = new Rect(4, 4, w + 4, h + 4);

            paint.setAntiAlias(true);
            // The canvas starts fully transparent, so the corners outside the circle stay clear.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawCircle(Math.round(w / 2f)+4, Math.round(h / 2f)+4, radius, paint);
            // SRC_IN keeps the bitmap's pixels only where the grey circle was drawn. The grey
            // serves only as a mask, so it must be drawn before this mode is set.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // rectDest places the image 4 px in from each edge at its own size. A non-square image
            // is not made square first, so the circle trims its longer side.
            canvas.drawBitmap(bitmap,null,rectDest,paint);

            Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(6);
            strokePaint.setColor(0xffffffff);
            // The stroke is centred on the circle's edge, so 3 px lie outside the radius: in the
            // example the ring reaches 43, which fits inside the 4 px margin.
            canvas.drawCircle(Math.round(w / 2f)+4, Math.round(h / 2f)+4, radius, strokePaint);
            bitmap = roundBitmap;
        } catch(Exception ignored) {}
        return bitmap;
    }

    /**
     * Builds {"res_code":"0","res_message":...} with the code as the string "0", not a number, and
     * the message taken from the connection-unavailable string resource. If building it throws,
     * the empty string is returned.
     */
    public final String errorJson() {
        String response = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("res_code", "0");
            jsonObject.put("res_message", context.getResources().getString(R.string.ErrConnectionUnavailable));
            response = jsonObject.toString();
        } catch (Exception ignored) {}
        return response;
    }

    /**
     * Posts an error report to its own base address plus /saveerror/saveerror.php. The
     * jakintat.server property that moves SERVER replaces this base too, so with it set the report
     * goes to the same server. There is no SSL retry, and any failure returns errorJson's text.
     */
    public String saveError(MultipartEntity request) {
        String response;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            BasicHttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(System.getProperty("jakintat.server", "http://www.errorreport.example") + "/saveerror/saveerror.php");
            httpPost.setHeader("Cache-Control", "no-cache");
            httpPost.setHeader("Cache-Control", "no-store");
            new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            httpPost.setEntity(request);
            HttpResponse httpResponse = httpClient.execute(httpPost, localContext);
            response = readResponse(httpResponse);
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            response = errorJson();
        }
        return response;
    }

    public final String readResponse(HttpResponse httpResponse) {
        String response;
        try {
            // A server error's page is no answer: it reads as the failed request it is.
            if (httpResponse.getStatusLine().getStatusCode() >= 300) return errorJson();
            InputStream inputStream = httpResponse.getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String bufferedStrChunk;

            // Lines are joined with nothing between them, so line breaks vanish: a body "ab\ncd"
            // comes back as "abcd". The reader decodes with the platform default charset.
            while((bufferedStrChunk = bufferedReader.readLine())!=null){
                stringBuilder.append(bufferedStrChunk).append("");
            }
            inputStream.close();
            response = stringBuilder.toString();
        } catch (Exception e) {
            response = errorJson();
        }
        return response;
    }
}
