/*
 * Runs a three-step rental order flow: a category list, then the menus of the picked category,
 * then an order form with a variant spinner, destination, duration and note. The int field state
 * records the visible step (1 categories, 2 menus, 3 form), and goback walks it backwards.
 * Categories are first built from a cached server response in the local database, shown at once,
 * and then fetched again. Each list is loaded by an AsyncTask that posts a multipart request and
 * parses JSON on the UI thread, after which a second task downloads one image per row and
 * refreshes the list. submitOrder checks the form fields and OrderSubmitTask sends them.
 */
package com.lordedor.jakintat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ApiClient;
import app.listeners.BackClick;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.DatePickedListener;
import app.listeners.DurationSelectListener;
import app.listeners.MenuItemClick;
import app.listeners.MenuUiRunnable;
import app.listeners.RefreshClick;
import app.listeners.ServiceRentDurationListener;
import app.listeners.ServiceRentNextListener;
import app.listeners.ServiceRentHideListener;
import app.listeners.ServiceRentItemClickListener;
import app.listeners.ServiceRentRefreshRunnable;
import app.listeners.ServiceRentSpinnerAdapter;
import app.listeners.ServiceRentToggleListener;
import app.listeners.TimePickedListener;
import app.listeners.ToClick;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceRent extends AppCompatActivity {

    /**
     * View references are filled once in onCreate; the step methods switch RLCategory, RLMenu and
     * SCRent so that one of them is visible at a time.
     */
    public RelativeLayout RLCategory, RLMenu, RLToDetail, DialogLoading;
    public ImageView IVMerchant, IVShowDetailTo;
    public TextView TVJudul, TVNamaMenu;
    public EditText ETTo, ETDetailTo, ETOpsiBooking, ETUserNote;
    public ScrollView SCRent;
    public ListView LICategory, LIMenu;
    public Spinner SPVariant;
    public Button BTNext;
    /**
     * Both helpers receive the activity during field initialisation, before onCreate runs.
     */
    public ApiClient theHttpClient = new ApiClient(ServiceRent.this);
    public DatabaseHelper theDatabase = new DatabaseHelper(ServiceRent.this);
    /**
     * Stays true until categoryLoad finds cached rows; CategoryLoadTask shows and hides the
     * loading overlay only while it is true.
     */
    public Boolean ShowLoading = true;
    public String[] ArrayOpsiRentTime;
    /**
     * 1 is the category list, 2 the menu list and 3 the order form; goback and the show/load
     * methods are what change it.
     */
    public int state = 1;

    public double userlatitude;
    public double userlongitude;
    public double tolatitude;
    /**
     * A destination coordinate of 0 counts as "not picked": submitOrder refuses to send while
     * either is 0.
     */
    public double tolongitude=0;
    public String userID, appToken, categoryID, menuID;
    public String menuName = "";
    /**
     * Only pickedMinute has an explicit initializer, but as fields the other four also start at 0.
     */
    public int pickedYear, pickedMonth, pickedDay, pickedHour, pickedMinute=0;
    public String language;
    /**
     * One row per variant holding id, price and name in columns 0, 1 and 2; row i matches spinner
     * position i, and a trailing prompt entry has no row.
     */
    public String[][] variant;
    /**
     * date becomes the form title and is joined with variantname inside detail; the empty-string
     * checks in submitOrder rely on the fields set to "" in onCreate and showOrderForm.
     */
    public String date, variantid, variantname, price, address, toNote, note, detail, MerchantID;
    public ItemAdapter categoryAdapter, menuAdapter;
    /**
     * categoryItems being null means no categories are displayed yet, which is how
     * CategoryLoadTask decides whether to build the list or only refresh the cache.
     */
    public MenuItem[] categoryItems, menuItems;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Installed before any setup work, so failures on any thread from here on go to the
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(ServiceRent.this));
        setContentView(R.layout.service_rent_layout);

        // A failure to create the database is ignored; openDatabase below is still called.
        try {
            theDatabase.createDatabase();
        } catch (Exception e) {}

        Intent  LocationIntent=getIntent();
        // getDoubleExtra returns 0 for a missing extra, which the check below treats as "no
        // location passed".
        userlatitude=LocationIntent.getDoubleExtra("curlat", 0);
        userlongitude=LocationIntent.getDoubleExtra("curlng", 0);

        theDatabase.openDatabase();
        String[] settings = theDatabase.getSettings();
        theDatabase.close();
        userID = settings[0] ;
        appToken = settings[1];

        // If either coordinate is 0, both come from settings, which hold integer micro-degrees;
        // for example "-6200000" / 1E6 gives -6.2.
        if(userlatitude == 0 || userlongitude==0) {

            userlatitude = Double.parseDouble(settings[3]) / 1E6;
            userlongitude = Double.parseDouble(settings[4]) / 1E6;
        }

        theDatabase.openDatabase();
        language=String.valueOf(theDatabase.getLanguage());
        theDatabase.close();

        // A stored language of "2" selects "en", and every other value selects "in"; this runs
        // before any string resource is read below.
        setLocale((language.equals("2")) ? "en" : "in");

        // These start as empty strings so the equals("") checks in submitOrder and
        // onActivityResult have a value to test.
        variantid = "";
        price = "";
        detail = "";

        // Entry 0 is the default duration written into ETOpsiBooking by showOrderForm.
        ArrayOpsiRentTime=getResources().getStringArray(R.array.ArrayOpsiRentTime);
        RelativeLayout RLHeader=(RelativeLayout) findViewById(R.id.inc_header);

        TVJudul=(TextView) RLHeader.findViewById(R.id.TVJudul);
        TVJudul.setSelected(true);
        TVJudul.setText(getResources().getString(R.string.Layanan6));

        ImageButton BTN_BACK=(ImageButton) RLHeader.findViewById(R.id.BTBack);
        BTN_BACK.setOnClickListener(new BackClick(ServiceRent.this));

        ImageButton BTN_REFRESH=(ImageButton) RLHeader.findViewById(R.id.BTRefresh);
        BTN_REFRESH.setOnClickListener(new RefreshClick(ServiceRent.this));

        RLCategory=(RelativeLayout) findViewById(R.id.RLCategory);
        LICategory=(ListView) findViewById(R.id.LICategoryRent);
        LICategory.setClickable(true);

        RLMenu=(RelativeLayout) findViewById(R.id.RLMenu);
        LIMenu=(ListView) findViewById(R.id.LIMenuRent);
        LIMenu.setClickable(true);

        SCRent=(ScrollView) findViewById(R.id.SCRent);

        IVMerchant=(ImageView) findViewById(R.id.IVFotoMerchant);
        TVNamaMenu=(TextView) findViewById(R.id.TVNamaMenu);

        SPVariant=(Spinner) findViewById(R.id.SPVariant);
        SPVariant.setOnItemSelectedListener(new VariantSelectListener());

        ETTo=(EditText) findViewById(R.id.ETTo);
        ETTo.setOnClickListener(new ToClick(ServiceRent.this));

        RLToDetail=(RelativeLayout) findViewById(R.id.RLDetailTo);
        IVShowDetailTo=(ImageView) findViewById(R.id.IVShowDetailTo);
        IVShowDetailTo.setOnClickListener(new ServiceRentToggleListener(ServiceRent.this));

        ETDetailTo=(EditText) findViewById(R.id.ETDetailTo);

        ETOpsiBooking=(EditText) findViewById(R.id.ETOpsiBooking);
        ETOpsiBooking.setOnClickListener(new ServiceRentDurationListener(ServiceRent.this));

        ETUserNote=(EditText) findViewById(R.id.ETUserNote);

        BTNext=(Button) findViewById(R.id.BTNext);
        BTNext.setOnClickListener(new ServiceRentNextListener(ServiceRent.this));
        // Next stays hidden until both a priced variant and a destination exist; onActivityResult
        // and VariantSelectListener each show it when the other half is already set.
        BTNext.setVisibility(View.GONE);

        DialogLoading=(RelativeLayout) findViewById(R.id.DialogLoading);
        DialogLoading.setOnClickListener(new ServiceRentHideListener(ServiceRent.this));

        // Starts the flow at step 1.
        categoryLoad();

    }

    /**
     * An empty code returns without change; otherwise the process default locale and this
     * context's resources are switched to a fresh Configuration carrying only that locale. Any
     * exception is swallowed.
     */
    public final void setLocale(String lang) {

        try {
            if (lang.equalsIgnoreCase("")) {
                return;
            }
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            android.content.res.Configuration config = new android.content.res.Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

        } catch (Exception e) { }
    }

    /**
     * Back navigation over state: step 1 opens Home and finishes, step 2 returns to the category
     * list and drops the menu rows, step 3 returns to the menu list while keeping menuItems. Any
     * other value does nothing.
     */
    public final void goback() {

        try {
            switch (state) {

                case 1:

                    Intent i=new Intent(ServiceRent.this,Home.class);
                    startActivity(i);
                    finish();
                    return;

                case 2:

                    state=1;

                    RLCategory.setVisibility(View.VISIBLE);
                    RLMenu.setVisibility(View.GONE);
                    // Clearing the rows means a later menuLoad always rebuilds them from the
                    // server.
                    menuItems=null;
                    LIMenu.setAdapter(null);

                    TVJudul.setText(getResources().getString(R.string.Layanan6));

                    break;

                case 3:

                    state=2;

                    RLCategory.setVisibility(View.GONE);
                    RLMenu.setVisibility(View.VISIBLE);
                    SCRent.setVisibility(View.GONE);

                    // menuName still holds the title set by menuLoad, so the menu screen gets its
                    // heading back.
                    TVJudul.setText(menuName);

                    break;

                default:

                    return;

            }

            // Only steps 2 and 3 reach this line, because steps 1 and default return first.
            BTNext.setVisibility(View.GONE);

        } catch (Exception e) { }
    }

    /**
     * Enters step 3 and clears every order input from a previous visit, so Next stays hidden until
     * a variant and destination are chosen again; the variants for menuID are then fetched.
     */
    public void showOrderForm() {

        state=3;
        RLCategory.setVisibility(View.GONE);
        RLMenu.setVisibility(View.GONE);

        SCRent.setVisibility(View.VISIBLE);

        BTNext.setVisibility(View.GONE);

        IVShowDetailTo.setVisibility(View.GONE);
        RLToDetail.setVisibility(View.GONE);

        variantid = "";
        price = "";
        address = "";
        tolatitude = 0;
        tolongitude = 0;
        ETTo.setText("");
        ETDetailTo.setText("");
        ETOpsiBooking.setText(ArrayOpsiRentTime[0]);
        ETUserNote.setText("");
        // The form's title shows date rather than the menu name.
        TVJudul.setText(date);

        new VariantLoadTask().execute();
    }

    /**
     * Lists the duration options; the picked index is handled by DurationSelectListener.
     */
    public final void openOptionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ServiceRent.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        builder.setTitle(getResources().getString(R.string.DialogOpsiRentTime));
        builder.setItems(ArrayOpsiRentTime, new DurationSelectListener(ServiceRent.this));

        AlertDialog dialog = builder.create();
        // The transparent window background lets the Holo dialog theme draw without the default
        // frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Sends an order only when address, both destination coordinates, variant id, variant name and
     * price are all set; otherwise it shows a toast. Any exception is swallowed.
     */
    public final void submitOrder() {

        try {
            if (address.equals("") || tolatitude == 0 || tolongitude == 0 || variantid.equals("") || variantname.equals("") || price.equals("")) {

                Toast.makeText(ServiceRent.this, getResources().getString(R.string.ServiceRentFormEmpty),Toast.LENGTH_LONG).show();

            } else {

                // Single quotes are removed from both free-text notes before they are sent.
                toNote = ETDetailTo.getText().toString().replaceAll("'","");
                note = ETUserNote.getText().toString().replaceAll("'","");

                // Hides the keyboard before the loading overlay appears.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                // Colons are stripped because detail uses ":" as its field separator. Example:
                // MerchantID "7", menuID "12", variantid "3", date "D", variantname "08:00", price
                // "15000" gives "7|12:3:D 0800:1:15000", with the quantity fixed at 1.
                String datetime = date + " " + variantname;
                datetime = datetime.replaceAll(":", "");

                detail = MerchantID + "|" + menuID + ":" + variantid + ":" + datetime + ":1:" + price;
                detail = detail.replaceAll("'","");

                new OrderSubmitTask().execute();
            }

        } catch (Exception e) { }
    }

    /**
     * The image tasks call this from their background thread, so the refresh is posted to the UI
     * thread.
     */
    public final void refreshCategoryUi() {

        runOnUiThread(new ServiceRentRefreshRunnable(ServiceRent.this));
    }

    /**
     * Same as refreshCategoryUi, for the menu list.
     */
    public final void refreshMenuUi() {

        runOnUiThread(new MenuUiRunnable(ServiceRent.this));
    }

    /**
     * Enters step 1 and clears the list. It then tries the cached response stored under entry
     * "2006"; a value of "0" means there is no cache. Any parse failure leaves categoryItems as
     * far as it got and still goes on to the server request.
     */
    public final void categoryLoad() {

        try {

            state = 1;

            categoryItems = null;

            LICategory.setAdapter(null);

            RLCategory.setVisibility(View.VISIBLE);
            RLMenu.setVisibility(View.GONE);
            SCRent.setVisibility(View.GONE);
            BTNext.setVisibility(View.GONE);

            try {
                theDatabase.openDatabase();
                String dbcode = theDatabase.getValue("2006");
                theDatabase.close();

                if (!dbcode.equals("0")) {
                    JSONObject json = new JSONObject(dbcode);
                    if (json.has("data_category")) {
                        JSONArray data = json.getJSONArray("data_category");
                        if (data.length() != 0) {
                            categoryItems = new MenuItem[data.length()];
                            for (int i = 0; i < data.length(); i++) {
                                String id_category_merchant = data.getJSONObject(i).getString("id_category_merchant");
                                String category_name = data.getJSONObject(i).getString("name");
                                String description = data.getJSONObject(i).getString("description");
                                categoryItems[i] = new MenuItem(id_category_merchant, null, category_name, description);
                            }
                            // Cached rows exist, so the server refresh that follows runs without
                            // covering them with the loading overlay.
                            ShowLoading = false;
                        }
                    }
                }
            } catch (Exception e) {  }

            // Both branches fetch from the server; the only difference is whether cached rows are
            // shown first.
            if (categoryItems != null) {

                categoryUpdate();
                new CategoryLoadTask().execute();

            } else {

                new CategoryLoadTask().execute();

            }

        } catch (Exception e) { }

    }

    /**
     * Binds categoryItems to the list and then starts downloading their images; the adapter shares
     * the array, so images written into the items appear on the next refresh.
     */
    public final void categoryUpdate() {

        try {
            categoryAdapter = new ItemAdapter(ServiceRent.this, R.layout.inc_row_category_rent, categoryItems);
            LICategory.setAdapter(categoryAdapter);
            LICategory.setOnItemClickListener(new ServiceRentItemClickListener(ServiceRent.this));

            new CategoryDetailTask().execute();

        } catch (Exception e) { }
    }

    /**
     * Enters step 2 for categoryID, using menuName as the title; both must be set before the call.
     * The menu rows are cleared and requested again each time.
     */
    public void menuLoad() {

        state = 2;

        menuItems = null;

        LIMenu.setAdapter(null);

        RLMenu.setVisibility(View.VISIBLE);
        RLCategory.setVisibility(View.GONE);
        SCRent.setVisibility(View.GONE);
        BTNext.setVisibility(View.GONE);

        TVJudul.setText(menuName);

        new MenuLoadTask().execute();
    }

    /**
     * Same binding as categoryUpdate, using menuItems, MenuItemClick and the menu image task.
     */
    public final void menuUpdate() {
        menuAdapter = new ItemAdapter(ServiceRent.this, R.layout.inc_row_category_rent, menuItems);
        LIMenu.setAdapter(menuAdapter);
        LIMenu.setOnItemClickListener(new MenuItemClick(ServiceRent.this));

        new MenuDetailTask().execute();
    }

    /**
     * Opens a date picker starting at today; the picked* fields hold today's values until
     * DatePickedListener handles the choice.
     */
    public final void callDatePicker() {

        try {
            final Calendar c = Calendar.getInstance();
            pickedYear = c.get(Calendar.YEAR);
            pickedMonth = c.get(Calendar.MONTH);
            pickedDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog DatePickerDial =new DatePickerDialog(ServiceRent.this, new DatePickedListener(ServiceRent.this), pickedYear, pickedMonth, pickedDay);
            DatePickerDial.show();

        } catch (Exception e) { }
    }

    /**
     * Opens a 24-hour time picker starting at the current time, handled by TimePickedListener.
     */
    public final void callTimePicker() {

        try {
            final Calendar c = Calendar.getInstance();
            pickedHour = c.get(Calendar.HOUR_OF_DAY);
            pickedMinute = c.get(Calendar.MINUTE);

            TimePickerDialog timePicker = new TimePickerDialog(ServiceRent.this, new TimePickedListener(ServiceRent.this), pickedHour , pickedMinute, true);
            timePicker.show();

        } catch (Exception e) { }
    }

    /**
     * Only request code 2 is handled, and only when it returns RESULT_OK with data. It stores the
     * chosen destination address and coordinates; a missing coordinate becomes 0, which
     * submitOrder rejects.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == RESULT_OK && data != null) {
                switch (requestCode) {

                    case 2:

                        address = data.getStringExtra("address");
                        tolatitude = data.getDoubleExtra("latitude", 0);
                        tolongitude = data.getDoubleExtra("longitude", 0);

                        ETTo.setText(address);

                        IVShowDetailTo.setVisibility(View.VISIBLE);

                        // Next appears only if a variant price is already set; otherwise
                        // VariantSelectListener shows it later.
                        if (!price.equals("")) {
                            BTNext.setVisibility(View.VISIBLE);
                        }

                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        break;
                }
            }

        } catch (Exception e) { }
    }

    /**
     * Back follows the step logic in goback instead of closing the screen directly.
     */
    @Override
    public void onBackPressed() {
        goback();
    }

    /**
     * Fetches the category list. A failed request returns "", so onPostExecute's JSON parse throws
     * and only the overlay is hidden.
     */
    @SuppressLint("StaticFieldLeak")
    private class CategoryLoadTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            if (ShowLoading)
                DialogLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object[] params) {

            String result = "";

            try {

                MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                request.addPart("id_user",new StringBody(userID));
                request.addPart("token", new StringBody(appToken));
                request.addPart("tipe", new StringBody("6"));
                request.addPart("lang", new StringBody(language));
                result = theHttpClient.postRequest("?cmd=nxcvsdf23fsfxgh", request);

            } catch (Exception e) { }

            return result;
        }

        @Override
        public void onPostExecute(Object result) {
            String response = (String) result;
            try {
                // ShowLoading is not changed while the task runs, so this hides the overlay only
                // if onPreExecute showed it.
                if (ShowLoading)
                    DialogLoading.setVisibility(View.GONE);
                JSONObject json = new JSONObject(response);
                if (json.has("data_category")) {
                    JSONArray data = json.getJSONArray("data_category");
                    if (data.length() != 0) {
                        // Cached rows are already on screen, so the fresh response only replaces
                        // the cache; the visible list shows it at the next categoryLoad.
                        if (categoryItems != null) {
                            theDatabase.openDatabase();
                            theDatabase.updateEntry("2006", response);
                            theDatabase.close();
                        } else {
                            // Nothing cached was shown, so the rows are built here, cached, and
                            // displayed, which also starts their image downloads.
                            categoryItems = new MenuItem[data.length()];
                            for (int i = 0; i < data.length(); i++) {
                                String id_category_merchant = data.getJSONObject(i).getString("id_category_merchant");
                                String category_name = data.getJSONObject(i).getString("name");
                                String description = data.getJSONObject(i).getString("description");
                                categoryItems[i] = new MenuItem(id_category_merchant, null, category_name, description);
                            }

                            theDatabase.openDatabase();
                            theDatabase.updateEntry("2006", response);
                            theDatabase.close();

                            categoryUpdate();
                        }
                    }
                } else {
                    // A response without "data_category" empties the list, including rows shown
                    // from the cache. A failed request also says why.
                    LICategory.setAdapter(null);
                    // optString gives "" when res_code is absent, so only an explicit "0" shows
                    // the server message.
                    if (json.optString("res_code").equals("0"))
                        Toast.makeText(ServiceRent.this, json.getString("res_message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {}
        }
    }
    /**
     * Downloads the category images one after another on a background thread, storing each bitmap
     * in its item and refreshing the list after each one so rows fill in one by one. An exception
     * stops the remaining downloads.
     */
    @SuppressLint("StaticFieldLeak")
    private class CategoryDetailTask extends AsyncTask {

        @Override
        public void onPreExecute() { }

        @Override
        public Object doInBackground(Object[] params) {

            try {
                for(MenuItem item:categoryItems) {
                    item.image = theHttpClient.loadImage(1,item.id,"?cmd=opdghcbvtr564hd&id_user="+userID+"&token="+appToken+"&id_category="+item.id);
                    refreshCategoryUi();
                }
            } catch (Exception e) { }

            return "";
        }

        @Override
        public void onPostExecute(Object result) {

        }
    }

    /**
     * Shared by both lists with the same row layout; data must be the same array given to super,
     * because getView indexes it by the position the list passes.
     */
    public class ItemAdapter extends ArrayAdapter<MenuItem> {

        public Context context;
        public int layoutResourceId;
        public MenuItem[] data;

        public ItemAdapter(Context context, int layoutResourceId, MenuItem[] data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View theView, ViewGroup parent) {

            Rowholder holder = null;

            // A row is inflated and its child views looked up only when no recycled view is
            // offered; the holder stored in the tag avoids repeating findViewById.
            if (theView == null) {

                // The cast requires an Activity context; both callers pass ServiceRent.this.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                theView = inflater.inflate(layoutResourceId, parent, false);

                holder = new Rowholder();
                holder.ImageView = (ImageView) theView.findViewById(R.id.IVFotoCategory);
                holder.TextViewTitle = (TextView) theView.findViewById(R.id.TVNamaCategory);
                holder.TextViewDeskripsi = (TextView) theView.findViewById(R.id.TVDeskripsiCategory);
                theView.setTag(holder);

            } else {
                holder = (Rowholder) theView.getTag();
            }

            MenuItem place = data[position];

            // Rows whose image has not loaded yet are cleared, so a reused view shows no other
            // item's bitmap.
            if(place.image!=null)
                holder.ImageView.setImageBitmap(place.image);
            else
                holder.ImageView.setImageDrawable(null);

            holder.TextViewTitle.setText(place.name);
            holder.TextViewDeskripsi.setText(place.description);

            return theView;
        }

        private class Rowholder {
            public ImageView ImageView;
            public TextView TextViewTitle;
            public TextView TextViewDeskripsi;
        }
    }

    /**
     * One list row: id is the value sent to the server for the category or menu, and image stays
     * null until the matching image task fills it.
     */
    public class MenuItem {

        public String id;
        public Bitmap image;
        public String name;
        public String description;

        public MenuItem(String id, Bitmap image, String name, String description) {
            this.id = id;
            this.image = image;
            this.name = name;
            this.description = description;
        }
    }

    /**
     * Fetches the menus of categoryID, with the loading overlay always shown.
     */
    @SuppressLint("StaticFieldLeak")
    private class MenuLoadTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            DialogLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object[] params) {
            String result = "";

            try {

                MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                request.addPart("id_user",new StringBody(userID));
                request.addPart("token", new StringBody(appToken));
                request.addPart("id_category", new StringBody(String.valueOf(categoryID)));
                request.addPart("lang", new StringBody(language));
                result = theHttpClient.postRequest("?cmd=wbcvdfgts563tdg", request);

            } catch (Exception e) { }

            return result;
        }

        @Override
        public void onPostExecute(Object result) {

            String response = (String) result;

            DialogLoading.setVisibility(View.GONE);

            try {

                JSONObject json = new JSONObject(response);
                if (json.has("data_menu")) {
                    JSONArray data = json.getJSONArray("data_menu");
                    if (data.length() != 0) {

                        // A non-empty result replaces menuItems and binds them, which starts their
                        // image downloads.
                        menuItems = new MenuItem[data.length()];

                        for (int i = 0; i < data.length(); i++) {

                            String menu_merchant = data.getJSONObject(i).getString("id_menu");
                            String menu_name = data.getJSONObject(i).getString("name");
                            String deskripsi = data.getJSONObject(i).getString("description");

                            menuItems[i] = new MenuItem(menu_merchant, null, menu_name, deskripsi);
                        }

                        menuUpdate();
                    }
                } else {
                    // A response without "data_menu" leaves the menu list empty. An empty array
                    // also leaves it empty, because menuLoad already cleared it. A failed request
                    // also says why.
                    LIMenu.setAdapter(null);
                    if (json.optString("res_code").equals("0"))
                        Toast.makeText(ServiceRent.this, json.getString("res_message"), Toast.LENGTH_LONG).show();
                }
            }  catch (Exception e) {}
        }
    }

    /**
     * Same pattern as CategoryDetailTask, for menuItems.
     */
    @SuppressLint("StaticFieldLeak")
    private class MenuDetailTask extends AsyncTask {

        @Override
        public void onPreExecute() { }

        @Override
        public Object doInBackground(Object[] params) {

            try {
                for(MenuItem item:menuItems) {
                    item.image = theHttpClient.loadImage(3,item.id,"?cmd=xplsfgayuejdhst&id_user="+userID+"&token="+appToken+"&id_menu_service="+item.id);
                    refreshMenuUi();
                }
            } catch (Exception e) { }

            return "";
        }

        @Override
        public void onPostExecute(Object result) {

        }
    }

    /**
     * Fetches the variants of menuID for the order form's spinner and sets the chosen-variant
     * fields to match.
     */
    @SuppressLint("StaticFieldLeak")
    public class VariantLoadTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            DialogLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object[] params) {
            String result = "";

            try{

                MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                request.addPart("id_user",new StringBody(userID));
                request.addPart("token", new StringBody(appToken));
                request.addPart("id_menu_service", new StringBody(menuID));
                request.addPart("lang", new StringBody(language));
                result = theHttpClient.postRequest("?cmd=yqerstycbgdksla", request);

            }catch(Exception e){}
            return result;
        }

        @Override
        public void onPostExecute(Object result) {
            String response =  (String) result;
            DialogLoading.setVisibility(View.GONE);
            try{

                JSONObject json = new JSONObject(response);
                if(json.has("data_variant")){

                    // get data
                    JSONArray data = json.getJSONArray("data_variant");


                    if (data.length() != 0) {

                        // With one variant there is no prompt: the spinner shows the only entry
                        // and its id, price and name are set straight away.
                        if(data.length()==1 ){

                             variant=new String[1][3];

                            final List<String> spinnerdata = new ArrayList<String>();

                            variant[0][0]=data.getJSONObject(0).getString("id_variant");
                            variant[0][1]=data.getJSONObject(0).getString("price");
                            variant[0][2]=data.getJSONObject(0).getString("name");

                            // The price must parse as an int, or the exception leaves the spinner
                            // unchanged. For "15000", the US grouping gives "15,000", the comma
                            // becomes a dot, and the entry reads "name (Rp. 15.000)".
                            spinnerdata.add(variant[0][2]+" ("+String.format("Rp. %s", String.format(Locale.US,"%,d", Integer.parseInt(variant[0][1])).replace(',','.'))+")");
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ServiceRent.this,R.layout.inc_spinner_service_variant, spinnerdata);
                            adapter.setDropDownViewResource(R.layout.inc_spinner_service_item);
                            SPVariant.setAdapter(adapter);
                            variantid = variant[0][0];
                            price = variant[0][1];
                            variantname = variant[0][2];

                        }else{



                            final List<String> spinnerdata = new ArrayList<String>();
                            variant=new String[data.length()][3];

                            for(int i=0;i<data.length();i++){

                                variant[i][0]=data.getJSONObject(i).getString("id_variant");
                                variant[i][1]=data.getJSONObject(i).getString("price");
                                variant[i][2]=data.getJSONObject(i).getString("name");

                                spinnerdata.add(variant[i][2]+" ("+String.format("Rp. %s", String.format(Locale.US,"%,d", Integer.parseInt(variant[i][1])).replace(',','.'))+")");
                            }
                            try{
                                // The prompt goes last, at index data.length(), which is past the
                                // variant rows, so VariantSelectListener ignores it.
                                spinnerdata.add(getResources().getString(R.string.ServiceRentChooseVariant));
                                final int spinnerindex = spinnerdata.size() - 1;
                                ArrayAdapter<String> adapter = new ServiceRentSpinnerAdapter(this, ServiceRent.this,R.layout.inc_spinner_service_variant, spinnerdata,spinnerindex);
                                adapter.setDropDownViewResource(R.layout.inc_spinner_service_item);
                                SPVariant.setAdapter(adapter);
                                // The prompt is preselected and the variant fields are emptied, so
                                // a variant must be picked before submitOrder accepts the form.
                                SPVariant.setSelection(spinnerindex);
                                variantid = "";
                                price = "";
                                variantname = "";

                            }catch(Exception e) {

                                // If building the prompt adapter fails, a plain adapter is used
                                // and position 0 is selected; the listener copies that variant's
                                // fields when it reports the selection.
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(ServiceRent.this,R.layout.inc_spinner_service_variant, spinnerdata);
                                adapter.setDropDownViewResource(R.layout.inc_spinner_service_item);
                                SPVariant.setAdapter(adapter);
                                SPVariant.setSelection(0);
                            }
                        }
                    }

                }else{

                    // A response without variants clears the selection and shows a fixed message;
                    // an empty array changes nothing, as showOrderForm already cleared the fields.
                    variantid = "";
                    price = "";
                    variantname = "";
                    Toast.makeText(ServiceRent.this, "Data variant tidak tersedia!", Toast.LENGTH_LONG).show();
                }

            }catch(Exception e){}
        }
    }
    /**
     * Posts the order. The fields with no value in this flow are sent as empty strings, and
     * coordinates go as int micro-degrees truncated toward zero, so -6.2 becomes "-6200000".
     */
    @SuppressLint("StaticFieldLeak")
    private class OrderSubmitTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            DialogLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object[] params) {
            String result = "";
            try {

                MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                request.addPart("id_user",new StringBody(userID));
                request.addPart("token", new StringBody(appToken));
                request.addPart("tipe", new StringBody("6"));
                request.addPart("id_merchant", new StringBody(""));
                request.addPart("from_address", new StringBody(""));
                request.addPart("from_note", new StringBody(""));
                request.addPart("from_latitude", new StringBody(""));
                request.addPart("from_longitude", new StringBody(""));
                request.addPart("to_address", new StringBody(address));
                request.addPart("to_note", new StringBody(toNote));
                request.addPart("to_latitude", new StringBody(String.valueOf((int) (tolatitude * 1E6))));
                request.addPart("to_longitude", new StringBody(String.valueOf((int) (tolongitude * 1E6))));
                request.addPart("distance", new StringBody(""));
                request.addPart("price", new StringBody(price));
                request.addPart("detail", new StringBody(detail));
                request.addPart("note", new StringBody(note));
                request.addPart("req_driver", new StringBody(""));
                request.addPart("current_latitude", new StringBody(String.valueOf((int) (userlatitude * 1E6))));
                request.addPart("current_longitude", new StringBody(String.valueOf((int) (userlongitude * 1E6))));
                request.addPart("lang", new StringBody(language));
                result = theHttpClient.postRequest("?cmd=bbcvbxgdfrteikm", request);

            } catch (Exception e) { }

            return result;
        }

        @Override
        public void onPostExecute(Object result) {
            String response = (String) result;

            try {

                DialogLoading.setVisibility(View.GONE);

                JSONObject json = new JSONObject(response);
                if (json.has("res_code")) {
                    // A non-numeric res_code throws and is swallowed. Code 0 shows the message, 1
                    // opens OrderSaved and closes this task's activities, and 9 resets the stored
                    // user state and settings before opening Main. Any other code only hides the
                    // overlay.
                    int rescode = Integer.parseInt(json.getString("res_code"));
                    switch (rescode) {
                        case 0:
                            Toast.makeText(ServiceRent.this, json.getString("res_message"), Toast.LENGTH_LONG).show();
                            break;
                        case 1:
                            Intent i = new Intent(ServiceRent.this, OrderSaved.class);
                            startActivity(i);
                            finishAffinity();
                            break;
                        case 9:
                            theDatabase.openDatabase();
                            theDatabase.setUserState("1");
                            theDatabase.close();

                            theDatabase.openDatabase();
                            theDatabase.updateSettingsTriple("0","0","0");
                            theDatabase.close();

                            Toast.makeText(ServiceRent.this, json.getString("res_message"), Toast.LENGTH_LONG).show();
                            Intent iAc = new Intent(ServiceRent.this, Main.class);
                            startActivity(iAc);
                            finish();
                            break;
                    }
                }

            } catch (Exception e) { }
        }
    }
    /**
     * Maps a spinner position to its row in variant; the prompt position at variant.length is
     * ignored. Next is shown once a destination address exists, and any exception leaves the
     * fields unchanged.
     */
    private class VariantSelectListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

            try{
                if(pos<variant.length){

                    variantid=variant[pos][0];
                    price=variant[pos][1];
                    variantname=variant[pos][2];

                    if(!address.equals("")){
                        BTNext.setVisibility(View.VISIBLE);
                    }
                }
            }catch(Exception e){}
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

}
