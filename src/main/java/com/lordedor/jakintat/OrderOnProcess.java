/*
 * Shows an order that is in progress. It loads the transaction's status and driver details from
 * the API, fills the driver card, draws pickup, destination and driver markers on a Google map,
 * and follows the driver through a Firebase node named by the reference id in the reply. onCreate
 * reads the transaction id and stored credentials and starts DriverInfoTask, whose reply decides
 * by status code whether to leave the screen or, for a live order, chain MapRouteTask,
 * DriverPhotoTask and startTracking. The map callback and the info request can finish in either
 * order, so both paths end in refreshMap once coordinates and a map exist. Public string fields
 * carry the reply between the tasks, and firstLoad makes the driver-found dialog and the instant
 * camera jump happen once.
 */
package com.lordedor.jakintat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.listeners.ApiClient;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.OrderProcessCancelListener;
import app.listeners.OrderProcessClickListener;
import app.listeners.OrderProcessCancelButtonListener;
import app.listeners.OrderProcessHideListener;
import app.listeners.OrderProcessMapCallback;
import app.listeners.OrderProcessSpinnerListener;
import app.listeners.OrderSmsClickListener;
import app.listeners.OrderCallClickListener;
import app.listeners.OrderTaskClickListener;
import app.listeners.TransactionReceiver;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements the map callback so getMapAsync in onCreate can deliver the map to onMapReady. The
 * listener classes are handed this activity and reach the public fields and methods below through
 * it.
 */
public class OrderOnProcess extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Both helpers are built with this activity as their context. sessionStore is opened and
     * closed around each read or write rather than held open.
     */
    public ApiClient apiClient = new ApiClient(OrderOnProcess.this);
    public DatabaseHelper sessionStore = new DatabaseHelper(OrderOnProcess.this);

    public RelativeLayout loadingLayout;

    public ImageView ratingIconView;

    public Button cancelButton;

    public ImageView driverPhotoView;

    /**
     * Set by DriverPhotoTask on a worker thread and stays null if the image can't be loaded. While
     * it is null, neither task shows the driver-found dialog.
     */
    public Bitmap driverPhoto = null;

    public GoogleMap map;

    /**
     * 1 when the screen was opened from History, so leaving it or finishing a completed order
     * returns there instead of to Home or Invoice. Read from the from_history extra, default 0.
     */
    public int fromHistory = 0;

    public TextView driverNameView, ratingView, plateView;

    /**
     * Stays 1 until the driver-found dialog has been shown once. While it is 1, map refreshes jump
     * the camera; afterwards they animate it.
     */
    public int firstLoad = 1;

    /**
     * Reply values stay strings as the API sends them. The coordinate fields hold degrees
     * multiplied by one million and are divided by 1E6 wherever they become a LatLng.
     * driverLatitude is null until the first reply with a nonzero status below 7, and onMapReady
     * uses that as its signal.
     */
    public String language, token, userId, transactionId, status, orderType, driverId, driverName, driverPhone,
            plateNumber, vehicleType, rating, eta, driverLatitude, driverLongitude, fromLatitude,
            fromLongitude, toLatitude, toLongitude;

    /**
     * Reset each time the cancel dialog opens, then sent as cancel_note by CancelOrderTask.
     */
    public String cancelNote = "";

    public Marker driverMarker;

    /**
     * Firebase root reference, created once by startTracking together with trackerListener. Each
     * removal looks up child(reffId) at that moment, so it matches the attached listener only
     * while reffId keeps the value it had when tracking began.
     */
    public DatabaseReference tracker = null;
    public ValueEventListener trackerListener;
    /**
     * Empty until a reply supplies reff_id; tracking starts only for a non-empty value.
     */
    public String reffId = "";

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts with the
     * OrderOnProcessRefresh action reach it only while the screen is in the foreground.
     */
    public BroadcastReceiver refreshReceiver = new TransactionReceiver(OrderOnProcess.this);

    static {
        // Runs once when the class loads, ahead of any reference taken in startTracking. With
        // persistence on, the Firebase client keeps synced data on disk.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // From here on, every uncaught exception in the process goes to CrashHandler, replacing
        // whatever handler was set before.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(OrderOnProcess.this));
        setContentView(R.layout.order_on_process_layout);
        // Lifts all StrictMode thread checks for the main thread, so disk or network work done
        // there raises no StrictMode violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            // A failure while creating the database is ignored, and the reads below still assume
            // the database exists.
            sessionStore.createDatabase();
        }
        catch (Exception ex) {}

        // map is always null on a fresh instance, so the fragment is asked for the map, which
        // arrives later in onMapReady. DriverInfoTask may finish before or after that happens.
        if (map == null) {

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }

        Intent intent = getIntent();
        transactionId = intent.getStringExtra("id_transaksi");
        fromHistory = intent.getIntExtra("from_history", 0);

        sessionStore.openDatabase();
        // Index 0 is the user id and index 1 the session token. Both are sent with every API
        // request.
        String[] credentials = sessionStore.getSettings();
        sessionStore.close();

        userId = credentials[0];
        token = credentials[1];

        sessionStore.openDatabase();
        // A language setting of "2" selects English; any other value falls back to "in". The raw
        // setting value is also sent as the lang field in every request.
        language = String.valueOf(sessionStore.getLanguage());
        sessionStore.close();

        final String defaultLang = "in";
        String lang;
        if (language.equals("2")) { lang = "en"; } else { lang = defaultLang; }
        setLocale(lang);

        // Defaults that hold until the first reply: driverId "0", an empty phone number, and eta
        // "1", which MapRouteTask replaces when the status is 1.
        driverId = "0";
        driverMarker = null;
        driverPhone = "";
        eta = "1";

        RelativeLayout headerLayout = findViewById(R.id.inc_header);
        TextView titleView = headerLayout.findViewById(R.id.TVJudul);
        titleView.setSelected(true);
        // The title embeds the transaction id as a format argument of the string resource.
        titleView.setText(getResources().getString(R.string.OrderOnProcessHeaderJudul, transactionId));
        ImageButton backButton = headerLayout.findViewById(R.id.BTBack);
        backButton.setOnClickListener(new OrderProcessClickListener(OrderOnProcess.this));
        ImageButton refreshButton = headerLayout.findViewById(R.id.BTRefresh);
        refreshButton.setOnClickListener(new OrderTaskClickListener(OrderOnProcess.this));

        driverPhotoView = findViewById(R.id.IVFotoDriver);
        ratingIconView = findViewById(R.id.IVIconRating);
        driverNameView = findViewById(R.id.TVNamaDriver);
        ratingView = findViewById(R.id.TVRatingDriver);
        plateView = findViewById(R.id.TVNopolDriver);
        ImageButton callButton = findViewById(R.id.BTTelp);
        callButton.setOnClickListener(new OrderCallClickListener(OrderOnProcess.this));
        ImageButton smsButton = findViewById(R.id.BTSMS);
        smsButton.setOnClickListener(new OrderSmsClickListener(OrderOnProcess.this));
        cancelButton = findViewById(R.id.IBCancel);
        cancelButton.setOnClickListener(new OrderProcessCancelButtonListener(OrderOnProcess.this));

        loadingLayout = findViewById(R.id.DialogLoading);
        // Giving the loading overlay a click listener makes it consume touches, so taps don't
        // reach the views beneath it while it is visible.
        loadingLayout.setOnClickListener(new OrderProcessHideListener(OrderOnProcess.this));

        // Starts the first status request; everything shown about the driver comes from its reply.
        new DriverInfoTask().execute();
    }

    @Override
    public void onDestroy() {

        // Detaches the Firebase listener so no updates arrive after the activity is gone. The data
        // in the node is left in place.
        try {
            if (tracker != null && trackerListener != null) {
                tracker.child(reffId).removeEventListener(trackerListener);
            }
        }
        catch (Exception ex) {}

        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        try {

            // Stored first so that any MapRouteTask finishing later can draw on it.
            map = googleMap;
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.getUiSettings().setZoomControlsEnabled(true);
            map.getUiSettings().setMapToolbarEnabled(false);
            // A driver reply that came before the map is drawn now.
            if (driverLatitude != null) {
                refreshMap();
            }
        }
        catch (Exception ex) { ; }
    }

    /** UTILITY **/

    public final void stopTracking() {

        // Deletes the data under this order's tracker node rather than only detaching from it. It
        // is called after a successful cancellation, and the navigateBack call that follows
        // removes the listener.
        try {

            if (tracker != null) {
                tracker.child(reffId).removeValue();
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Applies the language code to the JVM default locale and to the base context's resources; an
     * empty code changes nothing. Strings looked up after this call resolve in the new language.
     */
    public final void setLocale(final String language) {

        try {

            if (!language.equalsIgnoreCase("")) {

                final Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
            }
        }
        catch (Exception ex) {}
    }



    /**
     * Builds the driver-found dialog from the current fields: ETA text only for order types "1"
     * and "2", the circular photo, the name, the vehicle with its plate, and the rating as stars.
     * A rating that is not a number throws, and the catch then skips the dialog entirely.
     */
    public final void showFindDriverDialog() {

        try {

            final Dialog dialog = new Dialog(OrderOnProcess.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.inc_dialog_find_driver);
            TextView etaView = dialog.findViewById(R.id.TVFindDriver);
            ImageView driverPhotoView = dialog.findViewById(R.id.IVFotoDriver);
            TextView driverNameView = dialog.findViewById(R.id.TVNamaDriver);
            TextView vehicleView = dialog.findViewById(R.id.TVJeken);
            RatingBar ratingBar = dialog.findViewById(R.id.RBRatingDriver);
            ImageView closeButton = dialog.findViewById(R.id.IVBackAll);
            if (orderType.equals("1") || orderType.equals("2")) {
                etaView.setText(getString(R.string.DialogFindDriverXMLEta, eta));
            }
            else {
                etaView.setText(getString(R.string.DialogFindDriverXMLNoEta));
            }
            driverPhotoView.setImageBitmap(apiClient.makeCircle(driverPhoto));
            driverNameView.setText(driverName);
            vehicleView.setText(String.format("%s (%s)", vehicleType, plateNumber));
            ratingBar.setRating(Float.valueOf(rating));
            closeButton.setOnClickListener(new OrderProcessCancelListener(OrderOnProcess.this, dialog));
            dialog.show();
        }
        catch (Exception ex) { ; }
    }

    public final void openWhatsApp(String phoneNumber) {

        // Spaces are stripped and a leading 0 becomes the default country code, so "0812 3456 789"
        // becomes "08123456789" and then "+628123456789". At least one character must remain after
        // stripping, or substring throws, and nothing in this method catches it.
        String newPhoneNumber = phoneNumber.replace(" ", "");
        final String defaultCountryCode = "+62";
        if (newPhoneNumber.substring(0, 1).equals("0")) {
            newPhoneNumber = defaultCountryCode + newPhoneNumber.substring(1);
        }
        // Checks the regular app package first and the business package only if the first is
        // absent; either one counts as installed.
        PackageManager pm = getPackageManager();
        boolean whatsAppInstalled = false;
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            whatsAppInstalled = true;
        }
        catch (PackageManager.NameNotFoundException ex) {
            try {
                pm.getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
                whatsAppInstalled = true;
            }
            catch (PackageManager.NameNotFoundException ex2) {}
        }
        catch (Exception ex) {}
        if (whatsAppInstalled) {
            try {
                // The send link is opened as a VIEW intent for whatever activity handles it. If
                // neither package is found, or no activity accepts the link, the number goes to
                // sendSms instead.
                String url = "https://api.whatsapp.com/send?phone=" + newPhoneNumber;
                Intent whatsAppIntent = new Intent(Intent.ACTION_VIEW);
                whatsAppIntent.setData(Uri.parse(url));
                startActivity(whatsAppIntent);
                return;
            }
            catch (ActivityNotFoundException ex) {;}
        }
        sendSms(newPhoneNumber);
    }

    public final void callDriver() {

        // Without CALL_PHONE, the permission is requested with code 1 and no call is made now.
        // onRequestPermissionsResult calls this method again once the user grants it.
        int permissionCheck = ContextCompat.checkSelfPermission(OrderOnProcess.this, Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[] { Manifest.permission.CALL_PHONE };
            int requestCode = 1;
            ActivityCompat.requestPermissions(OrderOnProcess.this, permissions, requestCode);
        }
        else {
            try {
                Intent intent = new Intent(Intent.ACTION_CALL);
                // driverPhone is empty until a driver reply arrives, which gives a bare tel: URI.
                intent.setData(Uri.parse("tel:" + driverPhone));
                startActivity(intent);
            }
            catch (Exception ex) {;}
        }
    }

    @SuppressLint("IntentReset")
    public final void sendSms(String phoneNumber) {

        // Tries the SMS app intent with the number as the address extra first, then a SENDTO
        // smsto: URI with the encoded number, and shows a toast only when neither has a handler.
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("smsto:"));
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("address" , phoneNumber);
            startActivity(smsIntent);
        }
        catch (android.content.ActivityNotFoundException ex1) {
            try {
                Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                smsIntent.setData(Uri.parse("smsto:" + Uri.encode(phoneNumber)));
                startActivity(smsIntent);
            }
            catch (android.content.ActivityNotFoundException ex2) {
                Toast.makeText(OrderOnProcess.this, getResources().getString(R.string.ErrSMSFunctionUnavalibale), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void showCancelDialog() {

        try {

            // Cleared first so that no earlier choice carries over into this dialog.
            cancelNote = "";
            final Dialog dialog = new Dialog(OrderOnProcess.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.inc_dialog_cancel_note);
            Spinner spinner = dialog.findViewById(R.id.ETCancelNote);
            Button button = dialog.findViewById(R.id.BTCancelOrder);
            // The button's listener is handed the spinner and the dialog, so picking and
            // submitting the reason both happen there.
            button.setOnClickListener(new OrderProcessSpinnerListener(OrderOnProcess.this, spinner, dialog));
            dialog.show();
        }
        catch (Exception ex) { ; }
    }

    public final void startTracking() {

        try {

            // The null check means a later call, such as from a repeated reply, adds no second
            // listener. The listener is notified of each change under RealTimeTracker/reffId.
            if (tracker == null) {

                tracker = FirebaseDatabase.getInstance().getReference("RealTimeTracker");
                trackerListener = new OrderProcessMapCallback(OrderOnProcess.this);
                tracker.child(reffId).addValueEventListener(trackerListener);
            }
        }
        catch (Exception ex) { ; }
    }

    public final void refreshMap() {
        // Each call starts a fresh MapRouteTask, which redraws every marker from the stored
        // coordinate fields.
        new MapRouteTask().execute();
    }

    public final void navigateBack() {


        try {

            // Detaches the tracker first so nothing updates this screen while it finishes.
            if (tracker != null && trackerListener != null) {
                tracker.child(reffId).removeEventListener(trackerListener);
            }
        }
        catch (Exception ex) {}

        Intent returnIntent;

        // Goes to History when the screen was opened from there, and to Home only when this
        // activity is the task's root; otherwise finishing alone reveals the screen below.
        if (fromHistory == 1) {
            returnIntent = new Intent(OrderOnProcess.this, History.class);
            startActivity(returnIntent);
        }
        else if (isTaskRoot()) {
            returnIntent = new Intent(OrderOnProcess.this, Home.class);
            startActivity(returnIntent);
        }

        finish();

    }

    /** EVENT: OVERRIDE **/

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // The new intent replaces the stored one, and recreate runs onCreate again, so a different
        // transaction id is loaded from scratch.
        setIntent(intent);
        recreate();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {

        // Code 1 matches the request made in callDriver. A denial or an empty result does nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callDriver();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        navigateBack();
    }

    @Override public void onResume(){

        super.onResume();

        try {
            // An exception while registering is swallowed, leaving the screen without refresh
            // broadcasts until the next resume.
            registerReceiver(refreshReceiver, new IntentFilter("OrderOnProcessRefresh"));
        }
        catch (Exception ex) {}

    }

    @Override public void onPause(){

        super.onPause();

        try {

            if (refreshReceiver != null) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which the catch absorbs.
                unregisterReceiver(refreshReceiver);
            }

        }

        catch (Exception ex) {}


    }

    /** ASYNC TASK **/

    @SuppressLint("StaticFieldLeak")
    public class DriverInfoTask extends AsyncTask<String,Void,String> {

        /**
         * Posts the user id, token, transaction id and language as multipart form fields. Any
         * failure returns an empty string, which fails JSON parsing in onPostExecute, so the
         * overlay hides and nothing else happens.
         */
        @Override
        public String doInBackground(String... params) {

            try {
                MultipartEntity r = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                r.addPart("id_user", new StringBody(userId));
                r.addPart("token", new StringBody(token));
                r.addPart("id_transaction", new StringBody(String.valueOf(transactionId)));
                r.addPart("lang", new StringBody(language));
                String post = apiClient.postRequest("?cmd=ffloemnvf52fgbx", r);
                return post;
            }
            catch (Exception ex) {
                return "";
            }
        }

        @Override
        public void onPreExecute() {

            // The overlay stays visible until onPostExecute hides it as its first step.
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(String post)
        {
            try {

                loadingLayout.setVisibility(View.GONE);
                JSONObject j = new JSONObject(post);
                if (j.has("res_code")) {

                    // res_code is read as a string and parsed: 0 shows the server message, 1
                    // applies the order status, 9 resets the session, and any other value is
                    // ignored. A reply without res_code does nothing beyond hiding the overlay.
                    int resCode = Integer.parseInt(j.getString("res_code"));
                    switch (resCode) {

                        default: break;

                        case 0: {
                            Toast.makeText(OrderOnProcess.this, j.getString("res_message"), Toast.LENGTH_LONG).show();
                            break;
                        }

                        case 1: {

                            // Status routing: 0 and 9 leave the screen, 1 and 2 decide whether
                            // cancel is offered, 7 moves on to the result screen, and 8 reports a
                            // driver cancellation and leaves. Other values change nothing in this
                            // switch.
                            status = j.getString("status");
                            int intStatus = Integer.parseInt(status);

                            switch (intStatus) {

                                case 0: {
                                    navigateBack();
                                    break;
                                }

                                // Bisa Dicancel
                                case 1: {
                                    cancelButton.setVisibility(View.VISIBLE);
                                    break;
                                }

                                // Tidak Bisa Dicancel
                                case 2: {
                                    cancelButton.setVisibility(View.GONE);
                                    break;
                                }

                                // Trx di Cancel Oleh Driver
                                case 8: {

                                    Toast.makeText(OrderOnProcess.this, getResources().getString(R.string.OthersCancelByDriver, transactionId), Toast.LENGTH_LONG).show();
                                    navigateBack();
                                    break;
                                }

                                // Trx Selesai --> History.java / Invoice.java
                                case 7: {

                                    Intent i;

                                    // A completed order returns to History when the screen came
                                    // from there. Otherwise it opens Invoice for this transaction,
                                    // brought to the front if it is already in the task.
                                    if (fromHistory == 1) {
                                        i = new Intent(OrderOnProcess.this, History.class);
                                    }
                                    else {

                                        i = new Intent(OrderOnProcess.this, Invoice.class);
                                        i.putExtra("id_transaksi", transactionId);
                                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    }

                                    startActivity(i);
                                    finish();
                                    break;
                                }

                                case 9: {

                                    navigateBack();
                                    break;
                                }

                                default: break;
                            }

                            // Tampilkan Data Driver
                            if (Integer.parseInt(status) != 0 && Integer.parseInt(status) < 7) {

                                // Any missing key throws JSONException here and the outer catch
                                // stops the rest. Fields after that key keep their earlier values,
                                // and the map is not refreshed.
                                orderType = j.getString("tipe");
                                driverId = j.getString("id_driver");
                                driverName = j.getString("name_driver");
                                driverPhone = j.getString("phone_driver");
                                plateNumber = j.getString("nopol_driver");
                                vehicleType = j.getString("jeken_driver");
                                rating = j.getString("rating_driver");
                                driverLatitude = j.getString("latitude_driver");
                                driverLongitude = j.getString("longitude_driver");
                                fromLatitude = j.getString("from_latitude");
                                fromLongitude = j.getString("from_longitude");
                                toLatitude = j.getString("to_latitude");
                                toLongitude = j.getString("to_longitude");
                                reffId = j.getString("reff_id");
                                driverNameView.setText(driverName);
                                plateView.setText(String.format("%s (%s)", vehicleType, plateNumber));
                                ratingView.setText(rating);

                                // Belum Ada Rating ?
                                if (rating.equals("0")) {
                                    ratingIconView.setVisibility(View.INVISIBLE);
                                    ratingView.setText("");
                                }

                                // The map and photo tasks start one after the other, and both may
                                // show the driver-found dialog. firstLoad lets only the first one
                                // that finds the photo loaded do so.
                                refreshMap();
                                new DriverPhotoTask().execute();

                                // Tracking begins only when the reply carries a reference id, and
                                // the null check in startTracking stops later replies from adding
                                // listeners.
                                if (!reffId.equals("")) {
                                    startTracking();
                                }
                            }
                            break;
                        }

                        case 9: {

                            // res_code 9 resets stored state: the user state is set to "1" and the
                            // three settings are zeroed, then Main opens and this screen finishes.
                            sessionStore.openDatabase();
                            sessionStore.setUserState("1");
                            sessionStore.close();
                            sessionStore.openDatabase();
                            sessionStore.updateSettingsTriple("0", "0", "0");
                            sessionStore.close();
                            Toast.makeText(OrderOnProcess.this, j.getString("res_message"), Toast.LENGTH_LONG).show();
                            Intent i = new Intent(OrderOnProcess.this, Main.class);
                            startActivity(i);
                            finish();
                            break;
                        }
                    }
                }
            }
            catch (Exception ex) { ; }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DriverPhotoTask extends AsyncTask<String,Void,String> {

        @Override
        public String doInBackground(String... strings) {

            try {
                // Loads the driver image for driverId, with the credentials in the query string.
                // The result goes straight into the shared driverPhoto field, which onPostExecute
                // reads on the main thread.
                driverPhoto = apiClient.loadImage(0, driverId,
                        "?cmd=mmxnhdj67sfdgxb&id_user=" + userId + "&token=" + token + "&id_driver=" + driverId);
            }
            catch (Exception ex) {}
            return "";
        }

        @Override
        public void onPostExecute(String result) {

            try {

                if (driverPhoto != null) {
                    driverPhotoView.setImageBitmap(apiClient.makeCircle(driverPhoto));
                    // Shows the driver-found dialog on the first load when the status is "1" and
                    // an ETA is present. firstLoad then drops to 0, so neither task shows it
                    // again.
                    if (firstLoad == 1 && status.equals("1") && !eta.equals("")) {
                        showFindDriverDialog();
                        firstLoad = 0;
                    }
                }
            }
            catch (Exception ex) {}
        }

        @Override
        public void onPreExecute() {}
    }

    @SuppressLint("StaticFieldLeak")
    private class MapRouteTask extends AsyncTask<String,Void,String> {

        @Override
        public String doInBackground(String... strings) {

            try {

                // Runs off the main thread but only sets eta to "5" for status "1". The
                // distance-based estimate in onPostExecute may replace it.
                if (status.equals("1")) {

                    eta = String.valueOf(5);
                }

            }
            catch (Exception ex) {}

            return "";
        }

        @Override
        public void onPostExecute(String result) {

            try {

                // Without a map nothing is drawn; onMapReady calls refreshMap again once
                // coordinates exist.
                if (map == null) {
                    return;
                }

                // driverMarker is nulled first so that, if parsing below throws, it does not keep
                // pointing at a marker that clear() removed. clear() drops every marker, so all
                // three are re-added on each refresh.
                driverMarker = null;
                map.clear();
                // Coordinates are degrees times one million, so "-6200000" becomes -6.2. A null or
                // non-numeric value throws, and the redraw stops with the map already cleared.
                LatLng driverPos = new LatLng(Double.parseDouble(driverLatitude) / 1E6, Double.parseDouble(driverLongitude) / 1E6);
                LatLng fromPos = new LatLng(Double.parseDouble(fromLatitude) / 1E6, Double.parseDouble(fromLongitude) / 1E6);
                LatLng toPos = new LatLng(Double.parseDouble(toLatitude) / 1E6, Double.parseDouble(toLongitude) / 1E6);

                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_from);
                MarkerOptions fromOptions = new MarkerOptions();
                fromOptions.position(fromPos);
                fromOptions.title("");
                fromOptions.snippet("");
                fromOptions.icon(icon);
                map.addMarker(fromOptions);

                icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_to);
                MarkerOptions toOptions = new MarkerOptions();
                toOptions.position(toPos);
                toOptions.title("");
                toOptions.snippet("");
                toOptions.icon(icon);
                map.addMarker(toOptions);

                BitmapDescriptor driverIcon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_ojek);
                // Order type "2" gets the car icon; every other type keeps the default driver
                // icon.
                if (orderType.equals("2")) { driverIcon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_car); }

                MarkerOptions driverOptions = new MarkerOptions();
                driverOptions.position(driverPos);
                driverOptions.title("");
                driverOptions.snippet("");
                driverOptions.icon(driverIcon);
                driverMarker = map.addMarker(driverOptions);

                // BOUNDS
                try {

                    LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
                    boundBuilder.include(driverPos);
                    boundBuilder.include(fromPos);
                    boundBuilder.include(toPos);
                    // The bounds cover the driver, the pickup and the destination together.
                    LatLngBounds bounds = boundBuilder.build();

                    int w = getResources().getDisplayMetrics().widthPixels;
                    int h = getResources().getDisplayMetrics().heightPixels;
                    // Padding is a fifth of the screen height, so a 1080 by 1920 screen gives 384
                    // pixels. Passing explicit width and height lets the update apply even before
                    // the map view has been laid out.
                    int pad = (int) ((h * 0.20));
                    final CameraUpdate boundsUpdate = CameraUpdateFactory.newLatLngBounds(bounds, w, h, pad);
                    // The first load jumps straight to the bounds; later refreshes animate there
                    // over 2000 ms.
                    if (firstLoad == 1) {
                        map.moveCamera(boundsUpdate);
                    }
                    else {
                        int duration = 2000;
                        map.animateCamera(boundsUpdate, duration, null);
                    }
                }
                catch (Exception ex) {}

                // AUTO POP UP
                try {

                    // The dialog here needs the photo already loaded. If it is not,
                    // DriverPhotoTask shows the dialog instead when the image arrives.
                    if (firstLoad == 1 && status.equals("1") && driverPhoto != null) {

                        if (orderType.equals("1") || orderType.equals("2")) {

                            try {

                                Location oldLoc = new Location("gps");
                                Location newLoc = new Location("gps");

                                oldLoc.setLatitude(Double.parseDouble(driverLatitude) / 1E6);
                                oldLoc.setLongitude(Double.parseDouble(driverLongitude) / 1E6);
                                newLoc.setLatitude(Double.parseDouble(fromLatitude) / 1E6);
                                newLoc.setLongitude(Double.parseDouble(fromLongitude) / 1E6);

                                // The ETA is 5 per whole kilometre between driver and pickup, with
                                // a minimum of 5. For example, 3,400 m rounds to 3 km and gives
                                // "15", while 1,400 m rounds to 1 and gives "5". Order types other
                                // than "1" and "2" keep the eta already set.
                                double distance = (Math.round(oldLoc.distanceTo(newLoc) / 1000));
                                int intDistance = (int) distance;
                                if (intDistance <= 1) {
                                    eta = String.valueOf(5);
                                }
                                else {
                                    eta = String.valueOf(5 * intDistance);
                                }
                            }
                            catch (Exception ex) {}
                        }

                        showFindDriverDialog();
                        firstLoad = 0;
                    }
                }
                catch (Exception ex) {}
            }
            catch (Exception ex) {}
        }

        @Override
        public void onPreExecute() {}
    }

    @SuppressLint("StaticFieldLeak")
    public class OrderStatusTask extends AsyncTask<String,Void,String> {

        /**
         * Sends the same request as DriverInfoTask, but its reply only updates the status and the
         * cancel button. The driver data, map and tracking are left as they are.
         */
        @Override
        public String doInBackground(String... params) {

            try {
                MultipartEntity r = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                r.addPart("id_user", new StringBody(userId));
                r.addPart("token", new StringBody(token));
                r.addPart("id_transaction", new StringBody(String.valueOf(transactionId)));
                r.addPart("lang", new StringBody(language));
                String post = apiClient.postRequest("?cmd=ffloemnvf52fgbx", r);
                return post;
            }
            catch (Exception ex) {
                return "";
            }
        }

        @Override
        public void onPreExecute() {

            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(String post)
        {
            try {

                loadingLayout.setVisibility(View.GONE);
                JSONObject j = new JSONObject(post);
                if (j.has("res_code")) {

                    int resCode = Integer.parseInt(j.getString("res_code"));
                    switch (resCode) {

                        default: break;

                        case 0: {
                            Toast.makeText(OrderOnProcess.this, j.getString("res_message"), Toast.LENGTH_LONG).show();
                            break;
                        }

                        case 1: {

                            status = j.getString("status");
                            int intStatus = Integer.parseInt(status);
                            Intent i;

                            switch (intStatus) {

                                case 0:
                                case 9: navigateBack(); break;

                                // Bisa Dicancel
                                case 1: cancelButton.setVisibility(View.VISIBLE);break;

                                // Tidak Bisa Dicancel
                                case 2: cancelButton.setVisibility(View.GONE);break;

                                // Trx Selesai --> Invoice.java
                                case 7: {
                                    // Unlike DriverInfoTask, status 7 here always opens Invoice,
                                    // even when the screen came from History.
                                    i = new Intent(OrderOnProcess.this, Invoice.class);
                                    i.putExtra("id_transaksi", transactionId);
                                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(i);
                                    finish();
                                    break;
                                }

                                // Trx di Cancel Oleh Driver
                                case 8: {
                                    Toast.makeText(OrderOnProcess.this, getResources().getString(R.string.OthersCancelByDriver, transactionId), Toast.LENGTH_LONG).show();
                                    navigateBack();
                                    break;
                                }

                                default: break;
                            }
                            break;
                        }

                        case 9: {

                            sessionStore.openDatabase();
                            sessionStore.setUserState("1");
                            sessionStore.close();
                            sessionStore.openDatabase();
                            sessionStore.updateSettingsTriple("0", "0", "0");
                            sessionStore.close();
                            Toast.makeText(OrderOnProcess.this, j.getString("res_message"), Toast.LENGTH_LONG).show();
                            Intent i = new Intent(OrderOnProcess.this, Main.class);
                            startActivity(i);
                            finish();
                            break;
                        }
                    }
                }
            }
            catch (Exception ex) { ; }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class CancelOrderTask extends AsyncTask<String,Void,String> {

        @Override
        public String doInBackground(String... params) {

            try {
                MultipartEntity r = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                r.addPart("id_user", new StringBody(userId));
                r.addPart("token", new StringBody(token));
                r.addPart("id_transaction", new StringBody(String.valueOf(transactionId)));
                // cancelNote holds whatever the cancel dialog's listener set, and is empty if
                // nothing was chosen.
                r.addPart("cancel_note", new StringBody(cancelNote));
                r.addPart("lang", new StringBody(language));
                String post = apiClient.postRequest("?cmd=hhanmcvdfre452g", r);
                return post;
            }
            catch (Exception ex) {
                return "";
            }
        }

        @Override
        public void onPreExecute() {

            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(String post)
        {
            try {

                loadingLayout.setVisibility(View.GONE);
                JSONObject j = new JSONObject(post);
                if (j.has("res_code")) {

                    int resCode = Integer.parseInt(j.getString("res_code"));
                    switch (resCode) {

                        default: break;

                        case 0: {

                            Toast.makeText(OrderOnProcess.this, j.getString("res_message"), Toast.LENGTH_LONG).show();

                            // Ada Status ?
                            if (j.has("status")) {

                                // Dicancel Oleh Driver ?
                                if (Integer.parseInt(j.getString("status")) == 8) {
                                    navigateBack();
                                }
                                else {
                                    cancelButton.setVisibility(View.GONE);
                                }
                            }
                            break;
                        }

                        case 1: {

                            // A successful cancel deletes the tracker data, reports it with a
                            // toast, and leaves the screen. navigateBack also detaches the
                            // listener.
                            stopTracking();
                            Toast.makeText(OrderOnProcess.this, getResources().getString(R.string.OthersOrderCanceled), Toast.LENGTH_LONG).show();
                            navigateBack();
                            break;
                        }

                        case 9: {

                            sessionStore.openDatabase();
                            sessionStore.setUserState("1");
                            sessionStore.close();
                            sessionStore.openDatabase();
                            sessionStore.updateSettingsTriple("0", "0", "0");
                            sessionStore.close();
                            Toast.makeText(OrderOnProcess.this, j.getString("res_message"), Toast.LENGTH_LONG).show();
                            Intent i = new Intent(OrderOnProcess.this, Main.class);
                            startActivity(i);
                            finish();
                            break;
                        }
                    }
                }
            }
            catch (Exception ex) { ; }
        }
    }
}
