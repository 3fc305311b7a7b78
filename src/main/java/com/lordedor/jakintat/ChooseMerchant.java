/*
 * Shows a list of merchants for one service type, fetched from the server around the user's stored
 * position, and lets the user start a keyword search on another screen. onCreate reads the user
 * id, token, coordinates, language and slow-connection flag from the local database. It then
 * either hands a preset keyword to searchMerchant or starts MerchantLoadTask through
 * loadMerchants. MerchantLoadTask posts the request, fills the shared data array with Merchant
 * entries and their formatted distances, wraps that array in MerchantAdapter and starts
 * LoadPhotosTask. LoadPhotosTask downloads one photo per merchant and asks for a list refresh
 * after each. The public static accessors read and write the activity's fields for code that holds
 * the activity, such as the nested tasks, and the photo task is cancelled before the screen
 * finishes.
 */
package com.lordedor.jakintat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.BackClickListener;
import app.listeners.CrashHandler;
import app.listeners.RefreshClickListener;
import app.listeners.MerchantSearchTextWatcher;
import app.listeners.DatabaseHelper;
import app.listeners.MerchantEditorActionListener;
import app.listeners.ApiClient;
import app.listeners.ChooseMerchantClickListener;
import app.listeners.MerchantHideClickListener;
import app.listeners.MerchantRefreshRunnable;
import app.listeners.MerchantNameComparator;
import app.listeners.MerchantItemClickListener;

import app.ui.UiUtils;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseMerchant extends AppCompatActivity {
    public RelativeLayout loadingLayout;
    public EditText keywordEdit;
    public ImageButton searchButton;
    public ListView merchantList;
    /**
     * Sent to the server as "tipe" and passed on to SearchMerchant, so both screens query the same
     * service type.
     */
    public int serviceType;
    public String userId;
    public String token;
    public String lang;
    /**
     * Held in degrees after onCreate divides the stored value. A value of 0.0 in either coordinate
     * makes MerchantLoadTask leave every distance blank.
     */
    public double latitude;
    /**
     * Stays null until a merchant list has loaded; cancelImageTask relies on its catch to cope
     * with that.
     */
    public LoadPhotosTask imageTask;
    public ApiClient api = new ApiClient(this);
    public DatabaseHelper database = new DatabaseHelper(this);
    public int categoryId = 0;
    /**
     * Taken from the "kata_kunci" extra at start and never updated from keywordEdit, so every
     * later load sends this same keyword.
     */
    public String keyword = "";
    public double longitude = 0.0;
    /**
     * When true, LoadPhotosTask downloads nothing and every row shows the slow-connection
     * placeholder instead of a photo.
     */
    public Boolean slowConnection = false;
    /**
     * Replaced by a new array on each non-empty load. LoadPhotosTask walks it, and MerchantAdapter
     * is built on the same array.
     */
    public ChooseMerchant.Merchant[] data = null;
    public MerchantAdapter adapter = null;

    /**
     * Does the same as onBackPressed, for code that holds the activity but needs to close it.
     */
    public static void cancelAndFinish(ChooseMerchant merchant) {
        merchant.cancelImageTask();
        merchant.finish();
    }

    @Override
    public void onBackPressed() {
        // The task is cancelled first so it stops downloading photos for a screen that is closing.
        cancelImageTask();
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Installed as the process default, so it handles uncaught exceptions on any thread that
        // has no handler of its own, including the AsyncTask workers below.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.choose_merchant_layout);
        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A failure here is ignored; the openDatabase calls below run either way.
        try {
            database.createDatabase();
        } catch (Exception e) {}
        Intent intent = getIntent();
        serviceType = intent.getIntExtra("tipe_layanan", 0);
        categoryId = intent.getIntExtra("id_category", 0);
        keyword = intent.hasExtra("kata_kunci") ? intent.getStringExtra("kata_kunci") : "";
        // Each value is read with its own open and close of the database rather than one session.
        database.openDatabase();
        slowConnection = database.isSlowConnection();
        database.close();
        database.openDatabase();
        String[] userData = database.getSettings();
        database.close();
        // From the settings array, index 0 is the user id, 1 the token, 3 the latitude and 4 the
        // longitude. All of them must be set before loadMerchants, because MerchantLoadTask reads
        // these fields.
        userId = userData[0];
        token = userData[1];
        // coordinates are stored as micro-degrees
        latitude = Double.parseDouble(userData[3]) / 1E06;
        longitude = Double.parseDouble(userData[4]) / 1E06;
        database.openDatabase();
        lang = String.valueOf(database.getLanguage());
        database.close();
        // A language value of "2" selects English; any other value selects the "in" locale.
        setLocale(lang.equals("2") ? "en" : "in");
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.inc_header);
        // Called after setLocale, so the header title and later string lookups resolve in the
        // chosen language.
        UiUtils.setHeaderTitle((TextView) layout.findViewById(R.id.TVJudul), true, this, R.string.ChooseMerchantHeaderJudul);
        ((ImageButton) layout.findViewById(R.id.BTBack)).setOnClickListener(new BackClickListener(this));
        ((ImageButton) layout.findViewById(R.id.BTRefresh)).setOnClickListener(new RefreshClickListener(this));
        keywordEdit = (EditText) findViewById(R.id.ETSearchMerchant);
        keywordEdit.addTextChangedListener(new MerchantSearchTextWatcher(this));
        keywordEdit.setOnEditorActionListener(new MerchantEditorActionListener(this));
        searchButton = (ImageButton) findViewById(R.id.IBDoSearchMerchant);
        searchButton.setOnClickListener(new ChooseMerchantClickListener(this));
        merchantList = (ListView) findViewById(R.id.LIMerchant);
        loadingLayout = (RelativeLayout) findViewById(R.id.DialogLoading);
        loadingLayout.setOnClickListener(new MerchantHideClickListener(this));
        // With a preset keyword, the search screen is opened (or the too-short toast shown) and
        // this screen loads no list of its own until a refresh.
        if (!keyword.equals("")) {
            keywordEdit.setText(keyword);
            searchMerchant();
        } else {
            loadMerchants();
        }
    }

    /**
     * Each static setter stores the value on the given activity and returns that same value.
     */
    public static MerchantAdapter setAdapter(ChooseMerchant merchant, MerchantAdapter adapter) {
        merchant.adapter = adapter;
        return adapter;
    }

    public static LoadPhotosTask setImageTask(ChooseMerchant merchant, LoadPhotosTask imageTask) {
        merchant.imageTask = imageTask;
        return imageTask;
    }

    public static ChooseMerchant.Merchant[] setMerchants(ChooseMerchant merchant, ChooseMerchant.Merchant[] data) {
        merchant.data = data;
        return data;
    }

    /**
     * Static getters that read the given activity's field; the nested tasks reach the activity's
     * state through these.
     */
    public static String getKeyword(ChooseMerchant merchant) {
        return merchant.keyword;
    }

    public static String getToken(ChooseMerchant merchant) {
        return merchant.token;
    }

    public static int getServiceType(ChooseMerchant merchant) {
        return merchant.serviceType;
    }

    public static double getLatitude(ChooseMerchant merchant) {
        return merchant.latitude;
    }

    public static double getLongitude(ChooseMerchant merchant) {
        return merchant.longitude;
    }

    public static String getLang(ChooseMerchant merchant) {
        return merchant.lang;
    }

    public static ApiClient getApi(ChooseMerchant merchant) {
        return merchant.api;
    }

    public static ChooseMerchant.Merchant[] getMerchants(ChooseMerchant merchant) {
        return merchant.data;
    }

    public static MerchantAdapter getAdapter(ChooseMerchant merchant) {
        return merchant.adapter;
    }

    public static EditText getKeywordEdit(ChooseMerchant merchant) {
        return merchant.keywordEdit;
    }

    public static ListView getMerchantList(ChooseMerchant merchant) {
        return merchant.merchantList;
    }

    /**
     * Static call wrappers that only forward to the instance method of the same name on the given
     * activity.
     */
    public static void callCancelImageTask(ChooseMerchant merchant) {
        merchant.cancelImageTask();
    }

    public static LoadPhotosTask getImageTask(ChooseMerchant merchant) {
        return merchant.imageTask;
    }

    public static Boolean isSlowConnection(ChooseMerchant merchant) {
        return merchant.slowConnection;
    }

    public static void callRefreshList(ChooseMerchant merchant) {
        merchant.refreshList();
    }

    public static void callSearchMerchant(ChooseMerchant merchant) {
        merchant.searchMerchant();
    }

    public static void callLoadMerchants(ChooseMerchant merchant) {
        merchant.loadMerchants();
    }

    public static ImageButton getSearchButton(ChooseMerchant merchant) {
        return merchant.searchButton;
    }

    public static RelativeLayout getLoadingLayout(ChooseMerchant merchant) {
        return merchant.loadingLayout;
    }

    public static int getCategoryId(ChooseMerchant merchant) {
        return merchant.categoryId;
    }

    public static String getUserId(ChooseMerchant merchant) {
        return merchant.userId;
    }

    /**
     * Safe to call from LoadPhotosTask's worker thread, because the refresh itself is posted to
     * the UI thread.
     */
    public final void refreshList() {
        runOnUiThread(new MerchantRefreshRunnable(this));
    }

    /**
     * An empty code returns without changing anything, and any failure while applying the locale
     * is ignored.
     */
    public final void setLocale(String s) {
        try {
            if (s.equalsIgnoreCase("")) {
                return;
            }
            Locale locale = new Locale(s);
            // Locale.setDefault changes the process-wide default, which the DecimalFormat
            // instances in MerchantLoadTask also format with.
            Locale.setDefault(locale);
            // A fresh Configuration carrying only the locale is pushed into the base context's
            // resources, so later getString calls return that language.
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getBaseContext().getResources()
                    .updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {}
    }

    /**
     * Clears the search box and restores the search icon before starting a new MerchantLoadTask.
     * Any exception is swallowed, so a failure shows nothing to the user.
     */
    public final void loadMerchants() {
        try {
            keywordEdit.setText("");
            searchButton.setImageResource(R.drawable.ic_et_search);
            // Converts 12 dp to pixels with rounding: at density 2.0, 12 * 2.0 + 0.5 = 24.5, which
            // truncates to 24 px on every side.
            int i = (int) (getResources().getDisplayMetrics().density * 12.0F + 0.5F);
            searchButton.setPadding(i, i, i, i);
            // The empty argument array is never read, because doInBackground takes everything from
            // the activity's fields.
            new MerchantLoadTask().execute(new String[0]);
        } catch (Exception e) {}
    }

    /**
     * Reads the live text of keywordEdit, not the keyword field, and hands it to SearchMerchant
     * rather than filtering this list.
     */
    public final void searchMerchant() {
        String keyword = keywordEdit.getText().toString();
        // At least three characters are needed: "ab" only shows the toast, while "abc" opens
        // SearchMerchant with the service type and keyword.
        if (keyword.length() >= 3) {
            // The box is cleared before the new screen starts, so it is empty when the user comes
            // back.
            keywordEdit.setText("");
            Intent intent = new Intent(this, SearchMerchant.class);
            intent.putExtra("tipe_layanan", serviceType);
            intent.putExtra("kata_kunci", keyword);
            startActivity(intent);
        } else {
            UiUtils.showToast(this, R.string.OthersKeywordLess, this, Toast.LENGTH_SHORT);
        }
    }

    public final void cancelImageTask() {
        try {
            // cancel(true) may interrupt the worker thread. LoadPhotosTask also checks isCancelled
            // before each merchant, and from then on stores null photos.
            imageTask.cancel(true);
        } catch (Exception e) {}
    }

    /**
     * Draws one row per Merchant, with its photo, open or closed badges, name, address, and
     * distance with opening text.
     */
    public class MerchantAdapter extends ArrayAdapter<ChooseMerchant.Merchant> {
        public int layoutId;
        public Context context;
        public ChooseMerchant.Merchant[] items;

        @Override
        public View getView(int i, View view, ViewGroup group) {
            ViewHolder holder;
            // Rows are inflated only when there is no view to reuse, and the looked-up child views
            // are cached in a ViewHolder tag.
            if (view == null) {
                view = ((Activity) context).getLayoutInflater().inflate(layoutId, group, false);
                holder = new ViewHolder();
                holder.photo = (ImageView) view.findViewById(R.id.IVFotoMerchant);
                holder.statusClose = (ImageView) view.findViewById(R.id.IVStatusClose);
                holder.statusOpen = (ImageView) view.findViewById(R.id.IVStatusOpen);
                holder.iconClose = (ImageView) view.findViewById(R.id.IVIconClose);
                holder.name = (TextView) view.findViewById(R.id.TVNamaMerchant);
                holder.address = (TextView) view.findViewById(R.id.TVAlamat);
                holder.distance = (TextView) view.findViewById(R.id.TVJarak);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // items is the array passed in from MerchantLoadTask. An array-backed ArrayAdapter
            // sorts that same array, so index i matches the sorted order.
            ChooseMerchant.Merchant merchant = items[i];
            // A row whose photo has not arrived yet is cleared, so a reused view shows no other
            // merchant's photo.
            if (merchant.photo != null) {
                holder.photo.setImageBitmap(merchant.photo);
            } else {
                holder.photo.setImageDrawable(null);
            }
            // Applied after the photo step, so on a slow connection the placeholder always wins,
            // even over a photo already loaded.
            if (ChooseMerchant.isSlowConnection(ChooseMerchant.this)) {
                holder.photo.setImageResource(R.mipmap.bg_slow_connection);
            }
            // Only a status of 0 shows the closed badge and icon; any other value shows the open
            // badge.
            if (merchant.statusOpen == 0) {
                holder.statusClose.setVisibility(View.VISIBLE);
                holder.iconClose.setVisibility(View.VISIBLE);
                holder.statusOpen.setVisibility(View.GONE);
            } else {
                holder.statusClose.setVisibility(View.GONE);
                holder.iconClose.setVisibility(View.GONE);
                holder.statusOpen.setVisibility(View.VISIBLE);
            }
            holder.name.setText(merchant.name);
            holder.address.setText(merchant.address);
            // When no coordinates are known the distance is empty, so the line starts with " - "
            // followed by the opening text.
            holder.distance.setText(String.format("%s - %s", merchant.distance, merchant.openHour));
            return view;
        }

        public MerchantAdapter(Context context, int layoutId, ChooseMerchant.Merchant[] items) {
            super(context, layoutId, items);
            this.layoutId = layoutId;
            this.context = context;
            this.items = items;
        }

        private class ViewHolder {
            public ImageView photo;
            public ImageView statusClose;
            public ImageView statusOpen;
            public ImageView iconClose;
            public TextView name;
            public TextView address;
            public TextView distance;
        }
    }

    /**
     * One merchant row. openHour holds the display text built from the server's open_hour, not the
     * raw hours, and distanceSort is the zero-padded distance used for sorting.
     */
    public class Merchant {
        public String id;
        public String name;
        public String address;
        public int statusOpen;
        public String openHour;
        public String distance;
        public String distanceSort;
        public Bitmap photo;

        public Merchant(String id, String name, String address, int statusOpen, String openHour, String distance,
                String distanceSort, Bitmap photo) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.statusOpen = statusOpen;
            this.openHour = openHour;
            this.distance = distance;
            this.distanceSort = distanceSort;
            this.photo = photo;
        }

        /**
         * Written from LoadPhotosTask's worker thread; getView reads it on the UI thread after the
         * next refresh.
         */
        public static Bitmap setPhoto(ChooseMerchant.Merchant merchant, Bitmap photo) {
            merchant.photo = photo;
            return photo;
        }

        public static String getDistanceSort(ChooseMerchant.Merchant merchant) {
            return merchant.distanceSort;
        }
    }

    /**
     * Downloads each merchant's photo in list order in the background and requests a redraw after
     * every merchant.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadPhotosTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] os) {
            try {
                // On a slow connection no request is made at all, and rows keep the placeholder
                // from getView.
                if (!ChooseMerchant.isSlowConnection(ChooseMerchant.this)) {
                    for (ChooseMerchant.Merchant merchant : ChooseMerchant.getMerchants(ChooseMerchant.this)) {
                        if (!isCancelled()) {
                            // Image type 2 is requested with the user id, token and merchant id in
                            // the query. The result is stored straight into the shared Merchant
                            // entry.
                            ChooseMerchant.Merchant.setPhoto(merchant,
                                    ChooseMerchant.getApi(ChooseMerchant.this)
                                    .loadImage(2, merchant.id,
                                    "?cmd=qklmvbncfdg345d&id_user=" + ChooseMerchant.getUserId(ChooseMerchant.this) + "&token="
                                    + ChooseMerchant.getToken(ChooseMerchant.this) + "&id_merchant=" + merchant.id));
                        } else {
                            // Once cancelled, the remaining merchants are set to a null photo
                            // instead of being fetched.
                            ChooseMerchant.Merchant.setPhoto(merchant, null);
                        }
                        // Refreshing after each merchant lets photos appear one by one instead of
                        // all at the end.
                        ChooseMerchant.callRefreshList(ChooseMerchant.this);
                    }
                }
            } catch (Exception e) {}
            // Nothing is returned to onPostExecute, because the photos are delivered through the
            // Merchant entries and the refreshes.
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
        }

        @Override
        public void onPreExecute() {}
    }

    /**
     * Fetches the merchant list from the server in the background, then on the UI thread builds
     * the Merchant array, the adapter and the photo task.
     */
    @SuppressLint("StaticFieldLeak")
    public class MerchantLoadTask extends AsyncTask {
        public final ChooseMerchant chooseMerchant = ChooseMerchant.this;

        @Override
        public Object doInBackground(Object[] os) {
            String response = "";
            try {
                // keyword here is the field captured when the activity started, not the current
                // text of keywordEdit.
                String categoryId = String.valueOf(ChooseMerchant.getCategoryId(ChooseMerchant.this));
                // the category is only sent when no keyword is given
                String categoryParam = !ChooseMerchant.getKeyword(ChooseMerchant.this).equals("") ? "" : categoryId;
                // Every field is sent as a text part of a browser-compatible multipart body.
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("id_user", new StringBody(ChooseMerchant.getUserId(ChooseMerchant.this)));
                entity.addPart("token", new StringBody(ChooseMerchant.getToken(ChooseMerchant.this)));
                entity.addPart("tipe", new StringBody(String.valueOf(ChooseMerchant.getServiceType(ChooseMerchant.this))));
                entity.addPart("id_category", new StringBody(categoryParam));
                entity.addPart("keyword", new StringBody(ChooseMerchant.getKeyword(ChooseMerchant.this)));
                // Degrees are turned back into micro-degrees, and the int cast drops the fraction:
                // 106.8271234 becomes 106827123.
                entity.addPart("latitude",
                        new StringBody(String.valueOf((int) (ChooseMerchant.getLatitude(ChooseMerchant.this) * 1E06))));
                entity.addPart("longitude",
                        new StringBody(String.valueOf((int) (ChooseMerchant.getLongitude(ChooseMerchant.this) * 1E06))));
                entity.addPart("lang", new StringBody(ChooseMerchant.getLang(ChooseMerchant.this)));
                // Any exception while building or sending the request leaves response as "", which
                // onPostExecute then fails to parse.
                response = ChooseMerchant.getApi(ChooseMerchant.this).postRequest("?cmd=plfghvbncvgd54t", entity);
            } catch (Exception e) {}
            return response;
        }

        @Override
        public void onPostExecute(Object o) {
            // onPostExecute runs on the UI thread, so the views below can be touched directly.
            String s = (String) o;
            try {
                // The loading overlay is hidden before parsing, so it also goes away when the
                // response is empty, which makes the JSONObject constructor throw into the catch
                // below.
                ChooseMerchant.getLoadingLayout(ChooseMerchant.this).setVisibility(View.GONE);
                JSONObject object = new JSONObject(s);
                // Three outcomes: a merchant array builds the list, an error with res_code "0"
                // shows its message, and anything else changes nothing.
                if (object.has("data_merchant")) {
                    JSONArray jsonArray = object.getJSONArray("data_merchant");
                    if (jsonArray.length() != 0) {
                        // A new array replaces data before it is filled. Every photo starts as
                        // null until LoadPhotosTask fills it in.
                        ChooseMerchant.setMerchants(ChooseMerchant.this, new ChooseMerchant.Merchant[jsonArray.length()]);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String id = jsonArray.getJSONObject(i).getString("id_merchant");
                            String name = jsonArray.getJSONObject(i).getString("name");
                            String address = jsonArray.getJSONObject(i).getString("address");
                            // Merchant coordinates arrive as micro-degree strings, like the user's
                            // stored ones.
                            double merchantLatitude = Double.parseDouble(jsonArray.getJSONObject(i).getString("latitude")) / 1E06;
                            double merchantLongitude = Double.parseDouble(jsonArray.getJSONObject(i).getString("longitude")) / 1E06;
                            // A non-numeric status throws into the catch, which stops the whole
                            // list from being shown.
                            int statusOpen = Integer.parseInt(jsonArray.getJSONObject(i).getString("status_open"));
                            String openHour = jsonArray.getJSONObject(i).getString("open_hour");
                            // An empty open_hour gives the closed-today text. Otherwise the
                            // open-today text is followed by a space and the hours.
                            String openText = openHour.equals("")
                                    ? ChooseMerchant.this.getResources().getString(R.string.OthersTodayClosed)
                                    : ChooseMerchant.this.getResources().getString(R.string.OthersTodayOpen) + " "
                                    + openHour;
                            String distanceText;
                            String distanceSort;
                            // Both user coordinates must be nonzero; otherwise both distance
                            // strings stay empty.
                            if (ChooseMerchant.getLatitude(ChooseMerchant.this) != 0.0
                                    && ChooseMerchant.getLongitude(ChooseMerchant.this) != 0.0) {
                                Location location = new Location("gps");
                                Location merchantLocation = new Location("gps");
                                location.setLatitude(ChooseMerchant.getLatitude(ChooseMerchant.this));
                                location.setLongitude(ChooseMerchant.getLongitude(ChooseMerchant.this));
                                merchantLocation.setLatitude(merchantLatitude);
                                merchantLocation.setLongitude(merchantLongitude);
                                // distanceTo returns metres along the WGS84 ellipsoid.
                                float distanceTo = location.distanceTo(merchantLocation);
                                DecimalFormat format = new DecimalFormat("###.#");
                                // For example, 1534.7 m gives 1.5347 km, shown as "1.5 Km" and
                                // sorted as "001.53". Under the "in" locale the decimal separator
                                // is a comma, giving "1,5 Km".
                                double kilometers = distanceTo / 1000.0F;
                                distanceText = format.format(kilometers) + " Km";
                                // zero-padded so that the distance sorts as text
                                distanceSort = new DecimalFormat("000.00").format(kilometers);
                            } else {
                                distanceText = "";
                                distanceSort = "";
                            }
                            ChooseMerchant.getMerchants(ChooseMerchant.this)[i] = new ChooseMerchant.Merchant(id, name, address,
                                    statusOpen, openText, distanceText, distanceSort, null);
                        }
                        ChooseMerchant.setAdapter(ChooseMerchant.this,
                                new MerchantAdapter(ChooseMerchant.this, R.layout.inc_row_merchant,
                                ChooseMerchant.getMerchants(ChooseMerchant.this)));
                        // Category 3 keeps the server's order; every other category is sorted by
                        // MerchantNameComparator.
                        if (ChooseMerchant.getCategoryId(ChooseMerchant.this) != 3) {
                            // Here this is the MerchantLoadTask, not the activity, and the same
                            // holds for the item click listener below.
                            ChooseMerchant.getAdapter(ChooseMerchant.this).sort(new MerchantNameComparator(this));
                        }
                        ChooseMerchant.getMerchantList(ChooseMerchant.this).setAdapter(ChooseMerchant.getAdapter(ChooseMerchant.this));
                        ChooseMerchant.getMerchantList(ChooseMerchant.this).setOnItemClickListener(new MerchantItemClickListener(this));
                        // The photo task starts only after the adapter is attached, so its
                        // refreshes have a list to redraw.
                        ChooseMerchant.setImageTask(ChooseMerchant.this, new LoadPhotosTask());
                        ChooseMerchant.getImageTask(ChooseMerchant.this).execute(new String[0]);
                    } else {
                        // An empty merchant array clears the visible list.
                        ChooseMerchant.getMerchantList(ChooseMerchant.this).setAdapter(null);
                    }
                } else if (object.optString("res_code").equals("0")) {
                    // A failed request says why.
                    Toast.makeText(ChooseMerchant.this, object.getString("res_message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {}
        }

        @Override
        public void onPreExecute() {
            // Shows the loading overlay before the request starts; onPostExecute hides it again.
            ChooseMerchant.getLoadingLayout(ChooseMerchant.this).setVisibility(View.VISIBLE);
        }
    }
}
