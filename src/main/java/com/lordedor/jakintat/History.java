/*
 * Shows the signed-in user's order history as two lists, in progress and completed, switched by
 * tab buttons or a horizontal fling. onCreate reads the user id, token and language from the local
 * database, applies the locale, wires the header, tab and list listeners, and starts LoadTask.
 * LoadTask posts to the API on a background thread, splits the returned rows by status (above 6
 * completed, otherwise in progress) into the two OrderItem arrays, then binds each array to its
 * list through OrderAdapter on the UI thread. The public fields are state shared with the listener
 * classes, with showOrderOptions and with CancelTask, which posts a cancellation and then reruns
 * LoadTask.
 */
package com.lordedor.jakintat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.UiUtils;

import app.listeners.ApiClient;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.HistoryClickListener;
import app.listeners.HistoryReloadListener;
import app.listeners.HistoryTouchListener;
import app.listeners.HistoryOnProgressTabListener;
import app.listeners.HistoryCompletedTabListener;
import app.listeners.HistoryHideListener;
import app.listeners.HistoryDialogListener;
import app.listeners.HistorySpinnerListener;
import app.listeners.HistoryItemLoadListener;
import app.listeners.HistoryItemDetailClick;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity holding the history screen; the deprecation suppression covers the deprecated platform
 * and library APIs used below, such as AsyncTask, Configuration.locale, updateConfiguration and
 * the multipart entity classes.
 */
@SuppressWarnings("deprecation")
public class History extends AppCompatActivity {

    public Button    completedButton;
    public Button    onProgressButton;
    public ListView  onProgressList;
    public ListView  completedList;
    /**
     * Built during field initialisation, before onCreate; both tasks use it for POST requests,
     * LoadTask for driver photos, and OrderAdapter to crop photos into circles.
     */
    public ApiClient   apiClient        = new ApiClient(this);
    /**
     * A null array means the list has no rows: onPostExecute then clears that list's adapter
     * instead of building one.
     */
    public OrderItem[] onProgressItems  = null;
    public OrderItem[] completedItems;
    public GestureDetector gestureDetector;
    /**
     * onCreate opens and closes this helper around each separate read.
     */
    public DatabaseHelper  databaseHelper = new DatabaseHelper(this);
    public RelativeLayout  loadingLayout;
    /**
     * Read from settings[1] in onCreate and sent with every request, together with userId from
     * settings[0].
     */
    public String  token;
    public String  userId;
    /**
     * String form of the stored language value; "2" selects locale "en" and any other value
     * selects "in", and the same string is sent as the "lang" part of each request.
     */
    public String  language;
    /**
     * Reset to an empty string each time the cancel dialog opens; CancelTask sends whatever it
     * holds as cancel_note.
     */
    public String  cancelNote      = "";
    public String  transactionId;
    /**
     * Starts at 0, so showOrderOptions takes the options-dialog branch until something sets a
     * higher value.
     */
    public int status          = 0;
    public int orderType;
    /**
     * True while the in-progress list is visible; the fling handler checks it so that a swipe only
     * switches to the tab that is not already showing.
     */
    public Boolean onProgressShown = false;

    /**
     * Statuses below 2 (waiting, cancellable) open the options dialog. Other orders go straight to
     * a screen chosen by type: 6 (rent) opens the order detail, any other the ongoing-order screen.
     */
    public static void showOrderOptions(History history) {
        if (history.status < 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(history,
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            builder.setTitle(history.getResources().getString(R.string.DialogOpsiHistoryTitle));
            builder.setItems(history.getResources().getStringArray(R.array.ArrayOpsiHistory), new HistoryDialogListener(history));
            AlertDialog alert = builder.create();
            UiUtils.showDialog(Color.TRANSPARENT, alert.getWindow(), alert);

        } else {
            if (history.orderType == 6) {
                Intent intent = new Intent(history, DetailOrder.class);
                // The rent branch keeps History on the back stack, while the other branch below
                // finishes it.
                intent.putExtra("FromInvoice", 0);
                intent.putExtra("id_transaksi", history.transactionId);
                history.startActivity(intent);
            } else {
                Intent intent = new Intent(history, OrderOnProcess.class);
                intent.putExtra("id_transaksi", history.transactionId);
                intent.putExtra("from_history", 1);
                // REORDER_TO_FRONT brings an existing OrderOnProcess instance to the front instead
                // of stacking a new one, and History is then finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                history.startActivity(intent);
                history.finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default handler for every thread of the process, each time this activity is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.history_layout);

        try {
            // Any failure while creating the database is ignored, so the code goes straight on to
            // open and read it.
            databaseHelper.createDatabase();
        } catch (Exception e) {
        }
        // Read user settings from database
        databaseHelper.openDatabase();
        // settings[0] is taken as the user id and settings[1] as the token.
        final String[] settings = databaseHelper.getSettings();
        databaseHelper.close();
        userId   = settings[0];
        token    = settings[1];

        databaseHelper.openDatabase();
        language = String.valueOf(databaseHelper.getLanguage());
        databaseHelper.close();

        String languageCode;
        // Example: a stored language of 2 gives "en"; 1, 0 or anything else gives "in".
        if (language.equals("2")) {
            languageCode = "en";
        } else {
            languageCode = "in";
        }
        // Updates the resource configuration, so getString calls made from here on, including the
        // status texts in OrderAdapter, resolve in that locale.
        setLocale(languageCode);

        RelativeLayout incHeader = findViewById(R.id.inc_header);
        TextView textView        = (TextView) incHeader.findViewById(R.id.TVJudul);
        ImageButton refreshBtn   =  incHeader.findViewById(R.id.BTRefresh);
        ImageButton backBtn      =  incHeader.findViewById(R.id.BTBack);

        UiUtils.setHeaderTitle(textView, true, this, R.string.SM2);
        backBtn.setOnClickListener(new HistoryClickListener(this));
        refreshBtn.setOnClickListener(new HistoryReloadListener(this));

        gestureDetector = new GestureDetector(this, new GestureListener());

        // The same touch listener instance is shared by both lists.
        HistoryTouchListener listTouchListener = new HistoryTouchListener(this);

        onProgressList = this.findViewById(R.id.LIOnProgress);
        onProgressList.setClickable(true);
        onProgressList.setOnTouchListener(listTouchListener);
        completedList  = this.findViewById(R.id.LICompleted);
        completedList.setClickable(true);
        completedList.setOnTouchListener(listTouchListener);

        RelativeLayout       incMenuHistory     =  this.findViewById(R.id.inc_menu_history);
        onProgressButton   = incMenuHistory.findViewById(R.id.BTOnProgress);
        onProgressButton.setOnClickListener(new HistoryOnProgressTabListener(this));
        completedButton    = incMenuHistory.findViewById(R.id.BTCompleted);
        completedButton.setOnClickListener(new HistoryCompletedTabListener(this));

        // Overlay shown by onPreExecute of both tasks and hidden again in their onPostExecute.
        loadingLayout = this.findViewById(R.id.DialogLoading);
        loadingLayout.setOnClickListener(new HistoryHideListener(this));

        // The in-progress tab is shown first; both lists stay empty until LoadTask finishes on the
        // UI thread.
        showOnProgressTab();
        loadHistory();
    }

    /**
     * Builds an untitled dialog with a transparent background from the cancel-note layout, and
     * hands its spinner and the dialog to HistorySpinnerListener on the confirm button; any
     * exception returns without showing a dialog. After its declaration, the local Spinner named
     * cancelNote hides the field of the same name inside this method.
     */
    public final void showCancelDialog() {
        try {
            cancelNote = "";

            //  Create Dialog object
            final Dialog dialog = new Dialog(this);

            // Set content view layout
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.inc_dialog_cancel_note);

            final Spinner cancelNote = (Spinner)dialog.findViewById(R.id.ETCancelNote);

            Button confirmCancelBtn = (Button)dialog.findViewById(R.id.BTCancelOrder);
            confirmCancelBtn.setOnClickListener(new HistorySpinnerListener(this, cancelNote, dialog));
            dialog.show();

        } catch (Exception e) {
            return;
        }

    }

    /**
     * An empty code returns with nothing changed; otherwise the JVM default locale and the base
     * context's resource configuration are both set to the new locale, and any exception is
     * ignored.
     */
    public final void setLocale(String lang) {
        try {
            if (lang.equalsIgnoreCase("")) { return;}
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }catch (Exception e){
            return;
        }
    }
    /**
     * Starts Home and finishes History; onBackPressed calls this, so Back always leads to Home
     * rather than to the previous screen.
     */
    public final void navigateHome() {
        startActivity(new Intent(History.this, Home.class));
        finish();
    }
    /**
     * Each call builds a new LoadTask, because a single AsyncTask instance can be executed only
     * once.
     */
    public final void loadHistory() {
        new LoadTask().execute();
    }

    /**
     * The active tab gets dark #333333 text and the "on" background, the inactive one grey #999999
     * and the "off" background, and the hidden list is set to GONE so that it takes no space;
     * showOnProgressTab mirrors this.
     */
    public final void showCompletedTab() {
        onProgressShown = false;

        completedList.setVisibility(View.VISIBLE);
        completedButton.setTextColor(Color.parseColor("#333333"));
        completedButton.setBackgroundResource(R.mipmap.bg_menu_history_on);

        onProgressList.setVisibility(View.GONE);
        onProgressButton.setTextColor(Color.parseColor("#999999"));
        onProgressButton.setBackgroundResource(R.mipmap.bg_menu_history_off);

    }
    public final void showOnProgressTab() {

        onProgressShown = true;

        onProgressList.setVisibility(View.VISIBLE);
        onProgressButton.setTextColor(Color.parseColor("#333333"));
        onProgressButton.setBackgroundResource(R.mipmap.bg_menu_history_on);

        completedList.setVisibility(View.GONE);
        completedButton.setTextColor(Color.parseColor("#999999"));
        completedButton.setBackgroundResource(R.mipmap.bg_menu_history_off);

    }

    @Override
    public void onBackPressed() {
        navigateHome();
    }

    /**
     * Binds OrderItem rows to the row layout, reusing recycled rows through a ViewHolder stored in
     * each row's tag; items is indexed directly by position.
     */
    private class OrderAdapter extends ArrayAdapter<OrderItem> {

        public Context context;
        public OrderItem[] items;
        public int layoutRes;

        public OrderAdapter(Context context, int layoutRes, OrderItem[] items) {
            super(context, layoutRes, items);
            this.layoutRes = layoutRes;
            this.context   = context;
            this.items     = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row    = convertView;
            int tipe    = 0;
            ViewHolder holder;

            // A new row is inflated with attachToRoot false, so the ListView adds it itself; its
            // child views are looked up once and cached in the tag.
            if (row == null) {
                LayoutInflater inflater = (((Activity) context).getLayoutInflater());
                row = inflater.inflate(layoutRes, parent, false);
                holder = new ViewHolder();
                holder.fromIcon    = row.findViewById(R.id.IVXFrom);
                holder.typeImage   = row.findViewById(R.id.IVGambar);
                holder.driverName  = row.findViewById(R.id.TVNamaDriver);
                holder.statusView  = row.findViewById(R.id.TVStatus);
                holder.dateView    = row.findViewById(R.id.TVTanggal);
                holder.fromView    = row.findViewById(R.id.TVFrom);
                holder.toView      = row.findViewById(R.id.TVTo);
                holder.priceView   = row.findViewById(R.id.TVPrice);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            OrderItem orderItem = items[position];
            // A downloaded driver photo takes priority; otherwise the icon is picked from type 1
            // to 6, and any other type sets no image here. A type that is not numeric throws
            // NumberFormatException out of getView.
            if (orderItem.photo != null) {
                holder.typeImage.setImageBitmap(apiClient.makeCircle(orderItem.photo));
            } else {
                tipe = Integer.parseInt(orderItem.type);
                switch(tipe) {
                    case 1:  holder.typeImage.setImageResource(R.mipmap.tipe_a); break;
                    case 2:  holder.typeImage.setImageResource(R.mipmap.tipe_b); break;
                    case 3:  holder.typeImage.setImageResource(R.mipmap.tipe_c); break;
                    case 4:  holder.typeImage.setImageResource(R.mipmap.tipe_d); break;
                    case 5:  holder.typeImage.setImageResource(R.mipmap.tipe_e); break;
                    case 6:  holder.typeImage.setImageResource(R.mipmap.tipe_f); break;
                }
            }

            holder.driverName.setText(orderItem.driverName);

            tipe = Integer.parseInt(orderItem.type);
            // Types below 6 show the small origin marker; type 6 and above show the service icon.
            if (tipe < 6) {
                holder.fromIcon.setImageResource(R.mipmap.marker_from_small);
            } else {
                holder.fromIcon.setImageResource(R.mipmap.ic_service_variant);
            }

            String status;

            // Statuses 0, 1, 2, 7, 8 and 9 have texts, and 0, 7 and 8 switch to the rent text when
            // the type is "6". Example: status 7 with type 6 gives StatusRent7, status 7 with type
            // 1 gives Status7, and status 5 gives an empty string.
            switch (Integer.parseInt(orderItem.status)) {
                case 0: status = getResources().getString(R.string.Status0);
                    if (orderItem.type.equals("6")) {
                        status = getResources().getString(R.string.StatusRent0);
                    }
                    break;
                case 1: status = getResources().getString(R.string.Status1); break;
                case 2: status = getResources().getString(R.string.Status2); break;
                case 7: status = getResources().getString(R.string.Status7);
                    if (orderItem.type.equals("6")) {
                        status = getResources().getString(R.string.StatusRent7);
                    } else {
                        status = getResources().getString(R.string.Status7);
                    }
                    break;
                case 8: status = getResources().getString(R.string.Status8);
                    if (orderItem.type.equals("6")) {
                        status = getResources().getString(R.string.StatusRent8);
                    } else {
                        status = getResources().getString(R.string.Status8);
                    }
                    break;
                case 9: status = getResources().getString(R.string.Status9); break;
                default: status = "";
            }

            holder.statusView.setText(status);
            holder.dateView.setText(orderItem.date);
            holder.fromView.setText(orderItem.fromAddress);
            holder.toView.setText(orderItem.toAddress);
            // Locale.US fixes the grouping character as a comma, which is then swapped for a dot.
            // Example: "1500000" becomes "1,500,000", then "1.500.000", and is shown as
            // "Rp.1.500.000". A price that is not an integer throws.
            String price = String.format(Locale.US, "%,d", Integer.parseInt(orderItem.price)).replace(',', '.');
            holder.priceView.setText(String.format("Rp.%s",price));

            return row;
        }

        /**
         * Caches the row's child views so that recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            public ImageView fromIcon;
            public ImageView typeImage;
            public TextView driverName;
            public TextView statusView;
            public TextView dateView;
            public TextView fromView;
            public TextView toView;
            public TextView priceView;
        }
    }

    /**
     * One history row: every field is the string received from the server, except fromAddress,
     * which LoadTask rewrites for type 6. photo is null when the status is "0".
     */
    public class OrderItem {
        public String id;
        public String date;
        public String type;
        public String status;
        public String fromAddress;
        public String toAddress;
        public String price;
        public String driverName;
        public Bitmap photo;

        public OrderItem(String id, String date, String type, String status, String fromAddress,
                  String toAddress, String price, String driverName, Bitmap photo) {

            this.id          = id;
            this.date        = date;
            this.type        = type;
            this.status      = status;
            this.fromAddress = fromAddress;
            this.toAddress   = toAddress;
            this.price       = price;
            this.driverName  = driverName;
            this.photo       = photo;

        }
    }

    /**
     * Posts a cancellation for transactionId with cancelNote, then reloads the history. The lint
     * suppression covers the inner task holding a reference to the activity.
     */
    @SuppressLint("StaticFieldLeak")
    public class CancelTask extends AsyncTask<String, Integer, Object> {

        @Override
        public Object doInBackground(String... args) {

            String result = "";
            try {

                MultipartEntity req = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                req.addPart("id_user",         new StringBody(userId));
                req.addPart("token",           new StringBody(token));
                // String.valueOf turns a null transactionId into the text "null" instead of
                // throwing.
                req.addPart("id_transaction",  new StringBody(String.valueOf(transactionId)));
                req.addPart("cancel_note",     new StringBody(cancelNote));
                req.addPart("lang",            new StringBody(language));

                String resultString = apiClient.postRequest("?cmd=hhanmcvdfre452g", req);

                return resultString;

            } catch (Exception e) {
                // An empty string is returned only when building or sending the request throws.
                return result;
            }

        }

        @Override
        public void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        /**
         * res_code 0 shows the server's res_message as a long toast, res_code 1 shows the canceled
         * text as a short toast, and other codes show nothing; the history is then reloaded.
         * getString also returns numeric JSON values as text, so both 1 and "1" parse. A response
         * that is not valid JSON, such as the empty string, throws before the reload, so the lists
         * stay unchanged.
         */
        @Override
        public void onPostExecute(Object result) {
            String resultString = (String) result;
            try {
                loadingLayout.setVisibility(View.GONE);

                JSONObject jobj     = new JSONObject(resultString);
                if (jobj.has("res_code")) {
                    Toast toast;
                    switch(Integer.parseInt(jobj.getString("res_code"))) {
                        case 0:
                            toast = Toast.makeText(History.this, jobj.getString("res_message"), Toast.LENGTH_LONG);
                            toast.show();
                            break;

                        case 1:
                            toast = Toast.makeText(History.this, getResources().getString(R.string.OthersOrderCanceled),  Toast.LENGTH_SHORT);
                            toast.show();
                            break;
                    }
                }
                new LoadTask().execute();
            } catch (Exception e) {
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadTask extends AsyncTask<String, Integer, Object> {
        /**
         * Holds the enclosing activity; onPostExecute passes the task itself to the item-click
         * listeners.
         */
        public final History history = History.this;

        @Override
        public Object doInBackground(String... args) {

            String result = "";
            try {

                MultipartEntity req = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                req.addPart("id_user",   new StringBody(userId));
                req.addPart("token",     new StringBody(token));
                req.addPart("lang",      new StringBody(language));
                // The response must parse as a JSON object; if it does not, control goes to the
                // catch block.
                String resultString = apiClient.postRequest("?cmd=kkldmnbncg562gs", req);

                JSONObject jobj     = new JSONObject(resultString);
                String order_id;
                String order_date;
                String order_type;
                String order_status;
                String order_from;
                String order_to;
                String order_price;
                String driver_name;
                String driver_id;
                Bitmap driver_photo = null;

                // If data_history is missing, neither array is assigned, so the lists keep the
                // rows from the previous load.
                if (jobj.has("data_history")) {
                    JSONArray jArr              = jobj.getJSONArray("data_history");
                    if (jArr.length() == 0) {
                        onProgressItems = null;
                        completedItems  = null;
                    }
                    else {
                        // The first pass only counts rows, so that each array is sized exactly.
                        // Example: statuses 0, 2, 7 and 9 give two in-progress and two completed
                        // slots. A status that is not numeric throws here, before the arrays are
                        // replaced.
                        int completedCount = 0;
                        int onProgressCount = 0;
                        for (int i=0; i < jArr.length(); i++) {
                            if ( Integer.parseInt( jArr.getJSONObject(i).getString("status") ) > 6) {
                                completedCount++;
                            } else {
                                onProgressCount++;
                            }
                        }
                        if (completedCount != 0) {
                            completedItems  = new OrderItem[completedCount];
                        } else {
                            completedItems  = null;
                        }
                        if (onProgressCount != 0) {
                            onProgressItems = new OrderItem[onProgressCount];
                        } else {
                            onProgressItems  = null;
                        }

                        // j fills onProgressItems and k fills completedItems; both passes use the
                        // same status test, so each index ends at its array's length.
                        int j = 0;
                        int k = 0;
                        for (int i=0; i < jArr.length(); i++) {
                            order_id     = jArr.getJSONObject(i).getString("id_transaction");
                            order_date   = jArr.getJSONObject(i).getString("tanggal");
                            order_type   = jArr.getJSONObject(i).getString("tipe");
                            order_status = jArr.getJSONObject(i).getString("status");
                            order_from   = jArr.getJSONObject(i).getString("from_address");
                            order_to     = jArr.getJSONObject(i).getString("to_address");
                            order_price  = jArr.getJSONObject(i).getString("price");
                            driver_id    = jArr.getJSONObject(i).getString("id_driver");
                            driver_name  = jArr.getJSONObject(i).getString("nama_driver");

                            // Rows with status "0" get no photo. Every other row downloads its
                            // driver's image synchronously on this background thread, one request
                            // per row.
                            if (order_status.equals("0")) {
                                driver_photo = null;
                            } else {
                                driver_photo = apiClient.loadImage(0,
                                        driver_id, "?cmd=mmxnhdj67sfdgxb" + "&id_user=" +
                                                userId + "&token=" + token + "&id_driver=" + driver_id);
                            }

                            String[] arrayAlamat = null;
                            String   namaLokasi  = "";

                            // Type 6 from addresses are rewritten. Example: "Hall|a:b:Main St"
                            // gives the name "Hall" and the parts ["a","b","Main St"], so
                            // order_from becomes "Main St (Hall)"; if the name is the literal
                            // "null", it becomes just "Main St". A string with fewer parts throws
                            // ArrayIndexOutOfBoundsException, which the catch block handles.
                            if (order_type != null && order_type.equals("6")) {
                                arrayAlamat   = order_from.split("\\|");
                                namaLokasi    = arrayAlamat[0];
                                arrayAlamat   = arrayAlamat[1].split(":");
                                if (namaLokasi.equals("null")) {
                                    order_from = arrayAlamat[2];
                                } else {
                                    order_from = arrayAlamat[2] + " (" + namaLokasi + ")";
                                }

                            }


                            // The same threshold as the counting pass, so every row lands in a
                            // slot that was counted for it.
                            if (Integer.parseInt(order_status) > 6) {
                                completedItems[k] = new OrderItem(order_id, order_date, order_type, order_status, order_from, order_to, order_price, driver_name, driver_photo);
                                k++;
                            } else {
                                onProgressItems[j] = new OrderItem(order_id, order_date, order_type, order_status, order_from, order_to, order_price, driver_name, driver_photo);
                                j++;
                            }

                        }
                    }
                }
                // Any parse or network error is swallowed here. Arrays already assigned keep
                // only the rows filled before the error, so no list gets an empty row.
                return result;

            } catch (Exception e) {
                // Trims each array at its first null slot. Example: three in-progress slots with
                // an error after the first is filled leave an array of length 1; an error before
                // any slot is filled leaves length 0, which binds as an empty list rather than
                // null.
                if (onProgressItems != null && Arrays.asList(onProgressItems).contains(null)) {
                    onProgressItems = Arrays.copyOf(onProgressItems, Arrays.asList(onProgressItems).indexOf(null));
                }
                if (completedItems != null && Arrays.asList(completedItems).contains(null)) {
                    completedItems = Arrays.copyOf(completedItems, Arrays.asList(completedItems).indexOf(null));
                }
                return result;
            }

        }

        @Override
        public void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(Object result) {
            try {
                loadingLayout.setVisibility(View.GONE);
                OrderAdapter orderAdapter;
                OrderAdapter doneOrderAdapter;

                // Runs on the UI thread. A null array only clears its list; otherwise the old
                // adapter is removed before the new one is set.
                if (onProgressItems == null) {
                    onProgressList.setAdapter(null);
                } else {
                    orderAdapter = new OrderAdapter(History.this, R.layout.inc_row_history, onProgressItems);
                    onProgressList.setAdapter(null);
                    onProgressList.setAdapter(orderAdapter);
                    // The in-progress and completed lists get different item-click listeners, and
                    // each is registered only when its array is not null.
                    onProgressList.setOnItemClickListener(new HistoryItemLoadListener(this));
                }
                if (completedItems == null) {
                    completedList.setAdapter(null);
                } else {
                    doneOrderAdapter = new OrderAdapter(History.this, R.layout.inc_row_history, completedItems);
                    completedList.setAdapter(null);
                    completedList.setAdapter(doneOrderAdapter);
                    completedList.setOnItemClickListener(new HistoryItemDetailClick(this));
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Switches tabs on horizontal flings. The distances are in pixels of MotionEvent coordinates,
     * and the velocity is in pixels per second as reported by GestureDetector.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private final int SWIPE_MIN_DISTANCE_Y   = 250;
        private final int SWIPE_MIN_DISTANCE_X   = 120;
        private final int SWIPE_THRESHOLD_VELOCITY = 200;

        GestureListener() {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A fling with more than 250 px of vertical travel is ignored, whatever its
                // horizontal movement.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE_Y) {
                    return false;
                }
                // Example: moving from x 500 to x 300 (200 px leftward, above 120) at 800 px/s
                // opens the completed tab when the in-progress tab is showing; the same movement
                // rightward opens the in-progress tab.
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE_X && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (onProgressShown) {
                        showCompletedTab();
                    }
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE_X && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (!onProgressShown) {
                        showOnProgressTab();
                    }
                }
            } catch (Exception e) {
            }
            // Always returns false, so the fling is never reported as consumed; any exception in
            // the checks above, such as one from a null first event, is ignored.
            return false;
        }


    }


}
