/*
 * Runs the ride-booking screen: the user picks a pickup and a destination, the server returns the
 * fare settings and the route distance, the screen shows a price, and then the order is sent.
 * onCreate loads language, session and start position from DatabaseHelper, then starts ConfigTask,
 * NearbyDriversTask and GPS updates. Picker results in onActivityResult set the pickup and
 * destination coordinates and call refreshRoute. That starts DistanceTask, which prices the ride
 * and starts RouteTask to draw the path. submitOrder checks the form and runs SubmitOrderTask. All
 * state sits in public fields shared with the app.listeners classes and the async tasks, and a
 * coordinate of 0 means "not chosen yet".
 */
package com.lordedor.jakintat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.listeners.ApiClient;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.DirectionsXmlParser;
import app.listeners.ServiceRideCancelListener;
import app.listeners.ServiceRideChooseDriverClickListener;
import app.listeners.ServiceRideDismissListener;
import app.listeners.ServiceRideDistanceComparator;
import app.listeners.ServiceRideDriverOptionClickListener;
import app.listeners.ServiceRideFromClickListener;
import app.listeners.ServiceRideHideListener;
import app.listeners.ServiceRideLocationListener;
import app.listeners.ServiceRideModeDialogListener;
import app.listeners.ServiceRideNextClickListener;
import app.listeners.ServiceRideNoteClickListener;
import app.listeners.ServiceRideShowDetailFromListener;
import app.listeners.ServiceRideShowDetailToListener;
import app.listeners.ServiceRideBackListener;
import app.listeners.ServiceRideToClickListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import app.ui.UiUtils;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;

public class ServiceRide extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Every server call in this activity goes through this client's postRequest with a multipart
     * body; a failed call is caught in each task, which then works with an empty reply string.
     */
    public ApiClient apiClient = new ApiClient(this);
    /**
     * idUser and token come from index 0 and 1 of the stored settings and go with every request as
     * id_user and token.
     */
    public String idUser;
    public String token;
    public DatabaseHelper dbHelper = new DatabaseHelper(this);

    /**
     * The start position, in degrees, comes from the "curlat"/"curlng" intent extras or, when
     * either is 0, from the stored settings; it is sent to the server as microdegrees.
     */
    public double curLat;
    public double curLng;
    /**
     * The pickup point in degrees; every check tests both latitude and longitude against 0, so 0
     * marks a pickup that hasn't been chosen.
     */
    public double fromLat;
    public double fromLng;
    public String fromAddress;
    public double toLat;
    /**
     * The destination longitude; like the other coordinates it is zeroed again in onCreate and
     * when DistanceTask rejects a destination as too far.
     */
    public double toLng = 0.0;
    public String toAddress;
    /**
     * reqDriver is empty for no particular driver, holds the id returned by ChooseDriver for
     * options 1, 2 and 4, and is "P" for option 3; it is sent as req_driver.
     */
    public String reqDriver = "";
    public String fromNote;
    public String toNote;
    public String note;

    public int pendingValue = 0;

    /**
     * Whole kilometres. DistanceTask sets it to -1 while a request runs, and submitOrder accepts
     * only values above 0.
     */
    public int distanceKm;         // distance between pickup and destination
    /**
     * The number of kilometres included in baseFare; only the distance above it is charged per
     * kilometre.
     */
    public int baseKm;
    public int baseFare;           // base fare
    public int farePerKm;          // ride fare per km
    /**
     * Index of the entry picked from ArrayOpsiDriverKhusus. It decides how the ChooseDriver result
     * is applied and is reset to 0 when a new pickup is chosen.
     */
    public int driverOption = 0;   // driver options
    /**
     * Set to 0 by NearbyDriversTask when the server's driver list is empty.
     */
    public int mode = 1;

    /**
     * True when the display is 800 px tall or less, which keeps the pickup and destination detail
     * icons hidden; it stays true if the screen can't be measured.
     */
    public boolean smallScreen = true;

    public LocationManager locationManager = null;
    /**
     * Stays null unless GPS permission is granted and the GPS provider is on; onDestroy removes it
     * only when both it and the manager are set.
     */
    public LocationListener locationListener = null;

    // map
    public GoogleMap map = null;
    /**
     * Kept so that updateMarkers can remove the old pickup and destination markers before adding
     * new ones.
     */
    public Marker fromMarker;
    public Marker toMarker;
    /**
     * The drawn route; updateMarkers removes it each time, so only RouteTask puts a route back on
     * the map.
     */
    public Polyline routeLine;

    /**
     * Number of failed distance attempts for the current pickup and destination pair; refreshRoute
     * and ConfigTask reset it to 0.
     */
    public int routeTries = 0;
    /**
     * The value of radius_layanan from the configuration, passed to ChooseDriver as "radius".
     */
    public int radius;
    /**
     * The value of max_jarak_layanan; a computed distance above it rejects the destination.
     */
    public int maxDistance;
    /**
     * The price computed by DistanceTask and sent as "price"; submitOrder refuses to submit while
     * it is 0.
     */
    public int fare;

    // layout
    public EditText fromEdit;
    public TextView distanceText;      // distance view
    public TextView priceText;         // price view
    public RelativeLayout fromDetailLayout;

    public ImageView fromDetailIcon;

    public EditText fromDetailEdit;
    public EditText toEdit;
    public RelativeLayout toDetailLayout;
    public RelativeLayout moreLayout;
    public RelativeLayout nextLayout; // confirmation layout
    public EditText toDetailEdit;

    public ImageView toDetailIcon;

    public RelativeLayout showMoreLayout; // show more features layout
    public EditText noteEdit;
    public EditText driverEdit;
    public RelativeLayout loadingLayout;

    // other vars
    public DriverPosition[] nearbyDrivers = null;
    /**
     * When the stored setting marks the connection as slow, onCreate skips loading nearby drivers.
     */
    public Boolean slowConnection = false;
    /**
     * The stored language value as text: "2" selects "en" and any other value selects "in". It is
     * also sent as lang.
     */
    public String lang;              // language
    /**
     * Raw XML route from DistanceTask, read by RouteTask; an empty string means there is no route
     * to draw.
     */
    public String routeXml = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //catch crash
        Thread.setDefaultUncaughtExceptionHandler( new CrashHandler( this ) );

        // allow network task on UI thread
        StrictMode.ThreadPolicy gfgPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Removes the thread-policy checks for the main thread, so network or disk calls made on
        // it don't throw.
        StrictMode.setThreadPolicy(gfgPolicy);

        // make sure keyboard will hide when activity launch
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Any failure here is ignored, and the openDatabase calls below assume a usable database
        // already exists.
        try{
            dbHelper.createDatabase();
        }catch(Exception ignored){}

        // language
        dbHelper.openDatabase();
        // Read before setContentView so that setLanguage changes the resource locale before the
        // layout's strings are inflated.
        lang = String.valueOf(dbHelper.getLanguage());
        dbHelper.close();

        // set language
        if(lang.equals("2")){
            setLanguage("en");
        } else {
            setLanguage("in");
        }

        // layout
        setContentView(R.layout.service_ride_layout);

        // init map
        if(map == null) {
            // onMapReady arrives later through this callback; until then map stays null and the
            // marker methods do nothing.
            SupportMapFragment smf = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            smf.getMapAsync(this);
        }

        // get intent parameters
        Intent intent = getIntent();
        // Missing extras default to 0, which triggers the fallback to the stored position below.
        curLat = intent.getDoubleExtra("curlat", 0);
        curLng = intent.getDoubleExtra("curlng", 0);
        // Clears every pickup, destination, note and price field, so each launch starts with an
        // empty form.
        fromLat = 0;fromLng = 0;fromAddress = "";fromNote = "";
        toLat = 0;toLng = 0;toAddress = "";toNote = "";reqDriver = "";note = "";
        distanceKm = 0;fare = 0;

        // load session
        dbHelper.openDatabase();
        String[] sessionStr = dbHelper.getSettings();
        dbHelper.close();

        // The settings array holds the user id at index 0, the token at 1, and the last latitude
        // and longitude at 3 and 4.
        idUser = sessionStr[0];
        token = sessionStr[1];

        // get current location from session
        if(curLat == 0 || curLng == 0) {
            // The stored position is in integer microdegrees; for example "-6200000" / 1E6 gives
            // -6.2 degrees.
            curLat = Double.parseDouble(sessionStr[3]) / 1E6;
            curLng = Double.parseDouble(sessionStr[4]) / 1E6;
        }

        // check sessions
        dbHelper.openDatabase();
        // Each DatabaseHelper access is framed by openDatabase and close; the same pattern appears
        // in every read and write here.
        slowConnection = dbHelper.isSlowConnection();
        dbHelper.close();

        // service variables
        baseFare = 0;baseKm = 0;farePerKm = 0;radius = 0;maxDistance = 0;

        // load configuration from service
        loadConfig();

        // header
        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.inc_header);
        // Header title and back button; back goes through ServiceRideBackListener instead of
        // onBackPressed.
        TextView headerTitle = (TextView) headerLayout.findViewById(R.id.TVJudul);
        UiUtils.setHeaderTitle(headerTitle, true, this, R.string.Layanan1);

        ImageButton imageButton = (ImageButton) headerLayout.findViewById(R.id.BTBack);
        imageButton.setOnClickListener(new ServiceRideBackListener(this));

        // header end

        // info estimation
        distanceText = (TextView)findViewById(R.id.TVDistance);
        // The distance and price labels are filled by DistanceTask once the distance is known.
        priceText = (TextView)findViewById(R.id.TVPrice);

        // from edittext
        fromEdit = (EditText) findViewById(R.id.ETFrom);
        // Each field is given its listener object from app.listeners, and those objects act on
        // this activity's public fields and methods.
        fromEdit.setOnClickListener(new ServiceRideFromClickListener(this));

        // from detail
        fromDetailLayout = (RelativeLayout) findViewById(R.id.RLDetailFrom);
        fromDetailIcon = (ImageView) findViewById(R.id.IVShowDetailFrom);
        fromDetailIcon.setOnClickListener(new ServiceRideShowDetailFromListener(this));

        fromDetailEdit = (EditText) findViewById(R.id.ETDetailFrom);

        // to edittext
        toEdit = (EditText) findViewById(R.id.ETTo);
        toEdit.setOnClickListener(new ServiceRideToClickListener(this));

        // to detail
        toDetailLayout = (RelativeLayout) findViewById(R.id.RLDetailTo);
        toDetailIcon = (ImageView) findViewById(R.id.IVShowDetailTo);
        toDetailIcon.setOnClickListener(new ServiceRideShowDetailToListener(this));
        toDetailEdit = (EditText) findViewById(R.id.ETDetailTo);

        // more
        showMoreLayout = (RelativeLayout) findViewById(R.id.RLShowMore);
        moreLayout = (RelativeLayout) findViewById(R.id.RLMore);
        TextView noteText = (TextView) findViewById(R.id.TVNoteX);
        noteText.setOnClickListener(new ServiceRideNoteClickListener(this));
        TextView chooseDriverText = (TextView) findViewById(R.id.TVChooseDriverX);
        chooseDriverText.setOnClickListener(new ServiceRideChooseDriverClickListener(this));

        noteEdit = (EditText) findViewById(R.id.ETUserNote);
        driverEdit = (EditText) findViewById(R.id.ETOpsiDriver);
        driverEdit.setOnClickListener(new ServiceRideDriverOptionClickListener(this));

        // next button
        Button nextButton = (Button) findViewById(R.id.BTNext);
        nextButton.setOnClickListener(new ServiceRideNextClickListener(this));
        nextLayout = (RelativeLayout) findViewById(R.id.RLNext);

        loadingLayout = (RelativeLayout) findViewById(R.id.DialogLoading);
        loadingLayout.setOnClickListener(new ServiceRideHideListener(this));

        // check screen size
        try{
            // Example: a screen 1920 px tall sets smallScreen to false, and one 800 px tall keeps
            // it true.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            smallScreen = metrics.heightPixels > 800 ? false : true;
        }catch (Exception ignored){}

        // load nearby drivers
        if (!slowConnection){
            // Nearby drivers are requested only when a start position is known and the connection
            // isn't marked slow.
            if ((curLat != 0) && (curLng != 0))
                new NearbyDriversTask().execute();
        }

        // This may only ask for location permission; updates begin after
        // onRequestPermissionsResult calls it again.
        startLocationUpdates();
    }

    /******************************* Map ***************************************/

    //call refresh route when user select from/to location
    public final void refreshRoute(){

        // update markers
        updateMarkers();
        // All three fare values must be non-zero before a distance is requested. Otherwise the
        // configuration is requested again, and ConfigTask starts DistanceTask on its own once
        // both points are set, so the chosen points still get priced.
        if(baseFare != 0 && baseKm != 0 && farePerKm != 0){
            // refresh route
            if(fromLat != 0 && fromLng != 0 && toLat != 0 && toLng != 0) {
                // The attempt counter starts again for every new pickup and destination pair.
                routeTries = 0;
                new DistanceTask().execute();
            }
        } else {
            // load configuration from service
            new ConfigTask().execute();
        }
    }

    // retry the distance request, at most three attempts in total
    public void retryRoute(){
        // The counter goes up before the check. After the first failure it is 1 and DistanceTask
        // runs again, after the second it is 2 and it runs once more, and after the third it is 3
        // and the toast is shown. The toast is also shown when either point has been cleared.
        routeTries++;
        if (fromLat != 0 && fromLng != 0 && toLat != 0 && toLng != 0 && routeTries < 3) {
            new DistanceTask().execute();
        } else {
            UiUtils.showToast(this, R.string.ErrConnectionToServerGoogle, this, Toast.LENGTH_LONG);
        }
    }

    // redraw pickup and destination markers
    public final void updateMarkers(){
        // Removes the old markers and the route, then adds a marker for each point that is set.
        // The camera moves only when a single point is set; when both are set, the camera is left
        // for RouteTask to fit the route. Any error from the map is swallowed.
        try {

            if (map != null) {
                try {
                    if (fromMarker != null) {
                        fromMarker.remove();
                    }
                    if (toMarker != null) {
                        toMarker.remove();
                    }
                    if (routeLine != null) {
                        routeLine.remove();
                    }
                } catch (Exception ignored) {
                }

                if (fromLat != 0 && fromLng != 0) {
                    LatLng fromLatLng = new LatLng(fromLat, fromLng);
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.marker_from_small);
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(fromLatLng);
                    markerOptions.icon(bitmapDescriptor);
                    markerOptions.zIndex(1.0f);
                    fromMarker = map.addMarker(markerOptions);
                    if (toLat == 0 && toLng == 0) {
                        // Jumps to zoom 12 on the pickup, then animates in to zoom 14 over 1000
                        // ms.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(fromLatLng, 12.0f));
                        map.animateCamera(CameraUpdateFactory.zoomTo(14.0f), 1000, null);
                    }
                }
                if (toLat != 0 && toLng != 0) {
                    LatLng toLatLng = new LatLng(toLat, toLng);
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.marker_to_small);
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(toLatLng);
                    markerOptions.icon(bitmapDescriptor);
                    markerOptions.zIndex(1.0f);
                    toMarker = map.addMarker(markerOptions);
                    if (fromLat == 0 && fromLng == 0) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(toLatLng, 14.0f));
                    }
                }
            }
        }catch(Exception ignored){
        }
    }

    /**
     * Adds markers only for drivers whose driverType is 1. No references are kept, so
     * updateMarkers never removes them, while map.clear in onMapReady would. If the map isn't
     * ready yet, nothing is drawn.
     */
    public final void showNearbyDrivers(){
        try {
            if (map!=null) {
                for(DriverPosition driver : nearbyDrivers) {
                    // ojek
                    if (driver.driverType == 1){
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.marker_ojek_small);
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(new LatLng(driver.latitude, driver.longitude));
                        markerOptions.title("");
                        markerOptions.snippet("");
                        markerOptions.icon(bitmapDescriptor);
                        map.addMarker(markerOptions);
                    }
                }
            }
        }catch(Exception ignored){}
    }

    @Override
    public void onMapReady(GoogleMap aMap) {
        // Clears the map and centres it at zoom 12 on the start position when one is known. The
        // clear also removes any driver markers added before the map became ready.
        try {
            map = aMap;
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.getUiSettings().setZoomControlsEnabled(true);
            map.getUiSettings().setMapToolbarEnabled(false);

            if ((curLat != 0) && (curLng != 0)) {
                map.clear();
                LatLng latLng = new LatLng(curLat, curLng);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f));

            }
        } catch (Exception ignored) {}
    }

    /******************************* Map end ***************************************/

    public class DriverEntry {
        /**
         * A driver id taken from the "gcm" key, paired with its distance to the pickup as
         * formatted text; SubmitOrderTask sorts these before building the driver list.
         */
        public String driverId;
        public String distance;

        public DriverEntry(String id, String dist)
        {
            driverId = id;
            distance = dist;
        }

        public String getDriverId(){
            return driverId;
        }

        public String getDistance()
        {
            return distance;
        }
    }

    /**
     * A nearby driver's type and position in degrees, built from the microdegree values the server
     * returns.
     */
    private class DriverPosition {
        public int driverType;
        public double latitude;
        public double longitude;

        public DriverPosition(int driverType, double latitude, double longitude){
            this.driverType = driverType;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * Parses routeXml with DirectionsXmlParser into a list of points, builds a 6 px polyline, then
     * on the UI thread adds it to the map and fits the camera. It returns null, so nothing is
     * drawn, when there is no XML, no points or a parse error.
     */
    @SuppressLint("StaticFieldLeak")
    private class RouteTask extends AsyncTask {
        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground(Object[] params) {
            ArrayList<LatLng> routePoints;
            PolylineOptions polylineOptions;
            try {
                if (routeXml.equals("")) {
                    return null;
                }
                routePoints = new DirectionsXmlParser().parseRoutePoints(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(routeXml))));
                if (routePoints.size() <= 0) {
                    return null;
                }
                polylineOptions = new PolylineOptions();
                polylineOptions.width(6.0f);
                polylineOptions.color(Color.parseColor("#178FFC"));
            } catch (Exception ignored) {
                return null;
            }
            // A separate try, so an error part way through still returns the points added up to
            // then.
            try {
                for (int i = 0; i < routePoints.size(); i++) {
                    LatLng point = routePoints.get(i);
                    polylineOptions.add(point);
                }
            } catch (Exception ignored) {
            }
            return polylineOptions;
        }

        @Override
        public void onPostExecute(Object obj) {
            PolylineOptions options = (PolylineOptions) obj;
            // A null result leaves the map and camera as they were.
            if (options != null) {
                try {
                        if (map == null)
                            return;
                        routeLine = map.addPolyline(options);
                        // The bounds cover only the two endpoints, and the screen size is passed
                        // in explicitly.
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        builder.include(new LatLng(fromLat, fromLng));
                        builder.include(new LatLng(toLat, toLng));
                        LatLngBounds bounds = builder.build();
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = getResources().getDisplayMetrics().heightPixels;
                        // The padding is 20% of screen height; for example, 1920 px gives 384 px
                        // on each side.
                        int padding = (int) (height * 0.2d);
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                        map.animateCamera(cameraUpdate, 2000, null);

                } catch (Exception ignored) {
                }
            }
        }

    }

    /**
     * Requests the fare configuration with tipe_layanan "1". A failed request returns "", which
     * fails the JSON parse and is swallowed, so the fare fields stay 0 and the next refreshRoute
     * asks again.
     */
    @SuppressLint("StaticFieldLeak")
    private class ConfigTask extends AsyncTask {
        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground(Object[] params) {
            String str = "";
            try {
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("id_user", new StringBody(ServiceRide.this.idUser));
                entity.addPart("token", new StringBody(ServiceRide.this.token));
                entity.addPart("tipe_layanan", new StringBody("1"));
                entity.addPart("lang", new StringBody(ServiceRide.this.lang));
                str = ServiceRide.this.apiClient.postRequest("?cmd=ioapsggd82kdjvn", entity);
            } catch (Exception ignored) {
            }
            return str;
        }

        @Override
        public void onPostExecute(Object obj) {
            String str = (String) obj;
            try {
                JSONObject json = new JSONObject(str);
                if (json.has("res_code")) {
                    // res_code 1 stores the configuration, 9 ends the session, 0 shows the server
                    // message, and any other code does nothing.
                    int resCode = Integer.parseInt(json.getString("res_code"));
                    if (resCode != 0) {
                        if (resCode == 1) {
                            // Each value is parsed as an int. If one key is missing or not
                            // numeric, parsing stops there and only the values assigned before it
                            // are kept.
                            ServiceRide.this.baseFare = Integer.parseInt(json.getString("harga_awal"));
                            ServiceRide.this.baseKm = Integer.parseInt(json.getString("kilometer_awal"));
                            ServiceRide.this.farePerKm = Integer.parseInt(json.getString("harga_per_kilo"));
                            ServiceRide.this.radius = Integer.parseInt(json.getString("radius_layanan"));
                            ServiceRide.this.maxDistance = Integer.parseInt(json.getString("max_jarak_layanan"));
                            // refresh route for places picked while the configuration was loading
                            if(fromLat != 0 && fromLng != 0 && toLat != 0 && toLng != 0) {
                                routeTries = 0;
                                new DistanceTask().execute();
                            }
                        } else if (resCode == 9) {
                            // For code 9, the user state is set to "1", the settings are reset to
                            // zeros, the server message is shown, and Main opens; finish keeps
                            // back navigation from returning here.
                            ServiceRide.this.dbHelper.openDatabase();
                            ServiceRide.this.dbHelper.setUserState("1");
                            ServiceRide.this.dbHelper.close();
                            ServiceRide.this.dbHelper.openDatabase();
                            ServiceRide.this.dbHelper.updateSettingsTriple("0", "0", "0");
                            ServiceRide.this.dbHelper.close();
                            Toast.makeText(ServiceRide.this, json.getString("res_message"), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(ServiceRide.this, Main.class);
                            ServiceRide.this.startActivity(intent);
                            ServiceRide.this.finish();
                        }
                    } else {
                        Toast.makeText(ServiceRide.this, json.getString("res_message"), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sends the start position and fills nearbyDrivers from the data_driver array; if that key is
     * missing, nearbyDrivers is left as it was.
     */
    @SuppressLint("StaticFieldLeak")
    private class NearbyDriversTask extends AsyncTask {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground(Object[] params) {
            String str = "";
            try {
                MultipartEntity requestParameters = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                requestParameters.addPart("id_user", new StringBody(idUser));
                requestParameters.addPart("token", new StringBody(token));
                // Degrees are sent as truncated integer microdegrees; for example, -6.2000007
                // becomes -6200000.
                requestParameters.addPart("latitude", new StringBody(String.valueOf((int) (curLat * 1.0E6d))));
                requestParameters.addPart("longitude", new StringBody(String.valueOf((int) (curLng * 1.0E6d))));
                requestParameters.addPart("lang", new StringBody(lang));

                str = apiClient.postRequest("?cmd=llomcvbdft6ywhs", requestParameters);
            } catch (Exception ignored) {
            }
            return str;
        }

        @Override
        public void onPostExecute(Object obj) {
            String str = (String) obj;
            try {
                JSONObject resultObject = new JSONObject(str);
                if (resultObject.has("data_driver")) {
                    JSONArray dataArray = resultObject.getJSONArray("data_driver");
                    // An empty list sets mode to 0 and clears nearbyDrivers, so nothing is drawn.
                    if (dataArray.length() != 0) {
                        nearbyDrivers = new DriverPosition[dataArray.length()];
                        for (int x = 0; x < dataArray.length(); x++) {
                            int driverType = Integer.parseInt(dataArray.getJSONObject(x).getString("tipe_driver"));
                            // The server returns microdegrees as strings; for example, "106800000"
                            // / 1E6 is 106.8.
                            double driverLat = (Double.parseDouble(dataArray.getJSONObject(x).getString("latitude"))) / 1E6;
                            double driverLng = (Double.parseDouble(dataArray.getJSONObject(x).getString("longitude"))) / 1E6;
                            nearbyDrivers[x] = new DriverPosition(driverType, driverLat, driverLng);
                        }
                    } else {
                        mode = 0;
                        nearbyDrivers = null;
                    }
                }
                if (nearbyDrivers != null) {
                    showNearbyDrivers();
                }
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Finds a short address for the pickup point, first with the platform Geocoder and then
     * through the server, while the loading overlay is shown. For example, "Jl. A 1, Kel B, Kota
     * C" is cut to "Jl. A 1, Kel B", and onPostExecute turns the dot into a space.
     */
    @SuppressLint("StaticFieldLeak")
    public class AddressTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object[] params) {
            String result = "";
            String formattedAddress = "";
            try {
                // Uses Locale.getDefault, which setLanguage has changed, and asks for one result.
                Geocoder geocoder = new Geocoder(ServiceRide.this, Locale.getDefault());
                List<Address> listAddresses = geocoder.getFromLocation(fromLat, fromLng, 1);
                if (listAddresses != null && listAddresses.size() > 0) {
                    formattedAddress = listAddresses.get(0).getAddressLine(0);
                }
            } catch (Exception ignored) {
            }
            try {
                // The server is asked only when Geocoder gave nothing. This request sends degrees
                // as decimal strings, not microdegrees, and reads results[0].formatted_address.
                if (formattedAddress.equals("")) {
                    try {
                        MultipartEntity requestParameters = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                        requestParameters.addPart("id_user", new StringBody(idUser));
                        requestParameters.addPart("token", new StringBody(token));
                        requestParameters.addPart("latitude", new StringBody(String.valueOf(fromLat)));
                        requestParameters.addPart("longitude", new StringBody(String.valueOf(fromLng)));
                        JSONObject json = new JSONObject(apiClient.postRequest("?cmd=rrbcnsdfdter62y", requestParameters));
                        formattedAddress = json.getJSONArray("results").getJSONObject(0).getString("formatted_address");
                    } catch (Exception ignored) {
                    }
                }
                if (!formattedAddress.equals("")) {
                    // Only the first two comma-separated parts are kept; an address without a
                    // comma is kept whole.
                    String[] addressParts = formattedAddress.split(",");

                    if (addressParts.length > 1) {
                        result = addressParts[0] + ", " + addressParts[1];
                    } else {
                        result = addressParts[0];
                    }
                    // These words are removed as plain text, wherever they appear in the kept
                    // parts.
                    result = result.replace("Sub-District", "").replace("Regency", "").replace("null", "");
                }
            } catch (Exception ignored) {
            }
            return result;
        }

        @Override
        public void onPostExecute(Object obj) {
            String result = (String) obj;
            loadingLayout.setVisibility(View.GONE);
            // doInBackground always returns a string, so when every lookup fails the pickup
            // address and the field are both set to empty.
            if (result != null) {
                fromAddress = result.replaceAll("[^A-Za-z0-9 ,-]", " ").replaceAll(" null", "");
                fromEdit.setText(fromAddress);
            }
        }
    }

    /**
     * Asks the server for the route distance, first as XML and, if no distance can be read from
     * it, again as JSON. onPostExecute then prices the ride, rejects a destination beyond
     * maxDistance, shows the no-driver dialog, or retries.
     */
    @SuppressLint("StaticFieldLeak")
    private class DistanceTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object[] params) {
            String str = "";
            // distanceKm and routeXml are set to their failure values before the request, so a
            // failed call leaves them marked as failed for onPostExecute. These fields are written
            // off the UI thread.
            distanceKm = -1;
            routeXml = str;
            try {
                DirectionsXmlParser directionsXmlParser = new DirectionsXmlParser();
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("id_user", new StringBody(ServiceRide.this.idUser));
                entity.addPart("token", new StringBody(ServiceRide.this.token));
                entity.addPart("tipe_layanan", new StringBody("1"));
                entity.addPart("mode", new StringBody("xml"));
                entity.addPart("from_latitude", new StringBody(String.valueOf(fromLat)));
                entity.addPart("from_longitude", new StringBody(String.valueOf(fromLng)));
                entity.addPart("to_latitude", new StringBody(String.valueOf(toLat)));
                entity.addPart("to_longitude", new StringBody(String.valueOf(toLng)));
                str = apiClient.postRequest("?cmd=qqkmancbdfte24g", entity);
                // "NODRV" is passed on untouched, and onPostExecute shows the no-driver dialog.
                if (str.equals("NODRV")) {
                    return str;
                }
                routeXml = str;
                // The XML is kept in routeXml before parsing, so RouteTask can draw it later.
                distanceKm = directionsXmlParser.parseDistanceKm(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(str))));
                // A parsed distance of -1 or 0 triggers the JSON request; if that request throws,
                // distanceKm keeps -1 or 0 and onPostExecute retries.
                if (distanceKm == -1 || distanceKm == 0) {
                    MultipartEntity jsonEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    jsonEntity.addPart("id_user", new StringBody(ServiceRide.this.idUser));
                    jsonEntity.addPart("token", new StringBody(ServiceRide.this.token));
                    jsonEntity.addPart("tipe_layanan", new StringBody("1"));
                    jsonEntity.addPart("mode", new StringBody("json"));
                    jsonEntity.addPart("from_latitude", new StringBody(String.valueOf(ServiceRide.this.fromLat)));
                    jsonEntity.addPart("from_longitude", new StringBody(String.valueOf(ServiceRide.this.fromLng)));
                    jsonEntity.addPart("to_latitude", new StringBody(String.valueOf(ServiceRide.this.toLat)));
                    jsonEntity.addPart("to_longitude", new StringBody(String.valueOf(ServiceRide.this.toLng)));
                    str = ServiceRide.this.apiClient.postRequest("?cmd=qqkmancbdfte24g", jsonEntity);
                    JSONArray routes = new JSONObject(str).getJSONArray("routes");
                    // The leg distance is in metres and is rounded to whole kilometres; for
                    // example, 1499 m gives 1 and 2500 m gives 3.
                    ServiceRide.this.distanceKm = (int) Math.round(Integer.parseInt(routes.getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONObject("distance").getString("value")) / 1000.0d);
                    // A route shorter than 500 m rounds to 0, which is raised to 1 so the ride can
                    // still be priced and submitted.
                    if (ServiceRide.this.distanceKm == 0) {
                        ServiceRide.this.distanceKm = 1;
                    }
                    return str;
                }
                return str;
            } catch (Exception ignored) {
            }
            return str;
        }

        /**
         * Hides the overlay and branches: priced route, destination too far, retry, or no driver.
         * Any exception, including one from the UI updates, goes to retryRoute.
         */
        @Override
        public void onPostExecute(Object obj) {
            String str = (String) obj;
            try {
                loadingLayout.setVisibility(View.GONE);
                if (!str.equals("NODRV")) {
                    if (distanceKm != 0 && distanceKm != -1) {
                        // A distance equal to maxDistance is still accepted.
                        if (distanceKm <= maxDistance) {
                            // Example: baseFare 10000, baseKm 4, farePerKm 2500 and 7 km give
                            // 10000 + 3 × 2500 = 17500. Any distance up to 4 km costs just 10000.
                            fare = baseFare;
                            if (distanceKm > baseKm) {
                                fare += (distanceKm - baseKm) * farePerKm;
                            }
                            distanceText.setText(String.format("%s Km", String.valueOf(distanceKm)));
                            // Grouped with US commas, which are then changed to dots; for example,
                            // 17500 becomes "17,500" and then "17.500".
                            priceText.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", fare).replace(',', '.')));
                            nextLayout.setVisibility(View.VISIBLE);
                            // draw route from pickup to destination point
                            new RouteTask().execute();
                        } else {

                            // A destination that is too far is cleared and the confirm layout
                            // hidden, so submitOrder can't send it; the pickup stays.
                            toAddress = "";
                            toLat = 0;
                            toLng = 0;
                            toEdit.setText(toAddress);
                            nextLayout.setVisibility(View.GONE);
                            // update markers
                            updateMarkers();
                            showMessage(getResources().getString(R.string.OthersDestinationTooFar, String.valueOf(distanceKm), String.valueOf(maxDistance)));
                        }
                    } else {
                        retryRoute();
                    }
                } else {
                    showNoDriverDialog();
                }
            } catch (Exception ignored) {
                retryRoute();
            }
        }
    }

    /**
     * Sends the order with every coordinate in microdegrees. On res_code 1 it opens
     * OrderSavedAnimated with the transaction id and a comma-separated list of up to 12 driver
     * ids; code 6 shows the message in a dialog, 9 ends the session, and 0 shows a toast.
     */
    @SuppressLint({"StaticFieldLeak"})
    public class SubmitOrderTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object[] params) {
            String str = "";
            try {
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("id_user", new StringBody(ServiceRide.this.idUser));
                entity.addPart("token", new StringBody(ServiceRide.this.token));
                entity.addPart("tipe", new StringBody("1"));
                entity.addPart("id_merchant", new StringBody(""));
                entity.addPart("from_address", new StringBody(ServiceRide.this.fromAddress));
                entity.addPart("from_note", new StringBody(ServiceRide.this.fromNote));
                // Coordinates are truncated to integer microdegrees, the same conversion
                // NearbyDriversTask uses.
                entity.addPart("from_latitude", new StringBody(String.valueOf((int) (ServiceRide.this.fromLat * 1.0E6d))));
                entity.addPart("from_longitude", new StringBody(String.valueOf((int) (ServiceRide.this.fromLng * 1.0E6d))));
                entity.addPart("to_address", new StringBody(ServiceRide.this.toAddress));
                entity.addPart("to_note", new StringBody(ServiceRide.this.toNote));
                entity.addPart("to_latitude", new StringBody(String.valueOf((int) (ServiceRide.this.toLat * 1.0E6d))));
                entity.addPart("to_longitude", new StringBody(String.valueOf((int) (ServiceRide.this.toLng * 1.0E6d))));
                entity.addPart("distance", new StringBody(String.valueOf(ServiceRide.this.distanceKm)));
                entity.addPart("price", new StringBody(String.valueOf(ServiceRide.this.fare)));
                entity.addPart("detail", new StringBody(""));
                entity.addPart("note", new StringBody(ServiceRide.this.note));
                entity.addPart("req_driver", new StringBody(ServiceRide.this.reqDriver));
                entity.addPart("current_latitude", new StringBody(String.valueOf((int) (ServiceRide.this.curLat * 1.0E6d))));
                entity.addPart("current_longitude", new StringBody(String.valueOf((int) (ServiceRide.this.curLng * 1.0E6d))));
                entity.addPart("lang", new StringBody(ServiceRide.this.lang));
                str = ServiceRide.this.apiClient.postRequest("?cmd=bbcvbxgdfrteikm", entity);
            } catch (Exception ignored) {
            }
            return str;
        }

        @Override
        public void onPostExecute(Object obj) {
            String str = (String) obj;
            try {
                loadingLayout.setVisibility(View.GONE);
                JSONObject json = new JSONObject(str);
                if (json.has("res_code")) {
                    // A failed request returns "", the JSON parse throws, and the catch drops it;
                    // only the loading overlay is hidden.
                    int resCode = Integer.parseInt(json.getString("res_code"));
                    Intent intent;
                    if (resCode != 0) {
                        if (resCode == 1) {
                            StringBuilder sb = new StringBuilder();
                            try {
                                // arr_driver can be an empty string instead of an array, so it is
                                // checked before getJSONArray.
                                if (json.has("arr_driver") && !json.getString("arr_driver").equals("")) {
                                    JSONArray driverArray = json.getJSONArray("arr_driver");
                                    if (driverArray.length() != 0) {
                                        DriverEntry[] driverArr = new DriverEntry[driverArray.length()];
                                        for (int i = 0; i < driverArray.length(); i++) {
                                            String driverId = driverArray.getJSONObject(i).getString("gcm");
                                            double driverLat = Double.parseDouble(driverArray.getJSONObject(i).getString("latitude")) / 1.0E6d;
                                            double driverLng = Double.parseDouble(driverArray.getJSONObject(i).getString("longitude")) / 1.0E6d;
                                            String distance;
                                            // Distances are measured from each driver to the
                                            // pickup point, but only when the start position is
                                            // known; otherwise every entry gets "".
                                            if (curLat != 0.0d && curLng != 0.0d) {
                                                Location location = new Location("gps");
                                                Location pickupLocation = new Location("gps");
                                                location.setLatitude(driverLat);
                                                location.setLongitude(driverLng);
                                                pickupLocation.setLatitude(fromLat);
                                                pickupLocation.setLongitude(fromLng);
                                                float distanceMeters = location.distanceTo(pickupLocation);
                                                // Metres are turned into kilometres and zero-padded;
                                                // for example, 2500 m gives "002.50".
                                                distance = new DecimalFormat("000.00").format(distanceMeters / 1000.0f);
                                            } else {
                                                distance = "";
                                            }
                                            driverArr[i] = new DriverEntry(driverId, distance);
                                        }
                                        // Any error in building or sorting the list is swallowed,
                                        // and the order still opens OrderSavedAnimated with
                                        // whatever ids were appended, possibly none.
                                        Arrays.sort(driverArr, new ServiceRideDistanceComparator(this));

                                        // send at most the 12 nearest drivers
                                        int count = 12;
                                        // Example: 5 drivers give count 5, while 20 drivers give
                                        // count 12 and only the first 12 after sorting are sent.
                                        if (12 > driverArray.length()) {
                                            count = driverArray.length();
                                        }
                                        // The first id is added without a comma and each later one
                                        // with a leading comma, giving "a,b,c".
                                        sb.append(driverArr[0].getDriverId());

                                        for (int i = 1; i < count; i++) {
                                            sb.append(",");
                                            sb.append(driverArr[i].getDriverId());
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                            // OrderSavedAnimated gets the transaction id, tipe_layanan "1" and the
                            // driver list, and this screen finishes.
                            intent = new Intent(ServiceRide.this, OrderSavedAnimated.class);
                            intent.putExtra("id_transaksi", json.getString("id_transaction"));
                            intent.putExtra("tipe_layanan", "1");
                            intent.putExtra("arr_driver", sb.toString());

                            ServiceRide.this.startActivity(intent);
                            ServiceRide.this.finish();
                        } else if (resCode == 6) {
                            ServiceRide.this.showMessage(json.getString("res_message"));
                        } else if (resCode == 9) {
                            ServiceRide.this.dbHelper.openDatabase();
                            ServiceRide.this.dbHelper.setUserState("1");
                            ServiceRide.this.dbHelper.close();
                            ServiceRide.this.dbHelper.openDatabase();
                            ServiceRide.this.dbHelper.updateSettingsTriple("0", "0", "0");
                            ServiceRide.this.dbHelper.close();
                            Toast.makeText(ServiceRide.this, json.getString("res_message"), Toast.LENGTH_LONG).show();
                            intent = new Intent(ServiceRide.this, Main.class);
                            ServiceRide.this.startActivity(intent);
                            ServiceRide.this.finish();
                        }
                    } else {
                        Toast.makeText(ServiceRide.this, json.getString("res_message"), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    // validate the form and submit the order
    public void submitOrder(){
        // Both places need an address and non-zero coordinates, and there must be a positive
        // distance and a non-zero fare, which only a successful DistanceTask provides.
        if (fromAddress.equals("") || fromLat == 0 || fromLng == 0 || toAddress.equals("") || toLat == 0 || toLng == 0 || distanceKm <= 0 || fare == 0) {
            UiUtils.showToast(this, R.string.ServiceRideFormEmpty, this, Toast.LENGTH_LONG);
        } else {
            // The notes are read only at submit time, with every apostrophe removed.
            fromNote = fromDetailEdit.getText().toString().replaceAll("'", "");
            toNote = toDetailEdit.getText().toString().replaceAll("'", "");
            note = noteEdit.getText().toString().replaceAll("'", "");
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // submit
            new SubmitOrderTask().execute();
        }
    }

    // driver option dialog
    public final void promptDriverOptions() {
        // The items come from ArrayOpsiDriverKhusus, the same array used to reset and label
        // driverEdit; ServiceRideModeDialogListener receives the items to handle the choice.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            builder.setTitle(getResources().getString(R.string.DialogChooseDriverTitle));


            String[] items = getResources().getStringArray(R.array.ArrayOpsiDriverKhusus);
            builder.setItems(items, new ServiceRideModeDialogListener(this, items));
            AlertDialog alert = builder.create();
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.show();
        } catch (Exception ignored) {}
    }

    //no driver available prompt
    public final void showNoDriverDialog() {
        // Unlike the other dialogs this one has no try block; its OK button is handled by
        // ServiceRideCancelListener.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
        alertDialogBuilder.setTitle(getResources().getString(R.string.DialogNoDriver));
        alertDialogBuilder.setMessage(getResources().getString(R.string.DialogNoDriverInfo));
        alertDialogBuilder.setPositiveButton("OK", new ServiceRideCancelListener(this));

        AlertDialog alertDialog = alertDialogBuilder.create();
        UiUtils.showDialog(Color.TRANSPARENT, alertDialog.getWindow(), alertDialog);
    }

    // switch the app locale
    public final void setLanguage(String language) {
        // Changes the default Locale as well, which affects the Geocoder in AddressTask and
        // locale-dependent formatting such as the DecimalFormat in SubmitOrderTask.
        try {
            // An empty code leaves the locale unchanged.
            if (language.equalsIgnoreCase("")) {
                return;
            }
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getBaseContext().getResources()
                    .updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception ignored) {}
    }

    // simple message dialog
    public final void showMessage(String str){
        // Shows a message dialog with an OK button handled by ServiceRideDismissListener. The
        // message view is looked up after show, because it exists only then, and it is centred.
        // Any failure is swallowed.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
            builder.setMessage(str).setPositiveButton("OK", new ServiceRideDismissListener(this));

            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            //set center on text
            TextView textView = (TextView)dialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }catch(Exception ignored){}
    }

    /**
     * Back opens Home and finishes this activity instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        openHome();
    }

    /**
     * Starts Home and finishes, so this screen is not kept in the back stack.
     */
    public final void openHome(){
        Intent intent = new Intent(this, Home.class);
        startActivity(intent);
        finish();
    }

    /**
     * Stops GPS updates before the activity goes away, so the listener no longer receives fixes
     * for it.
     */
    @Override
    public void onDestroy() {
        try {
            if ((locationManager != null) && (locationListener != null)) {
                locationManager.removeUpdates(locationListener);
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Registers for GPS only. Request code 1 matches case 1 in onRequestPermissionsResult, which
     * calls this method again once permission is granted.
     */
    public final void startLocationUpdates() {

        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            } else {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    // If the GPS provider is off, no listener is registered and locationListener
                    // stays null.
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // A minimum time of 0 and a minimum distance of 0 ask for every fix, and
                        // each fix goes to ServiceRideLocationListener.
                        locationListener = new ServiceRideLocationListener(this);

                        // update location
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    // load service configuration
    public final void loadConfig() {
        new ConfigTask().execute();
    }

    // pick a specific driver
    public final void openChooseDriver(){
        // Opens ChooseDriver only when the CAMERA permission is granted; otherwise it asks with
        // code 2, and onRequestPermissionsResult calls this method again after the permission is
        // granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    2);
        } else {
            // ChooseDriver gets mode 3 and tipe_driver 1, and its result comes back in
            // onActivityResult as request code 3.
            Intent intent = new Intent(this, ChooseDriver.class);
            intent.putExtra("mode", 3);
            intent.putExtra("tipe_driver", 1);

            // filter radius
            if ((fromLat != 0) && (fromLng != 0)) {
                // The pickup is passed only when it is set, together with the configured radius.
                intent.putExtra("from_latitude", fromLat);
                intent.putExtra("from_longitude", fromLng);
            }
            intent.putExtra("radius", radius);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Request code 1 carries a chosen pickup, 2 a destination, and 3 a driver. Results other than
     * RESULT_OK are ignored, and each case swallows its own errors.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:

                    // get from address
                    if (data != null) {
                        try{
                            // A missing latitude or longitude extra becomes 0, which the other
                            // methods read as "not chosen".
                            fromAddress = data.getStringExtra("address");
                            fromLat = data.getDoubleExtra("latitude", 0);
                            fromLng = data.getDoubleExtra("longitude", 0);
                            fromEdit.setText(fromAddress);
                            if (!smallScreen) fromDetailIcon.setVisibility(View.VISIBLE);

                            // reset driver
                            Resources res = getResources();
                            String[] items = res.getStringArray(R.array.ArrayOpsiDriverKhusus);
                            // A new pickup resets the driver option to the first item and clears
                            // any requested driver.
                            driverOption = 0;
                            reqDriver = "";
                            driverEdit.setText(items[0]);

                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                            refreshRoute();
                        }catch(Exception ignored){
                        }
                    }
                    break;

                case 2:
                    // get to address
                    if (data != null) {
                        try{
                            // Setting the destination and then calling refreshRoute reprices the
                            // ride when a pickup is also set.
                            toAddress = data.getStringExtra("address");
                            toLat = data.getDoubleExtra("latitude", 0);
                            toLng = data.getDoubleExtra("longitude", 0);
                            toEdit.setText(toAddress);

                            if (!smallScreen) toDetailIcon.setVisibility(View.VISIBLE);

                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                            refreshRoute();
                        }catch(Exception ignored){
                        }
                    }
                    break;

                case 3:
                    // get driver
                    if (data != null) {
                        try {
                            String namaDriver = data.getStringExtra("nama_driver_rec");
                            reqDriver = data.getStringExtra("id_driver_rec");

                            // reqDriver was already set to the returned id above; each case
                            // decides whether to keep it, clear it or replace it.
                            switch (driverOption) {
                                // Option 0 ignores the returned driver, shows the first item and
                                // clears reqDriver.
                                case 0:
                                    Resources res = getResources();
                                    String[] items = res.getStringArray(R.array.ArrayOpsiDriverKhusus);
                                    driverEdit.setText(items[0]);
                                    reqDriver = "";
                                    break;

                                case 1:
                                    // Options 1, 2 and 4 keep the returned id and show the
                                    // driver's name only when it is not empty.
                                    if (!namaDriver.equals(""))
                                        driverEdit.setText(namaDriver);
                                    break;

                                case 2:
                                    if (!namaDriver.equals(""))
                                        driverEdit.setText(namaDriver);

                                    break;

                                case 3:
                                    // Option 3 shows the fourth item's label and sends "P" instead
                                    // of a driver id.
                                    Resources resources = getResources();
                                    String[] optionDriver = resources.getStringArray(R.array.ArrayOpsiDriverKhusus);
                                    driverEdit.setText(optionDriver[3]);
                                    reqDriver = "P";
                                    break;

                                case 4:
                                    if (!namaDriver.equals(""))
                                        driverEdit.setText(namaDriver);
                                    break;
                            }
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        } catch (Exception ignored) {
                        }
                    }
                    break;
            }
        }
    }

    /**
     * A granted request retries the call that asked for it; a denial or an empty result does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                }
                return;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openChooseDriver();
                }
                return;
            }
        }
    }

    /**
     * Asks for the map again if it still isn't ready when the activity resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(map == null) {
            SupportMapFragment smf = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            smf.getMapAsync(this);
        }
    }
}
