/*
 * Shows a sign-in screen and posts the entered username and password to a server, together with a
 * push token, scaled coordinates and the stored language code. onCreate reads the language from
 * the local database and sets the locale. It then starts token registration and location lookup,
 * and attaches click listeners that each receive this activity. validateAndSignIn lets a request
 * go only when both fields are non-empty, gcm_token is non-empty and both coordinates are nonzero;
 * it then runs LoginTask off the main thread. The static getters and setters at the end give those
 * listener objects read and write access to the activity's fields. A success response stores
 * session data locally and opens Home.
 */
package com.lordedor.jakintat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.listeners.DialogPositiveListener;
import app.listeners.FcmTokenListener;
import app.listeners.ForgotPasswordClickListener;
import app.listeners.LoadingDismissListener;
import app.listeners.PasswordToggleListener;
import app.listeners.ReportPositiveListener;
import app.listeners.SignInCancelListener;
import app.listeners.SignInCloseListener;
import app.listeners.SignInClickListener;
import app.listeners.SignInLocationListener;
import app.listeners.SignInSettingsListener;
import app.listeners.SignUpClickListener;
import app.listeners.LocationUpdateListener;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.ApiClient;

import app.ui.UiUtils;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;

import com.google.firebase.iid.FirebaseInstanceId;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.util.Locale;

import org.json.JSONObject;

public class SignIn extends AppCompatActivity {

	/**
	 * Both helpers are built when the activity object is constructed, and each holds a reference
	 * to it.
	 */
	public ApiClient mApi = new ApiClient(this);
	public DatabaseHelper mDbhelper = new DatabaseHelper(this);
	/**
	 * An empty string means no token has arrived yet; validateAndSignIn treats "" as not ready,
	 * and setGcmToken is the static way to fill it.
	 */
	public String gcm_token = "";
	/**
	 * Zero in either coordinate counts as unknown everywhere in this class, so a real reading of
	 * exactly 0 is treated the same as no fix.
	 */
	public double latitude;
	public double longitude = 0;
	/**
	 * Flag exposed through getPasswordShown and setPasswordShown; onCreate resets it to 0.
	 */
	public int passwordShown = 0;
	public String username;
	public String password;
	/**
	 * Counts sign-in taps made while gcm_token is still empty; only onCreate resets it.
	 */
	public int login_attempts;
	/**
	 * Language code from the database; "2" selects English and any other value selects "in".
	 */
	public String language;

	public EditText username_field;
	public EditText password_field;
	public ImageButton show_password_button;
	public RelativeLayout loading_dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installs the handler for uncaught exceptions on every thread in the process, not only
		// this activity.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		setContentView(R.layout.sign_in_layout);

		// Turns off StrictMode detection for the main thread, so disk and network calls made on it
		// are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// A failure in createDatabase is ignored, and openDatabase below still runs.
		try {
			mDbhelper.createDatabase();
		} catch (Exception err) {}

		passwordShown = 0;
		latitude = 0;
		longitude = 0;

		mDbhelper.openDatabase();
		// String.valueOf turns whatever getLanguage returns into text; only the exact string "2"
		// picks English in the check below.
		language = String.valueOf(mDbhelper.getLanguage());
		mDbhelper.close();

		if (language.equals("2")){
			setLocale("en");
		} else {
			setLocale("in");
		}

		login_attempts = 0;
		// Token registration starts only when Play services report success; otherwise
		// checkPlayServices has already shown a dialog or a toast.
		if (checkPlayServices()) {
			registerFcmToken();
		}

		// May raise a permission prompt; the answer comes back through onRequestPermissionsResult,
		// which calls this again.
		requestLocation();

		username_field = (EditText) findViewById(R.id.ETUsername);
		password_field = (EditText) findViewById(R.id.ETPassword);
		show_password_button = (ImageButton) findViewById(R.id.BTShow);

		show_password_button.setOnClickListener(new PasswordToggleListener(this));

		Button btn;

		btn = (Button) findViewById(R.id.BTSignIn);
		btn.setOnClickListener(new SignInClickListener(this));

		btn = (Button) findViewById(R.id.BTSignUp);
		btn.setOnClickListener(new SignUpClickListener(this));

		TextView lnk;

		lnk = (TextView) findViewById(R.id.TVForgotPassword);
		lnk.setOnClickListener(new ForgotPasswordClickListener(this));

		loading_dialog = (RelativeLayout) findViewById(R.id.DialogLoading);
		// The loading overlay is clickable too, so a tap on it is handled while a request runs.
		loading_dialog.setOnClickListener(new LoadingDismissListener(this));
	}

	/**
	 * Check if play service is installed or not
	 * @return true if play service is installed.
	 */
	public final boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		// A result of 0 is ConnectionResult.SUCCESS; any other code is handled as unavailable
		// below.
		int resultCode = googleAPI.isGooglePlayServicesAvailable(this, 12451000);

		if (resultCode != 0) {
			// Recoverable errors get Google's own resolution dialog, other errors a long toast;
			// both paths return false.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Dialog dialog = googleAPI.getErrorDialog(this, resultCode, 9003, null);
				dialog.show();
			} else {
				UiUtils.showToast(this, R.string.ErrNoPlayService, this, Toast.LENGTH_LONG);
			}
			return false;
		}
		return true;
	}

	/**
	 * Register the FCM token
	 */
	public final void registerFcmToken() {
		try{
			// Registration is asynchronous: the success listener receives this activity, and this
			// method returns before any token exists. An exception while starting the request is
			// dropped, which leaves gcm_token unchanged.
			FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new FcmTokenListener(this));
		}
		catch(Exception err)
		{

		}

	}

	/**
	 * Handles the back button press event
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so Back only opens this confirmation dialog; the
		// positive and negative listeners decide what happens next.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		builder.setMessage(getResources().getString(R.string.HomeDialogCloseApp));
		builder.setPositiveButton(getResources().getString(R.string.DialogPositiveBT), new SignInCloseListener(this));
		builder.setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new SignInCancelListener(this));
		AlertDialog dialog = builder.create();
		UiUtils.showDialog(Color.TRANSPARENT, dialog.getWindow(), dialog);
	}

	/**
	 * Handles the sign in button click
	 * @param sign_in the current activity
	 */
	public static void validateAndSignIn(final SignIn sign_in) {

		// Every "+62" is replaced with "0", then all apostrophes are removed; for example
		// "+628123'4" becomes "08123'4" and then "081234". The username is not trimmed.
		sign_in.username = sign_in.username_field.getText().toString().replace("+62", "0").replaceAll("'", "");
		// The password has apostrophes removed before trim, so an input of only quotes and spaces
		// ends up empty.
		sign_in.password = sign_in.password_field.getText().toString().replaceAll("'", "").trim();

		// The empty check runs on the cleaned values, so input that was stripped away is refused
		// here.
		if (sign_in.username.equals("") || sign_in.password.equals("")) {
			Toast.makeText(sign_in, sign_in.getResources().getString(R.string.SignInFieldEmpty), Toast.LENGTH_LONG).show();
			return;
		}

		// Each tap without a token retries registration. Taps 1 and 2 return silently, and tap 3
		// and later show the connection error; for example login_attempts 3 fails the <=2 test and
		// reaches the toast.
		if (sign_in.gcm_token.equals("")) {
			sign_in.login_attempts++;
			if (sign_in.checkPlayServices()) {
				sign_in.registerFcmToken();
			}
			if (sign_in.login_attempts<=2) return;
			Toast.makeText(sign_in, sign_in.getResources().getString(R.string.ErrConnectionToServerGoogle), Toast.LENGTH_LONG).show();
			return;
		}

		// Either coordinate being 0 blocks sign-in until a fix arrives through the location
		// listeners.
		if (sign_in.latitude==0 || sign_in.longitude==0) {
			final LocationManager manager = (LocationManager) sign_in.getSystemService( Context.LOCATION_SERVICE);
			// With no location service the tap just returns, with no message.
			if (manager == null) return;
			// If GPS is off, the user is offered settings; the negative button uses the same close
			// listener as the back dialog.
			if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(sign_in, android.R.style.Theme);
				builder.setMessage(sign_in.getResources().getString(R.string.MainDialogActivateGPS))
					.setPositiveButton(sign_in.getResources().getString(R.string.DialogPositiveBT), new SignInSettingsListener(sign_in));
				builder.setNegativeButton(sign_in.getResources().getString(R.string.DialogNegativeBT), new SignInCloseListener(sign_in));
				final AlertDialog b = builder.create();
				b.show();
				return;
			}
			// GPS is on but no fix exists yet, so a wait message is shown. The message view is
			// looked up only after show(), and any exception here just skips the dialog.
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(sign_in, android.R.style.Theme_Holo_Light_Dialog);
				builder.setMessage(sign_in.getResources().getString(R.string.ErrWaitLocation)).setPositiveButton("OK", new SignInCancelListener(sign_in));
				android.app.AlertDialog dialog = builder.create();
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.show();
				((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
			} catch(Exception err) {}
			return;
		}
		// LoginTask is a non-static inner class, so this static method creates it through the
		// sign_in instance.
		sign_in.new LoginTask().execute();
	}

	/**
	 * Request the user location.
	 */
	public LocationManager locationManager = null;
	/**
	 * Kept in a field so onDestroy can unregister it.
	 */
	public LocationListener networkListener = null;
	/**
	 * Kept in a field so onDestroy can unregister it.
	 */
	public LocationListener gpsListener;
	/**
	 * Without fine-location permission, it only requests it and returns. With permission, it reads
	 * the last known fix from network, then GPS, then passive; each non-null result overwrites the
	 * earlier ones, so passive wins over GPS and GPS over network. It then saves the result and
	 * subscribes for live updates.
	 */
	public final void requestLocation() {
		if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
			// Request code 1 is the only code onRequestPermissionsResult reacts to.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
		} else {
			try {
				if (locationManager == null) {
					locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				}

				@SuppressLint("MissingPermission") Location location = null;

				try {
					if (locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				} catch (Exception err1) {}

				try {
					if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				} catch (Exception err1) {}

				try {
					if (locationManager != null && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
						location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				} catch (Exception err1) {}

				// The fix is saved only when both coordinates are nonzero, matching the sentinel
				// used by validateAndSignIn.
				if (latitude != 0 && longitude!=0) {
					mDbhelper.openDatabase();
					// Degrees are multiplied by 1e6 and cast to int, which truncates toward zero;
					// for example -6.5 becomes "-6500000" and 106.5 becomes "106500000".
					mDbhelper.updateSettingsPair(String.valueOf((int)(latitude*1e6)), String.valueOf((int)(longitude*1e6)));
					mDbhelper.close();
				}

				try {
					if (locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						networkListener = new LocationUpdateListener(this);
						// A minimum time and distance of 0 asks for every update the provider
						// produces.
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
					}
				} catch (Exception err1) {}

				// Unlike the network request, this GPS request has no inner try, so an exception
				// here ends the method through the outer catch.
				if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					gpsListener = new SignInLocationListener(this);
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
				}
			} catch (Exception err) { }
		}
	}

	/**
	 * Shows message dialog to the user
	 * @param message the message that is shown to the user
	 */
	public final void showMessageDialog(String message) {
		// The positive button goes to DialogPositiveListener and the negative one to the shared
		// cancel listener; any exception skips the dialog without a message.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
			builder.setMessage(message).setPositiveButton(getResources().getString(R.string.DialogPositiveBT), new DialogPositiveListener(this));
			builder.setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new SignInCancelListener(this));
			AlertDialog dialog = builder.create();
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
		} catch (Exception err) {}
	}

	/**
	 * Shows report dialog to the user
	 * @param message the message that is shown to the user
	 */
	public final void showReportDialog(String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
			// The report listener is also given the message text, so the positive action can use
			// what was shown.
			builder.setMessage(message).setPositiveButton(getResources().getString(R.string.DialogReportPositiveBT), new ReportPositiveListener(this, message));
			builder.setNegativeButton(getResources().getString(R.string.DialogReportNegativeBT),new SignInCancelListener(this));
			AlertDialog dialog = builder.create();
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
		} catch (Exception err) {}
	}

	/**
	 * Custom class to load the user account data from server
	 */
	@SuppressLint("StaticFieldLeak")
	private class LoginTask extends AsyncTask<String, Void, String> {
		@Override
		public void onPreExecute() {
			loading_dialog.setVisibility(View.VISIBLE);
		}

		@Override
		public String doInBackground(String... values) {
			// An empty result is returned on any failure. Parsing "" in onPostExecute then throws
			// and is caught, so the user only sees the overlay disappear.
			String result = "";
			try {
				MultipartEntity mReq = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				mReq.addPart("username", new StringBody(username));
				mReq.addPart("password", new StringBody(password));
				mReq.addPart("gcm", new StringBody(gcm_token));
				// The same 1e6 scaling and int truncation as the saved settings.
				mReq.addPart("latitude", new StringBody(String.valueOf((int)(latitude*1e6))));
				mReq.addPart("longitude", new StringBody(String.valueOf((int)(longitude*1e6))));
				mReq.addPart("lang", new StringBody(language));
				// The raw response body is passed unchanged to onPostExecute.
				result = mApi.postRequest("?cmd=agshgdter45dghc", mReq);
			} catch (Exception err) {}
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			try {
				// The overlay is hidden before parsing, so it goes away even when the response is
				// malformed.
				loading_dialog.setVisibility(View.GONE);
				JSONObject jsonResponse = new JSONObject(result);
				// res_code is read as a string and parsed. A non-numeric value throws into the
				// catch; 0, 1, 7 and 8 are handled, and any other code does nothing.
				if (jsonResponse.has("res_code")) {
					int responseCode = Integer.parseInt(jsonResponse.getString("res_code"));
					switch (responseCode) {
						case 0:
							Toast.makeText(SignIn.this, jsonResponse.getString("res_message"), Toast.LENGTH_LONG).show();
							break;
						case 1:
							// All three keys are read before any database write, so a missing key
							// throws before any partial session is stored.
							String id_user = jsonResponse.getString("id_user");
							String session_key = jsonResponse.getString("token");
							String name = jsonResponse.getString("name");

							// Each update opens and closes the database on its own.
							mDbhelper.openDatabase();
							mDbhelper.updateSettingsTriple(id_user, session_key, name);
							mDbhelper.close();

							mDbhelper.openDatabase();
							// Stores again the coordinates that were sent with this login.
							mDbhelper.updateSettingsPair(String.valueOf((int)(latitude*1e6)), String.valueOf((int)(longitude*1e6)));
							mDbhelper.close();

							mDbhelper.openDatabase();
							mDbhelper.setUserState("3");
							mDbhelper.close();

							Intent intent = new Intent(SignIn.this, Home.class);
							// Home receives first_start=1, and finish() removes the sign-in screen
							// from the back stack.
							intent.putExtra("first_start", 1);
							startActivity(intent);
							finish();
							break;
						case 7:
							showMessageDialog(jsonResponse.getString("res_message"));
							break;
						case 8:
							showReportDialog(jsonResponse.getString("res_message"));
							break;
					}
				}
			} catch (Exception err) {}
		}
	}

	/**
	 * Handles the location request response.
	 * @param requestCode the request code
	 * @param permissions the permissions
	 * @param grantResults the grant result
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a grant re-runs requestLocation. On denial the coordinates stay 0, so
		// validateAndSignIn keeps stopping at its location check.
		if (requestCode == 1 ) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				requestLocation();
			}
		}
	}

	/**
	 * Handles the activity destroy event.
	 */
	@Override
	public void onDestroy() {
		// Both listeners are unregistered before the activity is torn down, so location callbacks
		// stop reaching it.
		try {
			if (locationManager != null) {
				if (gpsListener != null) locationManager.removeUpdates(gpsListener);
				if (networkListener != null) locationManager.removeUpdates(networkListener);
			}
		} catch(Exception err) {}
		super.onDestroy();
	}

	/**
	 * Resume the activity and the checks the play service.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Play services are rechecked on every resume, which can show the error dialog again. The
		// result is ignored here, so no token registration starts from this path.
		checkPlayServices();
	}

	/**
	 * An empty code returns with nothing changed; otherwise the JVM default locale and the base
	 * context's resource configuration are both switched, and any exception is ignored.
	 */
	public final void setLocale(String lang) {
		try {
			if(lang.equalsIgnoreCase("")) return;
			Locale myLocale = new Locale(lang);
			Locale.setDefault(myLocale);
			Configuration config = new Configuration();
			config.locale = myLocale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		catch(Exception e) {
		}
	}
	/**
	 * These static accessors let the separate listener classes read the activity's fields.
	 */
	public static int getPasswordShown(SignIn signIn) {
		return signIn.passwordShown;
	}
	public static String getUsername(SignIn signIn) {
		return signIn.username;
	}
	public static String getPassword(SignIn signIn) {
		return signIn.password;
	}
	public static String getLanguage(SignIn signIn) {
		return signIn.language;
	}
	public static String getGcmToken(SignIn signIn) {
		return signIn.gcm_token;
	}
	public static double getLatitude(SignIn signIn) {
		return signIn.latitude;
	}
	public static double getLongitude(SignIn signIn) {
		return signIn.longitude;
	}
	public static ApiClient getApiClient(SignIn signIn) {
		return signIn.mApi;
	}
	public static DatabaseHelper getDatabase(SignIn signIn) {
		return signIn.mDbhelper;
	}
	public static LocationManager getLocationManager(SignIn signIn) {
		return signIn.locationManager;
	}
	public static EditText getPasswordField(SignIn signIn) {
		return signIn.password_field;
	}
	public static ImageButton getShowPasswordButton(SignIn signIn) {
		return signIn.show_password_button;
	}
	public static LocationListener getNetworkListener(SignIn signIn) {
		return signIn.networkListener;
	}
	public static LocationListener getGpsListener(SignIn signIn) {
		return signIn.gpsListener;
	}
	public static RelativeLayout getLoadingDialog(SignIn signIn) {
		return signIn.loading_dialog;
	}
	public static void showReportDialog(SignIn signIn, String message) {
		signIn.showReportDialog(message);
	}
	public static void showMessageDialog(SignIn signIn, String message) {
		signIn.showMessageDialog(message);
	}
	/**
	 * Each setter assigns the field and returns the new value.
	 */
	public static double setLatitude(SignIn signIn, double latitude) {
		return signIn.latitude=latitude;
	}
	public static double setLongitude(SignIn signIn, double longitude) {
		return signIn.longitude=longitude;
	}
	public static String setGcmToken(SignIn signIn, String gcm_token) {
		return signIn.gcm_token=gcm_token;
	}
	/**
	 * Returns the stored flag value after assigning it.
	 */
	public static int setPasswordShown(SignIn signIn, int passwordShown) { return signIn.passwordShown=passwordShown; }
}
