/*
 * Lets the user pick a point on a Google map and hands its short street address back to the
 * calling activity. onCreate reads the language, a daily search counter and the user credentials
 * from the local database. It then sets up the Places client, requests the map asynchronously and
 * starts GPS updates; onMapReady later centers the camera and registers a camera-idle callback.
 * Back presses, loading-overlay taps, marker taps, suggestion taps, GPS fixes and camera-idle
 * events each go to a separate listener class built with this activity. ReverseGeocodeTask turns
 * selectedLatitude and selectedLongitude into an address and, when mode is 1, finishes with
 * RESULT_OK.
 */
package com.lordedor.jakintat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.ui.UiUtils;
import app.listeners.ApiClient;
import app.core.common.ChooseLocationBackListener;
import app.core.common.ChooseLocationGpsListener;
import app.listeners.ChooseLocationHideListener;
import app.listeners.ChooseLocationMoveCameraListener;
import app.listeners.ChooseLocationSelectListener;
import app.listeners.ChooseLocationStateCallback;
import app.listeners.ChooseLocationSuggestionClickListener;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.PlaceAutocompleteAdapter;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

// Activity untuk memilih lokasi di peta
public class ChooseLocation extends AppCompatActivity implements OnMapReadyCallback {

    // Data user dan koordinat
    public String userId, userToken;
    public String languageCode;
    /**
     * Filled from the intent extras, or from the stored settings when either value is 0; a
     * coordinate of exactly 0 is therefore treated as missing.
     */
    public double currentLatitude = 0, currentLongitude = 0;
    /**
     * Reset to 0 in onCreate and read by ReverseGeocodeTask, which returns a result only when both
     * are nonzero.
     */
    public double selectedLatitude = 0, selectedLongitude = 0;
    public ApiClient apiClient;
    public DatabaseHelper dbHelper;
    /**
     * Holds the cleaned address written by ReverseGeocodeTask.onPostExecute before it is put in
     * the result intent.
     */
    public String selectedAddress = "";
    /**
     * ReverseGeocodeTask.onPostExecute finishes the activity with a result only when mode equals
     * 1.
     */
    public int mode, pickCount = 0;

    // Komponen peta
    public GoogleMap map = null;
    /**
     * Kept as fields so onDestroy can unregister the same listener that onCreate registered.
     */
    public LocationManager locationManager = null;
    public LocationListener locationListener = null;

    // View
    public RelativeLayout loadingLayout;
    public ImageButton currentLocationButton = null;
    public RelativeLayout searchLayout;

    // Status proses
    public boolean addressResolved = false;

    // Untuk fitur autocomplete lokasi
    public int autoCompleteMode = 0;
    /**
     * Nonzero shows the search box; it comes from the "ShowAutoComplete" extra and is forced to 0
     * once the daily use count passes 20.
     */
    public PlaceAutocompleteAdapter autoCompleteAdapter;
    public PlacesClient placesClient;
    public AutocompleteSessionToken sessionToken;

    // Constructor
    public ChooseLocation() {
        // Both helpers are built while the activity is being constructed, before onCreate; each
        // database query in onCreate is wrapped in its own openDatabase/close pair.
        apiClient = new ApiClient(this);
        dbHelper = new DatabaseHelper(this);
    }

    // Saat aktivitas dibuat
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup exception handler
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // Izinkan operasi jaringan di main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Sembunyikan keyboard saat layar dibuka
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Copy database jika belum ada
        try {
            // A failure here is ignored, and onCreate still goes on to openDatabase.
            dbHelper.createDatabase();
        } catch (Exception e) {
        }

        // Ambil bahasa dari database
        dbHelper.openDatabase();
        // Only a stored language value of "2" selects English; any other value selects the "in"
        // locale. The locale is set before setContentView so the inflated layout uses the chosen
        // resources.
        languageCode = String.valueOf(dbHelper.getLanguage());
        dbHelper.close();

        // Atur bahasa aplikasi
        if (languageCode.equals("2")) {
            setLocale("en");
        } else {
            setLocale("in");
        }

        setContentView(R.layout.choose_location_layout);

        // Inisialisasi Google Places API
        String placesApiKey = getResources().getString(R.string.TerimaOrder).replace("n1nJu", "");
        // Places must be initialized before createClient; the single session token is later shared
        // with the autocomplete adapter so its requests belong to one session.
        Places.initialize(getApplicationContext(), placesApiKey);
        placesClient = Places.createClient(this);
        sessionToken = AutocompleteSessionToken.newInstance();

        // Inisialisasi peta Google Maps
        if (map == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // onMapReady is called later on the main thread, so map is still null for the rest of
            // onCreate in the usual case.
            mapFragment.getMapAsync(this);
        }

        // Ambil data dari intent
        Intent intent = getIntent();
        currentLatitude = intent.getDoubleExtra("curlat", 0.0);
        currentLongitude = intent.getDoubleExtra("curlng", 0.0);
        autoCompleteMode = intent.getIntExtra("ShowAutoComplete", 0);

        // Atur mode autocomplete dan counter harian
        if (autoCompleteMode != 0) {
            // The counters hold a day of month and a count. For example, stored (14, 20) opened on
            // the 14th becomes (14, 21) and turns search off; opened on the 15th it becomes (15,
            // 1).
            dbHelper.openDatabase();
            int[] couter_tampung = dbHelper.getCounters();
            dbHelper.close();
            int tanggal = couter_tampung[0];
            int hitung = couter_tampung[1];

            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            int hari = cal.get(Calendar.DAY_OF_MONTH);

            if (tanggal != hari) {
                dbHelper.openDatabase();
                dbHelper.updateCounters(hari, 1);
                dbHelper.close();
            } else {
                int hitungBaru = hitung + 1;
                dbHelper.openDatabase();
                dbHelper.updateCounters(hari, hitungBaru);
                dbHelper.close();
                if (hitungBaru > 20) {
                    autoCompleteMode = 0; // Matikan autocomplete jika sudah lebih dari 20x
                }
            }
        }

        // Ambil data user dari database
        dbHelper.openDatabase();
        String[] settings = dbHelper.getSettings();
        dbHelper.close();
        // Settings indices 0 and 1 hold the user id and token, and indices 3 and 4 hold
        // coordinates in millionths of a degree, so "-6200000" becomes -6.2.
        userId = settings[0];
        userToken = settings[1];

        // Jika posisi saat ini belum diisi, ambil dari database
        if (currentLatitude == 0 || currentLongitude == 0) {
            currentLatitude = Double.parseDouble(settings[3]) / 1000000;
            currentLongitude = Double.parseDouble(settings[4]) / 1000000;
        }

        // Reset data lokasi yang dipilih
        selectedLatitude = 0.0;
        selectedLongitude = 0.0;
        selectedAddress = "";
        pickCount = 0;
        addressResolved = false;

        // Cek izin GPS
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Updates are requested only when fine-location permission is already granted and the
            // GPS provider is on. A minTime and minDistance of 0 deliver every fix, and any
            // exception leaves the screen working without GPS.
            try {
                if (locationManager == null)
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        locationListener = new ChooseLocationGpsListener(this);
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                    }
                }
            } catch (Exception e) {
            }
        }

        // Setup header UI
        RelativeLayout header = (RelativeLayout) this.findViewById(R.id.inc_header);
        TextView judul = header.findViewById(R.id.TVJudul);
        UiUtils.setHeaderTitle(judul, true, this, R.string.ChooseLocationHeaderJudul);
        ImageButton close = header.findViewById(R.id.BTBack);
        close.setOnClickListener(new ChooseLocationBackListener(this));

        // Loading layout
        loadingLayout = (RelativeLayout) findViewById(R.id.DialogLoading);
        // This overlay is the one ReverseGeocodeTask shows while an address is being resolved.
        loadingLayout.setOnClickListener(new ChooseLocationHideListener(this));

        // Tombol lokasi saat ini
        currentLocationButton = (ImageButton) findViewById(R.id.IBGotoCurloc);
        currentLocationButton.setOnClickListener(new ChooseLocationMoveCameraListener(this));

        // Layout pencarian autocomplete
        searchLayout = (RelativeLayout) findViewById(R.id.RLSearch);
        if (autoCompleteMode == 0) {
            searchLayout.setVisibility(View.GONE);
        } else {
            AutoCompleteTextView searchText = (AutoCompleteTextView) findViewById(R.id.ETSearchMaps);
            // Suggestions are requested only after at least three characters are typed.
            searchText.setThreshold(3);
            searchText.setOnItemClickListener(itemClickListener);
            // The bias box spans 0.03 degrees on each side of the current position; a latitude of
            // -6.2 gives a range from -6.23 to -6.17.
            RectangularBounds currentBounds = RectangularBounds.newInstance(new LatLng(currentLatitude - 0.03, currentLongitude - 0.03), new LatLng(currentLatitude + 0.03, currentLongitude + 0.03));
            autoCompleteAdapter = new PlaceAutocompleteAdapter(this, android.R.layout.simple_list_item_1, currentBounds, placesClient, sessionToken);
            searchText.setAdapter(autoCompleteAdapter);
        }

        // Marker untuk memilih lokasi di peta
        ImageView imageMarker = (ImageView) findViewById(R.id.IVMarker);
        if (languageCode.equals("2")) {
            try {
                // The English marker image is used only for language "2"; if setting it fails, the
                // default image stays.
                imageMarker.setImageResource(R.mipmap.pilih_lokasi_eng);
            } catch (Exception e) {
            }
        }
        imageMarker.setOnClickListener(new ChooseLocationSelectListener(this));

        // Jika peta dan koordinat tersedia, pindahkan kamera ke lokasi saat ini
        if (map != null && currentLatitude != 0 && currentLongitude != 0) {
            LatLng currentCoordinates = new LatLng(currentLatitude, currentLongitude);
            // map is assigned only in onMapReady(GoogleMap), so this branch runs only if that callback has
            // already fired before this point.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentCoordinates, 13.0F));
            map.animateCamera(CameraUpdateFactory.zoomTo(16.0F), 1000, null);
        }

        // Cek apakah koordinat di luar Indonesia, jika iya, sembunyikan search layout
        int lat = (int) (Math.round(currentLatitude * 1E6));
        int lng = (int) (Math.round(currentLongitude * 1E6));
        if (lat > 5946374 || lat < -11874352 || lng < 94972037 || lng > 141116980) {
            try {
                searchLayout.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    // Listener klik item autocomplete
    public AdapterView.OnItemClickListener itemClickListener = new ChooseLocationSuggestionClickListener(this);

    // Saat peta siap digunakan
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // Assigned first so that later code and listeners see the map even if a following
            // setup call throws; such an exception is swallowed.
            map = googleMap;
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.getUiSettings().setZoomControlsEnabled(true);
            map.getUiSettings().setMapToolbarEnabled(false);
            if (currentLatitude != 0 && currentLongitude != 0) {
                LatLng currentLatLng = new LatLng(currentLatitude, currentLongitude);
                // Here the camera jumps straight to zoom 16, whereas the onCreate path moves to 13
                // and then animates to 16.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16.0F)); // Zoom lebih dekat
            }
            // Registered after the initial camera move.
            map.setOnCameraIdleListener(new ChooseLocationStateCallback(this));
        } catch (Exception e) {
        }
    }

    // Fungsi untuk mengatur locale aplikasi
    public final void setLocale(String lang) {
        try {
            // An empty language code leaves the current configuration unchanged.
            if (lang.equalsIgnoreCase("")) {
                return;
            }
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            android.content.res.Configuration config = new android.content.res.Configuration();
            config.locale = myLocale;
            // A fresh Configuration carrying only the locale is applied to the base context
            // resources, so only resources loaded after this call use the new locale.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {
        }
    }

    // Saat tombol back ditekan, batalkan tanpa memilih alamat
    @Override
    public void onBackPressed() {
        // An empty Intent is passed so the caller receives non-null data even on cancel.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    // Saat aktivitas dihancurkan
    @Override
    public void onDestroy() {
        try {
            // Both fields are set only when onCreate registered GPS updates, so nothing is removed
            // otherwise.
            if (locationManager != null && locationListener != null)
                locationManager.removeUpdates(locationListener);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    // AsyncTask untuk mengubah koordinat menjadi alamat (reverse geocode)
    @SuppressLint("StaticFieldLeak")
    public class ReverseGeocodeTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, covering the map while the lookup runs.
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {
            String AddressFinal = "";
            try {
                // Coba menggunakan Geocoder bawaan Android
                Geocoder geocoder = new Geocoder(ChooseLocation.this, Locale.getDefault());
                // Only one result is requested, and only its first address line is used.
                List<android.location.Address> fromLocation = geocoder.getFromLocation(selectedLatitude, selectedLongitude, 1);
                if (fromLocation != null && fromLocation.size() > 0) {
                    android.location.Address obj = fromLocation.get(0);
                    AddressFinal = obj.getAddressLine(0);
                }
            } catch (Exception e) {
            }

            try {
                // Jika gagal, minta alamat dari server
                if (AddressFinal.equals("")) {
                    MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    request.addPart("id_user", new StringBody(userId));
                    request.addPart("token", new StringBody(userToken));
                    request.addPart("latitude", new StringBody(String.valueOf(selectedLatitude)));
                    request.addPart("longitude", new StringBody(String.valueOf(selectedLongitude)));
                    String result = apiClient.postRequest("?cmd=rrbcnsdfdter62y", request);

                    JSONObject jsoninfo = new JSONObject(result);
                    final JSONArray resultsJsonArray = jsoninfo.getJSONArray("results");
                    JSONObject locationObj = resultsJsonArray.getJSONObject(0);
                    AddressFinal = locationObj.getString("formatted_address");
                }
                if (!AddressFinal.equals("")) {
                    // Proses format alamat agar lebih bersih
                    String[] vals_address = AddressFinal.split(",");
                    if (vals_address.length > 1) {
                        AddressFinal = vals_address[0] + ", " + vals_address[1];
                    } else {
                        AddressFinal = vals_address[0];
                    }
                    AddressFinal = AddressFinal.replace("Sub-District", "");
                    AddressFinal = AddressFinal.replace("Regency", "");
                    AddressFinal = AddressFinal.replace("null", "");
                }
            } catch (Exception e) {
                // Kembalikan alamat kosong jika gagal
                AddressFinal = "";
            }
            // On every path this returns a string, never null; an empty string means no address
            // was found.
            return AddressFinal;
        }

        @Override
        public void onPostExecute(String address) {
            loadingLayout.setVisibility(View.GONE);
            // Every character that is not a letter, digit, space, comma or hyphen becomes a space,
            // so "St. 5/A" becomes "St  5 A"; then each " null" is removed.
            if (address != null) {
                // Bersihkan karakter aneh di alamat
                address = address.replaceAll("[^A-Za-z0-9 ,-]", " ");
                address = address.replaceAll(" null", "");
                selectedAddress = address;
                // If the address is empty or either coordinate is 0, the overlay is hidden and the
                // activity stays open for another pick.
                if (!selectedAddress.equals("") && selectedLatitude !=0 && selectedLongitude !=0 ){

                    // Jika mode memilih lokasi, kirim hasil alamat ke activity sebelumnya
                    if (mode == 1) {
                        // The caller reads the extras "address", "latitude" and "longitude"; the
                        // coordinates are stored as doubles.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("address", selectedAddress);
                        returnIntent.putExtra("latitude", selectedLatitude);
                        returnIntent.putExtra("longitude", selectedLongitude);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }
            }
        }
    }
}
