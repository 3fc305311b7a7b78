/*
 * Shows a map with a marker for each driver the server reports near one position, and returns to
 * Home when the user leaves. onCreate takes the position from the caller's curlat/curlng extras
 * or, failing that, from stored settings, reads the session and language, and asks for the map.
 * onMapReady centers on the position and starts SendRequestTask. That task posts the session,
 * position and language, turns the reply into the DriverLoc array, and passes it to ShowDrivers to
 * draw. The static accessors give the listener classes, which receive this activity, access to its
 * fields and actions.
 */
package com.lordedor.jakintat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.UiUtils;
import app.listeners.ApiClient;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.NearDriverBackListener;
import app.listeners.NearDriverClickListener;
import app.listeners.NearDriverHideListener;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class NearDriver extends AppCompatActivity implements OnMapReadyCallback {
	/**
	 * Full-screen loading overlay, made visible when SendRequestTask starts and hidden when its
	 * reply arrives.
	 */
	public RelativeLayout LLLoading;
	/**
	 * lang holds the stored numeric language choice as text, e.g. "2", and that is what requests
	 * send; the locale code given to setLocale is separate.
	 */
	public String lang = "", Token, IDUser;
	public ApiClient ApiMaster = new ApiClient(this);
	public DatabaseHelper dbmaster = new DatabaseHelper(this);
	/**
	 * Position in degrees; 0 on either axis counts as unknown.
	 */
	public double Latitude = 0, Longitude = 0;
	/**
	 * Drivers from the last non-empty reply, or null; ShowDrivers loops over it, so it must be
	 * non-null whenever that runs.
	 */
	public DriverLocation[] DriverLoc = null;
	/**
	 * Set only by onMapReady; until then ShowDrivers draws nothing.
	 */
	public GoogleMap mMap = null;

	@Override
	public void onMapReady(GoogleMap iGoogleMap) {
		try {
			mMap = iGoogleMap;
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mMap.getUiSettings().setZoomControlsEnabled(true);
			mMap.getUiSettings().setMapToolbarEnabled(false);
			
			// If either coordinate is exactly 0, both the centering and the driver request are
			// skipped, and the map keeps its default view.
			if (Latitude != 0 && Longitude != 0) {
				LatLng latLng = new LatLng(Latitude, Longitude);
				// Loading starts here rather than in onCreate because ShowDrivers needs mMap to
				// draw.
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 11.0F));
				// Call Service
				LoadDrivers();
			}
		} catch (Exception e) {}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default uncaught-exception handler for every thread in the process, not
		// only for this screen.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		setContentView(R.layout.near_driver_layout);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		try {
			// Must run before the openDatabase calls below; a failure here is ignored and the
			// reads go ahead.
			dbmaster.createDatabase();
		} catch (Exception e) {}

		// mMap is set only in onMapReady, so a new instance always requests the map here, and that
		// callback then drives the first load.
		if (mMap == null) {
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
		}
		
		Intent callerIntent = getIntent();
		// A missing extra reads as 0.0, which the check below treats as unknown.
		Latitude = callerIntent.getDoubleExtra("curlat", 0.0);
		Longitude = callerIntent.getDoubleExtra("curlng", 0.0);
		
		String[] Session = null;
		
		dbmaster.openDatabase();
		Session = dbmaster.getSettings();
		dbmaster.close();
		
		IDUser = Session[0];
		Token = Session[1];

		// Stored coordinates are integer micro-degrees, e.g. "-6200000" / 1000000 = -6.2; if
		// either extra is 0, both values are replaced so the pair never mixes sources.
		if (Latitude == 0 || Longitude == 0) {
			Latitude = Double.parseDouble(Session[3]) / 1000000;
			Longitude = Double.parseDouble(Session[4]) / 1000000;
		}

		int languageChoice = 0;
		dbmaster.openDatabase();
		languageChoice = dbmaster.getLanguage();
		dbmaster.close();
		lang = String.valueOf(languageChoice);
		// Choice 2 selects English; any other value selects the "in" locale.
		if (lang.equals("2")) {
			setLocale("en");
		} else {
			setLocale("in");
		}

		RelativeLayout header = (RelativeLayout) findViewById(R.id.inc_header);
	    
		TextView TVJudulNya = (TextView) header.findViewById(R.id.TVJudul);
		UiUtils.setHeaderTitle(TVJudulNya, true, this, R.string.NearDriverHeaderJudul);
		
		ImageButton BTBack = (ImageButton) header.findViewById(R.id.BTBack);
		BTBack.setOnClickListener(new NearDriverBackListener(this));
		
		ImageButton BTRefresh = (ImageButton) header.findViewById(R.id.BTRefresh);
		BTRefresh.setOnClickListener(new NearDriverClickListener(this));

		LLLoading = (RelativeLayout) findViewById(R.id.DialogLoading);
		LLLoading.setOnClickListener(new NearDriverHideListener(this));
	}

	// Static accessors
	public static void callGoHome(NearDriver driver) {
		driver.GoHome();
	}

	/**
	 * Returns the array it stored, so a caller can assign and use it in one expression.
	 */
	public static DriverLocation[] setDriverLoc(NearDriver driver, DriverLocation[] driverLoc) {
		driver.DriverLoc = driverLoc;
		return driverLoc;
	}

	public static void callLoadDrivers(NearDriver driver) {
		driver.LoadDrivers();
	}

	public static DriverLocation[] getDriverLoc(NearDriver driver) {
		return driver.DriverLoc;
	}

	public static void callShowDrivers(NearDriver driver) {
		driver.ShowDrivers();
	}

	public static RelativeLayout getLoading(NearDriver driver) {
		return driver.LLLoading;
	}

	public static String getIDUser(NearDriver driver) {
		return driver.IDUser;
	}

	public static String getToken(NearDriver driver) {
		return driver.Token;
	}

	public static double getLatitude(NearDriver driver) {
		return driver.Latitude;
	}

	public static double getLongitude(NearDriver driver) {
		return driver.Longitude;
	}

	public static String getLang(NearDriver driver) {
		return driver.lang;
	}

	public static ApiClient getApiMaster(NearDriver driver) {
		return driver.ApiMaster;
	}

	public final void setLocale(String lang) {
		try {
			// An empty code leaves the current locale untouched.
			if (lang.equalsIgnoreCase(""))
				return;
			Locale myLocale = new Locale(lang);
			// Changes the process-wide default locale as well as this context's resources, through
			// the deprecated Configuration.locale field covered by the class-level suppression.
			Locale.setDefault(myLocale);
			Configuration configuration = new Configuration();
			configuration.locale = myLocale;
			getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
		} catch (Exception e) {}
	}

	public final void GoHome() {
		Intent Orders = new Intent(NearDriver.this, Home.class);
		startActivity(Orders);
		// Finishing removes this screen, so back from Home does not return here.
		finish();
	}

	public final void LoadDrivers() {
		// An AsyncTask instance can run only once, so each load or refresh creates a new one.
		SendRequestTask task = new SendRequestTask();
		task.execute();
	}

	public final void ShowDrivers() {
		try {
			if (mMap != null) {
				// Clearing first keeps a repeated load from stacking duplicate markers.
				mMap.clear();
				// Recenters at zoom 11; the animation below then zooms to 13 over 2000 ms around
				// the same point.
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Latitude, Longitude), 11.0F));
				for (DriverLocation dl : DriverLoc) {
					BitmapDescriptor iconMarker = BitmapDescriptorFactory.fromResource(R.mipmap.marker_ojek);
					// Type 2 gets the car icon; every other type keeps the marker_ojek icon.
					if (dl.Type == 2) {
						iconMarker = BitmapDescriptorFactory.fromResource(R.mipmap.marker_car);
					}
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position(new LatLng(dl.Latitude, dl.Longitude));
					markerOptions.title("");
					markerOptions.snippet("");
					markerOptions.icon(iconMarker);
					mMap.addMarker(markerOptions);
				}
				mMap.animateCamera(CameraUpdateFactory.zoomTo(13.0F), 2000, null);
			}
		} catch (Exception e) {}
	}

	@SuppressLint("StaticFieldLeak")
	private class SendRequestTask extends AsyncTask<String, Void, String> {
		@Override
		public void onPreExecute() {
			// Runs on the UI thread before the request, so the overlay appears at once.
			LLLoading.setVisibility(View.VISIBLE);
		}

		@Override
		public String doInBackground(String... strings) {
			String Remark = "";
			try {
				MultipartEntity Req = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				Req.addPart("id_user", new StringBody(IDUser));
				Req.addPart("token", new StringBody(Token));
				// Degrees are sent as integer micro-degrees, truncated toward zero, e.g.
				// 106.8166667 becomes 106816666.
				Req.addPart("latitude", new StringBody(String.valueOf((int) (Latitude * 1000000))));
				Req.addPart("longitude", new StringBody(String.valueOf((int) (Longitude * 1000000))));
				Req.addPart("lang", new StringBody(lang));

				// If anything fails, Remark stays "", and onPostExecute cannot parse that.
				Remark = ApiMaster.postRequest("?cmd=llomcvbdft6ywhs", Req);
			} catch (Exception e) {}
			return Remark;
		}

		@Override
		public void onPostExecute(String result) {
			try {
				// Hidden before parsing, so the overlay goes away even when the reply is not JSON.
				LLLoading.setVisibility(View.GONE);

				JSONObject j = new JSONObject(result);
				if (j.has("data_driver")) {
					JSONArray arr = j.getJSONArray("data_driver");
					if (arr.length() != 0) {
						// Each entry gives tipe_driver, latitude and longitude as strings;
						// coordinates arrive in micro-degrees, e.g. "106816666" gives 106.816666.
						DriverLoc = new DriverLocation[arr.length()];

						for (int i = 0; i < arr.length(); i++) {
							int Tipe = Integer.parseInt(arr.getJSONObject(i).getString("tipe_driver"));
							double lat = Double.parseDouble(arr.getJSONObject(i).getString("latitude")) / 1000000;
							double lon = Double.parseDouble(arr.getJSONObject(i).getString("longitude")) / 1000000;

							DriverLoc[i] = new DriverLocation(Tipe, lat, lon);
						}
					} else {
						// An empty list sets DriverLoc to null, so ShowDrivers is skipped and the
						// map keeps its previous markers.
						DriverLoc = null;
					}
				} else if (j.optString("res_code").equals("0")) {
					// A failed request says why.
					Toast.makeText(NearDriver.this, j.getString("res_message"), Toast.LENGTH_LONG).show();
				}
				
				// Also reached when the reply had no data_driver; DriverLoc then still holds the
				// previous list, which is drawn again.
				if (DriverLoc != null) {
					ShowDrivers();
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * One driver's type code and position in degrees, as parsed from the reply.
	 */
	private class DriverLocation {
		public int Type;
		public double Latitude;
		public double Longitude;

		public DriverLocation(int Type, double Latitude, double Longitude) {
			this.Type = Type;
			this.Latitude = Latitude;
			this.Longitude = Longitude;
		}
	}
	
	@Override
    public void onBackPressed() {
		// System back goes to Home rather than to the previous screen.
		GoHome();
     }
}
