/*
 * Runs a service-mart screen with three parts: a fixed grid of three main categories, a grid of
 * custom categories from a server, and a promo pager that scrolls itself. onCreate reads the user
 * id, token, coordinates and language from DatabaseHelper, builds the views, and loads cached JSON
 * stored under "2005" (categories) and "1005" (promos). AsyncTasks then refresh that data through
 * ApiClient and rewrite the cache, and further tasks load the images. Promo rows and bitmaps live
 * in static arrays because the static SampleFragment and SamplePagerAdapter read them by position,
 * so those arrays must be filled before the pager is attached. The listener classes from
 * app.listeners are all built with this activity instance.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentStatePagerAdapter;

import app.ui.UiUtils;

import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.ApiClient;
import app.listeners.ServiceMartItemClickListener;
import app.listeners.ServiceMartRefreshRunnable;
import app.listeners.ServiceMartDialogListener;
import app.listeners.ServiceMartBackListener;
import app.listeners.ServiceMartSearchTextWatcher;
import app.listeners.ServiceMartEditorActionListener;
import app.listeners.MartSearchClick;
import app.listeners.MartCategoryItemClick;
import app.listeners.MartSuggestClick;
import app.listeners.MartHideClick;
import app.listeners.MartLocationListener;
import app.listeners.DelayedSlideshowRunnable;
import app.listeners.PromoImageClickListener;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state is kept in public fields that the tasks and the listener objects built with this
 * instance read and change.
 */
public class ServiceMart extends AppCompatActivity {
    public ApiClient api = new ApiClient(this);
    /**
     * Each use of dbh below is wrapped in its own openDatabase and close pair, one pair per read
     * or write.
     */
    public DatabaseHelper dbh = new DatabaseHelper(this);
    public String userID;
    public String tokenID;
    /**
     * Both coordinates come from the "curlat" and "curlng" intent extras. When either is zero they
     * are taken from the stored settings and divided by 1,000,000, so a stored 106827153 becomes
     * 106.827153.
     */
    public double latitude;
    public double longitude = 0;
    /**
     * When this is 1, the network fetches for categories and promos run even when cached data
     * exists.
     */
    public int firstStart = 0;
    /**
     * Holds the stored language code as text: "2" selects the English locale and any other value
     * selects "in". It is also sent as the "lang" request part.
     */
    public String language = "";
    /**
     * When true, loadPromos is skipped and the loading image is replaced with the slow-connection
     * image.
     */
    public Boolean slowConnection = false;
    public CategoryItem[] adapterItems;
    /**
     * Stays null until the "2005" cache or CategoryTask fills it. Whether it is null decides which
     * path onCreate and CategoryTask.onPostExecute take.
     */
    public CategoryItem[] customItems = null;
    public CategoryAdapter adapterCus = null;
    public EditText etCari;
    public ImageButton btCari;
    /**
     * Each row is [id_promo, versi, target]. The field is static so the static SampleFragment can
     * read it by page position.
     */
    public static String[][] adapterElements;
    /**
     * Index x holds the bitmap for row x of adapterElements.
     */
    public static Bitmap[] adapterImages;
    /**
     * Returned by SamplePagerAdapter.getCount. It is set together with adapterElements.
     */
    public static int elementsCount;
    public RelativeLayout rlLoading;
    public HelperGridView  gvCustom;
    public LocationManager manager = null;
    public LocationListener locationListener = null;
    public ImageView ivLoading;



    /**
     * One pager page: it reads its "position" argument, shows the bitmap at that index, and gives
     * the promo's target to the click listener.
     */
    public static class SampleFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.inc_slider_promo, container, false);
            // If the arrays are null or shorter than the position, the exception is swallowed and
            // the page shows the plain layout with no image or click handler.
            try
            {
                ImageView iv = (ImageView)v.findViewById(R.id.imageView);

                int currentindx = getArguments().getInt("position");
                final String dest =  adapterElements[currentindx][2];
                iv.setOnClickListener(new PromoImageClickListener(this, dest));
                iv.setImageBitmap(adapterImages[currentindx]);
            }
            catch (Exception e)
            {
            }
            return v;
        }


    }

    /**
     * A category cell. image may be null until GetImageTask loads it.
     */
    public class CategoryItem
    {
        public String id;
        public Bitmap image;
        public String name;

        public CategoryItem(String id, Bitmap image, String name)
        {
            this.id = id;
            this.image = image;
            this.name = name;

        }
    }

    /**
     * Reads the search text, clears the field and opens SearchMerchant with tipe_layanan 5 and the
     * text as kata_kunci. An empty field still launches the search, with an empty keyword.
     */
    public static void sendSearchKeyword(ServiceMart page)
    {
        String kk = page.etCari.getText().toString();
        page.etCari.setText("");
        Intent intent;
        intent = new Intent(page, SearchMerchant.class);
        intent.putExtra("tipe_layanan", 5);
        intent.putExtra("kata_kunci",kk);
        page.startActivity(intent);
    }
    /**
     * Grid adapter that reuses rows through a tagged ViewHolder. context must be an Activity
     * because getView casts it to get the inflater.
     */
    public class CategoryAdapter extends ArrayAdapter<CategoryItem> {
        public int layoutResourceId;
        public Context context;
        public CategoryItem data[];

        public CategoryAdapter(Context context, int layoutResourceId, CategoryItem[] data)
        {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ServiceMart.CategoryAdapter.ViewHolder holder;

            // A new row is inflated and tagged with its holder. A recycled row gets its holder
            // back from the tag, which avoids repeated findViewById calls.
            if(row == null)
            {
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new ServiceMart.CategoryAdapter.ViewHolder();
                holder.imgGambarMenu = (ImageView)row.findViewById(R.id.IVGambarMenu);
                holder.txtNamaMenu = (TextView)row.findViewById(R.id.TVNamaMenu);
                row.setTag(holder);
            }
            else
            {
                holder = (CategoryAdapter.ViewHolder)row.getTag();
            }

            CategoryItem item = data[position];
            // The bitmap is set only when one has been loaded. The name is always set.
            if (item.image != null)
                holder.imgGambarMenu.setImageBitmap(item.image);
            holder.txtNamaMenu.setText(item.name);
            return row;
        }

        private class ViewHolder
        {
            public ImageView imgGambarMenu;
            public TextView txtNamaMenu;
        }
    }
    /**
     * Tries three steps in turn: first an SMS view intent carrying the number in the "address"
     * extra, then ACTION_SENDTO with the URI-encoded number if no activity handles the first, and
     * a toast if neither can be opened.
     */
    @SuppressLint("IntentReset")
    public final void openSms(String phoneNumber) {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("smsto:"));
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("address", phoneNumber);

            startActivity(smsIntent);
        } catch (ActivityNotFoundException anfe) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("smsto:" + Uri.encode(phoneNumber)));
                startActivity(sendIntent);
            } catch (ActivityNotFoundException anfe1) {
                UiUtils.showToast(this, R.string.ErrSMSFunctionUnavalibale, this, Toast.LENGTH_SHORT);
            }
        }
    }
    /**
     * getCount() returns elementsCount, and getItem(position) builds a SampleFragment carrying
     * that position. The count must therefore stay in step with the static arrays.
     */
    private static class SamplePagerAdapter extends FragmentStatePagerAdapter
    {

        private SamplePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return elementsCount;
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = new ServiceMart.SampleFragment();
            try
            {
                // Our object is just an integer :-P
                Bundle bundle = new Bundle();
                // SampleFragment reads this "position" key to pick its row and bitmap.
                bundle.putInt("position", position);
                fragment.setArguments(bundle);
            }
            catch (Exception e)
            {
            }
            return fragment;
        }
    }
    public int currentPage;
    public Handler handler = null;
    public ServiceMart.SamplePagerAdapter adapter = null;
    public ViewPager pager;
    @SuppressLint("StaticFieldLeak")
    private class PromoImageTask extends AsyncTask {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground(Object[] objects) {
            try
            {
                // adapterImages is sized to match adapterElements, so index x in both refers to
                // the same promo. SampleFragment relies on that pairing through its position
                // argument. It is filled aside and shared only when complete, so pages already
                // showing never read a half-filled array.
                Bitmap[] images = new Bitmap[adapterElements.length];
                for(int x=0; x<adapterElements.length;x++)
                {
                    // Passes the promo id, its version parsed as an int, and a query carrying the
                    // user, token and promo id. A version that is not numeric throws, which ends
                    // the whole loop so adapterImages is not replaced.
                    images[x] = api.loadBitmap(adapterElements[x][0],Integer.parseInt(adapterElements[x][1]),"?cmd=jkslncbxvfdgsr9&id_user="+userID+"&token="+tokenID+"&id_promo="+adapterElements[x][0]);
                }
                adapterImages = images;
            }
            catch (Exception e)
            {
            }

            return "";
        }


        @Override
        public void onPostExecute(Object result)
        {
            try
            {
                // Only a non-null array with a missing bitmap holds back the pager. A null array
                // passes the check.
                boolean finish = true;
                for(int x=0; x<adapterElements.length ;x++)
                {
                    if(adapterImages != null && adapterImages[x] == null)
                    {
                        finish = false;
                    }
                }
                if(finish == true)
                {
                    // On the first complete load the adapter is created and attached. Later loads
                    // reuse it, notify it of the change and attach it again.
                    if(adapter == null)
                    {
                        adapter = new ServiceMart.SamplePagerAdapter(getSupportFragmentManager());

                        pager = (ViewPager)findViewById(R.id.pager);
                        pager.setAdapter(adapter);
                        // auto-scroll only when there is more than one promo
                        if(elementsCount > 1)
                        {
                            // The handler is created here, before startSlideshow needs it.
                            // onDestroy clears its pending posts.
                            currentPage = 0;
                            handler = new Handler();
                            startSlideshow();
                        }
                    }
                    else
                    {
                        adapter.notifyDataSetChanged();
                        pager = (ViewPager)findViewById(R.id.pager);
                        pager.setAdapter(adapter);
                    }
                    // The loading image is hidden only after a complete set of bitmaps has been
                    // attached.
                    ivLoading.setVisibility(View.GONE);
                }

            }
            catch (Exception e)
            {
            }


        }
    }
    @SuppressLint("StaticFieldLeak")
    private class CategoryTask extends AsyncTask {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground(Object[] objects) {
            try
            {
                MultipartEntity hrq = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                hrq.addPart("id_user",new StringBody(userID));
                hrq.addPart("token",new StringBody(tokenID));
                hrq.addPart("tipe",new StringBody("5"));
                hrq.addPart("lang",new StringBody(language));
                String rsp = api.postRequest("?cmd=nxcvsdf23fsfxgh",hrq);
                return rsp;

            }
            catch (Exception e)
            {
            }

            return "";
        }


        @Override
        public void onPostExecute(Object result)
        {
            try
            {
                String rsp = (String)result;
                JSONObject json = new JSONObject(rsp);
                if(json.has("data_category"))
                {
                    JSONArray dta = json.getJSONArray("data_category");
                    if(dta.length() != 0) {

                        // When the grid was already built from the cache, only the cache is
                        // rewritten. The items shown stay as they are until the next time the
                        // cache is read.
                        if(customItems != null)
                        {
                            dbh.openDatabase();
                            dbh.updateEntry("2005",rsp);
                            dbh.close();
                        }
                        else
                        {
                            // With no items yet, the grid is built from this response without
                            // images, the response is cached, and setupCustomCategories starts the
                            // image loading.
                            ServiceMart.this.customItems = new ServiceMart.CategoryItem[dta.length()];
                            for (int x = 0; x < dta.length(); x++) {

                                String id = dta.getJSONObject(x).getString("id_category_merchant");
                                String name = dta.getJSONObject(x).getString("name");
                                customItems[x] = new ServiceMart.CategoryItem(id, null, name);
                            }
                            dbh.openDatabase();
                            dbh.updateEntry("2005",rsp);
                            dbh.close();
                            setupCustomCategories();
                        }

                    }
                }
                else if(json.optString("res_code").equals("0"))
                {
                    // A failed request says why.
                    Toast.makeText(ServiceMart.this, json.getString("res_message"), Toast.LENGTH_LONG).show();
                }

            }
            catch (Exception e)
            {
            }


        }
    }
    @SuppressLint("StaticFieldLeak")
    private class DbPromoTask extends AsyncTask {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground(Object[] objects) {
            try
            {
                MultipartEntity hrq = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                hrq.addPart("id_user",new StringBody(userID));
                hrq.addPart("token",new StringBody(tokenID));
                hrq.addPart("mode",new StringBody("5"));
                hrq.addPart("lang",new StringBody(language));
                String rsp = api.postRequest("?cmd=kcvzdse42rsfdgn",hrq);
                return rsp;

            }
            catch (Exception e)
            {
            }

            return "";
        }


        @Override
        public void onPostExecute(Object result)
        {
            try
            {
                String rsp = (String)result;
                JSONObject json = new JSONObject(rsp);
                if(json.has("data_form_promo"))
                {
                    JSONArray dta = json.getJSONArray("data_form_promo");
                    if(dta.length() != 0) {
                        // Replaces the promo rows. elementsCount is set to the same length so the
                        // pager count matches the arrays that PromoImageTask fills next, and a pager
                        // already showing promos is told of the change. The raw response is
                        // cached under "1005" only when the list is non-empty.
                        ServiceMart.this.adapterElements = new String[dta.length()][3];
                        elementsCount = dta.length();
                        if(adapter != null) adapter.notifyDataSetChanged();
                        for (int x = 0; x < dta.length(); x++) {

                            ServiceMart.this.adapterElements[x][0] = dta.getJSONObject(x).getString("id_promo");
                            ServiceMart.this.adapterElements[x][1] = dta.getJSONObject(x).getString("versi");
                            ServiceMart.this.adapterElements[x][2] = dta.getJSONObject(x).getString("target");
                        }
                        dbh.openDatabase();
                        dbh.updateEntry("1005",rsp);
                        dbh.close();
                        // Stored in the promoImageTask field. The bitmaps are fetched for the rows
                        // just written above.
                        promoImageTask = new PromoImageTask();
                        promoImageTask.execute();
                    }
                }
                else if(json.has("res_code") && Integer.parseInt(json.getString("res_code")) == 9)
                {
                    // result code 9: clear the stored user data and go back to Main
                    dbh.openDatabase();
                    // These two writes each use their own open and close pair before the toast is
                    // shown and Main is opened.
                    dbh.setUserState("1");
                    dbh.close();
                    dbh.openDatabase();
                    dbh.updateSettingsTriple("0", "0", "0");
                    dbh.close();
                    Toast.makeText(ServiceMart.this, json.getString("res_message"), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ServiceMart.this, Main.class);
                    startActivity(intent);
                    // Finishing removes this activity, so the user cannot return to it with back.
                    finish();
                }

            }
            catch (Exception e)
            {
            }


        }
    }
    @SuppressLint("StaticFieldLeak")
    private class GetImageTask extends AsyncTask {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground(Object[] objects) {
            try
            {

                for(ServiceMart.CategoryItem item : customItems)
                {
                    // Takes a type of 1, the category id, and a query carrying the user, token and
                    // category id.
                    item.image = api.loadImage(1, item.id,"?cmd=opdghcbvtr564hd&id_user="+userID+"&token="+tokenID+"&id_category="+item.id);
                    refreshCustomCategories();
                }

            }
            catch (Exception e)
            {
            }

            return "";
        }


        @Override
        public void onPostExecute(Object result)
        {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set as the default handler for uncaught exceptions on every thread in the process, not
        // only this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.service_mart_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        try
        {
            // Failures here are ignored, and the later openDatabase calls run regardless.
            dbh.createDatabase();
        }
        catch (Exception e)
        {
        }
        Intent intent = getIntent();
        firstStart = intent.getIntExtra("first_start",0);
        latitude = intent.getDoubleExtra("curlat",0);
        longitude = intent.getDoubleExtra("curlng",0);

        dbh.openDatabase();
        slowConnection = dbh.isSlowConnection();
        dbh.close();

        dbh.openDatabase();
        String[] arUserData = dbh.getSettings();
        dbh.close();
        // Settings indices used here: 0 is the user id, 1 the token, 3 and 4 the coordinates
        // scaled by one million.
        userID = arUserData[0];
        tokenID = arUserData[1];
        // A zero in either extra replaces both. For example, the extras (0, 106.8) fall back to
        // both stored values.
        if(latitude == 0||longitude == 0)
        {
            latitude = Double.parseDouble(arUserData[3])/1000000;
            longitude = Double.parseDouble(arUserData[4])/1000000;
        }

        dbh.openDatabase();
        language = String.valueOf(dbh.getLanguage());
        dbh.close();

        // Runs before the category names below are read, so those string lookups use the chosen
        // locale.
        if(language.equals("2")) setLocale("en");
        else setLocale("in");

        RelativeLayout rl = (RelativeLayout)findViewById(R.id.inc_header);
        TextView tv = (TextView) rl.findViewById(R.id.TVJudul);
        UiUtils.setHeaderTitle(tv, true, this, R.string.Layanan5);
        ImageButton backButton = (ImageButton)rl.findViewById(R.id.BTBack);
        backButton.setOnClickListener(new ServiceMartBackListener(this));

        etCari = (EditText)findViewById(R.id.ETSearch);
        etCari.addTextChangedListener(new ServiceMartSearchTextWatcher(this));
        etCari.setOnEditorActionListener(new ServiceMartEditorActionListener(this));
        btCari = (ImageButton)findViewById(R.id.IBDoSearch);
        btCari.setOnClickListener(new MartSearchClick(this));


        ivLoading = (ImageView)findViewById(R.id.IVLoadingPromo);

        try
        {
            // The three fixed categories get ids "1" to "3", with icons decoded from mipmap
            // resources and names from string resources.
            adapterItems = new ServiceMart.CategoryItem[3];
            adapterItems[0] = new ServiceMart.CategoryItem("1", BitmapFactory.decodeResource(this.getResources(), R.mipmap.bt_mart_best), getResources().getString(R.string.Category1));
            adapterItems[1] = new ServiceMart.CategoryItem("2", BitmapFactory.decodeResource(this.getResources(), R.mipmap.bt_mart_near), getResources().getString(R.string.Category2));
            adapterItems[2] = new ServiceMart.CategoryItem("3", BitmapFactory.decodeResource(this.getResources(), R.mipmap.bt_mart_new), getResources().getString(R.string.Category3));

            HelperGridView mainCat = (HelperGridView)findViewById(R.id.GRMainCategory);
            mainCat.expand();
            if(adapterItems != null)
            {
                ServiceMart.CategoryAdapter adt = new ServiceMart.CategoryAdapter(this, R.layout.inc_grid_category_main, adapterItems);
                mainCat.setAdapter(adt);
                mainCat.setOnItemClickListener(new MartCategoryItemClick(this));
            }
        }
        catch (Exception e)
        {
        }

        //Setup View
        gvCustom = (HelperGridView)findViewById(R.id.GRCustomCategory);
        gvCustom.expand();

        RelativeLayout rlInfo = (RelativeLayout)findViewById(R.id.RLRekomendasi);
        rlInfo.setOnClickListener(new MartSuggestClick(this));
        rlLoading = (RelativeLayout)findViewById(R.id.DialogLoading);
        rlLoading.setOnClickListener(new MartHideClick(this));

        // May show the permission prompt. The answer arrives in onRequestPermissionsResult.
        requestLocation();
        try
        {
            dbh.openDatabase();
            String dbi = dbh.getValue("2005");
            dbh.close();
            // The code treats "0" as no cached category list. Any other value is parsed as the
            // cached JSON.
            if(!dbi.equals("0"))
            {
                //we have saved data, so load and use.
                JSONObject jobj = new JSONObject(dbi);
                if(jobj.has("data_category"))
                {
                    JSONArray dta = jobj.getJSONArray("data_category");
                    if(dta.length() != 0) {
                        this.customItems = new ServiceMart.CategoryItem[dta.length()];
                        for (int x = 0; x < dta.length(); x++) {

                            String id = dta.getJSONObject(x).getString("id_category_merchant");
                            String name = dta.getJSONObject(x).getString("name");
                            customItems[x] = new ServiceMart.CategoryItem(id, null, name);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }

        // With cached categories the grid appears at once, and CategoryTask runs only on a first
        // start. Without them CategoryTask always runs, and its onPostExecute builds the grid.
        if (customItems != null) {
            setupCustomCategories();
            if(slowConnection==false) {
                loadPromos();
            }
            else
            {
                ivLoading.setImageResource(R.mipmap.bg_slow_connection);
            }
            if (firstStart == 1) {
                CategoryTask categoryTask = new CategoryTask();
                categoryTask.execute();
            }
        }
        else {
            CategoryTask categoryTask = new CategoryTask();
            categoryTask.execute();
            if(slowConnection==false) {
                loadPromos();
            }
            else
            {
                ivLoading.setImageResource(R.mipmap.bg_slow_connection);
            }
        }
    }
    /**
     * Posts a DelayedSlideshowRunnable to run after 3000 ms. If handler is still null the call
     * throws, the catch ignores it, and nothing is posted.
     */
    public final void startSlideshow()
    {
        try
        {
            handler.postDelayed(
                    new DelayedSlideshowRunnable(this), 3000
            );
        }
        catch (Exception e)
        {
        }
    }
    /**
     * An empty code returns without change. Otherwise the code sets the JVM default locale and
     * updates the base context's resource configuration.
     */
    public final void setLocale(String lang) {
        try
        {
            if(lang.equalsIgnoreCase(""))
                return;

            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            android.content.res.Configuration config = new android.content.res.Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());


        }
        catch (Exception e)
        {
        }
    }
    /**
     * Opens Home and finishes this screen. onBackPressed calls it, so back always leads to Home.
     */
    public final void startHomeActivity()
    {
        Intent intent = new Intent(ServiceMart.this, Home.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * Without fine-location permission it asks for it with request code 1. With permission, and
     * only when the GPS provider is enabled, it registers MartLocationListener for GPS updates
     * with zero minimum time and distance.
     */
    public final void requestLocation()
    {
        try
        {
            // Acquire a reference to the system Location Manager
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else
             {

                 manager = (LocationManager) getSystemService(LOCATION_SERVICE);
                 if (manager != null
                         && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                     locationListener = new MartLocationListener(this);
                     // Register the listener with the Location Manager to receive location updates
                     manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

                 }
             }
        }
        catch(Exception e)
        {
        }

    }

    /**
     * Shows promos from the "1005" cache when present and starts PromoImageTask for their images. A
     * network fetch runs when there is no cache, when the cache lacks data_form_promo or fails to
     * parse, or, with a cache, when first_start is 1. A cached but empty list with first_start 0
     * shows nothing.
     */
    public final void loadPromos()
    {
        try
        {
            dbh.openDatabase();
            String dbi = dbh.getValue("1005");
            dbh.close();
            if(dbi.equals("0")) //no saved data, so try to load data.
            {
                ServiceMart.DbPromoTask task = new ServiceMart.DbPromoTask();
                task.execute();
            }
            else
            {
                //we have saved data, so load and use.
                JSONObject json = new JSONObject(dbi);
                if(json.has("data_form_promo"))
                {
                    JSONArray dta = json.getJSONArray("data_form_promo");
                    if(dta.length() != 0) {
                        ServiceMart.this.adapterElements = new String[dta.length()][3];
                        elementsCount = dta.length();
                        for (int x = 0; x < dta.length(); x++) {

                            ServiceMart.this.adapterElements[x][0] = dta.getJSONObject(x).getString("id_promo");
                            ServiceMart.this.adapterElements[x][1] = dta.getJSONObject(x).getString("versi");
                            ServiceMart.this.adapterElements[x][2] = dta.getJSONObject(x).getString("target");
                        }
                        promoImageTask = new PromoImageTask();
                        promoImageTask.execute();
                    }
                    if(firstStart ==1) {
                        ServiceMart.DbPromoTask task = new ServiceMart.DbPromoTask();
                        task.execute();
                    }
                }
                else
                {
                    ServiceMart.DbPromoTask task = new ServiceMart.DbPromoTask();
                    task.execute();
                }
            }
        }
        catch (Exception e)
        {
            ServiceMart.DbPromoTask task = new ServiceMart.DbPromoTask();
            task.execute();
        }

    }


    /**
     * Lists the options from a string array resource. ServiceMartDialogListener handles the
     * choice.
     */
    public final void showSuggestDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        builder.setTitle(getResources().getString(R.string.DialogOpsiSeuggestMerchant));



        builder.setItems(getResources().getStringArray(R.array.ArrayOpsiSuggestMerchant), new ServiceMartDialogListener(this));

        android.app.AlertDialog dialog = builder.create();
        UiUtils.showDialog(Color.TRANSPARENT, dialog.getWindow(), dialog);
    }
    /**
     * Opens the fixed registration web page in an external viewer. Any failure, such as no
     * browser, is ignored.
     */
    public final void openRegister()
    {

        String url = "https://www.merchant-portal.example/home.html#daftar";
        try
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
        catch (Exception app)
        {
        }

    }
    /**
     * Strips spaces from the fixed number and checks whether either of two messaging-app packages
     * is installed. If one is, it opens a chat link for the number. If neither is installed, or no
     * activity handles the link, it falls back to openSms.
     */
    public final void openWhatsApp()
    {
        String smsNumber = "+6280000000000";
        smsNumber = smsNumber.replace(" ", "");
        boolean isWhatsappInstalled = false;
        try
        {
            try
            {
                getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                isWhatsappInstalled = true;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                try
                {
                    getPackageManager().getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
                    isWhatsappInstalled = true;
                }
                catch (PackageManager.NameNotFoundException d)
                {
                }

            }
        }
        catch (Exception e)
        {
        }
        if(isWhatsappInstalled)
        {

            String url = "https://api.whatsapp.com/send?phone="+ smsNumber;
            try
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                return;
            }
            catch (ActivityNotFoundException app)
            {
            }


        }
        openSms(smsNumber);

    }

    /**
     * Runs the refresh on the UI thread, because GetImageTask calls this from its background
     * thread.
     */
    public final void refreshCustomCategories()
    {
        runOnUiThread(new ServiceMartRefreshRunnable(this));
    }

    /**
     * Builds a new adapter over the current customItems, attaches the click listener and starts
     * GetImageTask. Each call starts a fresh image load for every item.
     */
    public final void setupCustomCategories()
    {
        try
        {
            adapterCus = new ServiceMart.CategoryAdapter(this, R.layout.inc_grid_category_custom, customItems);
            gvCustom.setAdapter(adapterCus);
            gvCustom.setOnItemClickListener(new ServiceMartItemClickListener(this));

            ServiceMart.GetImageTask task = new ServiceMart.GetImageTask();
            task.execute();
        }
        catch (Exception e)
        {
        }
    }
    /**
     * Refers to the PromoImageTask started most recently, by loadPromos or by DbPromoTask.
     */
    public PromoImageTask promoImageTask = null;
    public int status = 0;

    @Override
    public void onBackPressed() {
        startHomeActivity();
    }

    @Override
    public void onDestroy() {
        try
        {
            // Stops the GPS updates registered in requestLocation.
            if(manager != null && locationListener != null)
                manager.removeUpdates(locationListener);
        }
        catch (Exception e){}
        try
        {
            if(handler != null)
            {
                // Passing null removes every pending slideshow post, so no runnable fires after
                // this screen is gone.
                handler.removeCallbacksAndMessages(null);
            }
        }
        catch (Exception e){}


        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                }
                return;
            }
        }
    }


}
