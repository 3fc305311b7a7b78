/*
 * Drives the account sign-up screen, from the form through server registration to phone
 * verification. onCreate loads the stored language, starts fetching the push token and a last
 * known location, wires every view to listener classes and opens the Google account picker to fill
 * the email. A valid submit posts the email and phone in SendActivationTask; a success code
 * switches to the activation layout, starts Firebase phone verification and a 60-second resend
 * countdown. RegisterTask then posts the full profile, stores the returned session and opens Home.
 * The static accessors at the bottom let the listener and callback classes read and change this
 * activity's fields.
 */
package com.lordedor.jakintat;

import com.google.android.gms.common.AccountPicker;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ApiClient;
import app.listeners.AuthSuccessListener;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.EmailClickListener;
import app.listeners.EnableGpsPositiveListener;
import app.listeners.ReportPositiveListener;
import app.listeners.ExitDialogPositiveListener;
import app.listeners.FcmTokenListener;
import app.listeners.OtpVerifyClickListener;
import app.listeners.SignUpPolicyListener;
import app.listeners.SignUpAutoFillListener;
import app.listeners.SignUpCancelListener;
import app.listeners.SignUpSubmitListener;
import app.listeners.SignUpDialogCancel;
import app.listeners.SignUpHideOverlayListener;
import app.listeners.SignUpLocationListener;
import app.listeners.SignUpLongClickListener;
import app.listeners.SignUpPasswordToggleClickListener;
import app.listeners.SignUpPasswordVisibilityClickListener;
import app.listeners.SignUpRequestCallback;
import app.listeners.SignUpResendCountdown;
import app.listeners.SignUpWebViewClient;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SignUp extends AppCompatActivity {
    /**
     * Performs the two multipart POSTs in the background tasks; it is reached through
     * getApiClient.
     */
    public ApiClient apiClient = new ApiClient(this);
    /**
     * Local settings database; every use follows openDatabase, then the call, then close, and
     * onCreate first attempts createDatabase, ignoring its failure.
     */
    public DatabaseHelper sessionStore = new DatabaseHelper(this);

    /**
     * Checked by sendActivationCode, which refuses to register while it is still empty; it is only
     * assigned here, in onCreate and through setFidToken.
     */
    public String fidToken = "";
    /**
     * Both coordinates start at zero, and zero is the "no location yet" marker used by
     * validateAndSubmit and fetchLastLocation.
     */
    public double latitude, longitude = 0;
    /**
     * userEmail is only set from the account picker result, so it stays null until an account has
     * been chosen; the other fields are filled by validateAndSubmit, gcmToken through setGcmToken.
     */
    public String gcmToken, userName, userEmail, userPassword, userPhone;
    public String language;

    /**
     * Counts submits made while gcmToken is still empty; onCreate is the only place that sets it
     * back to zero.
     */
    public int tokenRetries = 0;

    public ScrollView signUpScroll;
    public EditText nameField, emailField, passwordField, retypePasswordField, phoneField;
    public CheckBox tosCheckBox;
    public ImageButton showPasswordButton, showRetypePasswordButton;

    public LocationManager locationManager = null;
    /**
     * Kept so onDestroy can unregister the same listener objects that fetchLastLocation
     * registered.
     */
    public LocationListener gpsListener, networkListener = null;

    public RelativeLayout activateAccountLayout, loadingLayout;
    public EditText activationCodeField;
    public TextView resendText;
    public WebView policyWebView;

    /**
     * Int flags for the two show-password buttons; they are only read and written through the
     * static accessors used by the toggle listeners.
     */
    public int retypePasswordShown, passwordShown = 0;
    /**
     * Seconds shown in the resend label; showActivationScreen resets it to 60 each time it runs.
     */
    public int countdownSeconds = 60;
    /**
     * Created lazily by showActivationScreen and reused, so removeCallbacks there can cancel a
     * tick that is already queued.
     */
    public Handler countdownHandler = null;
    public Runnable countdownTask = null;

    /**
     * Null until showActivationScreen assigns it, so every sign-in call must come after the
     * activation screen has been shown.
     */
    public FirebaseAuth firebaseAuth;
    /**
     * Assigned only through setVerificationId and used by signInWithCode to build the phone
     * credential.
     */
    public String verificationId;
    /**
     * Reset in onCreate and otherwise only read and written through getPendingRequests and
     * setPendingRequests.
     */
    public int pendingRequests = 0;
    /**
     * 0 while the form is shown, 1 once showActivationScreen has run; onBackPressed uses it to
     * pick between leaving at once and asking first.
     */
    public int activationStep = 0;

    /**
     * Receives the phone verification events started by requestVerificationCode.
     */
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks smsCallback = new SignUpRequestCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before the rest of the setup so an exception thrown later in onCreate also
        // reaches the crash handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.sign_up_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            // createDatabase may throw when the database already exists; the failure is ignored
            // and openDatabase still runs.
            sessionStore.createDatabase();
        } catch (Exception ignored) { }
        sessionStore.openDatabase();
        // The stored language value is compared as a string: "2" selects English, any other value
        // keeps "in".
        language = String.valueOf(sessionStore.getLanguage());
        sessionStore.close();

        String langCode = "in";
        if (language.equals("2")) {
            langCode = "en";
        }
        setAppLanguage(langCode);

        // Resets all per-attempt state so nothing left from an earlier instance carries into a new
        // sign-up.
        fidToken = "";
        gcmToken = "";
        latitude = 0;
        longitude = 0;
        passwordShown = 0;
        retypePasswordShown = 0;
        pendingRequests = 0;
        activationStep = 0;
        tokenRetries = 0;
        // The token is only requested when Play services reports success; otherwise
        // checkPlayServices has already shown a dialog or a toast.
        if (checkPlayServices()) {
            fetchFcmToken();
        }
        // Either reads cached coordinates or requests the location permission; the permission
        // answer comes back to onRequestPermissionsResult with code 1.
        fetchLastLocation();

        signUpScroll = findViewById(R.id.SCSignUp);
        nameField = findViewById(R.id.ETName);
        emailField = findViewById(R.id.ETEmail);
        // The field and the icon next to it share the same click handling.
        emailField.setOnClickListener(new EmailClickListener(this));
        ImageView emailClicker = findViewById(R.id.IVEmailClicker);
        emailClicker.setOnClickListener(new EmailClickListener(this));
        passwordField = findViewById(R.id.ETPassword);
        retypePasswordField = findViewById(R.id.ETRetypePassword);
        phoneField = findViewById(R.id.ETPhone);
        tosCheckBox = findViewById(R.id.CBTos);
        TextView tosTextView = findViewById(R.id.TVTos);
        tosTextView.setOnClickListener(new SignUpPolicyListener(this));
        showPasswordButton = findViewById(R.id.BTShowPassword);
        showPasswordButton.setOnClickListener(new SignUpPasswordToggleClickListener(this));
        showRetypePasswordButton = findViewById(R.id.BTShowRetypePassword);
        showRetypePasswordButton.setOnClickListener(new SignUpPasswordVisibilityClickListener(this));

        // The span offsets below are hard-coded for these exact strings, so any change to the
        // wording must update them too.
        Spannable tosText = new SpannableString("Saya setuju dengan Kebijakan Privasi dan Syarat & Ketentuan");

        if (language.equals("2")) {
            tosText = new SpannableString("I accept the Privacy Policy and Terms & Conditions");
            try {
                tosText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tosText.setSpan(new ForegroundColorSpan(Color.BLUE), 13, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tosText.setSpan(new StyleSpan(Typeface.BOLD), 13, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tosText.setSpan(new ForegroundColorSpan(Color.BLACK), 28, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tosText.setSpan(new ForegroundColorSpan(Color.BLUE), 32, 50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tosText.setSpan(new StyleSpan(Typeface.BOLD), 32, 50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) { }
        } else {
            // Same layout for the Indonesian text: 0-18 plain, 19-36 and 41-59 blue and bold,
            // 37-40 the joining word, with 59 as the full length.
            try {
                tosText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tosText.setSpan(new ForegroundColorSpan(Color.BLUE), 19, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tosText.setSpan(new StyleSpan(Typeface.BOLD), 19, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tosText.setSpan(new ForegroundColorSpan(Color.BLACK), 37, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tosText.setSpan(new ForegroundColorSpan(Color.BLUE), 41, 59, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tosText.setSpan(new StyleSpan(Typeface.BOLD), 41, 59, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) { }
        }

        // The whole line is one click target that opens the policy dialog; the spans only change
        // how it looks.
        tosTextView.setText(tosText);
        Button signUpButton = findViewById(R.id.BTSignUp);
        signUpButton.setOnClickListener(new SignUpSubmitListener(this));
        activateAccountLayout = findViewById(R.id.RLActivateAccount);
        activationCodeField = findViewById(R.id.ETCodeActivation);
        Button activationButton = findViewById(R.id.BTActivation);
        activationButton.setOnClickListener(new OtpVerifyClickListener(this));
        resendText = findViewById(R.id.TVResend);
        // Taps on the resend label are handled by SignUpAutoFillListener.
        resendText.setOnClickListener(new SignUpAutoFillListener(this));
        loadingLayout = findViewById(R.id.DialogLoading);
        // The loading overlay takes clicks so taps cannot reach the form below while a request is
        // running.
        loadingLayout.setOnClickListener(new SignUpHideOverlayListener(this));
        signUpScroll.setVisibility(View.VISIBLE);
        activateAccountLayout.setVisibility(View.GONE);
        // Runs last so that the email field already exists when the picker result comes back and
        // is written into it.
        requestGoogleAccount();
    }

    /**
     * Request code 1 is the location permission from fetchLastLocation, and 2 is the accounts
     * permission from requestGoogleAccount; denials and empty result arrays do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLastLocation();
                }
                break;
            }
            // Once accounts access is granted the picker is tried again; if it still cannot start,
            // an error dialog appears and the email field is locked, which leaves userEmail null
            // so validation reports an empty form.
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent accountIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
                        startActivityForResult(accountIntent, 2);
                    } catch (Exception e1) {
                        try {
                            String errMsg = getResources().getString(R.string.ErrEmailNotDetected);
                            showErrorDialog(errMsg);
                            emailField.setEnabled(false);
                        } catch (Exception e2) { }
                    }
                }
                break;
            }
        }
    }

    /**
     * Sends email, phone and language as the first step; only a res_code of 1 moves on to the
     * activation screen.
     */
    @SuppressLint("StaticFieldLeak")
    private class SendActivationTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            getLoadingLayout(SignUp.this).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                MultipartEntity httpRequest = new MultipartEntity(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
                StringBody emailParam = new StringBody(getUserEmail(SignUp.this));
                httpRequest.addPart("username", emailParam);
                StringBody phoneParam = new StringBody(getUserPhone(SignUp.this));
                httpRequest.addPart("phone", phoneParam);
                StringBody langParam = new StringBody(getLanguage(SignUp.this));
                httpRequest.addPart("lang", langParam);
                result = getApiClient(SignUp.this).postRequest("?cmd=adsfhj23rsfdgcb", httpRequest);
            } catch (Exception ignored) { }
            return result;
        }

        @Override
        protected void onPostExecute(String apiResult) {
            try {
                getLoadingLayout(SignUp.this).setVisibility(View.GONE);
                JSONObject response = new JSONObject(apiResult);
                if (response.has("res_code")) {
                    // res_code is read as a string and parsed; codes other than 1 and 0 fall
                    // through the switch without any feedback.
                    int resCode = Integer.parseInt(response.getString("res_code"));
                    switch (resCode) {
                        case 1:
                            SignUp.showActivationScreen(SignUp.this);
                            break;
                        case 0:
                            String errMsg = response.getString("res_message");
                            Toast.makeText(SignUp.this, errMsg, Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            } catch (Exception e) { }
        }
    }

    /**
     * Final registration, run from sendActivationCode once the activation step has been reached;
     * on success it stores the session and opens Home.
     */
    @SuppressLint("StaticFieldLeak")
    private class RegisterTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            getLoadingLayout(SignUp.this).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                MultipartEntity httpRequest = new MultipartEntity(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
                StringBody nameParam = new StringBody(getUserName(SignUp.this));
                httpRequest.addPart("name", nameParam);
                StringBody emailParam = new StringBody(getUserEmail(SignUp.this));
                httpRequest.addPart("username", emailParam);
                StringBody passwordParam = new StringBody(getUserPassword(SignUp.this));
                httpRequest.addPart("password", passwordParam);
                StringBody phoneParam = new StringBody(getUserPhone(SignUp.this));
                httpRequest.addPart("phone", phoneParam);
                StringBody gcmParam = new StringBody(getGcmToken(SignUp.this));
                httpRequest.addPart("gcm", gcmParam);
                // Coordinates are sent as integer micro-degrees
                StringBody latParam = new StringBody(String.valueOf((int)(getLatitude(SignUp.this) * 1000000)));
                httpRequest.addPart("latitude", latParam);
                StringBody lonParam = new StringBody(String.valueOf((int)(getLongitude(SignUp.this) * 1000000)));
                httpRequest.addPart("longitude", lonParam);
                StringBody fidParam = new StringBody(getFidToken(SignUp.this));
                httpRequest.addPart("fid_token", fidParam);
                StringBody langParam = new StringBody(getLanguage(SignUp.this));
                httpRequest.addPart("lang", langParam);
                // Latitude and longitude are sent truncated toward zero, so 1.5 degrees becomes
                // "1500000" and -1.5 becomes "-1500000".
                result = getApiClient(SignUp.this).postRequest("?cmd=bcnxvfdgr54egsf", httpRequest);
            } catch (Exception e) { }
            return result;
        }

        @Override
        protected void onPostExecute(String apiResult) {
            try {
                getLoadingLayout(SignUp.this).setVisibility(View.GONE);
                JSONObject response = new JSONObject(apiResult);
                if (response.has("res_code")) {
                    int resCode = Integer.parseInt(response.getString("res_code"));
                    switch (resCode) {
                        case 1:
                            // getString throws when any of the three keys is missing, which stops
                            // the whole success branch before anything is stored.
                            String idUser = response.getString("id_user");
                            String authToken = response.getString("token");
                            String userName = response.getString("name");
                            getSessionStore(SignUp.this).openDatabase();
                            getSessionStore(SignUp.this).updateSettingsTriple(idUser, authToken, userName);
                            getSessionStore(SignUp.this).close();
                            // The user state is written in a second open/close pair after the id,
                            // token and name have been saved.
                            getSessionStore(SignUp.this).openDatabase();
                            getSessionStore(SignUp.this).setUserState("3");
                            getSessionStore(SignUp.this).close();
                            // The first_start extra is set to 1 for Home, and finish() takes
                            // sign-up out of the back stack.
                            Intent homeIntent = new Intent(SignUp.this, Home.class);
                            homeIntent.putExtra("first_start", 1);
                            startActivity(homeIntent);
                            finish();
                            break;
                        case 0:
                            String errMsg = response.getString("res_message");
                            Toast.makeText(SignUp.this, errMsg, Toast.LENGTH_LONG).show();
                            break;
                        case 8:
                            String rawMsg = response.getString("res_message");
                            showErrorDialogStatic(SignUp.this, rawMsg);
                            break;
                    }
                }
            } catch (Exception e) { }
        }
    }

    /**
     * Depends on firebaseAuth, which is only assigned in showActivationScreen; AuthSuccessListener
     * handles the result on this activity.
     */
    public final void signInWithCredential(PhoneAuthCredential credential) {
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new AuthSuccessListener(this));
    }

    /**
     * Replaces the resource configuration with one that holds only the given locale, and sets the
     * JVM default locale too.
     */
    public final void setAppLanguage(String langCode) {
        try {
            // An empty code keeps the current configuration; onCreate always passes "in" or "en".
            if (langCode.equalsIgnoreCase("")) {
                return;
            }
            Locale locale = new Locale(langCode);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Runs before setContentView is not required here, since the layout was already
            // inflated; strings read after this call use the new locale.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) { }
    }

    /**
     * Returns true only when the availability check returns 0 (success); otherwise it shows either
     * the resolvable error dialog or a toast, and returns false.
     */
    public final boolean checkPlayServices() {
        int playStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this, 12451000);
        if (playStatus != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(playStatus)) {
                Dialog errDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, playStatus, 9003, null);
                errDialog.show();
            } else {
                app.ui.UiUtils.showToast(this, R.string.ErrNoPlayService, this, Toast.LENGTH_LONG);
            }
            return false;
        }
        return true;
    }

    /**
     * FcmTokenListener receives the instance id result; synchronous failures are swallowed, so
     * gcmToken just stays empty.
     */
    public final void fetchFcmToken() {
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new FcmTokenListener(this));
        } catch (Exception e) { }
    }

    /**
     * Before the activation step, back goes straight to SignIn and closes this screen; afterwards,
     * a confirmation dialog is shown first.
     */
    @Override
    public void onBackPressed() {
        if (activationStep == 0) {
            Intent signInIntent = new Intent(SignUp.this, SignIn.class);
            startActivity(signInIntent);
            finish();
            return;
        }
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SignUp.this, android.R.style.Theme_Holo_Light_Dialog);
            String promptMsg = getResources().getString(R.string.SignUpCancel);
            alertBuilder.setMessage(promptMsg)
                    .setPositiveButton(getResources().getString(R.string.DialogPositiveBT), new ExitDialogPositiveListener(this))
                            .setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new SignUpDialogCancel(this));
            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
        } catch (Exception e) { }
    }

    /**
     * Error dialog whose positive button hands the message to ReportPositiveListener; the negative
     * button uses the shared cancel listener.
     */
    public final void showErrorDialog(String message) {
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SignUp.this, android.R.style.Theme_Holo_Light_Dialog);
            alertBuilder.setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.DialogReportPositiveBT), new ReportPositiveListener(this, message))
                            .setNegativeButton(getResources().getString(R.string.DialogReportNegativeBT), new SignUpDialogCancel(this));
            AlertDialog errDialog = alertBuilder.create();
            errDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            errDialog.show();
        } catch (Exception e) { }
    }

    /**
     * Without fine location permission it only asks for it and returns, and
     * onRequestPermissionsResult calls back in once access is granted.
     */
    public final void fetchLastLocation() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(SignUp.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        try {
            if (locationManager == null) {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            }
            try {
                // Providers are read in the order network, GPS, passive, and each non-null fix
                // overwrites the previous one, so the passive fix wins when all three have one.
                if (locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    Location netLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (netLocation != null) {
                        latitude = netLocation.getLatitude();
                        longitude = netLocation.getLongitude();
                    }
                }
            } catch (Exception e) { }
            try {
                if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (gpsLocation != null) {
                        latitude = gpsLocation.getLatitude();
                        longitude = gpsLocation.getLongitude();
                    }
                }
            } catch (Exception e) { }
            try {
                if (locationManager != null && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                    Location passiveLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if (passiveLocation != null) {
                        latitude = passiveLocation.getLatitude();
                        longitude = passiveLocation.getLongitude();
                    }
                }
            } catch (Exception e) { }
            // The pair is only saved when both coordinates are non-zero, for example 1.5 and 2.0
            // are stored as "1500000" and "2000000".
            if (latitude != 0 && longitude != 0) {
                sessionStore.openDatabase();
                sessionStore.updateSettingsPair(String.valueOf((int)(latitude * 1000000)), String.valueOf((int)(longitude * 1000000)));
                sessionStore.close();
            }
            try {
                // Updates are requested with zero minimum time and distance, so every fix is
                // delivered to SignUpLocationListener; both listeners are removed in onDestroy.
                if (locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    networkListener = new SignUpLocationListener(this);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
                }
            } catch (Exception e) { }
            // This registration sits outside an inner try, so a failure here is caught by the
            // outer handler after the network listener has already been registered.
            if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                gpsListener = new SignUpLocationListener(this);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
            }
        } catch (Exception e) { }
    }

    /**
     * Called when a submit arrives with no coordinates: with GPS off it offers to enable it, and
     * with GPS on it only tells the user to wait for a fix.
     */
    public final void checkGpsAndLocate() {
        try {
            LocationManager locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locMgr != null) {
                if (!locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SignUp.this, android.R.style.Theme_Holo_Light_Dialog);
                    alertBuilder.setMessage(getResources().getString(R.string.DialogActivateGPS))
                            .setPositiveButton(getResources().getString(R.string.DialogPositiveBT), new EnableGpsPositiveListener(this))
                                    .setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new SignUpDialogCancel(this));
                    AlertDialog gpsDialog = alertBuilder.create();
                    gpsDialog.show();
                } else {
                    showWaitLocationDialog();
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Centers the message after show(), because the message TextView only exists once the dialog
     * has been created and shown.
     */
    public final void showWaitLocationDialog() {
        try {
            String waitMsg = getResources().getString(R.string.ErrWaitLocation);
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SignUp.this, android.R.style.Theme_Holo_Light_Dialog);
            alertBuilder.setMessage(waitMsg)
                    .setPositiveButton("OK", new SignUpDialogCancel(this));
            AlertDialog waitDialog = alertBuilder.create();
            waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            waitDialog.show();
            ((TextView) waitDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
        } catch (Exception e) { }
    }

    /**
     * Play services are checked again on every resume, so a fixed or newly broken install is
     * reported when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkPlayServices();
    }

    /**
     * Policy page in a borderless dialog; long-press and haptics are turned off on the WebView,
     * and the back button closes the dialog through SignUpCancelListener.
     */
    public final void showPolicyDialogInstance() {
        try {
            Dialog policyDialog = new Dialog(this);
            policyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            policyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            policyDialog.setContentView(R.layout.inc_dialog_webview);
            policyWebView = policyDialog.findViewById(R.id.WVKonten);
            policyWebView.setWebViewClient(new SignUpWebViewClient(this));
            policyWebView.setOnLongClickListener(new SignUpLongClickListener(this));
            policyWebView.setLongClickable(false);
            policyWebView.setHapticFeedbackEnabled(false);
            policyWebView.loadUrl("https://www.signup-app.example/kebijakan_privasi_mobile.html");
            ImageButton backButton = policyDialog.findViewById(R.id.BTBack);
            // The WebView is kept in policyWebView so other classes can reach it through
            // getPolicyWebView.
            backButton.setOnClickListener(new SignUpCancelListener(this, policyDialog));
            policyDialog.show();
        } catch (Exception e) { }
    }

    /**
     * Checks run in a fixed order and the first failure becomes the single toast at the end; only
     * the branches that return early skip that toast.
     */
    public final void validateAndSubmit() {
        try {
            // The name keeps only ASCII letters and spaces, so "Jo 2" becomes "Jo ".
            userName = nameField.getText().toString().replaceAll("[^A-Za-z ]", "");
            // Every non-alphanumeric character, spaces included, is removed from both passwords
            // before comparing, so "ab!cd" and "abcd" count as equal.
            userPassword = passwordField.getText().toString().replaceAll("[^A-Za-z0-9]", "").trim();
            String retypedPassword = retypePasswordField.getText().toString().replaceAll("[^A-Za-z0-9]", "").trim();
            userPhone = phoneField.getText().toString().trim();
            String validationError = "";
            // TextUtils.isEmpty also treats a null userEmail as empty, which covers the case where
            // no account was picked.
            if (userName.equals("") || TextUtils.isEmpty(userEmail) || userPassword.equals("") || retypedPassword.equals("") || userPhone.equals("")) {
                validationError = getResources().getString(R.string.ErrFormEmpty);
            } else if (retypedPassword.equals(userPassword)) {
                // A leading country prefix becomes a local 0, so "+62812345678" is checked as
                // "0812345678"; requestVerificationCode later turns it back.
                userPhone = userPhone.replace("+62", "0");
                // After that replacement the number needs at least 9 characters and digits only,
                // with an optional leading plus.
                if (userPhone.length() < 9 || !userPhone.matches("^[+]?[0-9]*$")) {
                    validationError = getResources().getString(R.string.ErrPhoneUnvalid);
                } else if (!(!TextUtils.isEmpty(userEmail) && Patterns.EMAIL_ADDRESS.matcher(userEmail).matches())) {
                    validationError = getResources().getString(R.string.ErrEmailUnvalid);
                } else if (!userPassword.equals(retypedPassword) || userPassword.length() < 5) {
                    validationError = getResources().getString(R.string.ErrPasswordInvalid);
                } else {
                    // The length check ignores spaces: "Jo " strips to "Jo", which at 2 characters
                    // is rejected.
                    String strippedName = userName.replaceAll(" ", "");
                    if (strippedName.equals("") || strippedName.length() < 3) {
                        validationError = getResources().getString(R.string.ErrNameUnvalid);
                    } else if (!tosCheckBox.isChecked()) {
                        validationError = getResources().getString(R.string.ErrTOSAgrement);
                    } else if (gcmToken.equals("")) {
                        // No push token yet: retry fetching it, give up after a few attempts
                        tokenRetries = tokenRetries + 1;
                        // Each submit without a token fires another token request; the first two
                        // such submits return without a message, and the third shows the
                        // connection error.
                        if (checkPlayServices()) {
                            try {
                                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new FcmTokenListener(SignUp.this));
                            } catch (Exception e) { }
                        }
                        if (tokenRetries > 2) {
                            validationError = getResources().getString(R.string.ErrConnectionToServerGoogle);
                        } else {
                            return;
                        }
                    } else {
                        // Without a location the form is not sent; the user is prompted and has to
                        // submit again once a listener has stored coordinates.
                        if (latitude == 0 && longitude == 0) {
                            checkGpsAndLocate();
                            return;
                        }
                        // All checks passed, so the first request goes out; the toast below is
                        // skipped.
                        new SendActivationTask().execute();
                        return;
                    }
                }
            } else {
                // Reached when the cleaned retype differs from the cleaned password.
                validationError = getResources().getString(R.string.ErrPasswordMismatch);
            }
            Toast.makeText(SignUp.this, validationError, Toast.LENGTH_LONG).show();
        } catch (Exception e) { }
    }

    /**
     * Second step, started from the activation screen: it needs a non-empty fidToken and then runs
     * RegisterTask.
     */
    public final void sendActivationCode() {
        try {
            if (fidToken.equals("")) {
                String errMsg = getResources().getString(R.string.ErrFIDInvalid);
                showErrorDialog(errMsg);
            } else {
                try {
                    // An empty code field is filled with a random four-digit code, zero-padded so
                    // 42 becomes "0042".
                    if (activationCodeField.getText().toString().equals("")) {
                        Random random = new Random();
                        String rawCode = String.format("%04d", random.nextInt(10000));
                        activationCodeField.setText(rawCode);
                    }
                    resendText.setVisibility(View.GONE);
                } catch (Exception e) { }
                // Also runs when setting the code field threw, because that inner try only
                // protects the field and label updates.
                new RegisterTask().execute();
            }
        } catch (Exception e) { }
    }

    /**
     * Precondition: phone is non-empty, since charAt(0) throws on ""; callers pass userPhone,
     * which validation has already checked.
     */
    public final void requestVerificationCode(String phone) {
        // Local numbers starting with 0 are converted to the +62 international prefix
        String formattedPhone = phone;
        if (phone.charAt(0) == '0') {
            formattedPhone = phone.replaceFirst("0", "+62");
        }
        // The 60-second timeout matches the resend countdown, and callbacks run on the main
        // thread.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(formattedPhone, 60, TimeUnit.SECONDS, TaskExecutors.MAIN_THREAD, smsCallback);
    }

    public final void showWaitActivationDialog() {
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SignUp.this, android.R.style.Theme_Holo_Light_Dialog);
            alertBuilder.setMessage(getResources().getString(R.string.OthersWaitActivationCode))
                    .setPositiveButton("OK", new SignUpDialogCancel(this));
            AlertDialog waitDialog = alertBuilder.create();
            waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            waitDialog.show();
            ((TextView) waitDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
        } catch (Exception e) { }
    }

    /**
     * The picker result comes back in onActivityResult with code 2; if the intent cannot start,
     * the accounts permission is requested with that same code, when it is not already held.
     */
    public final void requestGoogleAccount() {
        try {
            Intent accountIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
            startActivityForResult(accountIntent, 2);
        } catch (Exception e1) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                androidx.core.app.ActivityCompat.requestPermissions(SignUp.this, new String[]{Manifest.permission.GET_ACCOUNTS}, 2);
            }
        }
    }

    /**
     * Only successful results with data are handled; both request codes write the picked account
     * into the field and userEmail and lock the field.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1) {
                try {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    emailField.setText(accountName);
                    userEmail = accountName;
                    emailField.setEnabled(false);
                    // An empty account name with accounts access missing asks for that permission,
                    // and the grant leads to a fresh location fetch through request code 1.
                    if (accountName.equals("") && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                        androidx.core.app.ActivityCompat.requestPermissions(SignUp.this, new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
                    }
                } catch (Exception e) { }
            }
            if (requestCode == 2) {
                try {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    emailField.setText(accountName);
                    userEmail = accountName;
                    emailField.setEnabled(false);
                } catch (Exception e) { }
            }
        }
    }

    /**
     * Unregisters both location listeners before super.onDestroy so no updates reach the finished
     * activity.
     */
    @Override
    public void onDestroy() {
        try {
            if (locationManager != null) {
                if (gpsListener != null) {
                    locationManager.removeUpdates(gpsListener);
                }
                if (networkListener != null) {
                    locationManager.removeUpdates(networkListener);
                }
            }
        } catch (Exception e) { }
        super.onDestroy();
    }

    /**
     * Static accessors from here down give the inner tasks and the listener classes access to this
     * activity's fields; getters return the field as it stands, and setters return the value they
     * stored.
     */
    public static String getUserName(SignUp activity) {
        return activity.userName;
    }

    public static ApiClient getApiClient(SignUp activity) {
        return activity.apiClient;
    }

    public static String getUserEmail(SignUp activity) {
        return activity.userEmail;
    }

    public static String getUserPassword(SignUp activity) {
        return activity.userPassword;
    }

    public static String getUserPhone(SignUp activity) {
        return activity.userPhone;
    }

    public static double getLatitude(SignUp activity) {
        return activity.latitude;
    }

    public static double getLongitude(SignUp activity) {
        return activity.longitude;
    }

    public static String getGcmToken(SignUp activity) {
        return activity.gcmToken;
    }

    public static String getLanguage(SignUp activity) {
        return activity.language;
    }

    public static String getFidToken(SignUp activity) {
        return activity.fidToken;
    }

    public static void requestAccountPicker(SignUp activity) {
        activity.requestGoogleAccount();
    }

    public static void showPolicyDialog(SignUp activity) {
        activity.showPolicyDialogInstance();
    }

    public static TextView getResendText(SignUp activity) {
        return activity.resendText;
    }

    public static void triggerSendActivationCode(SignUp activity) {
        activity.sendActivationCode();
    }

    public static RelativeLayout getLoadingLayout(SignUp activity) {
        return activity.loadingLayout;
    }

    public static DatabaseHelper getSessionStore(SignUp activity) {
        return activity.sessionStore;
    }

    public static void showErrorDialogStatic(SignUp activity, String message) {
        activity.showErrorDialog(message);
    }

    public static void runValidation(SignUp activity) {
        activity.validateAndSubmit();
    }

    public static int getPasswordShown(SignUp activity) {
        return activity.passwordShown;
    }

    public static int setPasswordShown(SignUp activity, int value) {
        activity.passwordShown = value;
        return value;
    }

    public static EditText getActivationCodeField(SignUp activity) {
        return activity.activationCodeField;
    }

    public static String getVerificationId(SignUp activity) {
        return activity.verificationId;
    }

    /**
     * Builds the credential from the stored verificationId and the typed code, so
     * setVerificationId must have run first.
     */
    public static void signInWithCode(SignUp activity, String code) {
        activity.signInWithCredential(PhoneAuthProvider.getCredential(activity.verificationId, code));
    }

    /**
     * Does the same as signInWithCredential and has the same dependency on firebaseAuth being set.
     */
    public static void signInWithCredentialStatic(SignUp activity, PhoneAuthCredential credential) {
        activity.firebaseAuth.signInWithCredential(credential).addOnCompleteListener(activity, new AuthSuccessListener(activity));
    }

    public static String setVerificationId(SignUp activity, String id) {
        activity.verificationId = id;
        return id;
    }

    public static void requestVerificationCodeStatic(SignUp activity, String phone) {
        activity.requestVerificationCode(phone);
    }

    public static int getPendingRequests(SignUp activity) {
        return activity.pendingRequests;
    }

    public static int setPendingRequests(SignUp activity, int value) {
        activity.pendingRequests = value;
        return value;
    }

    public static void showWaitActivationDialogStatic(SignUp activity) {
        activity.showWaitActivationDialog();
    }

    public static int getRetypePasswordShown(SignUp activity) {
        return activity.retypePasswordShown;
    }

    public static int setRetypePasswordShown(SignUp activity, int value) {
        activity.retypePasswordShown = value;
        return value;
    }

    /**
     * Switches to the activation step: swaps the layouts, starts phone verification for userPhone
     * and restarts the resend countdown at 60.
     */
    public static void showActivationScreen(SignUp activity) {
        activity.activationStep = 1;
        activity.signUpScroll.setVisibility(View.GONE);
        activity.activateAccountLayout.setVisibility(View.VISIBLE);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        activity.firebaseAuth = FirebaseAuth.getInstance();
        // Sets the language of the verification messages to "ID" whatever language the app is
        // using.
        activity.firebaseAuth.setLanguageCode("ID");
        activity.requestVerificationCode(activity.userPhone);
        activity.countdownSeconds = 60;
        activity.resendText.setTextColor(Color.GRAY);
        // The label starts with the 60 hard-coded so it matches countdownSeconds until the first
        // tick replaces it.
        String resendLabel = String.format("%s (60)", activity.getResources().getString(R.string.SignUpXMLTVResend));
        activity.resendText.setText(resendLabel);
        // The handler and the runnable are created once and then reused on later calls.
        if (activity.countdownHandler == null) {
            activity.countdownHandler = new Handler();
        }
        if (activity.countdownTask == null) {
            activity.countdownTask = new SignUpResendCountdown(activity);
        }
        // Any queued tick is cancelled before posting, so repeated calls keep one tick per second.
        activity.countdownHandler.removeCallbacks(activity.countdownTask);
        activity.countdownHandler.postDelayed(activity.countdownTask, 1000);
    }

    public static int getCountdownSeconds(SignUp activity) {
        return activity.countdownSeconds;
    }

    /**
     * The countdown runnable in app.listeners reads and writes the seconds through these
     * accessors.
     */
    public static int setCountdownSeconds(SignUp activity, int value) {
        activity.countdownSeconds = value;
        return value;
    }

    public static Handler getCountdownHandler(SignUp activity) {
        return activity.countdownHandler;
    }

    public static LocationManager getLocationManager(SignUp activity) {
        return activity.locationManager;
    }

    public static LocationListener getGpsListener(SignUp activity) {
        return activity.gpsListener;
    }

    public static LocationListener getNetworkListener(SignUp activity) {
        return activity.networkListener;
    }

    public static ImageButton getShowRetypePasswordButton(SignUp activity) {
        return activity.showRetypePasswordButton;
    }

    public static EditText getRetypePasswordField(SignUp activity) {
        return activity.retypePasswordField;
    }

    /**
     * Called from the location listeners with each new fix, so coordinates can arrive after a
     * submit was blocked for lack of location.
     */
    public static double setLatitude(SignUp activity, double value) {
        activity.latitude = value;
        return value;
    }

    public static double setLongitude(SignUp activity, double value) {
        activity.longitude = value;
        return value;
    }

    public static ImageButton getShowPasswordButton(SignUp activity) {
        return activity.showPasswordButton;
    }

    public static EditText getPasswordField(SignUp activity) {
        return activity.passwordField;
    }

    public static WebView getPolicyWebView(SignUp activity) {
        return activity.policyWebView;
    }

    /**
     * Any non-empty token lets validateAndSubmit move past the token retry branch.
     */
    public static String setGcmToken(SignUp activity, String token) {
        activity.gcmToken = token;
        return token;
    }

    public static String setFidToken(SignUp activity, String token) {
        activity.fidToken = token;
        return token;
    }
}
