/*
 * Runs the taxi booking screen: the user picks a pickup and a destination, and the screen draws
 * them on a Google map, prices the trip and posts the order. onCreate loads the user id, token,
 * language and last known position from DatabaseHelper, then starts PriceTask and, if allowed,
 * DriverLocationTask. Every place chosen comes back through onActivityResult into calculateRoute,
 * which chains PriceTask or DistanceTask, then RouteTask. These tasks share the activity's fields
 * rather than passing values, so the order of calls decides what each one sees. A coordinate of
 * exactly 0 is read throughout as "not chosen yet", and submitOrder refuses to send until both
 * points, the distance and the price are set.
 */
package com.lordedor.jakintat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import android.view.Display;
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

import app.ui.UiUtils;
import app.listeners.ApiClient;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.DirectionsXmlParser;
import app.listeners.ServiceTaxiHideListener;
import app.listeners.TaxiLocationListener;
import app.listeners.TaxiDialogCancel;
import app.listeners.TaxiModeDialogClick;
import app.listeners.TaxiBackClick;
import app.listeners.TaxiLocationPickClick;
import app.listeners.ShowFromDetailListener;
import app.listeners.ToClickListener;
import app.listeners.ShowToDetailListener;
import app.listeners.NoteClickListener;
import app.listeners.ChooseDriverClickListener;
import app.listeners.DriverOptionClickListener;
import app.listeners.NextClickListener;
import app.listeners.DriverDistanceComparator;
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

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The public fields are shared state for the AsyncTask inner classes and for the listener classes
 * that get this activity in their constructors. The tasks read and write them on both the
 * background thread and the UI thread.
 */
public class ServiceTaxi extends AppCompatActivity implements OnMapReadyCallback {

	public ApiClient apiClient = new ApiClient(this);
	public DatabaseHelper dh = new DatabaseHelper(this);
	
	public String idUser;
	public String token;
	public String lang;
	public double fromLatitude;
	public double fromLongitude;
	public double toLatitude;
	public double toLongitude = 0;
	public String fromAddress;
	public String fromNote;
	public String toAddress;
	public String toNote;

	public String note;

	/**
	 * Empty means no chosen driver. It is sent as req_driver in OrderTask and is cleared whenever
	 * a new pickup is chosen.
	 */
	public String driverId = "";
	
	/**
	 * Selects how a driver-picker result is shown in onActivityResult case 3. Choosing a new
	 * pickup resets it to 0.
	 */
	public int driverMode = 0;
	/**
	 * Whole kilometres from DistanceTask. The value -1 means the lookup has not finished or
	 * failed, 0 means unusable, and any positive value can be priced.
	 */
	public int distanceKm;
	public int price;
	public double currentLatitude;
	public double currentLongitude;
	
	/**
	 * Cleared in onCreate when the display is taller than 800 pixels. Only then are the detail
	 * buttons shown after a place is chosen.
	 */
	public boolean smallScreen = true;
	
	public TextView distanceView, priceView;
	public EditText fromEdit, detailFromEdit, toEdit, detailToEdit, userNoteEdit, driverOptionEdit;
	public ImageView showDetailFromButton, showDetailToButton;
	public RelativeLayout moreLayout, detailFromLayout, detailToLayout, showMoreLayout, nextLayout, loadingLayout;
	public LocationManager locationManager = null;
	public LocationListener locationListener = null;

	public GoogleMap map = null;

	public Marker fromMarker, toMarker;

	public Polyline routeLine;

	/**
	 * Counts DistanceTask attempts since calculateRoute or PriceTask last reset it. retryDistance
	 * reads it.
	 */
	public int retryCount = 0;
	public int radius, maxDistance;
	/**
	 * Raw XML response from the last DistanceTask. RouteTask parses the route line out of it
	 * later. It is emptied at the start of each DistanceTask.
	 */
	public String routeXml = "";

	/**
	 * Drivers from DriverLocationTask. It stays null until a non-empty list arrives and is set
	 * back to null when the list comes back empty.
	 */
	public DriverInfo[] arrDriver = null;
	/**
	 * Tariff from PriceTask. All three tariff fields are 0 until it loads, and calculateRoute
	 * reloads prices while any of them is still 0.
	 */
	public int startPrice;
	public int startKm;
	public int pricePerKm;
	public Boolean slowConnection = false;
	public int cntPendingCheck = 0;
	/**
	 * Set to 0 by DriverLocationTask when the server returns an empty driver list.
	 */
	public int statusPendingFreeDriver = 1;

	@SuppressWarnings({"ResultOfMethodCallIgnored", "unused"})
	public static void retryDistance(ServiceTaxi act) {
		act.retryCount++;

		if ((act.fromLatitude==0) || (act.fromLongitude==0) || (act.toLatitude==0) || (act.toLongitude==0) || (act.retryCount>=3)) {
			UiUtils.showToast(act, R.string.ErrConnectionToServerGoogle, act, Toast.LENGTH_LONG);
		} else {
			act.new DistanceTask().execute();
		}

	}
	
	/**
	 * Runs after either point changes. Markers are redrawn at once. If the tariff is not loaded,
	 * only PriceTask runs here, and its success handler starts DistanceTask itself, so the
	 * distance is never priced with a zero tariff.
	 */
	public final void calculateRoute() {

		drawMarkers();
		
		if ((startPrice==0) || (startKm==0) || (pricePerKm==0)) {

			new PriceTask().execute();

		} else {
			
			if ((fromLatitude!=0) && (fromLongitude!=0) && (toLatitude!=0) && (toLongitude!=0)) {
				retryCount = 0;
				new DistanceTask().execute();
			}
			
		}
	}

	/**
	 * Removes the previous pickup marker, destination marker and route line before adding fresh
	 * ones, so repeated calls never stack copies. Car markers from drawDrivers are not kept in
	 * fields and stay on the map. Does nothing until onMapReady has stored the map.
	 */
	public final void drawMarkers() {

		try {

			if (map==null) {
				return;
			}

			try {

				if (fromMarker!=null) {
					fromMarker.remove();
				}

				if (toMarker!=null) {
					toMarker.remove();
				}

				if (routeLine!=null) {
					routeLine.remove();
				}

			} catch (Exception e) {
				// ignored
			}

			// With only a pickup, the camera jumps to it at zoom 12 and then animates to 14 over
			// 1000 ms. Once both points exist, RouteTask sets the camera instead.
			if ((fromLatitude!=0) && (fromLongitude!=0)) {

				LatLng latlng = new LatLng(fromLatitude, fromLongitude);
				BitmapDescriptor fromIcon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_from_small);
				MarkerOptions fromOptions = new MarkerOptions();
				fromOptions.position(latlng);
				fromOptions.icon(fromIcon);
				fromOptions.zIndex(1.0f);
				fromMarker = map.addMarker(fromOptions);

				if ((toLatitude==0) && (toLongitude==0)) {
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 12f));
					map.animateCamera(CameraUpdateFactory.zoomTo(14f), 1000, null);
				}

			}

			if ((toLatitude!=0) && (toLongitude!=0)) {

				LatLng latlng = new LatLng(toLatitude, toLongitude);
				BitmapDescriptor toIcon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_to_small);
				MarkerOptions toOptions = new MarkerOptions();
				toOptions.position(latlng);
				toOptions.icon(toIcon);
				toOptions.zIndex(1.0f);
				toMarker = map.addMarker(toOptions);

				// With only a destination, the camera centres on it at zoom 14.
				if ((fromLatitude==0) && (fromLongitude==0)) {
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 14f));
				}

			}

		} catch (Exception e) {
			// ignore
		}

	}

	/**
	 * Puts a car marker for each entry of arrDriver whose type is 2 and skips the others. The
	 * markers are not tracked, so later calls add more markers rather than replace these.
	 */
	public final void drawDrivers() {

		try {

			if (map==null) {
				return;
			}

			for (DriverInfo di:arrDriver) {

				if (di.type!=2) {
					continue;
				}

				LatLng dl = new LatLng(di.latitude, di.longitude);
				BitmapDescriptor carIcon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_car_small);
				MarkerOptions carOptions = new MarkerOptions();
				carOptions.position(dl);
				carOptions.title("");
				carOptions.snippet("");
				carOptions.icon(carIcon);
				map.addMarker(carOptions);

			}

		} catch (Exception e) {
			// ignored
		}

	}

	@Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
		// Installs CrashHandler as the default handler for uncaught exceptions in the process, not
		// just for this screen.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		// permitAll turns off the StrictMode thread checks for the calling thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		try {
			// The database is opened and closed around each group of reads below, so no connection
			// stays open after onCreate.
			dh.createDatabase();
		} catch (Exception e) {
			//ignored
		}

		dh.openDatabase();
		lang = String.valueOf(dh.getLanguage());
		dh.close();
		// A stored language of "2" selects "en". Any other value selects "in". The locale must be
		// set before setContentView so the layout loads strings in that language.
		setLocale(lang.equals("2") ? "en" : "in");

		setContentView(R.layout.service_taxi_layout);

		// The map arrives later in onMapReady. Until then map is null and the drawing methods
		// return early.
		if (null == map) {
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
		}

		Intent mainIntent = getIntent();
		// The caller's position comes in as plain degrees. If either part is 0, the stored
		// settings are used instead; these hold microdegrees, so dividing by 1E6 turns -6200000
		// into -6.2.
		currentLatitude = mainIntent.getDoubleExtra("curlat", 0d);
		currentLongitude = mainIntent.getDoubleExtra("curlng", 0d);

		// Both places start as "not chosen" (0 and empty) on every creation.
		fromLatitude = 0;
		fromLongitude = 0;
		fromAddress = "";
		fromNote = "";
		toLatitude = 0;
		toLongitude = 0;
		toAddress = "";
		toNote = "";

		driverId = "";

		note = "";

		distanceKm = 0;
		price = 0;

		dh.openDatabase();
		String[] arrSet = dh.getSettings();
		dh.close();

		idUser = arrSet[0];
		token = arrSet[1];

		if ((currentLatitude==0) || (currentLongitude==0)) {
			currentLatitude = (Double.parseDouble(arrSet[3])/1E6);
			currentLongitude = (Double.parseDouble(arrSet[4])/1E6);
		}

		dh.openDatabase();
		slowConnection = dh.isSlowConnection();
		dh.close();

		startPrice = 0;
		startKm = 0;
		pricePerKm = 0;
		radius = 0;
		maxDistance = 0;

		// Starts loading the tariff straight away. Places chosen before it returns are priced by
		// PriceTask's own success handler.
		loadPrices();

		RelativeLayout incLayout = findViewById(R.id.inc_header);

		UiUtils.setHeaderTitle((TextView) incLayout.findViewById(R.id.TVJudul), true, this, R.string.Layanan2);

		ImageButton btnX = incLayout.findViewById(R.id.BTBack);
		btnX.setOnClickListener(new TaxiBackClick(this));

		// Alamat Jemput
		distanceView = findViewById(R.id.TVDistance);
		priceView = findViewById(R.id.TVPrice);

		fromEdit = findViewById(R.id.ETFrom);
		fromEdit.setOnClickListener(new TaxiLocationPickClick(this));

		detailFromLayout = findViewById(R.id.RLDetailFrom);
		showDetailFromButton = findViewById(R.id.IVShowDetailFrom);
		showDetailFromButton.setOnClickListener(new ShowFromDetailListener(this));

		detailFromEdit = findViewById(R.id.ETDetailFrom);

		// Alamat Tujuan
		toEdit = findViewById(R.id.ETTo);
		toEdit.setOnClickListener(new ToClickListener(this));

		detailToLayout = findViewById(R.id.RLDetailTo);
		showDetailToButton = findViewById(R.id.IVShowDetailTo);
		showDetailToButton.setOnClickListener(new ShowToDetailListener(this));

		detailToEdit = findViewById(R.id.ETDetailTo);

		// Tampilan Lebih Banyak
		showMoreLayout = findViewById(R.id.RLShowMore);

		moreLayout = findViewById(R.id.RLMore);
		TextView putNote = findViewById(R.id.TVNoteX);
		putNote.setOnClickListener(new NoteClickListener(this));

		TextView chooseDriver = findViewById(R.id.TVChooseDriverX);
		chooseDriver.setOnClickListener(new ChooseDriverClickListener(this));

		userNoteEdit = findViewById(R.id.ETUserNote);

		driverOptionEdit = findViewById(R.id.ETOpsiDriver);
		driverOptionEdit.setOnClickListener(new DriverOptionClickListener(this));

		// Next Button
		Button btnNext = findViewById(R.id.BTNext);
		btnNext.setOnClickListener(new NextClickListener(this));

		nextLayout = findViewById(R.id.RLNext);
		loadingLayout = findViewById(R.id.DialogLoading);
		loadingLayout.setOnClickListener(new ServiceTaxiHideListener(this));

		try {

			WindowManager wm = getWindowManager();
			Display display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);

			if (metrics.heightPixels>800) {
				smallScreen = false;
			}

		} catch (Exception e) {
			//ignored
		}

		// Nearby drivers are fetched only when slow-connection mode is off and a starting position
		// is known.
		if (!slowConnection) {
			if ((currentLatitude!=0) && (currentLongitude!=0)) {
				new DriverLocationTask().execute();
			}
		}


		// Asks for GPS updates, or first asks for the location permission, whose answer arrives in
		// onRequestPermissionsResult with code 1.
		requestLocation();

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {

		try {

			map = googleMap;
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			map.getUiSettings().setZoomControlsEnabled(true);
			map.getUiSettings().setMapToolbarEnabled(false);

			if ((currentLatitude!=0) && (currentLongitude!=0)) {
				map.clear();

				LatLng latlng = new LatLng(currentLatitude, currentLongitude);
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 12f));
			}

		} catch (Exception e) {
			// ignored
		}

	}

	/**
	 * Shown when DistanceTask gets the "NODRV" response.
	 */
	public final void showNoDriverDialog () {

		AlertDialog.Builder dialogBldr = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);

		dialogBldr.setTitle(getResources().getString(R.string.DialogNoDriver));
		dialogBldr.setMessage(getResources().getString(R.string.DialogNoDriverInfo));

		dialogBldr.setPositiveButton("OK", new TaxiDialogCancel(this));

		AlertDialog dialog = dialogBldr.create();
		UiUtils.showDialog(Color.TRANSPARENT, dialog.getWindow(), dialog);

	}

	/**
	 * An empty code leaves the locale unchanged. Otherwise the locale becomes the JVM default and
	 * is applied to the base context resources, so resources loaded afterwards use it.
	 */
	public final void setLocale(String lang) {

		try {

			if (lang.equalsIgnoreCase("")) {
				return;
			}

			Locale myLocale = new Locale(lang);
			Locale.setDefault(myLocale);
			Configuration config = new Configuration();
			config.locale = myLocale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		} catch (Exception e) {
			//ignored
		}

	}
	
	/**
	 * Lists the options from ArrayOpsiDriverKhusus. TaxiModeDialogClick receives the same array,
	 * so the item positions match the indices read in onActivityResult.
	 */
	public final void showChooseDriverDialog() {

		try {

			AlertDialog.Builder dialogBldr = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

			dialogBldr.setTitle(getResources().getString(R.string.DialogChooseDriverTitle));

			String[] optionList = getResources().getStringArray(R.array.ArrayOpsiDriverKhusus);

			dialogBldr.setItems(optionList, new TaxiModeDialogClick(this, optionList));

			AlertDialog dialog = dialogBldr.create();
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();

		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Centres the message text after show(), because the dialog's message view only exists once
	 * the dialog has been shown.
	 */
	public final void showMessage(String message) {

		try {
			AlertDialog.Builder alertBldr = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
			alertBldr.setMessage(message).setPositiveButton("OK", new TaxiDialogCancel(this));

			AlertDialog dialog = alertBldr.create();
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();

			//noinspection ConstantConditions
			((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
		} catch (Exception e) {
			//ignored
		}
	}

	/**
	 * Back navigation always goes to Home and finishes this screen instead of returning to the
	 * previous one.
	 */
	public final void goHome() {
		Intent nextIntent = new Intent(this, Home.class);
		startActivity(nextIntent);
		finish();
	}

	/**
	 * With permission granted, registers TaxiLocationListener on the GPS provider with 0 ms and 0
	 * m thresholds, so every fix is delivered. If GPS is disabled, nothing is registered.
	 * onDestroy removes the listener.
	 */
	public final void requestLocation() {

		try {

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

				this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

				if ((null != locationManager) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

					locationListener = new TaxiLocationListener(this);
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

				}

			} else {

				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

			}

		} catch (Exception e) {
			// ignored
		}
	}

	public final void loadPrices() {
		new PriceTask().execute();
	}

	/**
	 * The order is blocked until both addresses and coordinates are set, distanceKm is positive
	 * and the price is not 0. The three notes have their apostrophes stripped before OrderTask
	 * reads them from the fields.
	 */
	public final void submitOrder() {

		try {

			if ((fromAddress.equals("")) || (fromLatitude==0) || (fromLongitude==0) || (toAddress.equals("")) || (toLatitude==0) || (toLongitude==0) || (distanceKm<=0) || (price==0)) {

				Toast.makeText(this, getResources().getString(R.string.ServiceRideFormEmpty), Toast.LENGTH_LONG).show();
				return;

			}

			fromNote = detailFromEdit.getText().toString().replaceAll("'", "");
			toNote = detailToEdit.getText().toString().replaceAll("'", "");

			note = userNoteEdit.getText().toString().replaceAll("'", "");

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			new OrderTask().execute();

		} catch (Exception e) {
			// ignored
		}

	}

	/**
	 * Camera permission must be held before the driver picker opens. If it is missing, the request
	 * uses code 2, and onRequestPermissionsResult calls this method again once it is granted.
	 * radius is 0 if PriceTask has not yet succeeded. The pickup is added only when one is set.
	 * The result returns with request code 3.
	 */
	public final void openChooseDriver() {

		try {

			int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

			if (cameraPermission != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);

			} else {

				Intent intent = new Intent(this, ChooseDriver.class);
				intent.putExtra("mode", 3);
				intent.putExtra("tipe_driver", 2);

				if ((fromLatitude!=0) && (fromLongitude!=0)) {
					intent.putExtra("from_latitude", fromLatitude);
					intent.putExtra("from_longitude", fromLongitude);
				}

				intent.putExtra("radius", radius);

				startActivityForResult(intent, 3);

			}

		} catch (Exception e) {
			// ignored
		}

		}

	@SuppressWarnings({"SpellCheckingInspection", "UnnecessaryReturnStatement", "SameReturnValue"})
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
        if (Activity.RESULT_OK != resultCode) { 
            return;
        }

        if (null == data) {
        	return;
        }


		switch (requestCode) {

		case 1:

			try {

				fromAddress = data.getStringExtra("address");
				fromLatitude = data.getDoubleExtra("latitude", 0);
				fromLongitude = data.getDoubleExtra("longitude", 0);

				fromEdit.setText(fromAddress);

				if (!smallScreen) {
					showDetailFromButton.setVisibility(View.VISIBLE);
				}

				String[] optionList = getResources().getStringArray(R.array.ArrayOpsiDriverKhusus);

				// A new pickup resets any earlier driver choice to the first option, so a driver
				// picked for the old pickup is not sent.
				driverMode = 0;
				driverId = "";
				driverOptionEdit.setText(optionList[0]);

				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				calculateRoute();

			} catch (Exception e) {
				// ignored
			}
			break;

		case 2:

			try {

				toAddress = data.getStringExtra("address");
				toLatitude = data.getDoubleExtra("latitude", 0);
				toLongitude = data.getDoubleExtra("longitude", 0);

				toEdit.setText(toAddress);

				if (!smallScreen) {
					showDetailToButton.setVisibility(View.VISIBLE);
				}

				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				calculateRoute();

			} catch (Exception e) {
				// ignored
			}
			break;

		case 3:

			try {

				String namaDriver = data.getStringExtra("nama_driver_rec");

				driverId = data.getStringExtra("id_driver_rec");

				// How the picked driver is used depends on driverMode. Mode 0 discards the
				// returned id. Modes 1, 2 and 4 keep it and show the name when it is not empty.
				// Mode 3 replaces the id with "P" and shows the fourth option's text.
				switch (driverMode) {

					case 0:
						String[] optionList = getResources().getStringArray(R.array.ArrayOpsiDriverKhusus);
						driverOptionEdit.setText(optionList[0]);
						driverId = "";
						break;

					case 1:
						if (!namaDriver.equals("")) {
							driverOptionEdit.setText(namaDriver);
						}
						break;

					case 2:
						if (!namaDriver.equals("")) {
							driverOptionEdit.setText(namaDriver);
						}
						break;

					case 3:
						String[] driverOptions = getResources().getStringArray(R.array.ArrayOpsiDriverKhusus);
						driverOptionEdit.setText(driverOptions[3]);
						driverId = "P";
						break;

					case 4:
						if (!namaDriver.equals("")) {
							driverOptionEdit.setText(namaDriver);
						}
						break;

					default:
						break;

				}

				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			} catch (Exception ie) {
				// ignored
			}
			break;

		default:
			break;

            }

        }
	
	@Override
	public void onBackPressed() {
		goHome();
	}
	
	@Override
	public void onDestroy() {
		// Stops the GPS updates registered in requestLocation so the listener does not outlive the
		// activity.
		try {
			if ((locationManager!=null) && (locationListener!=null)) {
				locationManager.removeUpdates(locationListener);
			}
		} catch (Exception e) {
			// ignored
		}

		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Code 1 comes from requestLocation and code 2 from openChooseDriver. Each action is
		// retried only when the first result is a grant.
		switch (requestCode) {

			case 1: {

				if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					requestLocation();
				}

				return;

			}

			case 2: {

				if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openChooseDriver();
				}

			}

		}

	}

	@Override
	public void onResume() {

		super.onResume();

		// Do a null check to confirm that we have not already instantiated the map.
		if (null == map) {
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
		}
	}

	/**
	 * One server driver in OrderTask: its gcm value and its distance to the pickup as text, used
	 * for sorting.
	 */
	public class NearbyDriver {

		public String gcm;
		public String distance;

		public NearbyDriver(String gcm, String distance) {
			this.gcm = gcm;
			this.distance = distance;
		}

	}

	@SuppressLint("StaticFieldLeak")
	public class OrderTask extends AsyncTask<String, String, String> {
		/**
		 * Posts the order with coordinates as integer microdegrees, e.g. 106.8 becomes 106800000.
		 * tipe is always "2". Any failure leaves the response empty, so onPostExecute fails to
		 * parse it and does nothing more.
		 */
		protected String doInBackground(String... params) {

			String jsonResponse = "";

			try {

				MultipartEntity paramMap = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				paramMap.addPart("id_user", new StringBody(idUser));
				paramMap.addPart("token", new StringBody(token));
				paramMap.addPart("tipe", new StringBody("2"));
				paramMap.addPart("id_merchant", new StringBody(""));
				paramMap.addPart("from_address", new StringBody(fromAddress));
				paramMap.addPart("from_note", new StringBody(fromNote));
				paramMap.addPart("from_latitude", new StringBody(String.valueOf((int)(fromLatitude*1E6))));
				paramMap.addPart("from_longitude", new StringBody(String.valueOf((int)(fromLongitude*1E6))));
				paramMap.addPart("to_address", new StringBody(toAddress));
				paramMap.addPart("to_note", new StringBody(toNote));
				paramMap.addPart("to_latitude", new StringBody(String.valueOf((int)(toLatitude*1E6))));
				paramMap.addPart("to_longitude", new StringBody(String.valueOf((int)(toLongitude*1E6))));
				paramMap.addPart("distance", new StringBody(String.valueOf(distanceKm)));
				paramMap.addPart("price", new StringBody(String.valueOf(price)));
				paramMap.addPart("detail", new StringBody(""));
				paramMap.addPart("note", new StringBody(note));
				paramMap.addPart("req_driver", new StringBody(driverId));
				paramMap.addPart("current_latitude", new StringBody(String.valueOf((int)(currentLatitude*1E6))));
				paramMap.addPart("current_longitude", new StringBody(String.valueOf((int)(currentLongitude*1E6))));
				paramMap.addPart("lang", new StringBody(lang));

				jsonResponse = apiClient.postRequest("?cmd=bbcvbxgdfrteikm", paramMap);

			} catch(Exception ex) {
				// ignored
			}

			return jsonResponse;
		}

		@Override
		protected void onPreExecute() {
			// The loading overlay stays up until onPostExecute hides it, whatever the outcome.
			loadingLayout.setVisibility(View.VISIBLE);
		}

		protected void onPostExecute(String result) {

			try {

				loadingLayout.setVisibility(View.GONE);

				JSONObject jsonObj = new JSONObject(result);

				if (jsonObj.has("res_code")) {

					// res_code 0 shows the server message as a toast and 6 shows it in a dialog. 1
					// opens OrderSavedAnimated and ends this screen. 9 sets the user state to "1",
					// zeroes three settings and returns to Main. Other codes do nothing.
					switch (Integer.parseInt(jsonObj.getString("res_code"))) {
					case 0:
						Toast.makeText(ServiceTaxi.this, jsonObj.getString("res_message"), Toast.LENGTH_LONG).show();
						break;
					case 1: {
						StringBuilder driverList = new StringBuilder();

						try {

							if (jsonObj.has("arr_driver") && !jsonObj.getString("arr_driver").equals("")) {

								JSONArray jsonArr = jsonObj.getJSONArray("arr_driver");

								if (jsonArr.length()!=0) {

									NearbyDriver[] arrNearby = new NearbyDriver[jsonArr.length()];

									for (int i = 0; i<jsonArr.length(); i++) {

										String gcm = jsonArr.getJSONObject(i).getString("gcm");
										double latitude = (Double.parseDouble(jsonArr.getJSONObject(i).getString("latitude"))/1E6);
										double longitude = (Double.parseDouble(jsonArr.getJSONObject(i).getString("longitude"))/1E6);

										String distance;

										// The distance is measured from each driver to the pickup,
										// but only when a current position is known. Otherwise it
										// is empty. The format pads to three whole digits, so
										// 2345.6 m becomes "002.35".
										if ((currentLatitude!=0) && (currentLongitude!=0)) {
											Location driverLocation = new Location("gps");
											Location pickupLocation = new Location("gps");
											driverLocation.setLatitude(latitude);
											driverLocation.setLongitude(longitude);
											pickupLocation.setLatitude(fromLatitude);
											pickupLocation.setLongitude(fromLongitude);
											float meters = driverLocation.distanceTo(pickupLocation);
											distance = new DecimalFormat("000.00").format(meters / 1000.0f);
										} else {
											distance = "";
										}

										arrNearby[i] = new NearbyDriver(gcm, distance);

									}

									// DriverDistanceComparator orders the array. Only its first
									// entries are joined below.
									Arrays.sort(arrNearby, new DriverDistanceComparator(this));

									// at most the 12 nearest drivers are sent on
									int count = 12;
									if (12 > jsonArr.length()) {
										count = jsonArr.length();
									}

									// Joins gcm values with commas, e.g. 15 drivers give the first
									// 12 and 5 drivers give all 5. If arr_driver is missing, empty
									// or fails to parse, the list stays empty and the order still
									// goes through.
									driverList = new StringBuilder(arrNearby[0].gcm);

									for (int i = 1; i < count; i++) {
										driverList.append(",");
										driverList.append(arrNearby[i].gcm);
									}

								}

							}

						} catch (Exception ex) {
							// ignored
						}

						Intent savedIntent = new Intent(ServiceTaxi.this, OrderSavedAnimated.class);
						savedIntent.putExtra("id_transaksi", jsonObj.getString("id_transaction"));
						savedIntent.putExtra("tipe_layanan", "2");
						savedIntent.putExtra("arr_driver", driverList.toString());
						startActivity(savedIntent);
						finish();

						break;
					}
					case 6:
						showMessage(jsonObj.getString("res_message"));
						break;
					case 9:
						dh.openDatabase();
						dh.setUserState("1");
						dh.close();

						dh.openDatabase();
						dh.updateSettingsTriple("0", "0", "0");
						dh.close();

						Toast.makeText(ServiceTaxi.this, jsonObj.getString("res_message"), Toast.LENGTH_LONG).show();

						Intent mainIntent = new Intent(ServiceTaxi.this, Main.class);
						startActivity(mainIntent);
						finish();

						break;
					default:
						break;

					}

				}

			} catch (Exception ex) {
				// ignored
			}

		}
	}

	/**
	 * One driver position from DriverLocationTask. drawDrivers shows only entries with type 2.
	 */
	@SuppressWarnings("unused")
	private class DriverInfo {

		public int type;
		public double latitude;
		public double longitude;

		public DriverInfo(int type, double latitude, double longitude) {
			this.type = type;
			this.latitude = latitude;
			this.longitude = longitude;
		}

	}

	@SuppressLint("StaticFieldLeak")
	@SuppressWarnings("unused")
	private class DriverLocationTask extends AsyncTask<String, String, String> {
		/**
		 * Sends the current position in microdegrees. The reply's data_driver array replaces
		 * arrDriver.
		 */
		protected String doInBackground(String... params) {

			String jsonResponse = "";

			try {

				MultipartEntity paramMap = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				paramMap.addPart("id_user", new StringBody(idUser));
				paramMap.addPart("token", new StringBody(token));
				paramMap.addPart("latitude", new StringBody(String.valueOf((int)(currentLatitude*1E6))));
				paramMap.addPart("longitude", new StringBody(String.valueOf((int)(currentLongitude*1E6))));
				paramMap.addPart("lang", new StringBody(lang));

				jsonResponse = apiClient.postRequest("?cmd=llomcvbdft6ywhs", paramMap);

			} catch(Exception ex) {
				// ignored
			}

			return jsonResponse;
		}

		@Override
		protected void onPreExecute() {
		}
		protected void onPostExecute(String result) {

			try {

				JSONObject jsonObj = new JSONObject(result);

				// If data_driver is absent, arrDriver keeps its earlier value and is drawn again.
				if (jsonObj.has("data_driver")) {

					JSONArray jsonArr = jsonObj.getJSONArray("data_driver");

					if (jsonArr.length()!=0) {

						arrDriver = new DriverInfo[jsonArr.length()];

						for (int i = 0; i<jsonArr.length(); i++) {

							int type = Integer.parseInt(jsonArr.getJSONObject(i).getString("tipe_driver"));
							// Coordinates arrive as microdegree strings and are divided back to
							// degrees.
							double latitude = (Double.parseDouble(jsonArr.getJSONObject(i).getString("latitude"))/1E6);
							double longitude = (Double.parseDouble(jsonArr.getJSONObject(i).getString("longitude"))/1E6);

							arrDriver[i] = new DriverInfo(type, latitude, longitude);

						}
					} else {
						statusPendingFreeDriver = 0; //no driver
						arrDriver = null;
					}

				}

				if (arrDriver!=null) {
					drawDrivers();
				}

			} catch (Exception ex) {
				// ignored
			}

		}
	}

	@SuppressLint("StaticFieldLeak")
    private class PriceTask extends AsyncTask<String, String, String> {
        /**
         * Loads the tariff for service type "2". On failure the tariff fields stay 0, and
         * calculateRoute will request them again on the next place change.
         */
        protected String doInBackground(String... params) {

            String jsonResponse = "";

            try {

				MultipartEntity paramMap = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	                
            	paramMap.addPart("id_user", new StringBody(idUser));
            	paramMap.addPart("token", new StringBody(token));
            	paramMap.addPart("tipe_layanan", new StringBody("2"));
                paramMap.addPart("lang", new StringBody(lang));
                
                jsonResponse = apiClient.postRequest("?cmd=ioapsggd82kdjvn", paramMap);
                
            } catch(Exception ex) {
                // ignored
            }

            return jsonResponse;
        }
        
		@Override
		protected void onPreExecute() {
		}
		protected void onPostExecute(String result) {

			try {

				JSONObject jsonObj = new JSONObject(result);
				
				if(jsonObj.has("res_code")) {
	
					switch (Integer.parseInt(jsonObj.getString("res_code"))) {
					case 0:
						Toast.makeText(ServiceTaxi.this, jsonObj.getString("res_message"), Toast.LENGTH_LONG).show();
						break;
					case 1:
						// The trip price later uses these three values in DistanceTask. radius
						// goes to the driver picker and maxDistance caps the trip length.
						startPrice = Integer.parseInt(jsonObj.getString("harga_awal"));
						startKm = Integer.parseInt(jsonObj.getString("kilometer_awal"));
						pricePerKm = Integer.parseInt(jsonObj.getString("harga_per_kilo"));
						radius = Integer.parseInt(jsonObj.getString("radius_layanan"));
						maxDistance = Integer.parseInt(jsonObj.getString("max_jarak_layanan"));

						// Price the places picked while the prices were loading
						if ((fromLatitude!=0) && (fromLongitude!=0) && (toLatitude!=0) && (toLongitude!=0)) {
							retryCount = 0;
							new DistanceTask().execute();
						}
						break;
					case 9:
                        dh.openDatabase();
                        dh.setUserState("1");
                        dh.close();
                        
                        dh.openDatabase();
		                dh.updateSettingsTriple("0", "0", "0");
		                dh.close();                        

						Toast.makeText(ServiceTaxi.this, jsonObj.getString("res_message"), Toast.LENGTH_LONG).show();
						
						Intent mainIntent = new Intent(ServiceTaxi.this, Main.class);
						startActivity(mainIntent);
						finish();
						
						break;
					default:
						break;

					}

				}
	
			} catch (Exception ex) {
				// ignored
			}

		}
	}

	@SuppressLint("StaticFieldLeak")
    @SuppressWarnings("unused")
    public class AddressTask extends AsyncTask<String, String, String> {
        /**
         * Fills the pickup address from fromLatitude and fromLongitude. The device Geocoder is
         * tried first, and the server is asked only if it gives nothing. The server gets plain
         * degrees here, not microdegrees.
         */
        protected String doInBackground(String... params) {

			String address = "";

            try {

                List<Address> arrAddress = null;

                try {
                	arrAddress = new Geocoder(ServiceTaxi.this, Locale.getDefault()).getFromLocation(fromLatitude, fromLongitude, 1);
                } catch (Exception ex) {
                	arrAddress = null;
                }
                
                if (!(arrAddress==null) && (arrAddress.size()>0)) {
                    address = arrAddress.get(0).getAddressLine(0); 
                } else {
                    address = "";
                }
                
                if (address.equals("")) {

                	try {
	                	MultipartEntity paramMap = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	                    
	                	paramMap.addPart("id_user", new StringBody(idUser));
	                	paramMap.addPart("token", new StringBody(token));
	                	paramMap.addPart("latitude", new StringBody(String.valueOf(fromLatitude)));
	                	paramMap.addPart("longitude", new StringBody(String.valueOf(fromLongitude)));
	                
					String json = apiClient.postRequest("?cmd=rrbcnsdfdter62y", paramMap);

	                JSONObject jOBJ = new JSONObject(json);

	                // The first entry of the results array is used. A missing or empty array
	                // leaves the address empty.
	                JSONArray jARR = jOBJ.getJSONArray("results");
	                address = jARR.getJSONObject(0).getString("formatted_address");
                	} catch (Exception ex) {
                		// ignored
                	}
                
                }
                
                if (!address.equals("")) {

                	// Only the first two comma parts are kept, e.g. "A, B, C" becomes "A, B", and
                	// then the listed words are removed.
                	String[] textArray = address.split(",");
                	
   					address = (textArray.length>1 ? (textArray[0] + ", " + textArray[1]) : textArray[0]);
   					
                    address = address.replace("Sub-District", "");
                    address = address.replace("Regency", "");
                    address = address.replace("null", "");

                }

            } catch(Exception ex) {
            	//ignored
            }
         
            return address;      
		        
        }
        
		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
		}
        
		@Override
        protected void onPostExecute(String result) {

			String address = result;

			loadingLayout.setVisibility(View.GONE);

			if (address!=null) {
				// Every character outside letters, digits, space, comma and hyphen becomes a space
				// before the address is shown and stored.
				address = address.replaceAll("[^A-Za-z0-9 ,-]", " ");
				address = address.replaceAll(" null", "");
				fromAddress = address;
				fromEdit.setText(fromAddress);
			}

		}
    }

	@SuppressLint("StaticFieldLeak")
	private class DistanceTask extends AsyncTask<String, String, String> {  
		
		/**
		 * Fetches the route between the two points. The XML reply is tried first, and a second
		 * JSON request is made when the XML gives -1 or 0. distanceKm and routeXml are reset
		 * first, so a failed run leaves -1 for onPostExecute to retry.
		 */
		protected String doInBackground(String... params) {      

			String response = "";
			
			distanceKm = -1;
			routeXml = "";
		    
		    try {

		    	DirectionsXmlParser parser = new DirectionsXmlParser();

				MultipartEntity reqParam = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			    
		    	reqParam.addPart("id_user", new StringBody(idUser));
		    	reqParam.addPart("token", new StringBody(token));
		    	reqParam.addPart("tipe_layanan", new StringBody("2"));
		    	reqParam.addPart("mode", new StringBody("xml"));
		    	reqParam.addPart("from_latitude", new StringBody(String.valueOf(fromLatitude)));
		    	reqParam.addPart("from_longitude", new StringBody(String.valueOf(fromLongitude)));
		    	reqParam.addPart("to_latitude", new StringBody(String.valueOf(toLatitude)));
		    	reqParam.addPart("to_longitude", new StringBody(String.valueOf(toLongitude)));

				response = apiClient.postRequest("?cmd=qqkmancbdfte24g", reqParam);

				// "NODRV" is passed through unparsed, so onPostExecute can show the no-driver
				// dialog.
				if (response.equals("NODRV")) {
					return response;
				}

		    	// Stored before parsing so RouteTask can draw the line. It keeps the XML even when
		    	// the distance comes from the JSON fallback.
		    	routeXml = response;

				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				
				Document doc = docBuilder.parse(new InputSource(new StringReader(response)));
			    
			    distanceKm = parser.parseDistanceKm(doc);
			    
			    if ((distanceKm==-1) || (distanceKm==0)) {
			    
			    	// Fall back to the distance of the JSON route
				    reqParam = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				    	
			    	reqParam.addPart("id_user", new StringBody(idUser));
			    	reqParam.addPart("token", new StringBody(token));
			    	reqParam.addPart("tipe_layanan", new StringBody("2"));
			    	reqParam.addPart("mode", new StringBody("json"));
			    	reqParam.addPart("from_latitude", new StringBody(String.valueOf(fromLatitude)));
			    	reqParam.addPart("from_longitude", new StringBody(String.valueOf(fromLongitude)));
			    	reqParam.addPart("to_latitude", new StringBody(String.valueOf(toLatitude)));
			    	reqParam.addPart("to_longitude", new StringBody(String.valueOf(toLongitude)));

				    response = apiClient.postRequest("?cmd=qqkmancbdfte24g", reqParam);

				    JSONObject jsonObject = new JSONObject(response);
					JSONArray arr = jsonObject.getJSONArray("routes");
				    JSONObject route = arr.getJSONObject(0);
				    JSONObject leg = route.getJSONArray("legs").getJSONObject(0);
				    JSONObject distance = leg.getJSONObject("distance");

				    // Metres are rounded to whole kilometres, e.g. 12600 becomes 13. A short trip
				    // that rounds to 0, such as 400 m, is raised to 1 so it can be priced.
				    distanceKm = (int)Math.round((Integer.parseInt(distance.getString("value")) / 1000d));

				    if (distanceKm==0) {
				    	distanceKm = 1;
				    }
			    	
			    }
		    
		    } catch (Exception ex) {
		    	// ignored
		    }
		    
		    return response;

		}
		
		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		
		@Override      
		protected void onPostExecute(String result) {      
		    
			String response = result;

			try {

				loadingLayout.setVisibility(View.GONE);

				// The overlay is hidden before any branch, so it never stays up after this task.
				if (response.equals("NODRV")) {
					showNoDriverDialog();
					return;
				}

				if ((distanceKm==0) || (distanceKm==-1)) {
					retryDistance(ServiceTaxi.this);
				} else {

					// A trip longer than maxDistance clears the destination, hides the next button
					// and redraws the markers without the route, so the user must choose again.
					if (distanceKm>maxDistance) {

						toAddress = "";
						toLatitude = 0;
						toLongitude = 0;

						toEdit.setText(toAddress);
						nextLayout.setVisibility(View.GONE);

						drawMarkers();

						String msg = getResources().getString(R.string.OthersDestinationTooFar, String.valueOf(distanceKm), String.valueOf(maxDistance));

						showMessage(msg);
					}
					else {

						// The base price covers the first startKm kilometres and each further
						// kilometre adds pricePerKm. For example, a base of 10000, 4 km and 2500
						// per km with a 7 km trip gives 10000 + 3 × 2500 = 17500.
						price = startPrice;

						if (distanceKm>startKm) {
							price = price + ((distanceKm - startKm) * pricePerKm);
						}

						distanceView.setText(String.format("%s Km", String.valueOf(distanceKm)));
						// US grouping gives "17,500" and the commas then become dots, so the label
						// reads "Rp. 17.500".
						priceView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", price).replace(',', '.')));
						nextLayout.setVisibility(View.VISIBLE);

						// The route line is drawn only after a successful pricing, from the
						// routeXml this task stored.
						new RouteTask().execute();

					}

				}

			} catch (Exception ex) {
				// Any failure in handling the result, such as a null response, counts as a failed
				// attempt.
				retryDistance(ServiceTaxi.this);
			}

		}   
		  
	}

	@SuppressLint("StaticFieldLeak")
	private class RouteTask extends AsyncTask<String, String, PolylineOptions> {

		@Override
		protected PolylineOptions doInBackground(
				String... params) {

			// Returns null when there is no stored XML, no points or a parse failure, and
			// onPostExecute then draws nothing.
			PolylineOptions rl = null;

			try {

				if (routeXml.equals("")) {
					return rl;
				}

				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

				Document doc = docBuilder.parse(new InputSource(new StringReader(routeXml)));

				DirectionsXmlParser parser = new DirectionsXmlParser();
				ArrayList<LatLng> points = parser.parseRoutePoints(doc);

				if (points.size() <= 0) {
					return rl;
				}

				rl = new PolylineOptions();
				rl.width(6);
				rl.color(Color.parseColor("#178FFC"));

				for (int cnt = 0; cnt < points.size(); cnt++) {

					LatLng point = points.get(cnt);
					rl.add(point);

				}

			} catch (Exception ex) {
				// ignored
			}

			return rl;

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(PolylineOptions result) {

			if (result==null) {
				return;
			}

			try {

				if (map==null) {
					return;
				}

				// Kept in routeLine so the next drawMarkers call removes it.
				routeLine = map.addPolyline(result);

				LatLngBounds.Builder builder = new LatLngBounds.Builder();

				builder.include(new LatLng(fromLatitude, fromLongitude));
				builder.include(new LatLng(toLatitude, toLongitude));

				LatLngBounds bounds = builder.build();

				int width = getResources().getDisplayMetrics().widthPixels;
				int height = getResources().getDisplayMetrics().heightPixels;
				// The bounds cover only the two endpoints, with a margin of one fifth of the
				// screen height on each side, e.g. 384 px on a 1920 px tall screen. Passing the
				// screen size lets newLatLngBounds work without waiting for the map layout.
				int padding = (int) (height * 0.20); //20% padding

				try {
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
					map.animateCamera(cu, 2000, null);
				} catch (Exception ex) {
					// ignored
				}
			} catch (Exception ignored) {
				// ignored
			}

		}
	}

}
