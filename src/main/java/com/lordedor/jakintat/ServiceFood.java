/*
 * Runs the food-service screen, which shows a grid of three fixed categories, a grid of
 * server-supplied custom categories, a rotating promo slider, a search box and contact options.
 * onCreate reads settings, language and coordinates through DatabaseHelper, then fills the custom
 * grid and promos from cached JSON stored under keys "2004" and "1004". AsyncTasks fetch from the
 * server when that cache is absent or firstStart is 1, and write each non-empty result back to the
 * cache. Each parse then starts an image task that fills bitmaps into the shared CategoryItem
 * objects or the static promo arrays. The static pager adapter and slide fragments read those
 * arrays by position. GPS updates start once location permission is held and stop in onDestroy.
 */
package com.lordedor.jakintat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.listeners.ApiClient;
import app.listeners.BackButtonListener;
import app.listeners.CrashHandler;
import app.listeners.CustomCategoryClickListener;
import app.listeners.DatabaseHelper;
import app.listeners.FoodEditorActionListener;
import app.listeners.FoodHideClickListener;
import app.listeners.FoodLocationListener;
import app.listeners.FoodRotateRunnable;
import app.listeners.MerchantMenuClickListener;
import app.listeners.SearchTextWatcher;
import app.listeners.ServiceFoodClickListener;
import app.listeners.ServiceFoodSuggestListener;
import app.listeners.ServiceFoodItemClickListener;
import app.listeners.SuggestOptionClickListener;
import app.listeners.UiUpdateRunnable;

import app.ui.UiUtils;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are public, and every helper listener and runnable wired up below is constructed with
 * this activity as its argument.
 */
public class ServiceFood extends AppCompatActivity {

    /**
     * Serves both the multipart POST requests and the image downloads made by the tasks below.
     */
    public ApiClient apiClient;
    public DatabaseHelper database;
    /**
     * Taken from the intent extras, or from stored settings when either extra is zero.
     */
    public double latitude;
    public double longitude = 0.00;
    public String userId;
    public String token;
    /**
     * An intent value of 1 makes onCreate and loadPromos refresh categories and promos from the
     * server even when a cache exists.
     */
    public int firstStart = 0;
    public int sliderPosition;
    public String language = "";
    /**
     * When true, promos are not requested and a placeholder image stays in the slider area.
     */
    public Boolean slowConnection = false;

    /**
     * Stays null until a first complete set of promo bitmaps has loaded; PromoImageLoadTask uses
     * the null check to choose between creating the pager and refreshing it.
     */
    public PromoPagerAdapter promoAdapter = null;
    public ViewPager pager;
    /**
     * Created only when there is more than one promo, so scheduleSlide has no handler to post to
     * otherwise.
     */
    public Handler sliderHandler = null;
    public CategoryItem[] mainCategories;
    /**
     * Null means no categories are known yet; CategoryLoadTask uses that to decide whether to
     * build the grid or only refresh the cache.
     */
    public CategoryItem[] customCategories = null;
    public CategoryAdapter customAdapter = null;
    public HelperGridView customCategoryGrid;
    /**
     * Both are set only when permission is held and the GPS provider is enabled, and onDestroy
     * removes updates only when both are non-null.
     */
    public LocationManager locationManager = null;
    public LocationListener locationListener = null;

    public PromoImageLoadTask promoImageTask = null;
    /**
     * Each row holds a promo id, a version and a target, in that order. It is static so the static
     * adapter and fragment classes can read it.
     */
    public static String[][] promoData;
    public RelativeLayout loadingLayout;
    public ImageView loadingImage;
    /**
     * Page count that PromoPagerAdapter reports to the ViewPager.
     */
    public static int promoCount;
    /**
     * Indexed like promoData, so promoBitmaps[i] is the image for row i.
     */
    public static Bitmap[] promoBitmaps;
    public int pageIndex = 0;
    public EditText searchField;
    public ImageButton searchButton;

    /**
     * Both helpers are built with this activity as their context before onCreate runs.
     */
    public ServiceFood() {
        apiClient = new ApiClient(this);
        database = new DatabaseHelper(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the default uncaught-exception handler for every thread in the process, not
        // only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.service_food_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // If createDatabase throws, the error is ignored and onCreate goes on to openDatabase.
        try {
            database.createDatabase();
        } catch (Exception e) {}

        Intent i = getIntent();
        // Each extra defaults to 0 when the intent does not carry it.
        firstStart = i.getIntExtra("first_start", 0);
        latitude = i.getDoubleExtra("curlat", 0.00);
        longitude = i.getDoubleExtra("curlng", 0.00);

        // Each read below opens the database and closes it again, instead of keeping one
        // connection open across the reads.
        database.openDatabase();
        slowConnection = database.isSlowConnection();
        database.close();

        database.openDatabase();
        String[] setting = database.getSettings();
        database.close();

        // Settings index 0 is the user id and index 1 is the token; both are sent with every
        // server request and image query.
        userId = setting[0];
        token = setting[1];

        // If either coordinate is exactly zero, both are replaced by the stored settings 3 and 4
        // divided by one million; for example, a stored "-6200000" becomes -6.2.
        if ((latitude == 0.00) || (longitude == 0.00)) {
            latitude = Double.parseDouble(setting[3]) / 1000000;
            longitude = Double.parseDouble(setting[4]) / 1000000;
        }

        database.openDatabase();
        // The language string is the value of getLanguage. "2" selects English and anything
        // else selects "in".
        language = String.valueOf(database.getLanguage());
        database.close();

        if (language.equals("2")) {
            // Resources fetched after this call, such as the category names read through
            // getResources later in onCreate, use the chosen locale.
            setLocale("en");
        } else {
            setLocale("in");
        }

        // The header sits inside an included layout, so its title and back button are looked up
        // from that view rather than from the activity.
        RelativeLayout layoutHeader = (RelativeLayout) findViewById(R.id.inc_header);
        TextView textTitle = (TextView) layoutHeader.findViewById(R.id.TVJudul);
        UiUtils.setHeaderTitle(textTitle, true, ServiceFood.this, R.string.Layanan4);
        ImageButton btBack = (ImageButton) layoutHeader.findViewById(R.id.BTBack);
        btBack.setOnClickListener(new BackButtonListener(this));

        // Search can be triggered from the keyboard action or from the button; openSearch reads
        // and clears the field.
        searchField = (EditText) findViewById(R.id.ETSearch);
        searchField.addTextChangedListener(new SearchTextWatcher(this));
        searchField.setOnEditorActionListener(new FoodEditorActionListener(this));

        searchButton = (ImageButton) findViewById(R.id.IBDoSearch);
        searchButton.setOnClickListener(new ServiceFoodClickListener(this));

        loadingImage = (ImageView) findViewById(R.id.IVLoadingPromo);

        // The three fixed categories use ids "1", "2" and "3" with bundled images. An exception
        // here skips wiring up the main grid, and onCreate carries on.
        try {
            mainCategories = new CategoryItem[3];
            mainCategories[0] = new CategoryItem("1", BitmapFactory.decodeResource(ServiceFood.this.getResources(), R.mipmap.bt_food_best), ServiceFood.this.getResources().getString(R.string.Category1));
            mainCategories[1] = new CategoryItem("2", BitmapFactory.decodeResource(ServiceFood.this.getResources(), R.mipmap.bt_food_near), ServiceFood.this.getResources().getString(R.string.Category2));
            mainCategories[2] = new CategoryItem("3", BitmapFactory.decodeResource(ServiceFood.this.getResources(), R.mipmap.bt_food_new), ServiceFood.this.getResources().getString(R.string.Category3));

            HelperGridView mainCategoryGrid = (HelperGridView) findViewById(R.id.GRMainCategory);
            mainCategoryGrid.expand();
            if (mainCategories != null) {
                CategoryAdapter adapter = new CategoryAdapter(ServiceFood.this, R.layout.inc_grid_category_main, mainCategories);
                mainCategoryGrid.setAdapter(adapter);
                mainCategoryGrid.setOnItemClickListener(new ServiceFoodItemClickListener(this));
            }
        } catch (Exception e) {}

        // The grid is expanded now, but its adapter is attached only later by setupCustomGrid,
        // once custom categories exist.
        customCategoryGrid = (HelperGridView) findViewById(R.id.GRCustomCategory);
        customCategoryGrid.expand();

        RelativeLayout btMerchantRekomendasi = (RelativeLayout) findViewById(R.id.RLRekomendasi);
        btMerchantRekomendasi.setOnClickListener(new ServiceFoodSuggestListener(this));

        loadingLayout = (RelativeLayout) findViewById(R.id.DialogLoading);
        // Clicks on the loading overlay go to FoodHideClickListener.
        loadingLayout.setOnClickListener(new FoodHideClickListener(this));

        // Location is requested before the data loads, so a permission prompt may appear while the
        // categories and promos are still loading.
        requestLocation();

        // A stored value of "0" is treated as no cache. If the cached JSON fails to parse, the
        // catch at the end of the method skips both category and promo loading.
        try {
            database.openDatabase();
            String mainData = database.getValue("2004");
            database.close();

            if (!mainData.equals("0")) {
                JSONObject jsObj = new JSONObject(mainData);
                if (jsObj.has("data_category")) {
                    JSONArray jsonData = jsObj.getJSONArray("data_category");

                    // An empty category array leaves customCategories null, so the branch below
                    // fetches categories from the server.
                    if (jsonData.length() != 0) {
                        customCategories = new CategoryItem[jsonData.length()];

                        for (int j = 0; j < jsonData.length(); j++) {
                            String catId = jsonData.getJSONObject(j).getString("id_category_merchant");
                            String catName = jsonData.getJSONObject(j).getString("name");
                            customCategories[j] = new CategoryItem(catId, null, catName);
                        }
                    }
                }
            }

            // With cached categories, the grid is built at once and the server is asked only on
            // first start. Without them, a fetch always starts and CategoryLoadTask builds the
            // grid when its result arrives. Promos load in both cases unless the connection is
            // marked slow.
            if (customCategories != null) {
                setupCustomGrid();
                if (!slowConnection) {
                    loadPromos();
                } else {
                    loadingImage.setImageResource(R.mipmap.bg_slow_connection);
                }
                if (firstStart == 1) {
                    CategoryLoadTask task = new CategoryLoadTask();
                    task.execute();
                }
            } else {
                CategoryLoadTask task = new CategoryLoadTask();
                task.execute();
                if (!slowConnection) {
                    loadPromos();
                } else {
                    loadingImage.setImageResource(R.mipmap.bg_slow_connection);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Posts the next slide rotation 3000 ms ahead. If sliderHandler is null, the resulting
     * exception is caught and nothing is posted.
     */
    public final void scheduleSlide() {
        try {
            sliderHandler.postDelayed(new FoodRotateRunnable(this), 3000L);
        } catch (Exception e) {}
    }

    /**
     * The text is read before the field is cleared, so the box is empty when the user returns. The
     * service type 4 and the entered text travel to SearchMerchant as extras.
     */
    public static void openSearch(ServiceFood rm) {
        String textSearch = rm.searchField.getText().toString();
        rm.searchField.setText("");
        Intent i = new Intent(rm, SearchMerchant.class);
        i.putExtra("tipe_layanan", 4);
        i.putExtra("kata_kunci", textSearch);
        rm.startActivity(i);
    }

    /**
     * An empty language code returns at once. Otherwise the JVM default locale and the base
     * context's resource configuration are both switched to it.
     */
    public final void setLocale(String lang) {
        try {
            if (lang.equalsIgnoreCase("")) return;
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {}
    }

    /**
     * Starts Home and finishes this activity, so it is dropped from the back stack.
     */
    public final void openHome() {
        Intent i = new Intent(this, Home.class);
        startActivity(i);
        finish();
    }

    /**
     * Runs twice on a first grant. The first call asks for permission, and
     * onRequestPermissionsResult calls it again to register the listener. With min time and
     * distance both 0, every GPS fix is passed to FoodLocationListener. If GPS is disabled, no
     * listener is registered.
     */
    public final void requestLocation() {
        try {
            // Request code 1 must match the check in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if ((locationManager != null) && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                    locationListener = new FoodLocationListener(this);
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for request code 1 retries. A denial keeps the coordinates taken from the
        // intent or from settings.
        if (1 == requestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        }
    }

    /**
     * A cache value of "0", a missing "data_form_promo" key or a parse failure sends the request
     * to the server. A non-empty cache fills promoData and starts loading images at once, and on
     * first start a server refresh also runs. A cached empty array shows no promos unless
     * firstStart is 1.
     */
    public final void loadPromos() {
        try {
            database.openDatabase();
            String promoData = database.getValue("1004");
            database.close();

            if (promoData.equals("0")) {
                PromoLoadTask task = new PromoLoadTask();
                task.execute();
            } else {
                JSONObject jsObj = new JSONObject(promoData);

                if (jsObj.has("data_form_promo")) {
                    JSONArray jsonData = jsObj.getJSONArray("data_form_promo");
                    if (jsonData.length() == 0) {
                    } else {
                        // One row per promo: column 0 is id_promo, 1 is versi, 2 is target.
                        // PromoImageLoadTask parses column 1 as an int.
                        ServiceFood.promoData = new String[jsonData.length()][3];
                        // Set together with the table, so the pager count and the number of rows
                        // match.
                        promoCount = jsonData.length();
                        for (int j = 0; j < jsonData.length(); j++) {
                            ServiceFood.promoData[j][0] = jsonData.getJSONObject(j).getString("id_promo");
                            ServiceFood.promoData[j][1] = jsonData.getJSONObject(j).getString("versi");
                            ServiceFood.promoData[j][2] = jsonData.getJSONObject(j).getString("target");
                        }
                        promoImageTask = new PromoImageLoadTask();
                        promoImageTask.execute();
                    }
                    if (firstStart == 1) {
                        PromoLoadTask task = new PromoLoadTask();
                        task.execute();
                    }
                } else {
                    PromoLoadTask task = new PromoLoadTask();
                    task.execute();
                }
            }
        } catch (Exception e) {
            PromoLoadTask task = new PromoLoadTask();
            task.execute();
        }
    }

    /**
     * Called from CustomCategoryImageTask's background thread; the UI refresh itself runs on the
     * main thread.
     */
    public final void updateScreen() {
        runOnUiThread(new UiUpdateRunnable(this));
    }

    /**
     * The options come from a string array resource, and the tapped index is handled by
     * SuggestOptionClickListener. UiUtils shows the dialog with a transparent window background.
     */
    public final void showSuggestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ServiceFood.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        builder.setTitle(ServiceFood.this.getResources().getString(R.string.DialogOpsiSeuggestMerchant));
        builder.setItems(ServiceFood.this.getResources().getStringArray(R.array.ArrayOpsiSuggestMerchant), new SuggestOptionClickListener(this));
        AlertDialog alert = builder.create();
        UiUtils.showDialog(Color.TRANSPARENT, alert.getWindow(), alert);
    }

    public final void openRegistration() {
        try {
            // Opens the registration page with ACTION_VIEW. If no activity can handle it, the
            // exception is ignored.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.foodservice.example/home.html#daftar"));
            startActivity(i);
        } catch (Exception e) {}
    }

    /**
     * Checks two package names in turn; finding either one opens a send link for the number. If
     * neither is installed, or the link cannot be opened, the number goes to openSms instead.
     */
    public final void openWhatsapp() {
        String number = "+6280000000000";
        // Spaces are removed so the number can be put into the URL as is.
        number = number.replace(" ", "");
        Boolean isWaInstalled = false;
        try {
            getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            isWaInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            try {
                getPackageManager().getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
                isWaInstalled = true;
            } catch (PackageManager.NameNotFoundException e1) {}
        } catch (Exception ex) {}
        if (isWaInstalled) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + number));
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                openSms(number);
            }
        } else {
            openSms(number);
        }
    }

    /**
     * First tries an SMS app intent that carries the number in the "address" extra. Because
     * setType clears data set earlier, the "smsto:" data does not stay on the intent, which is
     * what the IntentReset suppression covers. If no activity matches, an ACTION_SENDTO intent
     * with the encoded number is tried, and after that a toast is shown.
     */
    @SuppressLint("IntentReset")
    public final void openSms(String no_tel) {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("smsto:"));
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("address", no_tel);
            startActivity(smsIntent);
        } catch (ActivityNotFoundException ex) {
            try {
                Uri numberSmsUri = Uri.parse("smsto:" + Uri.encode(no_tel));
                startActivity(new Intent(Intent.ACTION_SENDTO, numberSmsUri));
            } catch (ActivityNotFoundException smsEx) {
                UiUtils.showToast(ServiceFood.this, R.string.ErrSMSFunctionUnavalibale, ServiceFood.this, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * The adapter and the image task share the same CategoryItem objects. Images are written into
     * those items in place, and the grid redraws through updateScreen, so no new adapter is
     * needed.
     */
    public final void setupCustomGrid() {
        try {
            if (customCategories != null) {
                customAdapter = new CategoryAdapter(ServiceFood.this, R.layout.inc_grid_category_custom, customCategories);
                customCategoryGrid.setAdapter(customAdapter);
                customCategoryGrid.setOnItemClickListener(new CustomCategoryClickListener(this));
                CustomCategoryImageTask task = new CustomCategoryImageTask();
                task.execute();
            }
        } catch (Exception e) {}
    }

    /**
     * Back always goes to Home through openHome instead of the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        openHome();
    }

    /**
     * Removes the GPS listener and every pending slide callback, so no location fix or rotation
     * reaches this activity after it is destroyed.
     */
    @Override
    public void onDestroy() {
        try {
            if ((locationManager != null) && (locationListener != null)) locationManager.removeUpdates(locationListener);
        } catch (Exception e) {}

        try {
            if (sliderHandler != null) {
                sliderHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {}

        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    private class CategoryLoadTask extends AsyncTask {

        @Override
        public void onPreExecute() {
        }


        @Override
        public Object doInBackground(Object[] sParam) {
            String result = "";
            try {
                MultipartEntity postRequest = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                postRequest.addPart("id_user", new StringBody(userId));
                postRequest.addPart("token", new StringBody(token));
                postRequest.addPart("tipe", new StringBody("4"));
                postRequest.addPart("lang", new StringBody(language));

                result = apiClient.postRequest("?cmd=nxcvsdf23fsfxgh", postRequest);
            } catch (Exception e) {}

            return result;
        }


        @Override
        public void onPostExecute(Object hasil) {
            String result = (String) hasil;
            try {
                JSONObject jsObj = new JSONObject(result);

                if (jsObj.has("data_category")) {
                    JSONArray jsonData = jsObj.getJSONArray("data_category");
                    if (jsonData.length() == 0) {
                    } else {
                        if (customCategories != null) {
                            database.openDatabase();
                            database.updateEntry("2004", result);
                            database.close();
                        } else {
                            customCategories = new CategoryItem[jsonData.length()];

                            for (int j = 0; j < jsonData.length(); j++) {
                                String catId = jsonData.getJSONObject(j).getString("id_category_merchant");
                                String catName = jsonData.getJSONObject(j).getString("name");
                                customCategories[j] = new CategoryItem(catId, null, catName);
                            }

                            database.openDatabase();
                            database.updateEntry("2004", result);
                            database.close();
                            setupCustomGrid();
                        }
                    }
                } else if (jsObj.optString("res_code").equals("0")) {
                    // A failed request says why.
                    Toast.makeText(ServiceFood.this, jsObj.getString("res_message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {}
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class CustomCategoryImageTask extends AsyncTask {

        @Override
        public void onPreExecute() {
        }


        @Override
        public Object doInBackground(Object[] sParam) {
            String result = "";
            try {
                for (CategoryItem catItem : customCategories) {
                    // loadImage receives the type 1, the category id and a query built from the
                    // user id, token and category id.
                    catItem.image = apiClient.loadImage(1, catItem.id,
                            "?cmd=" + "opdghcbvtr564hd" +
                                    "&id_user=" + userId +
                                    "&token=" + token +
                                    "&id_category=" + catItem.id);
                    updateScreen();
                }
            } catch (Exception e) {}

            return result;
        }

        @Override
        public void onPostExecute(Object hasil) {
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class PromoLoadTask extends AsyncTask {

        @Override
        public void onPreExecute() {
        }


        @Override
        public Object doInBackground(Object[] sParam) {
            String result = "";
            try {
                MultipartEntity postRequest = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                postRequest.addPart("id_user", new StringBody(userId));
                postRequest.addPart("token", new StringBody(token));
                postRequest.addPart("mode", new StringBody("4"));
                postRequest.addPart("lang", new StringBody(language));

                result = apiClient.postRequest("?cmd=kcvzdse42rsfdgn", postRequest);
            } catch (Exception e) {}

            return result;
        }


        @Override
        public void onPostExecute(Object hasil) {
            String result = (String) hasil;
            try {
                JSONObject jsObj = new JSONObject(result);
                if (jsObj.has("data_form_promo")) {
                    JSONArray jsonData = jsObj.getJSONArray("data_form_promo");
                    if (jsonData.length() == 0) {
                    } else {
                        promoData = new String[jsonData.length()][3];
                        promoCount = jsonData.length();
                        // The pager already showing promos reads promoCount, so it is told of the change.
                        if (promoAdapter != null) promoAdapter.notifyDataSetChanged();

                        for (int j = 0; j < jsonData.length(); j++) {
                            promoData[j][0] = jsonData.getJSONObject(j).getString("id_promo");
                            promoData[j][1] = jsonData.getJSONObject(j).getString("versi");
                            promoData[j][2] = jsonData.getJSONObject(j).getString("target");
                        }

                        database.openDatabase();
                        database.updateEntry("1004", result);
                        database.close();

                        promoImageTask = new PromoImageLoadTask();
                        promoImageTask.execute();
                    }
                } else if (jsObj.has("res_code")) {
                    int resCode = Integer.parseInt(jsObj.getString("res_code"));
                    // Code 9 stores user state "1", resets the three settings to "0", shows the
                    // server message, and replaces this screen with Main.
                    if (resCode == 9) {
                        database.openDatabase();
                        database.setUserState("1");
                        database.close();

                        database.openDatabase();
                        database.updateSettingsTriple("0", "0", "0");
                        database.close();

                        Toast.makeText(ServiceFood.this, jsObj.getString("res_message"), Toast.LENGTH_LONG).show();

                        Intent i = new Intent(ServiceFood.this, Main.class);
                        startActivity(i);
                        finish();
                    }
                }
            } catch (Exception e) {}
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class PromoImageLoadTask extends AsyncTask {

        @Override
        public void onPreExecute() {
        }


        @Override
        public Object doInBackground(Object[] sParam) {
            String result = "";
            try {
                // The bitmap array is sized from promoData when the task runs, so it matches the
                // table read in onPostExecute. It is filled aside and shared only when complete,
                // so slides already showing never read a half-filled array.
                Bitmap[] bitmaps = new Bitmap[promoData.length];
                // The version column must parse as an int. A bad value or a failed download aborts
                // the loop before promoBitmaps is assigned, which leaves the earlier array in
                // place.
                for (int i = 0; i < promoData.length; i++) {
                    bitmaps[i] = apiClient.loadBitmap(promoData[i][0],
                            Integer.parseInt(promoData[i][1]),
                            "?cmd=" + "jkslncbxvfdgsr9" +
                                    "&id_user=" + userId +
                                    "&token=" + token +
                                    "&id_promo=" + promoData[i][0]);
                }
                promoBitmaps = bitmaps;
            } catch (Exception e) {}
            return result;
        }

        @Override
        public void onPostExecute(Object hasil) {
            try {
                // One missing bitmap, or a null array, keeps the loading image visible and leaves
                // the pager untouched.
                boolean allLoaded = true;
                for (int i = 0; i < promoData.length; i++) {
                    if ((promoBitmaps == null) || (promoBitmaps[i] == null)) allLoaded = false;
                }
                if (allLoaded) {
                    // The first complete load creates the adapter and pager, and starts the
                    // rotation only when there are at least two promos, for example when
                    // promoCount is 2 or more. Later loads notify the adapter and attach it again,
                    // so the pages are rebuilt with the new bitmaps.
                    if (promoAdapter == null) {
                        promoAdapter = new PromoPagerAdapter(ServiceFood.this.getSupportFragmentManager());
                        pager = (ViewPager) findViewById(R.id.pager);
                        pager.setAdapter(promoAdapter);
                        if (promoCount > 1) {
                            sliderPosition = 0;
                            sliderHandler = new Handler();
                            ServiceFood.this.scheduleSlide();
                        }
                    } else {
                        promoAdapter.notifyDataSetChanged();
                        pager = (ViewPager) findViewById(R.id.pager);
                        pager.setAdapter(promoAdapter);
                    }

                    // Hidden only after a complete set of images, so the placeholder covers any
                    // partial load.
                    loadingImage.setVisibility(View.GONE);
                }
            } catch (Exception e) {}
        }
    }

    /**
     * image stays null until CustomCategoryImageTask fills it; main categories receive theirs at
     * construction.
     */
    public class CategoryItem {
        public String id;
        public Bitmap image;
        public String name;

        public CategoryItem(String id, Bitmap image, String name) {
            this.id = id;
            this.image = image;
            this.name = name;
        }
    }

    /**
     * Serves both grids; the layout id passed in picks the row layout for the main grid or for the
     * custom grid.
     */
    public class CategoryAdapter extends ArrayAdapter<CategoryItem> {

        public int layoutResourceId;
        public Context context;
        public CategoryItem items[] = null;

        public CategoryAdapter(Context context, int layoutResourceId, CategoryItem[] items) {
            super(context, layoutResourceId, items);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // An inflated row keeps its looked-up views in a ViewHolder tag, so a recycled row
            // skips findViewById.
            View row = convertView;
            ViewHolder holder = null;

            if (row == null) {
                // The context must be an Activity for this cast; both callers pass
                // ServiceFood.this.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new ViewHolder();
                holder.image = (ImageView) row.findViewById(R.id.IVGambarMenu);
                holder.title = (TextView) row.findViewById(R.id.TVNamaMenu);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            CategoryItem item = items[position];
            // The bitmap is set only once one exists, so custom categories keep their row's image
            // until their download completes.
            if (item.image != null) holder.image.setImageBitmap(item.image);
            holder.title.setText(item.name);
            return row;
        }

        private class ViewHolder {
            public ImageView image;
            public TextView title;
        }
    }

    /**
     * Static, so it holds no reference to the activity. It takes its count from promoCount and
     * gives each page only its position, leaving the slide to read the static arrays.
     */
    private static class PromoPagerAdapter extends FragmentStatePagerAdapter {
        public PromoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return promoCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call returns a new fragment that carries its position as an argument.
            Fragment slideFragment = new PromoSliderFragment();
            try {
                slideFragment = new PromoSliderFragment();
                Bundle args = new Bundle();
                args.putInt("position", position);
                slideFragment.setArguments(args);
            } catch (Exception e) {}
            return slideFragment;
        }

    }

    /**
     * Reads the row for its position when its view is created, so it shows whatever promoData and
     * promoBitmaps hold at that moment. Taps pass the row's target to MerchantMenuClickListener. A
     * missing argument or an out-of-range row is caught, and the slide is left blank.
     */
    public static class PromoSliderFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.inc_slider_promo, container, false);
            try {
                ImageView imageView = (ImageView) rootView
                        .findViewById(R.id.imageView);
                int position = getArguments().getInt("position");

                String target = promoData[position][2];
                imageView.setOnClickListener(new MerchantMenuClickListener(this, target));
                imageView.setImageBitmap(promoBitmaps[position]);
            } catch (Exception e) {}
            return rootView;
        }
    }
}
