/*
 * Shows one merchant's menu so the user can pick quantities before ordering. onCreate reads intent
 * extras and stored settings, then loadMenus starts a background task that fetches categories,
 * menu items, an optional photo and merchant details, and fills two category spinners and the list
 * on the UI thread. Choosing a category in either spinner filters allMenus through menuBuffer into
 * filteredMenus and rebinds the list. buildOrderSummary walks the quantity fields of every item to
 * produce a total, HTML table rows and a delimited summary string. Listener objects get this
 * single instance and reach its public fields through the static get and set helpers, so
 * everything they change is shared state.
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
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ApiClient;
import app.listeners.ChooseMenuClickListener;
import app.listeners.ChooseMenuRefreshListener;
import app.listeners.ChooseMenuDetailListener;
import app.listeners.ChooseMenuDialogBackListener;
import app.listeners.ChooseMenuDoneListener;
import app.listeners.ChooseMenuLoadingClickListener;
import app.listeners.ChooseMenuLongClickListener;
import app.listeners.ChooseMenuMinusListener;
import app.listeners.ChooseMenuOrderDetailListener;
import app.listeners.ChooseMenuPlusListener;
import app.listeners.ChooseMenuScrollListener;
import app.listeners.ChooseMenuWebViewClient;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each listener built in onCreate and getView receives this activity or its adapter, so every
 * change a listener makes lands in the public fields declared below.
 */
public class ChooseMenu extends AppCompatActivity {

    // Deklarasi Obyek
    public TextView titleView;

    public RelativeLayout merchantDetailLayout;
    public RelativeLayout priceLayout;
    public RelativeLayout categoryMenuLayout;
    public RelativeLayout categoryLayout;
    public RelativeLayout loadingLayout;

    public TextView merchantNameView;
    public TextView addressView;
    public TextView distanceView;
    public TextView totalPriceView;

    public ScrollView menuScroll;

    public ImageView statusCloseView;
    public ImageView statusOpenView;
    public ImageView iconCloseView;
    public ImageView merchantPhotoView;

    public Spinner categorySpinner;
    public Spinner categorySpinner2;

    public HelperListView menuList;

    public WebView webView;

    /**
     * After a load, index 0 always holds the catch-all entry with id 0 and server categories
     * follow from index 1, so a spinner position is also an index into this array.
     */
    public MenuCategory[] categories = null;

    // Deklarasi Variabel
    public Boolean detailVisible;
    /**
     * Set to true only when the merchant is open and the display is shorter than 960 pixels;
     * nothing in this class sets it back to false after a reload.
     */
    public Boolean compactLayout = false;
    public Bitmap merchantPhoto = null;

    public String lang;
    public String userId;
    public String token;
    public String merchantName;
    public String address;
    /**
     * Rebuilt from scratch by buildOrderSummary; stays empty when no item has a quantity above
     * zero.
     */
    public String orderSummary = "";
    /**
     * Null until buildOrderSummary first runs, then a string of table rows, one per ordered item.
     */
    public String orderRowsHtml;

    public Boolean slowConnection;
    /**
     * 0 means closed; any other value is treated as open, both in onPostExecute and when rows are
     * bound.
     */
    public int statusOpen;
    public int merchantId;
    /**
     * A value of 1 makes closeScreen open Home before finishing this screen.
     */
    public int sourceActivity;
    public int serviceType;
    /**
     * Sum of price times quantity in whole currency units, computed in int; reset to 0 on every
     * successful menu load.
     */
    public int total;
    /**
     * 0 means no filter, so refreshMenuList shows every item.
     */
    public int selectedCategory = 0;
    /**
     * User coordinates are stored in settings as integers scaled by one million; if either one is
     * 0.0, the distance text is left empty.
     */
    public double userLatitude;
    public double userLongitude = 0.0;
    public double merchantLatitude;
    public double merchantLongitude;

    /**
     * Full list in server order, or null when the server sent no items.
     */
    public MenuItem[] allMenus;
    /**
     * Exactly sized copy of the items that pass the current category filter; the adapter indexes
     * into this array.
     */
    public MenuItem[] filteredMenus;
    /**
     * Scratch array the same length as allMenus, so filtering never writes past its end.
     */
    public MenuItem[] menuBuffer = null;

    /**
     * Both helpers are built at field initialisation with this activity as context, before
     * onCreate runs.
     */
    public ApiClient apiClient = new ApiClient(this);
    public DatabaseHelper dbHelper = new DatabaseHelper(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The superclass must run first so that setContentView and findViewById work.
        super.onCreate(savedInstanceState);

        // Deteksi FC secara global
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        //Menghubungkan variabel java dengan layout xml
        setContentView(R.layout.choose_menu_layout);

        try {
            // Any failure here is ignored, and the openDatabase calls below still run.
            dbHelper.createDatabase();
        } catch (Exception ex) {
            //Kode kosong untuk menangkap & menghandle exception
        }

        //Membaca variabel dari intent
        Intent intent = getIntent();
        // Each extra defaults to 0 when absent; a service type of 5 switches the title and item
        // headings to the product wording.
        merchantId = intent.getIntExtra("id_merchant", 0); //Merchant ID
        sourceActivity = intent.getIntExtra("sumber_activity", 0); //Kode Activity Asal
        serviceType = intent.getIntExtra("tipe_layanan", 0); //Tipe Layanan

        // Inisialisasi Variabel
        statusOpen = 0;

        //Baca informasi device dan setting pengguna dari SQLite
        dbHelper.openDatabase();
        // Each read opens and closes the database on its own rather than sharing one open
        // connection.
        slowConnection = dbHelper.isSlowConnection();
        dbHelper.close();

        dbHelper.openDatabase();
        String[] settings = dbHelper.getSettings();
        dbHelper.close();

        // Only entries 0, 1, 3 and 4 are used here; index 2 is skipped.
        userId = settings[0];
        token = settings[1];
        // Example: a stored "-6200000" becomes -6.2 degrees. Text that is not numeric throws
        // NumberFormatException out of onCreate, since no try surrounds these lines.
        userLatitude = Double.parseDouble(settings[3]) / 1000000.0;
        userLongitude = Double.parseDouble(settings[4]) / 1000000.0;
        merchantLatitude = 0.0;
        merchantLongitude = 0.0;

        dbHelper.openDatabase();
        lang = String.valueOf(dbHelper.getLanguage());
        dbHelper.close();

        // A language code of "2" selects English and anything else selects "in" (Indonesian). This
        // runs before the header strings below are looked up.
        setLocale(lang.equals("2") ? "en" : "in");

        //Inisialisasi Variabel
        compactLayout = false;
        detailVisible = false;

        //Ambil Obyek Header
        RelativeLayout headerLayout = findViewById(R.id.inc_header);
        titleView=headerLayout.findViewById(R.id.TVJudul);
        titleView.setSelected(true);
        titleView.setText(getResources().getString(R.string.ChooseMenuHeaderJudulFood));
        // Service type 5 overwrites the default food title set on the line above.
        if (serviceType == 5) titleView.setText(getResources().getString(R.string.ChooseMenuHeaderJudulMart));

        //Kontrol tombol back header
        ImageButton backButton = headerLayout.findViewById(R.id.BTBack);
        backButton.setOnClickListener(new ChooseMenuClickListener(this));

        //Kontrol tombol refresh header
        ImageButton refreshButton = headerLayout.findViewById(R.id.BTRefresh);
        refreshButton.setOnClickListener(new ChooseMenuRefreshListener(this));

        //Ambil Obyek Body dan reset ke mode default
        merchantDetailLayout=findViewById(R.id.RLDetailMerchant);
        merchantPhotoView = findViewById(R.id.IVFotoMerchant);

        statusCloseView = findViewById(R.id.IVStatusClose);
        statusOpenView = findViewById(R.id.IVStatusOpen);

        iconCloseView = findViewById(R.id.IVIconClose);

        merchantNameView = findViewById(R.id.TVNamaMerchant);

        addressView = findViewById(R.id.TVAlamat);

        distanceView = findViewById(R.id.TVJarak);

        categoryLayout = findViewById(R.id.RLKategori2);

        categorySpinner2 = findViewById(R.id.SPCategoryMenu2);
        // Both spinners share one listener class, and each selection moves the other spinner to
        // the same position so the two stay in step.
        categorySpinner2.setOnItemSelectedListener(new CategorySelectedListener());

        menuScroll = findViewById(R.id.SCKategoriMenu);
        menuScroll.getViewTreeObserver().addOnScrollChangedListener(new ChooseMenuScrollListener(this));

        categoryMenuLayout = findViewById(R.id.RLMenuKategori);

        categorySpinner = findViewById(R.id.SPCategoryMenu);
        categorySpinner.setOnItemSelectedListener(new CategorySelectedListener());

        menuList = findViewById(R.id.LIMenu);
        // The list is expanded inside the ScrollView, and menuScroll, not the list itself, does
        // the scrolling reset in refreshMenuList.
        menuList.expand();
        menuList.setClickable(true);

        priceLayout = findViewById(R.id.RLDetailHarga);

        totalPriceView = findViewById(R.id.TVTotalHarga);

        //Kontrol Tombol Detail Order
        Button orderDetailButton = findViewById(R.id.BTReviewOrder);
        orderDetailButton.setOnClickListener(new ChooseMenuOrderDetailListener(this));

        //Kontrol Tombol Selesai
        Button doneButton = findViewById(R.id.BTSelesai);
        doneButton.setOnClickListener(new ChooseMenuDoneListener(this));

        //Ambil Obyek Miscellaneous dan reset ke mode default
        loadingLayout = findViewById(R.id.DialogLoading);
        // The full-screen loading overlay gets its own click listener, so taps on it do not reach
        // the views underneath.
        loadingLayout.setOnClickListener(new ChooseMenuLoadingClickListener(this));

        // Both item headings, the normal one and the compact one, switch to the product wording
        // for service type 5.
        if (serviceType == 5)
        {
            TextView header1 = (TextView) findViewById(R.id.TVMenu);
            TextView header2 = (TextView) findViewById(R.id.TVMenu2);
            header1.setText(getResources().getString(R.string.ChooseMenuItemTypeProduct));
            header2.setText(getResources().getString(R.string.ChooseMenuItemTypeProduct));
        }

        //Ambil Daftar Menu dari Server
        loadMenus();
    }

    // Override tombol back Android
    @Override
    public void onBackPressed()
    {
        // Routed through closeScreen so that the back key and the header back button end the
        // screen the same way.
        closeScreen(this);
    }

    /**
     * Maps the spinner position to categories and refilters. Example: picking position 2 whose id
     * is 7 sets selectedCategory to 7, refreshes the list and moves both spinners to 2; the echo
     * call from the other spinner then sees id 7 again and returns early. Exceptions, such as
     * categories still being null before loading ends, are swallowed.
     */
    private class CategorySelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> spinner, View view, int selectedIndex, long id) {
            try {
                // Hentikan proses jika pilihan belum berubah
                if (categories[selectedIndex].id == selectedCategory) return;

                // This must be set before refreshMenuList, because that method reads the field to
                // filter.
                selectedCategory = categories[selectedIndex].id;

                // allMenus is null when the server returned no items; the list is then left as it
                // was.
                if (allMenus != null) refreshMenuList();

                categorySpinner.setSelection(selectedIndex);
                categorySpinner2.setSelection(selectedIndex);

            } catch (Exception ex) {
                //Kode kosong untuk menangkap & menghandle exception
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> spinner) {
        }
    }

    /**
     * Copies matching items, in allMenus order, into the front of menuBuffer and then into a new,
     * exactly sized filteredMenus. Example: five items with category ids 3, 4, 3, 3, 4 and
     * selectedCategory 3 give nIndeks 3 and the items at 0, 2 and 3. When nothing matches, the
     * adapter is cleared. This needs menuBuffer to be at least as long as allMenus; any exception,
     * such as a null allMenus, is swallowed.
     */
    @SuppressLint("DefaultLocale")
    public final void refreshMenuList()
    {
        try {
            int nIndeks = 0;

            // Category 0 is the catch-all entry, so every item is copied.
            if (selectedCategory == 0) {
                for (MenuItem currentItem : allMenus) {
                    menuBuffer[nIndeks] = currentItem;

                    nIndeks++;
                }
            } else {
                for (MenuItem currentItem : allMenus) {
                    if (currentItem.categoryId == selectedCategory) {
                        menuBuffer[nIndeks] = currentItem;

                        nIndeks++;
                    }
                }
            }

            if (nIndeks != 0) {
                filteredMenus = new MenuItem[nIndeks];

                // The copy is needed because entries of menuBuffer past nIndeks can still hold
                // items from an earlier, wider filter.
                System.arraycopy(menuBuffer, 0, filteredMenus, 0, nIndeks);

                MenuAdapter adapter = new MenuAdapter(this, R.layout.inc_row_menu, filteredMenus);
                menuList.setAdapter(adapter);
            } else {
                menuList.setAdapter(null);
            }

            // Goes back to the top so that the new list is not shown at the old scroll offset.
            menuScroll.smoothScrollTo(0, 0);
        }
        catch (Exception ex) {
            //Kode kosong untuk menangkap & menghandle exception
        }
    }

    /**
     * An empty code returns with nothing changed. Otherwise the code sets the JVM default locale,
     * which formatting such as DecimalFormat then follows, and updates the base context's resource
     * configuration. Any failure is swallowed.
     */
    public final void setLocale(String lang)
    {
        try
        {
            if (lang.equalsIgnoreCase("")) return;

            Locale localeSetting = new Locale(lang);
            Locale.setDefault(localeSetting);

            Configuration config = new Configuration();
            config.locale = localeSetting;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        catch (Exception ex)
        {
            //Kode kosong untuk menangkap & menghandle exception
        }
    }

    //Proses untuk mengambil daftar menu dari server
    public final void loadMenus()
    {
        // Jalankan thread AsyncTask untuk menjalankan Background Service
        LoadMenuTask mengambilDaftarMenu = new LoadMenuTask();
        // A new task is created on every call, because an AsyncTask instance can run only once.
        mengambilDaftarMenu.execute();
    }

    // Background Service untuk Proses JSON
    @SuppressLint("StaticFieldLeak")
    private class LoadMenuTask extends AsyncTask<String,Void,String> {

        /**
         * The task's work is split as follows. doInBackground fetches categories, then items, then
         * the photo when the connection is not slow, then merchant details, and stores the first
         * three in activity fields. It returns the raw merchant response for onPostExecute to
         * parse on the UI thread. The overlay shown here is hidden at the start of onPostExecute.
         */
        @Override
        public void onPreExecute()
        {
            //Tampilkan proses loading
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... args) {

            // This stays empty if any step throws. All requests share one try, so a failure while
            // fetching categories or items also skips the merchant request.
            String result = "";
            try {

                //Mendapatkan kategori menu dari server
                MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                // Only the category request sends the service type; the item and merchant requests
                // send the user, token, merchant and language only.
                request.addPart("id_user", new StringBody(userId));
                request.addPart("token", new StringBody(token));
                request.addPart("tipe", new StringBody(String.valueOf(serviceType)));
                request.addPart("id_merchant", new StringBody(String.valueOf(merchantId)));
                request.addPart("lang", new StringBody(lang));

                String output = apiClient.postRequest("?cmd=supkmbndgt456wg", request);

                // A response that is not a JSON object throws here and ends the whole background
                // step.
                JSONObject rootObject = new JSONObject(output);
                JSONArray jsonArray;

                //Membaca data kategori
                if (rootObject.has("data_category")) {
                    jsonArray = rootObject.getJSONArray("data_category");

                    // A missing or empty array leaves only the catch-all entry, with id 0, at
                    // index 0.
                    if (jsonArray == null || jsonArray.length() == 0) {
                        categories = new MenuCategory[1];
                        categories[0] = new MenuCategory(0, getResources().getString(R.string.ChooseMenuDefaultCategoryMenu));
                    } else {
                        // One slot is added for the catch-all entry, so server entries shift up by
                        // one. Example: three server categories give an array of four, and server
                        // index 0 lands at slot 1.
                        categories = new MenuCategory[jsonArray.length() + 1];
                        categories[0] = new MenuCategory(0, getResources().getString(R.string.ChooseMenuDefaultCategoryMenu));

                        for (int index = 0; index < jsonArray.length(); index++) {
                            int categoryId = jsonArray.getJSONObject(index).getInt("id_category");
                            String categoryName = jsonArray.getJSONObject(index).getString("name");
                            categories[index + 1] = new MenuCategory(categoryId, categoryName);
                        }
                    }
                } else {
                    categories = new MenuCategory[1];
                    categories[0] = new MenuCategory(0, getResources().getString(R.string.ChooseMenuDefaultCategoryMenu));
                }

                //Mendapatkan daftar menu dari server
                MultipartEntity menuRequest = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                menuRequest.addPart("id_user", new StringBody(userId));
                menuRequest.addPart("token", new StringBody(token));
                menuRequest.addPart("id_merchant", new StringBody(String.valueOf(merchantId)));
                menuRequest.addPart("lang", new StringBody(lang));

                output = apiClient.postRequest("?cmd=uaplkfgbvchdgyj", menuRequest);

                rootObject = new JSONObject(output);

                int price;
                String menuId;
                String menuName;
                String menuDescription;

                int categoryId;
                int isDetailable;

                //Membaca data menu
                if (rootObject.has("data_menu")) {
                    jsonArray = rootObject.getJSONArray("data_menu");

                    // An empty array sets allMenus to null and leaves menuBuffer untouched. A
                    // missing "data_menu" key leaves both fields as an earlier load left them.
                    if (jsonArray == null || jsonArray.length() == 0) {
                        allMenus = null;
                    } else {
                        allMenus = new MenuItem[jsonArray.length()];
                        // The buffer is sized the same as allMenus, which is the precondition
                        // refreshMenuList relies on.
                        menuBuffer = new MenuItem[jsonArray.length()];

                        for (int index = 0; index < jsonArray.length(); index++) {
                            menuId = jsonArray.getJSONObject(index).getString("id_menu");
                            categoryId = jsonArray.getJSONObject(index).getInt("id_category");
                            menuName = jsonArray.getJSONObject(index).getString("name");
                            // Every colon and apostrophe is removed from item names; the colon is
                            // the field separator in orderSummary.
                            menuName = menuName.replaceAll(":", "");
                            menuName = menuName.replaceAll("'", "");
                            menuDescription = jsonArray.getJSONObject(index).getString("description");
                            // The price arrives as text and must parse as a whole number;
                            // otherwise the exception ends the rest of the loading, including the
                            // merchant request.
                            price = Integer.parseInt(jsonArray.getJSONObject(index).getString("price"));
                            isDetailable = jsonArray.getJSONObject(index).getInt("hasdetail");

                            // idx records the item's position in allMenus, and every item starts
                            // with quantity 0.
                            allMenus[index] = new MenuItem(index, menuId, menuName, menuDescription, price, 0, categoryId, isDetailable);
                        }
                    }
                }

                //Jika koneksi mode cepat, baca gambar dari server
                if (!slowConnection) {
                    // The user id and token travel in the query string of this request rather than
                    // as form fields.
                    merchantPhoto = apiClient.loadImage(2, String.valueOf(merchantId), "?cmd=qklmvbncfdg345d&id_user=" + userId + "&token=" + token + "&id_merchant=" + merchantId);
                }

                //Mendapatkan detail merchant dari server
                MultipartEntity merchantRequest = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                merchantRequest.addPart("id_user", new StringBody(userId));
                merchantRequest.addPart("token", new StringBody(token));
                merchantRequest.addPart("id_merchant", new StringBody(String.valueOf(merchantId)));
                merchantRequest.addPart("lang", new StringBody(lang));

                // Kept as raw text so that parsing and view updates happen on the UI thread.
                result = apiClient.postRequest("?cmd=rsmncbnvgftyhdg", merchantRequest);

            } catch (Exception e) {
                //Kode kosong untuk menangkap & menghandle exception
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {

            // This stays empty when the user's coordinates are unknown, and the distance line then
            // starts with " - ".
            String jarak = "";
            try {
                // Hide semua Loading Dialog
                loadingLayout.setVisibility(View.GONE);

                //Daftar menu
                if (categories != null)
                {
                    //Siapkan list menu yang akan ditampilkan pada pilihan kategori
                    List<String> catNames = new ArrayList<>();
                    // Labels follow the categories order, so spinner position i always corresponds
                    // to categories[i].
                    for (MenuCategory currentCategory : categories) catNames.add(currentCategory.name);

                    //Tampilkan daftar kategori pada menu
                    ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(ChooseMenu.this, R.layout.inc_spinner_parent, catNames);
                    categoryAdapter.setDropDownViewResource(R.layout.inc_spinner_item);
                    categorySpinner.setAdapter(categoryAdapter);
                    // Both spinners share one adapter, so they always list the same entries.
                    categorySpinner2.setAdapter(categoryAdapter);

                    //Tampilkan menu pada listview
                    if (allMenus != null)
                    {
                        // A reload creates new MenuItem objects with quantity 0, so the running
                        // total and its label start again from zero.
                        total = 0;
                        totalPriceView.setText("Rp. 0");

                        if (categories.length > 1) {
                            // Both branches leave selectedCategory at 0, because the catch-all
                            // entry's id is 0. A selection callback caused by setSelection(0) then
                            // sees no change and returns early.
                            selectedCategory = categories[0].id; //Array ke-1 dipastikan TIDAK pernah kosong
                            categorySpinner.setSelection(0);
                            categorySpinner2.setSelection(0);
                        } else {
                            selectedCategory = 0;
                        }

                        //Render daftar menu pada ListView
                        refreshMenuList();
                    }
                }

                // An empty result means the merchant request never ran or failed, so the header
                // and detail views keep their previous contents.
                if (!result.equals(""))
                {
                    //Jika setelah proses JSON merchant tidak error
                    JSONObject rootObject = new JSONObject(result);
                    // A failed request says why.
                    if (rootObject.optString("res_code").equals("0")) Toast.makeText(ChooseMenu.this, rootObject.getString("res_message"), Toast.LENGTH_LONG).show();
                    // If a failed response lacks these keys, getString throws, and the catch also
                    // skips the photo step at the end of this method.
                    merchantName = rootObject.getString("name");
                    address = rootObject.getString("address");
                    // The merchant's coordinates use the same scale of one million as the user's;
                    // for example, "106827153" becomes 106.827153.
                    merchantLatitude = Double.parseDouble(rootObject.getString("latitude")) / 1000000.0;
                    merchantLongitude = Double.parseDouble(rootObject.getString("longitude")) / 1000000.0;
                    statusOpen = Integer.parseInt(rootObject.getString("status_open"));
                    String openHour = rootObject.getString("open_hour");
                    String defaultHour;

                    // An empty opening-hours string shows the closed-today text; otherwise the
                    // open-today text is followed by the hours.
                    defaultHour = openHour.equals("") ? getResources().getString(R.string.OthersTodayClosed) : getResources().getString(R.string.OthersTodayOpen) + " " + openHour;

                    // Both coordinates must be non-zero; a user exactly on the equator or the
                    // prime meridian gets no distance.
                    if (userLatitude != 0.0 && userLongitude != 0.0)
                    {
                        //Hitung jarak user dengan merchant
                        Location userLocation = new Location("gps");
                        Location merchantLocation = new Location("gps");
                        userLocation.setLatitude(userLatitude);
                        userLocation.setLongitude(userLongitude);

                        merchantLocation.setLatitude(merchantLatitude);
                        merchantLocation.setLongitude(merchantLongitude);

                        float distanceInMeters = userLocation.distanceTo(merchantLocation);
                        // distanceTo returns metres, which are turned into kilometres here.
                        // Example: 2345 m gives 2.345, which "###.#" prints as "2.3"; the decimal
                        // separator follows the default locale set by setLocale.
                        distanceInMeters = distanceInMeters / 1000;

                        DecimalFormat distanceFormat = new DecimalFormat("###.#");
                        jarak = distanceFormat.format(distanceInMeters) + " Km";
                    }

                    // This is only assigned in the open branch, because compact mode is decided
                    // only for an open merchant.
                    int availHeight;
                    //Ubah mode layout sesuai informasi statusOpen
                    if (statusOpen == 0)
                    {
                        //Mode Merchant Tutup
                        //Ubah Header
                        statusCloseView.setVisibility(View.VISIBLE);
                        // A closed merchant keeps the full detail panel and hides the price bar,
                        // so compact mode is never applied while closed.
                        iconCloseView.setVisibility(View.VISIBLE);
                        statusOpenView.setVisibility(View.GONE);

                        //Ubah Body
                        priceLayout.setVisibility(View.GONE);
                        merchantDetailLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        //Mode Merchant Buka
                        //Ubah Header
                        statusCloseView.setVisibility(View.GONE);
                        iconCloseView.setVisibility(View.GONE);
                        statusOpenView.setVisibility(View.VISIBLE);

                        //Ubah Body
                        priceLayout.setVisibility(View.VISIBLE);

                        //Baca resolusi device untuk kriteria mode ringkas/lengkap
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        // Display.getSize gives the usable display size in pixels for the current
                        // orientation, so rotating the device can change the result.
                        availHeight = size.y;

                        //Atur tampilkan berdasar tinggi resolusi device:
                        if (availHeight < 960)
                        {
                            // In compact mode the merchant name moves into the header title, the
                            // detail panel is hidden and the second category bar is shown in its
                            // place.
                            compactLayout = true;

                            titleView.setText(merchantName);

                            categoryMenuLayout.setPadding(0,0,0,0);

                            merchantDetailLayout.setVisibility(View.GONE);

                            categoryLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    //Isi autofill Detail
                    merchantNameView.setText(merchantName);
                    addressView.setText(address);
                    // The result has the form "distance - hours", for example "2.3 Km - " followed
                    // by the open-today text and the hours.
                    distanceView.setText(String.format("%s - %s", jarak, defaultHour));
                }

                //Tampilkan foto merchant
                if (slowConnection)
                {
                    // A slow connection never downloads the photo and shows a bundled placeholder
                    // instead.
                    merchantPhotoView.setImageResource(R.mipmap.bg_slow_connection);
                }
                else
                {
                    // When the download produced no bitmap, the image view keeps whatever it
                    // already showed.
                    if (merchantPhoto != null) merchantPhotoView.setImageBitmap(merchantPhoto);
                }

            } catch (Exception ex) {
                //Kode kosong untuk menangkap & menghandle exception
            }
        }

    }

    /**
     * Opens a title-less, transparent dialog whose WebView loads the detail page for the given
     * item id. The loading overlay is shown here, and this method does not hide it again. The
     * webView field is replaced on every call, and any exception is swallowed, so a failure simply
     * shows no dialog.
     */
    public final void showMenuDetail(String menuId)
    {
        try {
            // Buat Dialog
            final Dialog detailDiag = new Dialog(this);

            // Matikan Judul Dialog
            detailDiag.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Buat Transparan
            detailDiag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Masukkan Layout XML
            detailDiag.setContentView(R.layout.inc_dialog_detail_menu);

            // Inisialisasi WebView
            webView = detailDiag.findViewById(R.id.WVKonten);
            // Caching is turned off so that the detail page is fetched again each time the dialog
            // opens.
            webView.getSettings().setAppCacheEnabled(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebViewClient(new ChooseMenuWebViewClient(this));
            webView.setOnLongClickListener(new ChooseMenuLongClickListener(this));
            // Long presses are disabled and give no haptic feedback, on top of the long-click
            // listener set just above.
            webView.setLongClickable(false);
            webView.setHapticFeedbackEnabled(false);
            // A blank page is loaded first, before the real page is requested.
            webView.loadData("<html><body></body></html>", "text/html", "UTF-8");

            //Tampilkan proses loading
            loadingLayout.setVisibility(View.VISIBLE);
            // The item id is appended to the query as it is.
            String url = "https://www.foodorder.example/detailmenu.php?id=" + menuId;
            webView.loadUrl(url);

            //Kontrol tombol back pada header
            ImageButton backButton = detailDiag.findViewById(R.id.BTBack);
            // The back listener receives the dialog so that it can close this particular dialog.
            backButton.setOnClickListener(new ChooseMenuDialogBackListener(this, detailDiag));

            //Tampilkan Dialog
            detailDiag.show();
        }
        catch (Exception ex) {
            //Kode kosong untuk menangkap & menghandle exception
        }
    }

    /**
     * Binds MenuItem rows using the view-holder pattern. It keeps its own reference to the array
     * it was given, which is filteredMenus at the time of the refresh, and indexes rows into that
     * array.
     */
    public class MenuAdapter extends ArrayAdapter<MenuItem>
    {
        // Deklarasi Variabel
        public int layoutResId;
        public Context context;
        public MenuItem[] items;

        public MenuAdapter(Context context, int layoutResourceId, MenuItem[] menuItems)
        {
            super(context, layoutResourceId, menuItems);

            this.layoutResId    = layoutResourceId;
            this.context      = context;
            this.items        = menuItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;

            //Jika tidak ada konten, muat layout terbaru
            if (row == null) {
                // A new row is inflated only when there is no recycled row to reuse; recycled rows
                // already carry their holder.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);

                holder = new ViewHolder();

                //Nama
                holder.nameView = (TextView) row.findViewById(R.id.TVNama);

                //Harga
                holder.priceView = (TextView) row.findViewById(R.id.TVHarga);

                //Deskripsi
                holder.descriptionView = (TextView) row.findViewById(R.id.TVDeskripsi);

                //Opsi Detail
                holder.detailView = (TextView) row.findViewById(R.id.TVDetailMenu);

                //Jumlah Order
                holder.quantityView = row.findViewById(R.id.TVJumlah);

                //Tombol Increment
                holder.plusButton = (ImageButton) row.findViewById(R.id.BTPlus);

                //Tombol Decrement
                holder.minButton = (ImageButton) row.findViewById(R.id.BTMin);

                // Each listener receives the adapter, and the holder is attached as a tag to the
                // row and to each clickable view, so a click handler can find its row's views
                // through getTag.
                holder.plusButton.setOnClickListener(new ChooseMenuPlusListener(this));
                holder.minButton.setOnClickListener(new ChooseMenuMinusListener(this));
                holder.detailView.setOnClickListener(new ChooseMenuDetailListener(this));

                row.setTag(holder);
                holder.plusButton.setTag(holder);
                holder.minButton.setTag(holder);
                holder.detailView.setTag(holder);

            } else {
                holder = (ViewHolder) row.getTag();
            }

            //Bind baris saat ini (data)
            MenuItem item = items[position];

            //Nama
            holder.nameView.setText(item.name);

            //Harga
            String price = String.format(Locale.US, "%,d", item.price).replace(',', '.');
            // Prices are grouped with commas under Locale.US and then the commas become dots.
            // Example: 25000 becomes "25,000", then "25.000", and shows as "Rp. 25.000".
            holder.priceView.setText(String.format("Rp. %s", price));

            //Deskripsi
            holder.descriptionView.setText(item.description);

            //Jumlah Beli
            holder.quantityView.setText(String.valueOf(item.quantity));

            //Tombol Pilihan
            if (item.hasDetail == 1)
            {
                // The detail link appears only when hasDetail is exactly 1.
                holder.detailView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.detailView.setVisibility(View.GONE);
            }

            //Tombol Pengurangan dan Penambahan
            if (statusOpen == 0)
            {
                // A closed merchant hides the quantity controls; nothing here makes them visible
                // again when the merchant is open.
                holder.plusButton.setVisibility(View.GONE);
                holder.minButton.setVisibility(View.GONE);
                holder.quantityView.setVisibility(View.GONE);
            }

            return row;
        }

        /**
         * Holds one row's looked-up views so that a recycled row skips findViewById.
         */
        public class ViewHolder
        {
            //Nama
            public TextView nameView;

            //Harga
            public TextView priceView;

            //Deskripsi
            public TextView descriptionView;

            //Opsi Detail
            public TextView detailView;

            //Jumlah
            public TextView quantityView;

            //Tombol Increment
            public ImageButton plusButton;

            //Tombol Decrement
            public ImageButton minButton;

        }
    }

    /**
     * Walks allMenus rather than filteredMenus, so ordered items in hidden categories still count.
     * Each item with quantity above 0 adds its int subtotal to total, one table row to
     * orderRowsHtml and "menuId:qty:name:subtotal|" to orderSummary. Example: item "11" with
     * quantity 2 at 15000 and item "12" with quantity 1 at 20000 give total 50000 and the summary
     * "50000:0:0:0|11:2:A:30000|12:1:B:20000". With no ordered items, all three stay empty or
     * zero. A null allMenus throws here.
     */
    public static void buildOrderSummary(ChooseMenu menu)
    {
        menu.orderRowsHtml = "";

        String orderRow;
        String price;

        menu.orderSummary = "";
        menu.total = 0;

        //Persiapkan format string summary dan baris HTML
        for (MenuItem currentItem : menu.allMenus)
        {
            if (currentItem.quantity > 0) {
                int subTotal = currentItem.quantity * currentItem.price;

                price = String.format(Locale.US, "%,d", subTotal).replace(',', '.');
                // Each row holds the quantity, the name exactly as stored and the subtotal with
                // dot grouping, in the same style as the list prices.
                orderRow = String.format("<tr><td align='center' valign='top'>%s</td><td>%s</td><td align='right'  valign='top' style='white-space: nowrap'>%s</td></tr>", currentItem.quantity, currentItem.name, price);

                menu.orderRowsHtml += orderRow;

                menu.total += subTotal;

                menu.orderSummary += String.format("%s:%s:%s:%s|", currentItem.menuId, currentItem.quantity, currentItem.name, subTotal);
            }
        }

        if (!menu.orderSummary.equals("")) {
            // A header segment carrying the total is put first, and the substring call then
            // removes the single trailing "|".
            menu.orderSummary = String.format("%s:0:0:0|%s", menu.total, menu.orderSummary);
            menu.orderSummary = menu.orderSummary.substring(0, menu.orderSummary.length() - 1);
        }
    }

    /**
     * When opened with source code 1, Home is started before this activity finishes; otherwise
     * finishing returns to whatever screen is below in the back stack.
     */
    public static void closeScreen(ChooseMenu activity)
    {
        if (activity.sourceActivity == 1)
        {
            //Kembalikan ke Home
            Intent homeScreen = new Intent(activity, Home.class);
            activity.startActivity(homeScreen);
        }

        //Tutup Activity
        activity.finish();
    }

    // Akses statis ke isi activity untuk listener
    public static TextView getTotalPriceView(ChooseMenu menu)
    {
        // Each static get or set helper reads or writes one field of the given instance; each
        // setter returns the value it was given.
        return menu.totalPriceView;
    }

    public static double getUserLatitude(ChooseMenu menu)
    {
        return menu.userLatitude;
    }

    public static double getUserLongitude(ChooseMenu menu)
    {
        return menu.userLongitude;
    }

    public static ScrollView getMenuScroll(ChooseMenu menu)
    {
        return menu.menuScroll;
    }

    public static ImageView getStatusCloseView(ChooseMenu menu)
    {
        return menu.statusCloseView;
    }

    public static ImageView getIconCloseView(ChooseMenu menu)
    {
        return menu.iconCloseView;
    }

    public static ImageView getStatusOpenView(ChooseMenu menu)
    {
        return menu.statusOpenView;
    }

    public static RelativeLayout getPriceLayout(ChooseMenu menu)
    {
        return menu.priceLayout;
    }

    public static TextView getTitleView(ChooseMenu menu)
    {
        return menu.titleView;
    }

    public static RelativeLayout getCategoryMenuLayout(ChooseMenu menu)
    {
        return menu.categoryMenuLayout;
    }

    public static TextView getMerchantNameView(ChooseMenu menu)
    {
        return menu.merchantNameView;
    }

    public static TextView getAddressView(ChooseMenu menu)
    {
        return menu.addressView;
    }

    public static TextView getDistanceView(ChooseMenu menu)
    {
        return menu.distanceView;
    }

    public static ImageView getMerchantPhotoView(ChooseMenu menu)
    {
        return menu.merchantPhotoView;
    }

    public static RelativeLayout getMerchantDetailLayout(ChooseMenu menu)
    {
        return menu.merchantDetailLayout;
    }

    public static MenuItem[] getFilteredMenus(ChooseMenu menu)
    {
        return menu.filteredMenus;
    }

    public static Boolean getDetailVisible(ChooseMenu menu)
    {
        return menu.detailVisible;
    }

    public static RelativeLayout getCategoryLayout(ChooseMenu menu)
    {
        return menu.categoryLayout;
    }

    public static MenuItem[] getAllMenus(ChooseMenu menu)
    {
        return menu.allMenus;
    }

    public static double setMerchantLatitude(ChooseMenu menu, double latitude)
    {
        menu.merchantLatitude = latitude;
        return latitude;
    }

    public static int setTotal(ChooseMenu menu, int total)
    {
        menu.total = total;
        return total;
    }

    public static Bitmap setMerchantPhoto(ChooseMenu menu, Bitmap bitmap)
    {
        menu.merchantPhoto = bitmap;
        return bitmap;
    }

    public static WebView setWebView(ChooseMenu menu, WebView webView)
    {
        menu.webView = webView;
        return webView;
    }

    public static Boolean setCompactLayout(ChooseMenu menu, Boolean compact)
    {
        menu.compactLayout = compact;
        return compact;
    }

    public static String setMerchantName(ChooseMenu menu, String name)
    {
        menu.merchantName = name;
        return name;
    }

    public static MenuItem[] setMenuBuffer(ChooseMenu menu, MenuItem[] items)
    {
        menu.menuBuffer = items;
        return items;
    }

    public static MenuCategory[] setCategories(ChooseMenu menu, MenuCategory[] categories)
    {
        menu.categories = categories;
        return categories;
    }

    public static double setMerchantLongitude(ChooseMenu menu, double longitude)
    {
        menu.merchantLongitude = longitude;
        return longitude;
    }

    public static int setStatusOpen(ChooseMenu menu, int statusOpen)
    {
        menu.statusOpen = statusOpen;
        return statusOpen;
    }

    public static Boolean setDetailVisible(ChooseMenu menu, Boolean visible)
    {
        menu.detailVisible = visible;
        return visible;
    }

    public static String setAddress(ChooseMenu menu, String address)
    {
        menu.address = address;
        return address;
    }

    /**
     * This starts a fresh load, which replaces the items and resets the total and the category
     * selection when it completes.
     */
    public static void requestMenus(ChooseMenu menu)
    {
        menu.loadMenus();
    }

    /**
     * refreshMenuList expects menuBuffer to be at least as long as allMenus, so a replaced array
     * should come with a matching setMenuBuffer.
     */
    public static MenuItem[] setAllMenus(ChooseMenu menu, MenuItem[] items)
    {
        menu.allMenus = items;
        return items;
    }

    /**
     * This only stores the id; the list and spinners change only after updateMenuList or a spinner
     * selection.
     */
    public static int setSelectedCategory(ChooseMenu menu, int categoryId)
    {
        menu.selectedCategory = categoryId;
        return categoryId;
    }

    /**
     * Returns null before the first buildOrderSummary call.
     */
    public static String getOrderRowsHtml(ChooseMenu menu)
    {
        return menu.orderRowsHtml;
    }

    public static void displayMenuDetail(ChooseMenu menu, String menuId)
    {
        menu.showMenuDetail(menuId);
    }

    public static WebView getWebView(ChooseMenu menu)
    {
        return menu.webView;
    }

    public static String getLang(ChooseMenu menu)
    {
        return menu.lang;
    }

    public static int getTotal(ChooseMenu menu)
    {
        return menu.total;
    }

    public static int getStatusOpen(ChooseMenu menu)
    {
        return menu.statusOpen;
    }

    public static String getMerchantName(ChooseMenu menu)
    {
        return menu.merchantName;
    }

    public static String getAddress(ChooseMenu menu)
    {
        return menu.address;
    }

    public static double getMerchantLatitude(ChooseMenu menu)
    {
        return menu.merchantLatitude;
    }

    public static double getMerchantLongitude(ChooseMenu menu)
    {
        return menu.merchantLongitude;
    }

    /**
     * Returns the value as of the last buildOrderSummary call, or an empty string before that
     * call.
     */
    public static String getOrderSummary(ChooseMenu menu)
    {
        return menu.orderSummary;
    }

    public static int getServiceType(ChooseMenu menu)
    {
        return menu.serviceType;
    }

    public static int getMerchantId(ChooseMenu menu)
    {
        return menu.merchantId;
    }

    public static RelativeLayout getLoadingLayout(ChooseMenu menu)
    {
        return menu.loadingLayout;
    }

    public static MenuCategory[] getCategories(ChooseMenu menu)
    {
        return menu.categories;
    }

    public static int getSelectedCategory(ChooseMenu menu)
    {
        return menu.selectedCategory;
    }

    public static void updateMenuList(ChooseMenu menu)
    {
        menu.refreshMenuList();
    }

    public static Spinner getCategorySpinner(ChooseMenu menu)
    {
        return menu.categorySpinner;
    }

    public static Spinner getCategorySpinner2(ChooseMenu menu)
    {
        return menu.categorySpinner2;
    }

    public static String getUserId(ChooseMenu menu)
    {
        return menu.userId;
    }

    public static Boolean getCompactLayout(ChooseMenu menu)
    {
        return menu.compactLayout;
    }

    public static String getToken(ChooseMenu menu)
    {
        return menu.token;
    }

    public static ApiClient getApiClient(ChooseMenu menu)
    {
        return menu.apiClient;
    }

    public static Boolean getSlowConnection(ChooseMenu menu)
    {
        return menu.slowConnection;
    }

    public static Bitmap getMerchantPhoto(ChooseMenu menu)
    {
        return menu.merchantPhoto;
    }

    /**
     * An inner, non-static class, so each item keeps a reference to the activity. quantity is the
     * field that getView displays and buildOrderSummary multiplies by price.
     */
    public class MenuItem
    {
        //Key berdasar index position di array
        public int idx;

        //ID Menu dari Server
        public String menuId;

        //Nama menu
        public String name;

        //Deskripsi menu
        public String description;

        //Harga menu
        public int price;

        //Jumlah dipesan
        public int quantity;

        //ID Kategori dari server/database
        public int categoryId;

        //Detail Tambahan
        public int hasDetail;

        public MenuItem(int key, String menuId , String menuName, String menuDesc, int price, int quantity, int categoryId, int hasDetail)
        {
            idx = key;
            this.menuId = menuId;
            name = menuName;
            description = menuDesc;
            this.price = price;
            this.quantity = quantity;
            this.categoryId = categoryId;
            this.hasDetail = hasDetail;
        }
    }

    /**
     * Id 0 is reserved for the catch-all entry built in the loading task, which refreshMenuList
     * treats as no filter.
     */
    private class MenuCategory
    {
        //ID Kategori dari server/database
        public int id;

        //Nama Kategori
        public String name;

        public MenuCategory(int catId, String catName)
        {
            this.id = catId;
            this.name = catName;
        }
    }

}
