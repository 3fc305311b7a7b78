/*
 * Lets the user choose a destination for an order whose pickup point arrives in the launching
 * intent, prices the trip from fares the server sends plus a routed distance, and submits the
 * order. onCreate reads the language, stored credentials and current position from the local
 * database, renders the optional item detail as an HTML table, wires the listeners, and starts the
 * fares fetch and, when allowed, a nearby-driver fetch. A destination returned under request code
 * 2 triggers RouteFetchTask, which sets distance and price and then hands off to RouteDrawTask,
 * which draws the route from routeXml. Coordinates, fares, distance and price are plain fields
 * shared between UI-thread callbacks, background work and OrderSubmitTask. A session-invalid reply
 * from any server call clears stored state and returns to Main.
 */
package com.lordedor.jakintat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.UiUtils;
import app.listeners.ApiClient;
import app.listeners.ChooseDestinationCloseListener;
import app.listeners.ChooseDestinationDialogListener;
import app.listeners.ChooseDestinationLocationListener;
import app.listeners.ChooseDestinationLongClickListener;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.DestinationDriverClick;
import app.listeners.DestinationDialogCancel;
import app.listeners.DestinationNextClick;
import app.listeners.DestinationHideClick;
import app.listeners.DestinationVisibilityClick;
import app.listeners.DirectionsXmlParser;
import app.listeners.DistanceComparator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ChooseDestination extends AppCompatActivity implements OnMapReadyCallback {
	/**
	 * Sent to the server as tipe_layanan or tipe; defaults to 0 when the intent lacks it.
	 */
	public int serviceType;
	public int merchantId;
	public String fromAddress;
	public double fromLatitude;
	public double fromLongitude;
	public String fromNote;
	public String toAddress;
	public double toLatitude;
	public double toLongitude;
	public String toNote;
	/**
	 * Whole kilometres of the routed trip: -1 marks a failed lookup and 0 means not yet known;
	 * submitOrder accepts only values above 0.
	 */
	public int distance;
	/**
	 * Trip price from the fares, without detailFee; the screen's total adds detailFee on top.
	 */
	public int price;
	public String note;
	public String detail;
	public String reqDriver;
	public double currentLatitude;
	public double currentLongitude;
	public int basePrice; //Harga awal
	public int baseKm; //Kilometer awal
	public int pricePerKm; //Harga per kilometer
	public int radius; //Radius untuk memilih driver
	public int maxDistance; //Jarak maksimal tujuan
	/**
	 * Read by onActivityResult to decide how a picked driver's name is shown; it starts at 0.
	 */
	public int driverOption = 0;
	public EditText addressToEdit;
	public EditText detailToEdit;
	public ImageView detailToButton;
	public EditText noteEdit;
	public EditText driverEdit;
	public TextView distanceText;
	public TextView costText;
	public TextView priceText;
	public RelativeLayout loadingLayout;
	public RelativeLayout detailToLayout;
	public RelativeLayout nextLayout;
	
	public ApiClient apiClient = new ApiClient(this);
	public DatabaseHelper dbHelper = new DatabaseHelper(this);
	
	public String userId;
	public String token;
	public String lang;
	/**
	 * Taken from the first segment of detail and added to price for the total; stays "0" when
	 * there is no detail.
	 */
	public String detailFee = "0";
	
	/**
	 * Null until onMapReady runs; every drawing method returns early while it is null.
	 */
	public GoogleMap map = null;
	
	/**
	 * Counts route attempts for the current destination; reset to 0 before each fresh fetch so
	 * retryRoute allows three attempts per selection.
	 */
	public int retryCount = 0;
	
	/**
	 * Filled by NearbyDriversTask; null when the server returned an empty list.
	 */
	public NearbyDriver[] drivers = null;
	
	public Polyline routeLine;
	
	public Marker fromMarker;
	public Marker toMarker;
	
	/**
	 * When true the nearby-driver fetch is skipped entirely.
	 */
	public Boolean slowConnection = false;
	
	/**
	 * Raw XML from the route request, kept so RouteDrawTask can parse points without fetching
	 * again; cleared at the start of every RouteFetchTask.
	 */
	public String routeXml = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From here on, uncaught exceptions on any thread go to CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		//Keep the soft keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// A failure in createDatabase is ignored and openDatabase runs regardless.
		try {
			dbHelper.createDatabase();
		} catch (Exception ignored) {
		}
		
		dbHelper.openDatabase();
		// Language code 2 selects English and any other value selects "in"; this must happen
		// before setContentView so the layout inflates with the chosen locale's strings.
		lang = String.valueOf(dbHelper.getLanguage());
		dbHelper.close();
		if (lang.equals("2")) {
			setLocale("en");
		} else {
			setLocale("in");
		}
		
		setContentView(R.layout.choose_destination_layout);
		
		SupportMapFragment mapFragment;
		// On a fresh activity map is always null here; onResume repeats the request if the
		// callback has not arrived yet.
		if (map == null) {
			//noinspection ConstantConditions
			mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);
		}
		
		Intent intent = getIntent();
		
		// Missing coordinate extras become 0, which the rest of the class treats as "not set".
		serviceType = intent.getIntExtra("tipe_layanan", 0);
		merchantId = intent.getIntExtra("id_merchant", 0);
		fromAddress = intent.getStringExtra("from_address");
		fromLatitude = intent.getDoubleExtra("from_latitude", 0);
		fromLongitude = intent.getDoubleExtra("from_longitude", 0);
		fromNote = "";
		detail = intent.getStringExtra("detail");
		
		// The destination starts empty and is filled only by a result under request code 2.
		toAddress = "";
		toLatitude = 0;
		toLongitude = 0;
		toNote = "";
		
		distance = 0;
		price = 0;
		note = "";
		reqDriver = "";
		
		// Fares stay 0 until SettingsTask succeeds; a 0 in basePrice, baseKm or pricePerKm makes
		// onActivityResult reload the fares instead of routing.
		basePrice = 0;
		baseKm = 0;
		pricePerKm = 0;
		radius = 0;
		maxDistance = 0;
		
		dbHelper.openDatabase();
		String[] settings = dbHelper.getSettings();
		dbHelper.close();
		// Index 0 is the user id and 1 the token; indexes 3 and 4 hold the position scaled by a
		// million, so a stored 1234567 becomes 1.234567.
		userId = settings[0];
		token = settings[1];
		currentLatitude = Double.parseDouble(settings[3]) / 1e6d;
		currentLongitude = Double.parseDouble(settings[4]) / 1e6d;
		
		dbHelper.openDatabase();
		slowConnection = dbHelper.isSlowConnection();
		dbHelper.close();
		// Asynchronous: fares arrive later in SettingsTask.onPostExecute.
		loadSettings();
		
		//Init header
		RelativeLayout headerLayout = findViewById(R.id.inc_header);
		TextView headerJudul = headerLayout.findViewById(R.id.TVJudul);
		UiUtils.setHeaderTitle(headerJudul, true, this, R.string.ChooseDestinationHeaderJudul);
		ImageButton backButton = headerLayout.findViewById(R.id.BTBack);
		backButton.setOnClickListener(new ChooseDestinationCloseListener(this));
		
		distanceText = findViewById(R.id.TVDistance);
		priceText = findViewById(R.id.TVPrice);
		
		
		//Init detail item
		WebView contentWebview = findViewById(R.id.WVKonten);
		
		// detail is split into segments on "|" and fields on ":"; field 0 of the first segment is
		// the fee total, and each later segment gives quantity, name and price in fields 1 to 3.
		// For "12000|x:2:Tea:6000" detailFee becomes "12000" and one row reads 2, Tea, 6.000.
		if (detail != null && !detail.equals("")) {
			try {
				
				
				String content = "";
				if (lang.equals("2")) {
					content = "<html><body style='font-size:20px; min-height:200px;'><table width='100%' border='1' cellspacing='0'> <tr style='background-color:#F0F8FF;'> <td align='center'><b>Quantity</b></td> <td align='center'><b>Name</b></td> <td align='center' style='white-space: nowrap'><b>Price</b></td></tr>";
				} else {
					content = "<html><body style='font-size:20px; min-height:200px;'><table width='100%' border='1' cellspacing='0'> <tr style='background-color:#F0F8FF;'> <td align='center'><b>Jumlah</b></td> <td align='center'><b>Nama</b></td> <td align='center' style='white-space: nowrap'><b>Harga</b></td></tr>";
				}
				
				String[] details = detail.split("\\|");
				
				//First one is the extra biaya
				String[] fee = details[0].split(":");
				detailFee = fee[0];
				for (int n = 1; n < details.length; n++) {
					String[] hd = details[n].split(":");
					
					// US grouping gives commas, which are swapped for dots: 1234567 becomes
					// "1.234.567".
					String priceDetail = String.format(Locale.US, "%,d", Integer.parseInt(hd[3])).replace(',', '.');
					// Quantity and name are HTML-escaped before insertion; the price column is
					// already a formatted integer.
					String row = "<tr><td align='center' valign='top'>" + TextUtils.htmlEncode(hd[1]) + "</td><td>" + TextUtils.htmlEncode(hd[2]) + "</td><td align='right'  valign='top' style='white-space: nowrap'>" + priceDetail + "</td></tr>";
					content += row;
				}
				
				// The total row shows detailFee itself, not a sum of the item rows.
				content += "<tr><td colspan='2' align='right'><b>Total</b></td><td align='right' style='white-space: nowrap'><b>Rp. " + String.format(Locale.US, "%,d", Integer.parseInt(detailFee)).replace(',', '.') + "</b></td></tr>" + "</table></body></html>";
				contentWebview.loadUrl("about:blank");
				contentWebview.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
				
			} catch (Exception ignored) {
			}
		}
		contentWebview.setOnLongClickListener(new ChooseDestinationLongClickListener(this));
		// Long clicks and haptic feedback are turned off on the item table.
		contentWebview.setLongClickable(false);
		contentWebview.setHapticFeedbackEnabled(false);
		
		//Init To bar
		addressToEdit = findViewById(R.id.ETTo);
		// onActivityResult treats request code 2 as the chosen destination coming back.
		addressToEdit.setOnClickListener(new ChooseDestinationLocationListener(this));
		
		detailToLayout = findViewById(R.id.RLDetailTo);
		detailToButton = findViewById(R.id.IVShowDetailTo);
		// The toggle for the destination detail field becomes visible once a destination is
		// chosen.
		detailToButton.setOnClickListener(new DestinationVisibilityClick(this));
		detailToEdit = findViewById(R.id.ETDetailTo);
		
		costText = findViewById(R.id.TVCost);
		costText.setText("-");
		noteEdit = findViewById(R.id.ETUserNote);
		
		//Init driver option
		driverEdit = findViewById(R.id.ETOpsiDriver);
		driverEdit.setOnClickListener(new DestinationDriverClick(this));
		nextLayout = findViewById(R.id.RLNext);
		final Button nextButton = findViewById(R.id.BTNext);
		nextButton.setOnClickListener(new DestinationNextClick(this));
		
		//Init loading layout
		loadingLayout = findViewById(R.id.DialogLoading);
		loadingLayout.setOnClickListener(new DestinationHideClick(this));
		
		// Nearby drivers are fetched only on a normal connection and with a stored current
		// position; a latitude or longitude of exactly 0 counts as missing.
		if (!slowConnection) {
			if (currentLatitude != 0 && currentLongitude != 0) {
				new NearbyDriversTask().execute();
			}
		}
	}
	
	/**
	 * Removes the previous markers and route line, then adds markers for whichever endpoints are
	 * set, so repeated calls never stack markers. The route line is not redrawn here; only
	 * RouteDrawTask adds it back.
	 */
	public final void drawMarkers() {
		try {
			
			if (map == null) {
				return;
			}
			
			try {
				if (fromMarker != null)
					fromMarker.remove();
				if (toMarker != null)
					toMarker.remove();
				if (routeLine != null)
					routeLine.remove();
			} catch (Exception ignored) {
			}
			
			// An endpoint counts as set only when both its latitude and longitude are non-zero.
			if (fromLatitude != 0 && fromLongitude != 0) {
				LatLng fromPosition = new LatLng(fromLatitude, fromLongitude);
				BitmapDescriptor markerFrom = BitmapDescriptorFactory.fromResource(R.mipmap.marker_from_small);
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(fromPosition);
				markerOptions.icon(markerFrom);
				markerOptions.zIndex(1);
				fromMarker = map.addMarker(markerOptions);
				
				// With only the pickup set the camera jumps to it at zoom 12, then animates the
				// zoom over 2000 ms.
				if (toLatitude == 0 && toLongitude == 0) {
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(fromPosition, 12.0F));
					map.animateCamera(CameraUpdateFactory.zoomTo(12.0F), 2000, null);
				}
			}
			
			if (toLatitude != 0 && toLongitude != 0) {
				LatLng toPosition = new LatLng(toLatitude, toLongitude);
				BitmapDescriptor markerTo = BitmapDescriptorFactory.fromResource(R.mipmap.marker_to_small);
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(toPosition);
				markerOptions.icon(markerTo);
				markerOptions.zIndex(1);
				toMarker = map.addMarker(markerOptions);
				
				// Mirrors the pickup case: the camera centres on the destination only when no
				// pickup exists.
				if (fromLatitude == 0 && fromLongitude == 0) {
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(toPosition, 12.0F));
					map.animateCamera(CameraUpdateFactory.zoomTo(12.0F), 2000, null);
				}
			}
		} catch (Exception ignored) {
		}
	}
	
	/**
	 * Adds a marker only for drivers whose driverType is 1; these markers are not tracked, so each
	 * call adds a new set and drawMarkers does not remove them.
	 */
	public final void drawDrivers() {
		try {
			
			if (map == null) {
				return;
			}
			
			// A null drivers array throws here and the catch block ends the method quietly.
			for (NearbyDriver driver : drivers) {
				if (driver.driverType == 1) {
					BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(
							R.mipmap.marker_ojek_small);
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position(new LatLng(driver.latitude, driver.longitude));
					markerOptions.title("");
					markerOptions.snippet("");
					markerOptions.icon(marker);
					map.addMarker(markerOptions);
				}
			}
		} catch (Exception ignored) {
		}
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		
		try {
			
			// Kept so the drawing methods and tasks can reach the map once it is ready.
			map = googleMap;
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			map.getUiSettings().setZoomControlsEnabled(true);
			map.getUiSettings().setMapToolbarEnabled(false);
			
			if (fromLatitude != 0 && fromLongitude != 0) {
				// Clears the map before centring on the pickup, so driver markers drawn earlier
				// are dropped; with no pickup nothing is drawn.
				map.clear();
				
				//Center the image on from
				LatLng fromPosition = new LatLng(fromLatitude, fromLongitude);
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(fromPosition, 12.0F));
				drawMarkers();
			}
		} catch (Exception ignored) {
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Asks again for the map when the first request has not delivered one yet.
		if (map == null) {
			//Init on map ready
			try {
				//noinspection ConstantConditions
				SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
				mapFragment.getMapAsync(this);
			} catch (Exception ignored) {
			}
		}
	}
	
	public final void setLocale(String lang) {
		
		try {
			
			// An empty code leaves the locale unchanged.
			if (lang.equalsIgnoreCase("")) {
				return;
			}
			
			Locale myLocale = new Locale(lang);
			// Sets both the JVM default locale and the base context's resource configuration, so
			// strings and default-locale formatting follow the chosen language.
			Locale.setDefault(myLocale);
			android.content.res.Configuration config = new android.content.res.Configuration();
			config.locale = myLocale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Shown when the route request answers NODRV; its OK button goes to DestinationDialogCancel.
	 */
	public final void buildNoDriverDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
		builder.setTitle(getResources().getString(R.string.DialogNoDriver));
		builder.setMessage(getResources().getString(R.string.DialogNoDriverInfo));
		builder.setPositiveButton("OK", new DestinationDialogCancel(this));
		
		AlertDialog alertDialog = builder.create();
		UiUtils.showDialog(Color.TRANSPARENT, alertDialog.getWindow(), alertDialog);
	}
	
	public final void showDriverDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			builder.setTitle(getResources().getString(R.string.DialogChooseDriverTitle));
			// The option labels are passed to the listener as well, so it can map the tapped index
			// to its text.
			final String[] ops = getResources().getStringArray(R.array.ArrayOpsiDriver);
			builder.setItems(ops, new ChooseDestinationDialogListener(this, ops));
			AlertDialog alertDialog = builder.create();
			//noinspection ConstantConditions
			alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			alertDialog.show();
		} catch (Exception ignored) {
		}
	}
	
	public final void showMessageDialog(String text) {
		
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
			alertDialogBuilder.setMessage(text).setPositiveButton("OK", new DestinationDialogCancel(this));
			AlertDialog alertDialog = alertDialogBuilder.create();
			//noinspection ConstantConditions
			alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			alertDialog.show();
			// The message view is looked up after show(), since the dialog builds its content
			// views only when shown.
			TextView messageView = alertDialog.findViewById(android.R.id.message);
			messageView.setGravity(Gravity.CENTER_HORIZONTAL);
		} catch (Exception ignored) {
		}
		
	}
	
	public final void loadSettings() {
		//Read latest settings
		SettingsTask settingsTask = new SettingsTask();
		settingsTask.execute();
	}
	
	public final void submitOrder() {
		try {
			// Every field must be present: distance at or below 0 rejects a failed or missing
			// route, and a price of 0 means the fares never applied.
			if (fromAddress.equals("") || fromLatitude == 0 || fromLongitude == 0 || toAddress.equals("") || toLatitude == 0 || toLongitude == 0 || distance <= 0 || price == 0) {
				Toast.makeText(this, getResources().getString(R.string.ChooseDestinationFormEmpty), Toast.LENGTH_LONG).show();
				return;
			}
			
			try {
				
				//Keep the soft keyboard hidden
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
			} catch (Exception ignored) {
			}
			
			// Apostrophes are removed from both notes before sending.
			toNote = detailToEdit.getText().toString().replaceAll("'", "");
			note = noteEdit.getText().toString().replaceAll("'", "");
			
			OrderSubmitTask orderSubmitTask = new OrderSubmitTask();
			orderSubmitTask.execute();
			
		} catch (Exception ignored) {
		}
	}
	
	// Open an activity for driver selection
	public final void openDriverPicker() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA},
					2);
		} else {
			// Mode 3 and driver type 1 are passed on, the pickup only when set, and radius from
			// the fares, which is still 0 if they have not loaded; the result comes back under
			// request code 3.
			Intent i = new Intent(this, ChooseDriver.class);
			i.putExtra("mode", 3);
			
			i.putExtra("tipe_driver", 1);
			
			
			if (fromLatitude != 0 && fromLongitude != 0) {
				i.putExtra("from_latitude", fromLatitude);
				i.putExtra("from_longitude", fromLongitude);
			}
			
			i.putExtra("radius", radius);
			startActivityForResult(i, 3);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 2 matches the permission request in openDriverPicker; on a grant the picker opens,
		// and on a denial nothing happens.
		if (requestCode == 2) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				
				openDriverPicker();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request codes from secondary activities
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK, or that carry no data, are ignored.
		if (resultCode == Activity.RESULT_OK) {
			try {
				if (data != null) {
					switch (requestCode) {
						case 2 :
							//Get the toAddress and its coordinate
							toAddress = data.getStringExtra("address");
							toLatitude = data.getDoubleExtra("latitude", 0);
							toLongitude = data.getDoubleExtra("longitude", 0);
							
							
							addressToEdit.setText(toAddress);
							detailToButton.setVisibility(View.VISIBLE);
							
							//Keep the soft keyboard hidden
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							
							// Markers are redrawn at once, before the distance is known, so the
							// new destination shows even if routing fails.
							drawMarkers();
							
							//Restart the calculation
							//Reload the settings if the fares are not loaded yet
							if (basePrice == 0 || baseKm == 0 || pricePerKm == 0) {
								loadSettings();
							} else {
								
								if ((fromLatitude != 0 && fromLongitude != 0) && (toLatitude != 0 && toLongitude != 0)) {
									// A new destination gets a fresh retry budget.
									retryCount = 0;
									new RouteFetchTask().execute();
								}
							}
							break;
						case 3 :
							// driver list picker
							String selectedDriver = data.getStringExtra("nama_driver_rec");
							// The driver id is stored whatever driverOption is; a null name throws
							// at equals and the catch block skips the rest.
							reqDriver = data.getStringExtra("id_driver_rec");
							
							switch (driverOption) {
								// Option 0 always shows the first label of ArrayOpsiDriver;
								// options 1 to 3 show the picked name only when it is not empty.
								case 0 :
									driverEdit.setText(getResources().getStringArray(R.array.ArrayOpsiDriver)[0]);
									break;
								case 1 :
									if (!selectedDriver.equals("")) {
										driverEdit.setText(selectedDriver);
									}
									break;
								case 2 :
									if (!selectedDriver.equals("")) {
										driverEdit.setText(selectedDriver);
									}
									break;
								case 3 :
									if (!selectedDriver.equals("")) {
										driverEdit.setText(selectedDriver);
									}
									break;
							}
							
							//Keep the soft keyboard hidden
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							
							break;
					}
				}
			} catch (Exception ignored) {
			}
		}
	}
	
	/**
	 * Pairs a driver id with its distance to the pickup as text, so OrderSubmitTask can sort
	 * drivers before listing them.
	 */
	public static class DriverEntry {
		public String distanceKm;
		public String driverId;
		
		public DriverEntry(String driverId, String distanceKm) {
			this.driverId = driverId;
			this.distanceKm = distanceKm;
		}
	}
	
	@SuppressLint("StaticFieldLeak")
	private class SettingsTask extends AsyncTask {
		@Override
		public Object doInBackground(Object[] params) {
			String output = "";
			
			try {
				
				MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				request.addPart("id_user", new StringBody(userId));
				request.addPart("token", new StringBody(token));
				request.addPart("tipe_layanan", new StringBody(String.valueOf(serviceType)));
				request.addPart("lang", new StringBody(lang));
				
				output = apiClient.postRequest("?cmd=ioapsggd82kdjvn", request);
				
			} catch (Exception ignored) {
			}
			
			return output;
		}
		
		@Override
		public void onPostExecute(Object result) {
			String s = (String) result;
			try {
				JSONObject json = new JSONObject(s);
				
				if (json.has("res_code")) {
					
					// Code 1 loads the fares, 9 ends the session and 0 shows the server's message;
					// any other code is ignored.
					int responseCode = Integer.parseInt(json.getString("res_code"));
					switch (responseCode) {
						case 1 :
							basePrice = Integer.parseInt(json.getString("harga_awal"));
							baseKm = Integer.parseInt(json.getString("kilometer_awal"));
							pricePerKm = Integer.parseInt(json.getString("harga_per_kilo"));
							
							radius = Integer.parseInt(json.getString("radius_layanan"));
							maxDistance = Integer.parseInt(json.getString("max_jarak_layanan"));
							
							//Price a destination chosen while the fares were loading
							if ((fromLatitude != 0 && fromLongitude != 0) && (toLatitude != 0 && toLongitude != 0)) {
								// Covers a destination picked while the fares were still loading.
								retryCount = 0;
								new RouteFetchTask().execute();
							}
							break;
						case 9 : //Session Invalid
							// The user state and stored settings are reset in separate database
							// sessions, then finishAffinity closes this task's activities so only
							// Main remains.
							dbHelper.openDatabase();
							dbHelper.setUserState("1");
							dbHelper.close();
							
							dbHelper.openDatabase();
							dbHelper.updateSettingsTriple("0", "0", "0");
							dbHelper.close();
							
							
							Toast.makeText(ChooseDestination.this, json.getString("res_message"), Toast.LENGTH_LONG).show();
							
							Intent intent = new Intent(ChooseDestination.this, Main.class);
							startActivity(intent);
							finishAffinity();
							
							break;
						case 0 :
							Toast.makeText(ChooseDestination.this, json.getString("res_message"), Toast.LENGTH_LONG).show();
							break;
					}
				}
			} catch (Exception ignored) {
			}
		}
	}
	
	@SuppressLint("StaticFieldLeak")
	private class RouteFetchTask extends AsyncTask {
		
		@Override
		public void onPreExecute() {
			// The loading overlay stays until onPostExecute hides it, whatever the outcome.
			loadingLayout.setVisibility(View.VISIBLE);
		}
		
		@Override
		public Object doInBackground(Object[] params) {
			String output = "";
			// Reset first so that an early return or an exception leaves distance at -1, which
			// onPostExecute treats as a failure.
			distance = -1;
			routeXml = "";
			
			try {
				DirectionsXmlParser parser = new DirectionsXmlParser();
				MultipartEntity request;
				request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				request.addPart("id_user", new StringBody(userId));
				request.addPart("token", new StringBody(token));
				request.addPart("tipe_layanan", new StringBody(String.valueOf(serviceType)));
				request.addPart("mode", new StringBody("xml"));
				request.addPart("from_latitude", new StringBody(String.valueOf(fromLatitude)));
				request.addPart("from_longitude", new StringBody(String.valueOf(fromLongitude)));
				request.addPart("to_latitude", new StringBody(String.valueOf(toLatitude)));
				request.addPart("to_longitude", new StringBody(String.valueOf(toLongitude)));
				
				output = apiClient.postRequest("?cmd=qqkmancbdfte24g", request);
				
				// A NODRV reply is returned as-is and leads to the no-driver dialog.
				if (output.equals("NODRV")) {
					return output;
				}
				
				// Stored before parsing, so RouteDrawTask reads this XML even when the distance
				// comes from the JSON fallback below.
				routeXml = output;
				
				DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = dBuilder.parse(new InputSource(new StringReader(output)));
				
				distance = parser.parseDistanceKm(doc);
				// When the XML gives no usable distance, the same request is made again in json
				// mode.
				if (distance == -1 || distance == 0) {
					request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					request.addPart("id_user", new StringBody(userId));
					request.addPart("token", new StringBody(token));
					request.addPart("tipe_layanan", new StringBody(String.valueOf(serviceType)));
					request.addPart("mode", new StringBody("json"));
					request.addPart("from_latitude", new StringBody(String.valueOf(fromLatitude)));
					request.addPart("from_longitude", new StringBody(String.valueOf(fromLongitude)));
					request.addPart("to_latitude", new StringBody(String.valueOf(toLatitude)));
					request.addPart("to_longitude", new StringBody(String.valueOf(toLongitude)));
					
					output = apiClient.postRequest("?cmd=qqkmancbdfte24g", request);
					
					//Parse the string to json
					JSONObject jsonObject = new JSONObject(output);
					
					JSONObject routeJson = jsonObject.getJSONArray("routes").getJSONObject(0);
					JSONObject legsJson = routeJson.getJSONArray("legs").getJSONObject(0);
					JSONObject distanceJson = legsJson.getJSONObject("distance");
					// The value is in metres and rounds to the nearest kilometre: 1499 gives 1,
					// 1500 gives 2, and 400 rounds to 0, which is raised to 1 so a short trip
					// still counts as valid.
					distance = (int) Math.round(Integer.parseInt(distanceJson.getString("value")) / 1000d);
					if (distance == 0) {
						distance = 1;
					}
				}
			} catch (Exception ignored) {
				// Any failure, including a JSON reply without routes, lands here as -1.
				distance = -1;
			}
			
			return output;
		}
		
		@Override
		public void onPostExecute(Object result) {
			String s = (String) result;
			try {
				loadingLayout.setVisibility(View.GONE);
				
				if (!s.equals("NODRV")) {
					
					// Both 0 and -1 count as failed lookups and go to retryRoute.
					if (distance == 0 || distance == -1) {
						retryRoute();
					} else {
						
						
						// Price is basePrice up to baseKm, plus pricePerKm for every kilometre
						// past it. With basePrice 10000, baseKm 4, pricePerKm 2500 and distance 7
						// the price is 10000 + 3 × 2500 = 17500, shown as "Rp. 17.500"; with
						// detailFee 12000 the total reads "Rp. 29.500". A distance equal to
						// maxDistance is still accepted, and while maxDistance is 0 every distance
						// is too far.
						if (distance <= maxDistance) {
							price = basePrice;
							if (distance > baseKm) {
								price += (distance - baseKm) * pricePerKm;
							}
							
							
							distanceText.setText(String.format("%s Km", String.valueOf(distance)));
							costText.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", price).replace(',', '.')));
							
							int totalPrice = price + Integer.parseInt(detailFee);
							priceText.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", totalPrice).replace(',', '.')));
							
							nextLayout.setVisibility(View.VISIBLE);
							
							// The route line is drawn only after a price has been accepted.
							new RouteDrawTask().execute();
						} else {
							// Too far: the destination is cleared so submitOrder will refuse it,
							// Next is hidden, and only the pickup marker is redrawn.
							toAddress = "";
							toLatitude = 0;
							toLongitude = 0;
							addressToEdit.setText(toAddress);
							nextLayout.setVisibility(View.GONE);
							
							//Draw all the markers
							drawMarkers();
							
							showMessageDialog(getResources().getString(R.string.OthersDestinationTooFar, String.valueOf(distance), String.valueOf(maxDistance)));
						}
						
					}
				} else { //No driver
					buildNoDriverDialog();
				}
			} catch (Exception ignored) {
				// An exception while applying the result, such as a non-numeric detailFee, is also
				// treated as a route failure.
				retryRoute();
			}
		}
	}
	
	private void retryRoute() {
		// Incremented before the check: the first failure gives 1 and retries, the second gives 2
		// and retries, and the third gives 3 and shows the error, so one selection gets three
		// attempts in all.
		retryCount++;
		
		if ((fromLatitude != 0 && fromLongitude != 0) && (toLatitude != 0 && toLongitude != 0) && retryCount < 3) {
			new RouteFetchTask().execute();
		} else {
			UiUtils.showToast(this, R.string.ErrConnectionToServerGoogle, this, Toast.LENGTH_LONG);
		}
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("StaticFieldLeak")
    private class RouteDrawTask extends AsyncTask {
		
		@Override
		public void onPreExecute() {
		}
		
		@Override
		public Object doInBackground(Object[] params) {
			PolylineOptions polyline = null;
			
			try {
				ArrayList<LatLng> points;
				if (!routeXml.equals("")) {
					DirectionsXmlParser parser = new DirectionsXmlParser();
					DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					Document doc = dBuilder.parse(new InputSource(new StringReader(routeXml)));
					points = parser.parseRoutePoints(doc);
					
					if (points.size() > 0) {
						
						// Create polyline options with existing LatLng ArrayList

						PolylineOptions polylineOptions = new PolylineOptions();
						polylineOptions.width(6.0F);
						polylineOptions.color(Color.parseColor("#178FFC"));
						
						try {
							for (int n = 0; n < points.size(); n++) {
								
								LatLng point = points.get(n);
								polylineOptions.add(point);
							}
						} catch (Exception ignored) {
						}
						polyline = polylineOptions;
					}
				}
			} catch (Exception ignored) {
			}
			
			return polyline;
		}
		
		@Override
		public void onPostExecute(Object result) {
			PolylineOptions routeOptions = (PolylineOptions) result;
			if (routeOptions == null) {
				return;
			}
			try {
				if (map == null) {
					return;
				}
				
				
				// Kept so the next drawMarkers call removes this line before new markers go on.
				routeLine = map.addPolyline(routeOptions);
				
				// The bounds cover only the two endpoints, not every point on the route.
				LatLngBounds.Builder builder1 = new LatLngBounds.Builder();
				LatLng from = new LatLng(fromLatitude, fromLongitude);
				builder1.include(from);
				LatLng to = new LatLng(toLatitude, toLongitude);
				builder1.include(to);
				
				try {
					LatLngBounds bounds = builder1.build();
					int width = getResources().getDisplayMetrics().widthPixels;
					int height = getResources().getDisplayMetrics().heightPixels;
					// For a screen 2000 px tall the padding is 500 px on each side.
					int padding = (int) (height * 0.25); // padding: 25% of the screen height
					
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
					map.animateCamera(cu, 2000, null);
				} catch (Exception ignored) {
				}
			} catch (Exception ignored) {
			}
		}
	}
	
	@SuppressLint("StaticFieldLeak")
	public class OrderSubmitTask extends AsyncTask {
		
		@Override
		public void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		
		@Override
		public Object doInBackground(Object[] params) {
			// Any failure returns "", so the JSON parse in onPostExecute throws and nothing
			// further happens beyond hiding the overlay.
			String output = "";
			
			
			try {
				MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				request.addPart("id_user", new StringBody(userId));
				request.addPart("token", new StringBody(token));
				request.addPart("tipe", new StringBody(String.valueOf(serviceType)));
				request.addPart("id_merchant", new StringBody(String.valueOf(merchantId)));
				request.addPart("from_address", new StringBody(fromAddress));
				request.addPart("from_note", new StringBody(fromNote));
				// Coordinates go out scaled by a million and truncated toward zero by the int
				// cast: 1.23456789 becomes 1234567.
				request.addPart("from_latitude", new StringBody(String.valueOf((int) (fromLatitude * 1e6d))));
				request.addPart("from_longitude", new StringBody(String.valueOf((int) (fromLongitude * 1e6d))));
				request.addPart("to_address", new StringBody(toAddress));
				request.addPart("to_note", new StringBody(toNote));
				request.addPart("to_latitude", new StringBody(String.valueOf((int) (toLatitude * 1e6d))));
				request.addPart("to_longitude", new StringBody(String.valueOf((int) (toLongitude * 1e6d))));
				// These are the distance and price last set by RouteFetchTask, which submitOrder
				// has already checked.
				request.addPart("distance", new StringBody(String.valueOf(distance)));
				request.addPart("price", new StringBody(String.valueOf(price)));
				request.addPart("detail", new StringBody(detail));
				request.addPart("note", new StringBody(note));
				request.addPart("req_driver", new StringBody(reqDriver));
				request.addPart("current_latitude", new StringBody(String.valueOf((int) (currentLatitude * 1e6d))));
				request.addPart("current_longitude", new StringBody(String.valueOf((int) (currentLongitude * 1e6d))));
				
				request.addPart("lang", new StringBody(lang));
				
				output = apiClient.postRequest("?cmd=bbcvbxgdfrteikm", request);
				
			} catch (Exception ignored) {
			}
			
			
			return output;
		}
		
		@Override
		public void onPostExecute(Object result) {
			String s = (String) result;
			try {
				loadingLayout.setVisibility(View.GONE);
				
				JSONObject json = new JSONObject(s);
				
				if (json.has("res_code")) {
					
					int responseCode = Integer.parseInt(json.getString("res_code"));
					
					switch (responseCode) {
						// On success the response's driver list becomes a comma-separated string
						// of at most 12 ids taken from each entry's gcm field, in the order
						// DistanceComparator sorts them.
						case 1 : //Order created
							StringBuilder arrDrvStr = new StringBuilder();
							try {
								// An empty or missing arr_driver leaves the list string empty; the
								// order still proceeds.
								if (json.has("arr_driver") && !json.getString("arr_driver").equals("")) {
									
									JSONArray jsonArray = json.getJSONArray("arr_driver");
									
									if (jsonArray.length() != 0) {
										
										@SuppressWarnings("rawtypes") DriverEntry[] driverEntry = new DriverEntry[jsonArray.length()];
										for (int i = 0; i < jsonArray.length(); i++) {
											String driverId = jsonArray.getJSONObject(i).getString("gcm");
											
											double latitude = Double.parseDouble(jsonArray.getJSONObject(i).getString("latitude")) / 1e6d;
											double longitude = Double.parseDouble(jsonArray.getJSONObject(i).getString("longitude")) / 1e6d;
											
											String driverDistanceKm = "";
											// Distance to the pickup is worked out only when a
											// current position is stored; otherwise every entry
											// carries "".
											if (currentLatitude != 0 && currentLongitude != 0) {
												
												Location locationA = new Location("gps");
												Location locationB = new Location("gps");
												
												locationA.setLatitude(latitude);
												locationA.setLongitude(longitude);
												
												locationB.setLatitude(fromLatitude);
												locationB.setLongitude(fromLongitude);
												
												// This local float shadows the distance field, so
												// the trip distance already sent is not changed.
												float distance = locationA.distanceTo(locationB);
												distance /= 1000f; //Value in km
												
												// The pattern pads to three integer digits with two
												// decimals: 3.456 km becomes "003.46".
												DecimalFormat formatter = new DecimalFormat("000.00");
												driverDistanceKm = formatter.format(distance);
											}
											
											driverEntry[i] = new DriverEntry(driverId, driverDistanceKm);
										}
										
										// Nearest drivers first, at most 12 of them
										Arrays.sort(driverEntry, new DistanceComparator(this));
										
										// Caps the list at 12: with 5 drivers max becomes 5 and
										// all are joined.
										int max = 12;
										if (max > jsonArray.length()) {
											max = jsonArray.length();
										}
										
										arrDrvStr = new StringBuilder(driverEntry[0].driverId);
										for (int n = 1; n < max; n++) {
											arrDrvStr.append(",").append(driverEntry[n].driverId);
										}
									}
								}
							} catch (Exception ignored) {
							}
							
							Intent intent = new Intent(ChooseDestination.this, OrderSavedAnimated.class);
							// Read outside the inner try, so a missing id_transaction throws to
							// the outer catch and the screen does not move on.
							intent.putExtra("id_transaksi", json.getString("id_transaction"));
							intent.putExtra("tipe_layanan", String.valueOf(serviceType));
							intent.putExtra("arr_driver", arrDrvStr.toString());
							startActivity(intent);
							// Closes this task's activities so the order screen stands alone.
							finishAffinity();
							break;
						case 6 :
							
							// Code 6 shows the server's message in a centred dialog and keeps the
							// form as it is.
							showMessageDialog(json.getString("res_message"));
							break;
						case 9 : //Session Invalid
							
							dbHelper.openDatabase();
							dbHelper.setUserState("1");
							dbHelper.close();
							
							dbHelper.openDatabase();
							dbHelper.updateSettingsTriple("0", "0", "0");
							dbHelper.close();
							
							
							Toast.makeText(ChooseDestination.this, json.getString("res_message"), Toast.LENGTH_LONG).show();
							
							Intent mainIntent = new Intent(ChooseDestination.this, Main.class);
							startActivity(mainIntent);
							finishAffinity();
							
							break;
						case 0 :
							Toast.makeText(ChooseDestination.this, json.getString("res_message"), Toast.LENGTH_LONG).show();
							break;
					}
				}
			} catch (Exception ignored) {
			}
		}
	}
	
	/**
	 * A driver's type and position in degrees, as drawn by drawDrivers.
	 */
	private class NearbyDriver {
		public int driverType;
		public double latitude;
		public double longitude;
		
		public NearbyDriver(int driverType, double latitude, double longitude) {
			this.driverType = driverType;
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}
	
	@SuppressLint("StaticFieldLeak")
	private class NearbyDriversTask extends AsyncTask {
		
		@Override
		public void onPreExecute() {
		}
		
		@Override
		public Object doInBackground(Object[] params) {
			String output = "";
			
			try {
				MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				request.addPart("id_user", new StringBody(userId));
				request.addPart("token", new StringBody(token));
				// The current position is sent scaled by a million and truncated, as in
				// OrderSubmitTask.
				request.addPart("latitude", new StringBody(String.valueOf((int) (currentLatitude * 1e6d))));
				request.addPart("longitude", new StringBody(String.valueOf((int) (currentLongitude * 1e6d))));
				request.addPart("lang", new StringBody(lang));
				
				output = apiClient.postRequest("?cmd=llomcvbdft6ywhs", request);
			} catch (Exception ignored) {
			}
			
			return output;
		}
		
		@Override
		public void onPostExecute(Object result) {
			String s = (String) result;
			try {
				JSONObject json = new JSONObject(s);
				
				// Without data_driver the previous drivers array is kept; an empty list sets it to
				// null.
				if (json.has("data_driver")) {
					JSONArray jsonArray = json.getJSONArray("data_driver");
					
					if (jsonArray.length() != 0) {
						
						drivers = new NearbyDriver[jsonArray.length()];
						
						for (int i = 0; i < jsonArray.length(); i++) {
							// Positions arrive scaled by a million and are divided back to
							// degrees; a bad entry throws to the catch, which also skips
							// drawDrivers.
							int driverType = Integer.parseInt(jsonArray.getJSONObject(i).getString("tipe_driver"));
							double latitude = Double.parseDouble(jsonArray.getJSONObject(i).getString("latitude")) / 1e6d;
							double longitude = Double.parseDouble(jsonArray.getJSONObject(i).getString("longitude")) / 1e6d;
							
							drivers[i] = new NearbyDriver(driverType, latitude, longitude);
						}
						
					} else {
						drivers = null;
					}
				}
				
				// Drivers are drawn only when the array exists; if the map is not ready yet,
				// drawDrivers returns and they are not drawn later.
				if (drivers != null) {
					drawDrivers();
				}
				
			} catch (Exception ignored) {
			}
		}
	}

}
