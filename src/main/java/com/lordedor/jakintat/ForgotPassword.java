/*
 * Runs a forgot-password screen: the user enters a phone number, the server checks it, Firebase
 * phone verification starts, and an activation request signs the user back in. Control passes from
 * submitPhoneNumber to UsernameCheckTask, which on res_code 1 calls startPhoneVerification;
 * requestActivation later runs ActivationTask, and its success stores the returned user data and
 * opens Home. The field stage (0 on the phone-entry screen, 1 on the code screen) decides what the
 * back button does. submitPhoneNumber only contacts the server once gcmToken is non-empty, and
 * requestActivation only does so once fidToken is non-empty. Static accessors take the activity as
 * an argument and read or write its fields and actions.
 */
package com.lordedor.jakintat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ApiClient;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.ForgotPasswordActivationListener;
import app.listeners.ForgotPasswordCancelListener;
import app.listeners.ForgotPasswordSignInListener;
import app.listeners.ForgotPasswordSubmitListener;
import app.listeners.InstanceIdListener;
import app.listeners.LoadingDialogClickListener;
import app.listeners.PhoneVerificationCallback;
import app.listeners.ReportPositiveListener;
import app.listeners.SignInCompleteListener;
import app.ui.UiUtils;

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

public class ForgotPassword extends AppCompatActivity {

    public ApiClient apiClient;
    public DatabaseHelper sessionStore;
    /**
     * Holds the number in local form with a leading 0, after submitPhoneNumber strips "+62";
     * startPhoneVerification converts it back for Firebase.
     */
    public String phoneNumber;
    public String language, gcmToken;
    public String verificationId;
    /**
     * 0 while the phone-entry layout is shown, 1 once startPhoneVerification has swapped in the
     * code layout.
     */
    public int stage;
    public int resultCode;
    /**
     * Counts submits made while gcmToken is still missing; the error toast only appears after the
     * second one.
     */
    public int attemptCount;
    public String fidToken;
    public RelativeLayout initLayout, forgotLayout;
    public EditText usernameInput, codeInput;
    public RelativeLayout loadingDialog;

    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallback;
    public FirebaseAuth firebaseAuth;

    /**
     * Helpers and the verification callback are created at construction, so they exist before
     * onCreate runs; stage starts at 0, the phone-entry screen.
     */
    public ForgotPassword() {
        apiClient = new ApiClient(this);
        sessionStore = new DatabaseHelper(this);
        language = "";
        stage = 0;
        verificationCallback = new PhoneVerificationCallback(this);
    }

    /**
     * Returns true only when Google Play services reports success (code 0). For any other code it
     * either shows the library's resolution dialog, if the user can fix it, or a long toast, and
     * returns false.
     */
    public final boolean checkPlayServices() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int playServicesCode = availability.isGooglePlayServicesAvailable(this, 12451000);
        if (playServicesCode != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(playServicesCode)) {
                availability.getErrorDialog(this, playServicesCode, 9003, null).show();
            } else {
                UiUtils.showToast(this, R.string.ErrNoPlayService, this, Toast.LENGTH_LONG);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed before the layout and database work below, so uncaught exceptions from those
        // steps also reach this handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        setContentView(R.layout.forgot_password_layout);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Exceptions from database creation are ignored, and the database is opened in the next
        // step whether or not creation succeeded.
        try {
            sessionStore.createDatabase();
        } catch (Exception e) {
        }

        sessionStore.openDatabase();
        // The database is opened only long enough to read the language setting, then closed.
        language = String.valueOf(sessionStore.getLanguage());
        sessionStore.close();

        // A stored language of "2" selects English; any other value, including an empty one,
        // selects the "in" locale.
        if (language.equals("2")) {
            setAppLocale("en");
        } else {
            setAppLocale("in");
        }

        attemptCount = 0;
        // Requests the Firebase instance ID only when Play services is available; the result goes
        // to InstanceIdListener.
        if (checkPlayServices()) {
            try {
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new InstanceIdListener(this));
            } catch (Exception ex) {
            }
        }

        initLayout = (RelativeLayout) findViewById(R.id.RLInisialisasiForgotPassword);

        usernameInput = (EditText) findViewById(R.id.ETUsername);
        Button submitButton = (Button) findViewById(R.id.BTReset);
        submitButton.setOnClickListener(new ForgotPasswordSubmitListener(this));

        forgotLayout = (RelativeLayout) findViewById(R.id.RLForgotPassword);
        codeInput = (EditText) findViewById(R.id.ETCodeActivation);
        Button activationButton = (Button) findViewById(R.id.BTActivation);
        activationButton.setOnClickListener(new ForgotPasswordActivationListener(this));

        loadingDialog = (RelativeLayout) findViewById(R.id.DialogLoading);
        loadingDialog.setOnClickListener(new LoadingDialogClickListener(this));

        // The initial visibility matches stage 0: phone entry shown, code entry hidden.
        initLayout.setVisibility(View.VISIBLE);
        forgotLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // On the phone-entry screen back returns to SignIn and finishes this activity so it is not
        // left on the back stack; on the code screen the user is asked to confirm leaving first.
        if (stage == 0) {
            Intent intent = new Intent(this, SignIn.class);
            startActivity(intent);
            finish();
        } else {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
                builder.setMessage(getResources().getString(R.string.ForgotPasswordCancel))
                        .setPositiveButton(getResources().getString(R.string.DialogPositiveBT), new ForgotPasswordSignInListener(this));
                builder.setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new ForgotPasswordCancelListener(this));
                AlertDialog dialog = builder.create();
                // The dialog's window background is replaced with a transparent one so only the
                // theme's dialog frame shows; the same is done for every dialog this activity
                // builds.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Setters of this style return the value they assign, so a caller can store and use it in one
     * expression.
     */
    public static int setResultCode(ForgotPassword forgotPassword, int result) {
        forgotPassword.resultCode = result;
        return result;
    }

    public static int getResultCode(ForgotPassword forgotPassword) {
        return forgotPassword.resultCode;
    }

    /**
     * Switches to stage 1 and the code-entry layout, then starts Firebase phone verification. SMS
     * language is set to "ID", and callbacks run on the main thread through verificationCallback
     * with a 60-second timeout.
     */
    public static void startPhoneVerification(ForgotPassword forgotPassword) {
        forgotPassword.stage = 1;
        forgotPassword.initLayout.setVisibility(View.GONE);
        forgotPassword.forgotLayout.setVisibility(View.VISIBLE);
        forgotPassword.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        forgotPassword.firebaseAuth = FirebaseAuth.getInstance();
        forgotPassword.firebaseAuth.setLanguageCode("ID");
        String phone = forgotPassword.phoneNumber;

        // Convert a local number to the +62 international form
        if (phone.charAt(0) == '0') {
            phone = phone.replaceFirst("0", "+62");
        }

        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60L, TimeUnit.SECONDS, TaskExecutors.MAIN_THREAD, forgotPassword.verificationCallback);
    }

    public static void signInWithCredential(ForgotPassword forgotPassword, PhoneAuthCredential credential) {
        forgotPassword.firebaseAuth.signInWithCredential(credential).addOnCompleteListener(forgotPassword, new SignInCompleteListener(forgotPassword));
    }



    @Override
    public void onResume() {
        super.onResume();

        checkPlayServices();
    }

    public static ApiClient getApiClient(ForgotPassword forgotPassword) {
        return forgotPassword.apiClient;
    }

    public static DatabaseHelper getSessionStore(ForgotPassword forgotPassword) {
        return forgotPassword.sessionStore;
    }



    /**
     * Requires verificationId to have been set first; the user's code and that ID form the
     * credential passed to the shared sign-in path.
     */
    public static void signInWithCode(ForgotPassword forgotPassword, String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(forgotPassword.verificationId, code);
        forgotPassword.signInWithCredential(credential);
    }

    /**
     * Completion is delivered to SignInCompleteListener, bound to this activity's lifecycle.
     */
    public final void signInWithCredential(PhoneAuthCredential credential) {
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new SignInCompleteListener(this));
    }

    /**
     * An empty code leaves the locale untouched. Otherwise it sets the JVM default locale and
     * updates the base context's resources, so strings loaded afterwards follow that language.
     */
    public final void setAppLocale(String localeCode) {
        try {
            if (localeCode.equalsIgnoreCase(""))
                return;

            Locale myLocale = new Locale(localeCode);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;

            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception ex) {
        }
    }

    public static void showWaitDialog(ForgotPassword forgotPassword) {
        forgotPassword.showWaitDialog();
    }

    public static void showMessageDialog(ForgotPassword forgotPassword, String message) {
        forgotPassword.showMessageDialog(message);
    }

    /**
     * The message view exists only after show(), so it is centred only after the dialog is shown;
     * its OK button is handled by ForgotPasswordCancelListener.
     */
    public final void showWaitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
            builder.setMessage(getResources().getString(R.string.OthersWaitActivationCode))
                    .setPositiveButton("OK", new ForgotPasswordCancelListener(this));
            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
        } catch (Exception e) {
        }
    }

    /**
     * The positive button passes the shown message to ReportPositiveListener; the negative button
     * uses the same cancel listener as the wait dialog.
     */
    public final void showMessageDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
            builder.setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.DialogReportPositiveBT), new ReportPositiveListener(this, message));
            builder.setNegativeButton(getResources().getString(R.string.DialogReportNegativeBT), new ForgotPasswordCancelListener(this));
            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Validates the typed number and, when a GCM token is present, runs UsernameCheckTask. An
     * empty field or an invalid number stops with a toast.
     */
    public static void submitPhoneNumber(ForgotPassword forgotPassword) {
        forgotPassword.phoneNumber = forgotPassword.usernameInput.getText().toString();
        if (forgotPassword.phoneNumber.equals("")) {
            Toast.makeText(forgotPassword, forgotPassword.getResources().getString(R.string.ErrFormEmpty), Toast.LENGTH_LONG).show();
            return;
        }
        // Example: "+628123456789" becomes "08123456789" (11 characters), which passes the length
        // check of at least 9 and the digits-only pattern.
        forgotPassword.phoneNumber = forgotPassword.phoneNumber.replace("+62", "0");
        if (forgotPassword.phoneNumber.length() < 9 || !forgotPassword.phoneNumber.matches("^[+]?[0-9]*$")) {
            Toast.makeText(forgotPassword, forgotPassword.getResources().getString(R.string.ErrPhoneUnvalid), Toast.LENGTH_LONG).show();
            return;
        }
        // Without a token the server call is skipped entirely; a new instance-ID fetch is
        // requested instead, if Play services is available.
        if (forgotPassword.gcmToken != null && !forgotPassword.gcmToken.equals("")) {
            forgotPassword.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            forgotPassword.new UsernameCheckTask().execute();
        } else {
            // No token yet: retry fetching it and report only after repeated failures
            forgotPassword.attemptCount++;

            if (forgotPassword.checkPlayServices()) {
                forgotPassword.fetchInstanceId();
            }
            // With attemptCount at 1 or 2 the method returns silently; from the third tokenless
            // submit onward the connection error toast is shown each time.
            if (forgotPassword.attemptCount <= 2)
                return;

            Toast.makeText(forgotPassword, forgotPassword.getResources().getString(R.string.ErrConnectionToServerGoogle), Toast.LENGTH_LONG).show();
        }
    }

    public static EditText getCodeInput(ForgotPassword forgotPassword) {
        return forgotPassword.codeInput;
    }

    public static String setVerificationId(ForgotPassword forgotPassword, String verification) {
        forgotPassword.verificationId = verification;
        return verification;
    }

    public static String getVerificationId(ForgotPassword forgotPassword) {
        return forgotPassword.verificationId;
    }

    public static void requestActivation(ForgotPassword forgotPassword) {
        forgotPassword.requestActivation();
    }

    public static String getPhoneNumber(ForgotPassword forgotPassword) {
        return forgotPassword.phoneNumber;
    }

    public static RelativeLayout getLoadingDialog(ForgotPassword forgotPassword) {
        return forgotPassword.loadingDialog;
    }

    public static String setFidToken(ForgotPassword forgotPassword, String fidToken) {
        forgotPassword.fidToken = fidToken;
        return fidToken;
    }

    public static String getFidToken(ForgotPassword forgotPassword) {
        return forgotPassword.fidToken;
    }

    public static String getLanguage(ForgotPassword forgotPassword) {
        return forgotPassword.language;
    }

    public static String setGcmToken(ForgotPassword forgotPassword, String gcmToken) {
        forgotPassword.gcmToken = gcmToken;
        return gcmToken;
    }

    public static String getGcmToken(ForgotPassword forgotPassword) {
        return forgotPassword.gcmToken;
    }

    /**
     * An empty FID token shows an error dialog instead of contacting the server; otherwise
     * ActivationTask is started.
     */
    public final void requestActivation() {
        try {
            if (fidToken.equals("")) {
                String message = getResources().getString(R.string.ErrFIDInvalid);
                showMessageDialog(message);
            } else {
                try {
                    String code = codeInput.getText().toString();
                    if (code.equals("")) {
                        code = String.format("%04d", new Random().nextInt(10000));
                        codeInput.setText(code);
                    }
                } catch (Exception ex) {
                }

                new ActivationTask().execute();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Repeats the instance-ID request made in onCreate; any exception thrown while requesting it
     * is ignored.
     */
    public final void fetchInstanceId() {
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new InstanceIdListener(this));
        } catch (Exception ex) {
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class UsernameCheckTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            loadingDialog.setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Stays empty if building or sending the request throws, which makes the JSON parse in
            // onPostExecute fail.
            String result = "";
            try {
                MultipartEntity httpRequest = new MultipartEntity(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
                httpRequest.addPart("username", new StringBody(phoneNumber));
                httpRequest.addPart("lang", new StringBody(language));

                // Sends the number in its local 0-prefixed form together with the stored language
                // value.
                result = apiClient.postRequest("?cmd=cnxmbcgft23rsfx", httpRequest);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        public void onPostExecute(Object results) {
            String result = "";
            String message = "";
            try {
                result = (String) results;
                // The loading overlay is hidden before parsing, so it disappears even when the
                // response is empty or malformed and the exception is swallowed.
                loadingDialog.setVisibility(View.GONE);

                JSONObject root = new JSONObject(result);
                if (root.has("res_code")) {
                    // res_code is read as a string and parsed, so numeric and quoted values both
                    // work. 0 shows the server message as a toast, 1 moves to phone verification,
                    // 8 offers the report dialog, and other codes do nothing.
                    int resultCode = Integer.parseInt(root.getString("res_code"));
                    switch (resultCode) {
                        case 0:
                            message = root.getString("res_message");
                            Toast.makeText(ForgotPassword.this, message, Toast.LENGTH_LONG).show();
                            break;
                        case 1:
                            startPhoneVerification(ForgotPassword.this);
                            break;
                        case 8:
                            message = root.getString("res_message");
                            showMessageDialog(message);
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ActivationTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            loadingDialog.setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object[] params) {
            String result = "";
            try {
                MultipartEntity httpRequest = new MultipartEntity(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
                httpRequest.addPart("fid_token", new StringBody(fidToken));
                httpRequest.addPart("gcm", new StringBody(gcmToken));
                httpRequest.addPart("lang", new StringBody(language));
                result = apiClient.postRequest("?cmd=cmndfgcvtre13fs", httpRequest);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        public void onPostExecute(Object results) {
            String result = "";
            String message = "";
            try {
                result = (String) results;
                loadingDialog.setVisibility(View.GONE);

                JSONObject root = new JSONObject(result);
                if (root.has("res_code")) {
                    int resultCode = Integer.parseInt(root.getString("res_code"));
                    switch (resultCode) {
                        case 0:
                            message = root.getString("res_message");
                            Toast.makeText(ForgotPassword.this, message, Toast.LENGTH_LONG).show();
                            break;
                        case 1:
                            // All three fields must be present; a missing one throws before
                            // anything is written, leaving the stored session unchanged.
                            String idUser = root.getString("id_user");
                            String token = root.getString("token");
                            String name = root.getString("name");
                            sessionStore.openDatabase();
                            // User ID, token and name are written together in one database
                            // session; the user state is then set to "3" in a second open–close
                            // cycle.
                            sessionStore.updateSettingsTriple(idUser, token, name);
                            sessionStore.close();
                            sessionStore.openDatabase();
                            sessionStore.setUserState("3");
                            sessionStore.close();
                            Intent intent = new Intent(ForgotPassword.this, Home.class);
                            // Home is told this is a first start, and finish() removes this screen
                            // so back does not return to it.
                            intent.putExtra("first_start", 1);
                            startActivity(intent);
                            finish();
                            break;
                        case 8:
                            message = root.getString("res_message");
                            showMessageDialog(message);
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
