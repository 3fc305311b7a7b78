/*
 * Searches merchants and menu items by a keyword passed in the launching intent and shows them in
 * two tabbed lists. onCreate reads the user id, token, stored coordinates, connection flags and
 * language from the local database, applies the locale, wires the header and tab buttons, then
 * opens the merchant tab, which starts MerchantLoadTask. Each load task posts the keyword, service
 * type and coordinates to the API off the UI thread. It parses the JSON reply on the UI thread
 * into the merchants or menuItems array and binds that array through MerchantAdapter or
 * MenuAdapter. Image tasks, when the connection settings allow, then fill each entry's bitmap in
 * the background and call refreshMerchantList or refreshMenuList; the arrays, adapters and the
 * loadingLayout overlay are shared by all these tasks.
 */
package com.lordedor.jakintat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.DatabaseHelper;
import app.listeners.ApiClient;
import app.listeners.SearchMerchantBackListener;
import app.listeners.SearchMerchantRefreshListener;
import app.listeners.SearchMerchantMerchantTabListener;
import app.listeners.SearchMerchantMenuTabListener;
import app.listeners.SearchMerchantHideListener;
import app.listeners.SearchMerchantRefreshTask;
import app.listeners.SearchMerchantNotifyTask;
import app.listeners.SearchMerchantWebViewClient;
import app.listeners.SearchMerchantLongClickBlocker;
import app.listeners.SearchMerchantItemClickListener;
import app.listeners.SearchMerchantDismissListener;
import app.listeners.SearchMerchantMenuListClickListener;
import app.listeners.SearchMerchantMerchantListClickListener;
import app.listeners.SearchMerchantSortComparator;

import app.ui.UiUtils;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds both result sets and the settings read in onCreate as public fields, so the nested
 * adapters and tasks, and the listener classes it hands itself to, all reach the same state.
 */
public class SearchMerchant extends AppCompatActivity {

    /**
     * Both helpers are built during field initialisation with this activity as their context,
     * before onCreate runs.
     */
    public ApiClient api = new ApiClient(this);
    public DatabaseHelper database = new DatabaseHelper(this);
    public MenuItem[] menuItems;
    public Merchant[] merchants;
    public MerchantAdapter merchantAdapter;
    /**
     * Tracks which tab is visible; it starts false so the first showMerchantTab call from onCreate
     * passes its guard.
     */
    public Boolean merchantTabActive;
    public MenuAdapter menuAdapter;
    public Button menuButton;
    public ListView menuList;
    public RelativeLayout loadingLayout;
    public Button merchantButton;
    public ListView merchantList;
    public WebView webView;
    /**
     * The last MerchantImageTask started; it stays null until a merchant reply contains at least
     * one merchant.
     */
    public MerchantImageTask imageTask;
    public String keyword;
    /**
     * The user's position in degrees; if either value is 0, merchant distances are not computed.
     */
    public double latitude, longitude;
    public Boolean slowConnection;
    public String lang;
    /**
     * loadStage is 1 from onCreate until the first merchant reply parses; serviceType comes from
     * the intent with default 4; userType comes from getConnectionMode, and only the value 2 turns
     * on menu images.
     */
    public int loadStage, serviceType, userType;
    public String userId, token;

    public SearchMerchant() {
        merchantTabActive = false;
        longitude = 0;
        slowConnection = false;
        userType = 0;
        merchants = null;
        merchantAdapter = null;
        menuAdapter = null;
        loadStage = 0;
    }

    /**
     * An empty code leaves the configuration untouched. Otherwise it sets the JVM default locale
     * and updates the base context's resources, so later getString calls resolve in that language;
     * any error is swallowed.
     */
    public final void applyLocale(String lang) {
        try {
            if (lang.equalsIgnoreCase("")) {
                return;
            }
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {
        }
    }

    /**
     * cancel(true) interrupts the running download loop, which also checks isCancelled. Before any
     * merchant load imageTask is null, and the resulting exception is swallowed.
     */
    public final void cancelImageTask() {
        try {
            imageTask.cancel(true);
        } catch (Exception e) {
        }
    }

    /**
     * Callable from the background loop in MerchantImageTask, because runOnUiThread queues the
     * runnable for the UI thread.
     */
    public final void refreshMerchantList() {
        runOnUiThread(new SearchMerchantRefreshTask(this));
    }

    /**
     * The menu counterpart of refreshMerchantList, posting a SearchMerchantNotifyTask to the UI
     * thread.
     */
    public final void refreshMenuList() {
        runOnUiThread(new SearchMerchantNotifyTask(this));
    }

    /**
     * Opens a title-less dialog whose WebView shows the detail page for the given menu id; any
     * failure while building it is ignored and no dialog appears.
     */
    public final void showDetailDialog(String id) {
        try {
            Dialog dialog = new Dialog(this);
            // Android requires the window feature before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background leaves only the inflated layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.inc_dialog_detail_menu);
            webView = dialog.findViewById(R.id.WVKonten);
            // Caching is off, so each opening of the dialog fetches the page again.
            webView.getSettings().setAppCacheEnabled(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebViewClient(new SearchMerchantWebViewClient(this));
            // Long presses are blocked twice, by a listener and by making the view not
            // long-clickable.
            webView.setOnLongClickListener(new SearchMerchantLongClickBlocker(this));
            webView.setLongClickable(false);
            webView.setHapticFeedbackEnabled(false);
            webView.loadData("<html><body></body></html>", "text/html", "UTF-8");
            loadingLayout.setVisibility(View.VISIBLE);
            // The id is appended to the query string without encoding.
            webView.loadUrl("https://www.foodshop.example/detailmenu.php?id=" + id);
            ((ImageButton) dialog.findViewById(R.id.BTBack)).setOnClickListener(new SearchMerchantDismissListener(this, dialog));
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing if the merchant tab is already active. It loads only when merchants is null, so
     * a loaded list is reused when switching back, while a first reply with no merchants leaves it
     * null and the next switch fetches again.
     */
    public final void showMerchantTab() {
        if (!merchantTabActive) {
            merchantTabActive = true;
            merchantList.setVisibility(View.VISIBLE);
            merchantButton.setTextColor(Color.parseColor("#333333"));
            merchantButton.setBackgroundResource(R.mipmap.bg_menu_history_on);
            menuList.setVisibility(View.GONE);
            menuButton.setTextColor(Color.parseColor("#999999"));
            menuButton.setBackgroundResource(R.mipmap.bg_menu_history_off);
            if (merchants == null) {
                new MerchantLoadTask().execute(new String[0]);
            }
        }
    }

    /**
     * Mirrors showMerchantTab; because an empty menu reply resets menuItems to null, switching
     * here again repeats the request.
     */
    public final void showMenuTab() {
        if (merchantTabActive) {
            merchantTabActive = false;
            menuList.setVisibility(View.VISIBLE);
            menuButton.setTextColor(Color.parseColor("#333333"));
            menuButton.setBackgroundResource(R.mipmap.bg_menu_history_on);
            merchantList.setVisibility(View.GONE);
            merchantButton.setTextColor(Color.parseColor("#999999"));
            merchantButton.setBackgroundResource(R.mipmap.bg_menu_history_off);
            if (menuItems == null) {
                new MenuLoadTask().execute(new String[0]);
            }
        }
    }

    /**
     * Cancels image downloads before finishing, so the background loop stops fetching after the
     * activity closes.
     */
    @Override
    public void onBackPressed() {
        cancelImageTask();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_merchant_layout);

        try {
            // Failures here are ignored, and the opens below still run.
            database.createDatabase();
        } catch (Exception ignored) {
        }

        Intent intent = getIntent();
        // The keyword and service type come from the launching intent; a missing service type
        // becomes 4.
        keyword = intent.getStringExtra("kata_kunci");
        serviceType = intent.getIntExtra("tipe_layanan", 4);
        loadStage = 1;

        // Each setting is read inside its own open and close pair.
        database.openDatabase();

        String[]result = database.getSettings();

        database.close();

        // Only entries 0, 1, 3 and 4 of the settings array are used here.
        userId = result[0];
        token = result[1];
        // Coordinates are stored as integer micro-degrees
        latitude = Double.parseDouble(result[3]) / 1E6;
        longitude = Double.parseDouble(result[4]) / 1E6;

        database.openDatabase();

        slowConnection = database.isSlowConnection();

        database.close();

        database.openDatabase();

        userType = database.getConnectionMode();

        database.close();

        database.openDatabase();

        lang = String.valueOf(database.getLanguage());

        database.close();

        // A language code of "2" selects "en" and any other value selects "in". This runs before
        // the header title is set, so the title string resolves in the chosen language.
        applyLocale(lang.equals("2") ? "en" : "in");

        RelativeLayout header = findViewById(R.id.inc_header);
        UiUtils.setHeaderTitle((TextView) header.findViewById(R.id.TVJudul), true, this, R.string.SearchMerchantTitle);
        ((ImageButton) header.findViewById(R.id.BTBack)).setOnClickListener(new SearchMerchantBackListener(this));
        ((ImageButton) header.findViewById(R.id.BTRefresh)).setOnClickListener(new SearchMerchantRefreshListener(this));
        merchantList = findViewById(R.id.LIMerchant);
        merchantList.setClickable(true);
        menuList = findViewById(R.id.LIMenu);
        menuList.setClickable(true);
        RelativeLayout choose = findViewById(R.id.inc_menu_search_merchant);
        merchantButton = choose.findViewById(R.id.BTMerchant);
        merchantButton.setOnClickListener(new SearchMerchantMerchantTabListener(this));
        menuButton = choose.findViewById(R.id.BTMenu);
        menuButton.setOnClickListener(new SearchMerchantMenuTabListener(this));
        // For service type 5 the second tab gets a different label; all other types keep the
        // layout's text.
        if (serviceType == 5) {
            menuButton.setText(getResources().getString(R.string.SearchMerchantXMLBTProduk));
        }
        loadingLayout = findViewById(R.id.DialogLoading);
        // Taps on the loading overlay go to SearchMerchantHideListener.
        loadingLayout.setOnClickListener(new SearchMerchantHideListener(this));
        // Because merchantTabActive is still false and merchants is null, this always shows the
        // merchant list and starts the first MerchantLoadTask.
        showMerchantTab();
    }

    /**
     * Binds MenuItem entries to rows using the view-holder pattern, so each row is inflated and
     * searched for its views only once.
     */
    public class MenuAdapter extends ArrayAdapter<MenuItem> {

        public Context context;
        public int layoutResourceId;
        public MenuItem[] items;


        public MenuAdapter(Context context, int layoutResourceId, MenuItem[] items) {
            super(context, layoutResourceId, items);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A new row is inflated only when there is no recycled view; its holder is kept in the
            // tag for reuse.
            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);
                holder = new ViewHolder();
                holder.imageView = convertView.findViewById(R.id.IVFotoMenu);
                holder.merchantNameView = convertView.findViewById(R.id.TVNamaMerchant);
                holder.nameView = convertView.findViewById(R.id.TVNama);
                holder.priceView = convertView.findViewById(R.id.TVHarga);
                holder.descriptionView = convertView.findViewById(R.id.TVDeskripsi);
                holder.detailButton = convertView.findViewById(R.id.TVDetailMenu);
                // The listener gets this adapter, and the holder is stored as the detail button's
                // tag as well as the row's.
                SearchMerchantItemClickListener listener = new SearchMerchantItemClickListener(this);
                holder.detailButton.setOnClickListener(listener);
                holder.detailButton.setTag(holder);
                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();

            }

            MenuItem menuItem = items[position];
            holder.merchantNameView.setText(menuItem.merchantName);
            holder.nameView.setText(menuItem.name);
            // Groups thousands with dots, for example 15000 gives "15,000" in the US format and
            // "Rp. 15.000" after the replace.
            holder.priceView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", menuItem.price).replace(',', '.')));
            holder.descriptionView.setText(menuItem.description);

            // Only a hasDetail of 1 shows the detail button; any other value hides it.
            if (menuItem.hasDetail == 1) {
                holder.detailButton.setVisibility(View.VISIBLE);
            } else {
                holder.detailButton.setVisibility(View.GONE);
            }

            Bitmap bitmap = menuItem.image;

            // Every branch either sets or hides the image, so a recycled row never keeps another
            // item's bitmap.
            if (bitmap != null) {
                holder.imageView.setImageBitmap(bitmap);
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {

            public ImageView imageView;
            public TextView merchantNameView;
            public TextView nameView;
            public TextView priceView;
            public TextView descriptionView;
            public TextView detailButton;
        }
    }

    /**
     * Downloads menu images one by one, only when userType is 2. An exception stops the loop, and
     * earlier items keep the images they got; onPostExecute refreshes the menu list once at the
     * end.
     */
    @SuppressLint("StaticFieldLeak")
    private class MenuImageTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {

            try {

                if (userType == 2) {

                    for (MenuItem object : menuItems) {

                        object.image = api.loadImage(4, object.menuId, "?cmd=vplfbndgtshja6s&id_user=" + userId + "&token=" + token + "&id_menu=" + object.menuId);

                    }

                }

            } catch (Exception ignored) {
            }

            return null;
        }

        @Override
        public void onPostExecute(Object object) {

            refreshMenuList();

        }

        @Override
        public void onPreExecute() {
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class MenuLoadTask extends AsyncTask {
        public final SearchMerchant searchMerchant = SearchMerchant.this;

        /**
         * Returns an empty string if building or posting the request throws.
         */
        @Override
        public Object doInBackground(Object[] params) {

            String response = "";

            try {

                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("id_user", new StringBody(userId));
                entity.addPart("token", new StringBody(token));
                entity.addPart("tipe", new StringBody(String.valueOf(serviceType)));
                entity.addPart("keyword", new StringBody(keyword));
                // Coordinates are sent back as integer micro-degrees, for example 6.2 gives
                // 6200000; the int cast truncates toward zero.
                entity.addPart("latitude", new StringBody(String.valueOf((int) (latitude * 1E6))));
                entity.addPart("longitude", new StringBody(String.valueOf((int) (longitude * 1E6))));
                entity.addPart("lang", new StringBody(lang));

                response = api.postRequest("?cmd=aaczvxdfsew45td", entity);

            } catch (Exception ignored) {
            }

            return response;
        }

        @Override
        public void onPostExecute(Object object) {

            String response = (String) object;

            try {

                // The overlay is hidden first, so it also disappears when the reply cannot be
                // parsed, such as the empty string from a failed request.
                loadingLayout.setVisibility(View.GONE);

                JSONObject json = new JSONObject(response);

                if (json.has("data_menu")) {

                    JSONArray dataMenu = json.getJSONArray("data_menu");

                    // A null or empty array clears menuItems and detaches the adapter, so the next
                    // tab switch repeats the request.
                    if (dataMenu != null && dataMenu.length() != 0) {

                        menuItems = new MenuItem[dataMenu.length()];

                        for (int x = 0; x < dataMenu.length(); x++) {

                            String idMerchant = dataMenu.getJSONObject(x).getString("id_merchant");
                            String namaMerchant = dataMenu.getJSONObject(x).getString("nama_merchant");
                            String idMenu = dataMenu.getJSONObject(x).getString("id_menu");
                            // Colons and apostrophes are stripped from names, for example "Kid's:
                            // Meal" becomes "Kids Meal".
                            String name = dataMenu.getJSONObject(x).getString("name").replaceAll(":", "").replaceAll("'", "");
                            String description = dataMenu.getJSONObject(x).getString("description");
                            // A price that is not a plain integer throws and ends parsing of the
                            // whole reply.
                            int price = Integer.parseInt(dataMenu.getJSONObject(x).getString("price"));
                            int hasDetail = dataMenu.getJSONObject(x).getInt("hasdetail");

                            // The index records the item's position in the reply; the image starts
                            // null and is filled by MenuImageTask.
                            menuItems[x] = new MenuItem(x, idMerchant, namaMerchant, idMenu, name, description, price, hasDetail, null);
                        }

                        menuAdapter = new MenuAdapter(SearchMerchant.this, R.layout.inc_row_search_menu, menuItems);

                        menuList.setAdapter(menuAdapter);
                        menuList.setOnItemClickListener(new SearchMerchantMenuListClickListener(this));

                        // Images are fetched only for userType 2, after the list is already shown
                        // without them.
                        if (userType == 2) {
                            new MenuImageTask().execute(new String[0]);
                        }

                    } else {

                        menuItems = null;

                        menuList.setAdapter(null);
                    }

                } else if (json.optString("res_code").equals("0")) {

                    // A failed request says why.
                    Toast.makeText(SearchMerchant.this, json.getString("res_message"), Toast.LENGTH_LONG).show();
                }

            } catch (Exception ignored) {
            }
        }

        @Override
        public void onPreExecute() {

            // Shows the loading overlay on the UI thread before the request starts.
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One merchant row. statusOpen 0 means closed to the adapter; distanceText and distanceKey are
     * empty when the user position is unknown.
     */
    public class Merchant {

        public String id, name, address;
        public String openStatusText, distanceText, distanceKey;
        public int statusOpen;
        public Bitmap image;


        public Merchant(String id, String name, String address, int statusOpen, String openStatusText, String distanceText, String distanceKey, Bitmap image) {

            this.id = id;
            this.name = name;
            this.address = address;
            this.statusOpen = statusOpen;
            this.openStatusText = openStatusText;
            this.distanceText = distanceText;
            this.distanceKey = distanceKey;
            this.image = image;
        }
    }

    /**
     * Binds Merchant entries to rows. An ArrayAdapter built from an array keeps a fixed-size list
     * backed by that array, so the sort in MerchantLoadTask reorders this same array, and getView
     * reading merchants[position] matches the sorted order.
     */
    public class MerchantAdapter extends ArrayAdapter<Merchant> {

        public int layoutResourceId;
        public Context context;
        public Merchant[] merchants;


        private class ViewHolder {

            public ImageView photoView;
            public ImageView statusClosedView;
            public ImageView statusOpenView;
            public ImageView iconClosedView;
            public TextView nameView;
            public TextView addressView;
            public TextView distanceView;
        }

        public MerchantAdapter(Context context, int layoutResourceId, Merchant[] merchants) {
            super(context, layoutResourceId, merchants);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.merchants = merchants;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);
                holder = new ViewHolder();
                holder.photoView = convertView.findViewById(R.id.IVFotoMerchant);
                holder.statusClosedView = convertView.findViewById(R.id.IVStatusClose);
                holder.statusOpenView = convertView.findViewById(R.id.IVStatusOpen);
                holder.iconClosedView = convertView.findViewById(R.id.IVIconClose);
                holder.nameView = convertView.findViewById(R.id.TVNamaMerchant);
                holder.addressView = convertView.findViewById(R.id.TVAlamat);
                holder.distanceView = convertView.findViewById(R.id.TVJarak);
                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();

            }

            Merchant merchant = merchants[position];

            // A null image clears the photo, so a recycled row does not show the previous
            // merchant's picture.
            if (merchant.image != null) {
                holder.photoView.setImageBitmap(merchant.image);
            } else {
                holder.photoView.setImageDrawable(null);
            }

            // On a slow connection the placeholder replaces any photo, even one already set above.
            if (slowConnection) {
                holder.photoView.setImageResource(R.mipmap.bg_slow_connection);
            }

            // Status 0 shows both closed indicators; any other value shows the open indicator.
            if (merchant.statusOpen == 0) {

                holder.statusClosedView.setVisibility(View.VISIBLE);
                holder.iconClosedView.setVisibility(View.VISIBLE);
                holder.statusOpenView.setVisibility(View.GONE);

            } else {

                holder.statusClosedView.setVisibility(View.GONE);
                holder.iconClosedView.setVisibility(View.GONE);
                holder.statusOpenView.setVisibility(View.VISIBLE);

            }

            holder.nameView.setText(merchant.name);
            holder.addressView.setText(merchant.address);
            // For example "2.3 Km - " followed by the open-hours text; with no user position the
            // distance part is empty and the line starts with " - ".
            holder.distanceView.setText(String.format("%s - %s", merchant.distanceText, merchant.openStatusText));

            return convertView;
        }
    }

    /**
     * Downloads merchant photos in list order, and only when slowConnection is false.
     */
    @SuppressLint("StaticFieldLeak")
    private class MerchantImageTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {

            try {

                if (!slowConnection) {

                    for (Merchant object : merchants) {

                        // Once cancelled, each remaining merchant gets a null image, and the loop
                        // still runs to the end.
                        if (!isCancelled()) {
                            object.image = api.loadImage(2, object.id, "?cmd=qklmvbncfdg345d&id_user=" + userId + "&token=" + token + "&id_merchant=" + object.id);
                        } else {
                            object.image = null;
                        }

                        // Refreshes after every merchant, so photos appear one by one instead of
                        // all at the end.
                        refreshMerchantList();
                    }

                }

            } catch (Exception ignored) {
            }

            return null;
        }

        @Override
        public void onPostExecute(Object object) {
        }

        @Override
        public void onPreExecute() {
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class MerchantLoadTask extends AsyncTask {
        public final SearchMerchant searchMerchant = SearchMerchant.this;

        @Override
        public Object doInBackground(Object[] params) {

            String response = "";

            try {

                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("id_user", new StringBody(userId));
                entity.addPart("token", new StringBody(token));
                entity.addPart("tipe", new StringBody(String.valueOf(serviceType)));
                entity.addPart("keyword", new StringBody(keyword));
                entity.addPart("latitude", new StringBody(String.valueOf((int) (latitude * 1E6))));
                entity.addPart("longitude", new StringBody(String.valueOf((int) (longitude * 1E6))));
                entity.addPart("lang", new StringBody(lang));

                response = api.postRequest("?cmd=zxncmbdgtsrtu5g", entity);

            } catch (Exception e) {
            }

            return response;
        }

        @Override
        public void onPostExecute(Object object) {

            String response = (String) object;

            try {

                // Hidden before parsing for the same reason as in MenuLoadTask: an unparsable
                // reply still clears the overlay.
                loadingLayout.setVisibility(View.GONE);

                JSONObject json = new JSONObject(response);

                if (json.has("data_merchant")) {

                    JSONArray dataMerchant = json.getJSONArray("data_merchant");

                    if (dataMerchant.length() != 0) {

                        merchants = new Merchant[dataMerchant.length()];

                        for (int x = 0; x < dataMerchant.length(); x++) {

                            String id = dataMerchant.getJSONObject(x).getString("id_merchant");
                            String name = dataMerchant.getJSONObject(x).getString("name");
                            String address = dataMerchant.getJSONObject(x).getString("address");
                            // Merchant coordinates arrive in micro-degrees like the stored user
                            // position, for example "-6200000" gives -6.2.
                            double merchantLatitude = Double.parseDouble(dataMerchant.getJSONObject(x).getString("latitude")) / 1E6;
                            double merchantLongitude = Double.parseDouble(dataMerchant.getJSONObject(x).getString("longitude")) / 1E6;
                            int statusOpen = Integer.parseInt(dataMerchant.getJSONObject(x).getString("status_open"));

                            String openHour = dataMerchant.getJSONObject(x).getString("open_hour");
                            String openHourText;

                            // An empty open_hour gives the closed-today text; otherwise the
                            // open-today text is followed by a space and the hour string.
                            if (openHour.equals("")) {
                                openHourText = getResources().getString(R.string.OthersTodayClosed);
                            } else {
                                openHourText = getResources().getString(R.string.OthersTodayOpen) + " " + openHour;
                            }

                            String distance = "";
                            String key = "";

                            // The distance is computed only when both user coordinates are
                            // nonzero; otherwise the text and key stay empty.
                            if (latitude != 0 && longitude != 0) {

                                android.location.Location location = new android.location.Location("gps");
                                android.location.Location merchantLocation = new android.location.Location("gps");

                                location.setLatitude(latitude);
                                location.setLongitude(longitude);

                                merchantLocation.setLatitude(merchantLatitude);
                                merchantLocation.setLongitude(merchantLongitude);

                                // distanceTo returns the distance in metres as a float.
                                float jarak = location.distanceTo(merchantLocation);

                                DecimalFormat distanceFormat = new DecimalFormat("###.#");

                                // For example 2345.6 metres gives 2.3456 km, shown as "2.3 Km";
                                // the decimal separator follows the default locale set by
                                // applyLocale.
                                distance = distanceFormat.format(jarak / 1000) + " Km";

                                DecimalFormat sortFormat = new DecimalFormat("000.00");

                                // The same 2345.6 metres gives the key "002.35", padded to three
                                // integer digits and two decimals.
                                key = sortFormat.format(jarak / 1000);
                            }

                            merchants[x] = new Merchant(id, name, address, statusOpen, openHourText, distance, key, null);
                        }

                        merchantAdapter = new MerchantAdapter(SearchMerchant.this, R.layout.inc_row_search_merchant, merchants);
                        // The list is sorted before it is attached, so it is never shown in reply
                        // order.
                        merchantAdapter.sort(new SearchMerchantSortComparator(this));

                        merchantList.setAdapter(merchantAdapter);
                        merchantList.setOnItemClickListener(new SearchMerchantMerchantListClickListener(this));

                        // A new image task starts for every non-empty reply; the field keeps it so
                        // onBackPressed can cancel it.
                        imageTask = new MerchantImageTask();
                        imageTask.execute(new String[0]);

                    } else {

                        merchantList.setAdapter(null);

                        // Only the first search after onCreate jumps to the menu tab when no
                        // merchant matches; later refreshes stay on the merchant tab.
                        if (loadStage == 1) {
                            showMenuTab();
                        }
                    }

                } else if (json.optString("res_code").equals("0")) {

                    // A failed request says why.
                    Toast.makeText(SearchMerchant.this, json.getString("res_message"), Toast.LENGTH_LONG).show();
                }

                // Reached only when parsing did not throw, so a failed first reply keeps loadStage
                // at 1 until a later reply parses.
                loadStage = 0;

            } catch (Exception ignored) {
            }
        }

        @Override
        public void onPreExecute() {

            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One menu row. index is the item's position in the reply, and image stays null until
     * MenuImageTask fills it.
     */
    public class MenuItem {

        public int index;
        public String merchantId, merchantName, menuId, name, description;
        public int price, hasDetail;
        public Bitmap image;


        public MenuItem(int index, String merchantId, String merchantName, String menuId, String name, String description, int price, int hasDetail, Bitmap image) {
            this.index = index;
            this.merchantId = merchantId;
            this.merchantName = merchantName;
            this.menuId = menuId;
            this.name = name;
            this.description = description;
            this.price = price;
            this.hasDetail = hasDetail;
            this.image = image;
        }
    }

}
