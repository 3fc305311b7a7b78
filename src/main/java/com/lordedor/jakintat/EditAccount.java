/*
 * Runs the screen for editing the signed-in user's profile or changing their password, plus an SMS
 * phone-activation step for profile edits. onCreate reads the stored user id, token, name and
 * language from DatabaseHelper, then shows one of two layouts depending on the "mode" extra.
 * Button and dialog listeners in app.listeners call back into this activity through its public
 * fields and static accessors. Saving goes through UpdateProfileTask or ChangePasswordTask, which
 * post multipart forms through ApiClient and handle the JSON "res_code" on the UI thread. A
 * changed phone number first passes through showPhoneActivation and Firebase phone verification.
 */
package com.lordedor.jakintat;

import com.google.android.gms.common.AccountPicker;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.EditAccountCancelListener;
import app.listeners.EditAccountBackListener;
import app.listeners.EditAccountHideListener;
import app.listeners.EditAccountSubmitListener;
import app.listeners.EditAccountConfirmListener;
import app.listeners.EditAccountVerifyListener;
import app.listeners.EditAccountSendListener;
import app.listeners.EditAccountResendTimer;
import app.listeners.EditAccountCallback;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.ApiClient;
import app.listeners.SignInSuccessListener;
import app.listeners.ChangePasswordButtonListener;
import app.listeners.ReportPositiveListener;
import app.listeners.ConfirmDialogPositiveListener;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import app.ui.UiUtils;

import com.google.firebase.auth.FirebaseAuth;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * All screen state lives in public fields so the listener classes can read and change it, either
 * directly or through the static get/set/run helpers near the end.
 */
public class EditAccount extends AppCompatActivity {
    /**
     * Both helpers are created at field initialisation and are bound to this activity instance.
     */
    public ApiClient apiClient = new ApiClient(this);
    public DatabaseHelper dbHelper = new DatabaseHelper(this);
    public String userId;
    public String token;
    public String fullName;
    public String email;
    public String newPassword;
    /**
     * Starts as an empty string, so getPhone returns "" rather than null if UpdateProfileTask runs
     * before validateAndSave has read the phone field.
     */
    public String phone = "";
    public String language;
    public TextView headerTitle;
    public ScrollView editAccountScroll;
    public RelativeLayout activatePhoneLayout;
    public EditText nameField;
    public EditText emailField;
    public EditText phoneField;
    public EditText passwordField;
    public EditText retypePasswordField;
    public EditText codeField;
    public RelativeLayout loadingLayout;
    /**
     * 1 shows the profile form, any other value shows the change-password form, and 3 is set only
     * by showPhoneActivation to mark the SMS-code step, which handleBack treats specially.
     */
    public int mode = 0;
    public TextView resendText;
    /**
     * Seconds left before resending is allowed. showPhoneActivation resets it to 60 to match the
     * verification timeout passed in sendSmsCode.
     */
    public int countdownSeconds = 60;
    /**
     * Created lazily and then reused, so repeated activation runs share one handler and one
     * countdown runnable.
     */
    public Handler handler = null;
    public Runnable countdownRunnable = null;
    public int resendCount = 0;
    /**
     * An empty value makes generateActivationCode show an error instead of saving. Listeners fill
     * it in through setFidToken.
     */
    public String fidToken = "";
    public FirebaseAuth firebaseAuth;
    /**
     * Must hold the id stored through setVerificationId before verifyCode is called, because the
     * credential is built from it.
     */
    public String verificationId;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks phoneAuthCallbacks = new EditAccountCallback(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data are handled. Cancelled pickers leave the email
        // field unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Request code 1 comes from the picker launched in onCreate. If it returns an empty
            // account name and GET_ACCOUNTS is not granted, permission is requested, and
            // onRequestPermissionsResult then relaunches the picker with code 2.
            if (requestCode == 1) {
                try {
                    String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    emailField.setText(email);
                    this.email = email;
                    // The field is locked after a pick, so the email can only come from the
                    // account picker and not from typing.
                    emailField.setEnabled(false);
                    if (email.equals("") && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
                    }
                } catch (Exception ignored) {
                }
            }
            // Code 2 is the retry picker. It only fills the field and never asks for permission
            // again, so the two steps cannot repeat each other endlessly.
            if (requestCode == 2) {
                try {
                    String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    emailField.setText(email);
                    this.email = email;
                    emailField.setEnabled(false);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide handler for uncaught exceptions on every thread, not only for
        // this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.edit_account_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A failure to create the database is ignored, and the code still goes on to open it and
        // read settings.
        try {
            dbHelper.createDatabase();
        } catch (Exception ignored) {
        }
        // Without the extra, the screen defaults to profile editing (mode 1).
        mode = getIntent().getIntExtra("mode", 1);
        dbHelper.openDatabase();
        // getSettings returns an array whose first three entries are used here as user id, token
        // and full name.
        String[] userData = dbHelper.getSettings();
        dbHelper.close();
        userId = userData[0];
        token = userData[1];
        fullName = userData[2];
        dbHelper.openDatabase();
        // The stored language number is kept as text because it is also sent as the "lang" form
        // field. The value "2" selects "en", and any other value selects "in".
        language = String.valueOf(dbHelper.getLanguage());
        dbHelper.close();
        // Runs after setContentView, so it affects resource strings looked up from here on, such
        // as the header title below.
        applyLocale(language.equals("2") ? "en" : "in");
        RelativeLayout header = findViewById(R.id.inc_header);
        headerTitle = header.findViewById(R.id.TVJudul);
        headerTitle.setText(mode == 1 ? getResources().getString(R.string.EditAccountHeaderJudul) : getResources().getString(R.string.ChangePasswordHeaderJudul));
        ((ImageButton) header.findViewById(R.id.BTBack)).setOnClickListener(new EditAccountBackListener(this));
        editAccountScroll = findViewById(R.id.SCEditAccount);
        activatePhoneLayout = findViewById(R.id.RLActivatePhone);
        RelativeLayout changePasswordLayout = findViewById(R.id.RLChangePassword);
        // Profile mode fills the name from settings and then immediately opens the Google account
        // picker for the email, along with an informational dialog.
        if (mode == 1) {
            editAccountScroll.setVisibility(View.VISIBLE);
            nameField = findViewById(R.id.ETName);
            emailField = findViewById(R.id.ETEmail);
            phoneField = findViewById(R.id.ETPhone);
            ((Button) findViewById(R.id.BTSaveEditAccount)).setOnClickListener(new EditAccountSubmitListener(this));
            nameField.setText(fullName);
            try {
                // If the picker cannot be started, the code falls back to asking for GET_ACCOUNTS.
                // A later grant leads to the code-2 picker.
                startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null), 1);
            } catch (Exception e) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
                }
            }
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
                builder.setTitle(getResources().getString(R.string.EditAccountXMLTVNote1)).setMessage(getResources().getString(R.string.EditAccountXMLTVNote2)).setPositiveButton("OK", new EditAccountCancelListener(this));
                AlertDialog alertDialog = builder.create();
                // A transparent window background is used together with the Holo light dialog
                // theme. The same pattern repeats for every dialog in this class.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
                ((TextView) alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
            } catch (Exception ignored) {
            }
        } else {
            // Any mode other than 1 shows only the password form. Name, email and phone fields
            // stay null in this mode.
            changePasswordLayout.setVisibility(View.VISIBLE);
            passwordField = findViewById(R.id.ETPassword);
            retypePasswordField = findViewById(R.id.ETRetypePassword);
            ((Button) findViewById(R.id.BTSaveChangePassword)).setOnClickListener(new ChangePasswordButtonListener(this));
        }
        loadingLayout = findViewById(R.id.DialogLoading);
        // The loading overlay is shared by both network tasks, which show it in onPreExecute and
        // hide it in onPostExecute.
        loadingLayout.setOnClickListener(new EditAccountHideListener(this));
    }

    /**
     * An empty code leaves the locale unchanged. Otherwise it sets the JVM default locale and
     * updates the base context's resource configuration, and any failure is swallowed.
     */
    public final void applyLocale(final String langCode) {
        try {
            if (langCode.equalsIgnoreCase("")) {
                return;
            }
            final Locale locale = new Locale(langCode);
            Locale.setDefault(locale);
            final Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception ignored) {
        }
    }

    /**
     * Checks run in this order: non-empty name and email, at least 3 letters in the name, a valid
     * email pattern, then the phone. For example, "A1 b" is reduced to "A b", which has only 2
     * letters without spaces, so ErrNameUnvalid is shown. An empty phone saves straight away. A
     * valid phone opens a confirmation dialog instead of saving.
     */
    public final void validateAndSave() {
        String errorText;
        try {
            // Everything except ASCII letters and spaces is removed, and this cleaned name is the
            // one that gets uploaded and stored.
            fullName = nameField.getText().toString().replaceAll("[^A-Za-z ]", "");
            phone = phoneField.getText().toString().trim();
            if (!fullName.equals("") && !TextUtils.isEmpty(email)) {
                String nameNoSpaces = fullName.replaceAll(" ", "");
                if (!nameNoSpaces.equals("") && nameNoSpaces.length() >= 3) {
                    if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        if (phone.equals("")) {
                            new UpdateProfileTask().execute();
                            return;
                        }
                        // Every "+62" in the string is replaced by "0". For example,
                        // "+62812345678" becomes "0812345678" (10 digits), which passes the check
                        // below. "+6281234" becomes "081234" (6 characters), which fails with
                        // ErrPhoneUnvalid.
                        phone = phone.replace("+62", "0");
                        if (phone.length() >= 9 && phone.matches("^[+]?[0-9]*$")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
                            builder.setMessage(getResources().getString(R.string.EditAccountPhoneChangeDialog)).setPositiveButton(getResources().getString(R.string.DialogPositiveBT), new EditAccountConfirmListener(this)).setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new EditAccountCancelListener(this));
                            AlertDialog alertDialog = builder.create();
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.show();
                            return;
                        }
                        errorText = getResources().getString(R.string.ErrPhoneUnvalid);
                    } else {
                        errorText = getResources().getString(R.string.ErrEmailUnvalid);
                    }
                } else {
                    errorText = getResources().getString(R.string.ErrNameUnvalid);
                }
            } else {
                errorText = getResources().getString(R.string.EditAccountEmptyForm);
            }
            // This line is reached only when a check failed, since both the save path and the
            // dialog path return early.
            Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * During phone activation (mode 3), backing out needs confirmation in a dialog. In all other
     * modes it returns to Setting and closes this screen.
     */
    public final void handleBack() {
        if (mode == 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
            builder.setMessage(getResources().getString(R.string.EditAccountConfirmedYet)).setPositiveButton(getResources().getString(R.string.DialogPositiveBT), new ConfirmDialogPositiveListener(this)).setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new EditAccountCancelListener(this));
            AlertDialog alertDialog = builder.create();
            UiUtils.showDialog(Color.TRANSPARENT, alertDialog.getWindow(), alertDialog);
            return;
        }
        startActivity(new Intent(this, Setting.class));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant of the GET_ACCOUNTS request (code 1) is handled. A denial does nothing, and
        // a failure to relaunch the picker shows an error that can be reported.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null), 2);
            } catch (Exception e) {
                try {
                    showErrorDialog(getResources().getString(R.string.ErrEmailNotDetected));
                } catch (Exception ignored) {
                }
            }
        }
    }

    public final void showErrorDialog(final String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
            // The positive button hands the same message to ReportPositiveListener, so the text
            // shown is the text reported.
            builder.setMessage(message).setPositiveButton(getResources().getString(R.string.DialogReportPositiveBT), new ReportPositiveListener(this, message));
            builder.setNegativeButton(getResources().getString(R.string.DialogReportNegativeBT), new EditAccountCancelListener(this));
            AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Static form for listener classes. It does the same as the instance method below, and
     * firebaseAuth must already be set by showPhoneActivation.
     */
    public static void signInWithCredential(final EditAccount activity, final PhoneAuthCredential credential) {
        activity.firebaseAuth.signInWithCredential(credential).addOnCompleteListener(activity, new SignInSuccessListener(activity));
    }

    public static void verifyCode(final EditAccount activity, final String code) {
        // Pairs the user-entered code with the verificationId stored earlier to build a Firebase
        // credential, then signs in, and SignInSuccessListener handles the outcome.
        final PhoneAuthCredential credential = PhoneAuthProvider.getCredential(activity.verificationId, code);
        activity.signInWithCredential(credential);
    }

    public final void signInWithCredential(final PhoneAuthCredential credential) {
        // The listener is tied to this activity, so the completion callback is dropped if the
        // activity is stopped.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new SignInSuccessListener(this));
    }

    public final void showWaitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
            builder.setMessage(getResources().getString(R.string.OthersWaitActivationCode)).setPositiveButton("OK", new EditAccountCancelListener(this));
            AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
            ((TextView) alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
        } catch (Exception ignored) {
        }
    }

    /**
     * Switches to the activation layout and sets mode 3, wires the verify and resend controls, and
     * restarts the 60-second resend countdown. It then requests the SMS for the phone that
     * validateAndSave stored. removeCallbacks comes before postDelayed so that calling this again
     * never leaves two countdown ticks queued.
     */
    public static void showPhoneActivation(final EditAccount activity) {
        activity.editAccountScroll.setVisibility(View.GONE);
        activity.activatePhoneLayout.setVisibility(View.VISIBLE);
        activity.headerTitle.setText(activity.getResources().getString(R.string.EditAccountConfirmHeaderJudul));
        activity.mode = 3;
        activity.codeField = activity.findViewById(R.id.ETCodeActivation);
        ((Button) activity.findViewById(R.id.BTActivation)).setOnClickListener(new EditAccountVerifyListener(activity));
        activity.resendText = activity.findViewById(R.id.TVResend);
        activity.resendText.setOnClickListener(new EditAccountSendListener(activity));
        activity.countdownSeconds = 60;
        activity.resendText.setTextColor(Color.GRAY);
        activity.resendText.setText(String.format("%s (60)", activity.getResources().getString(R.string.EditAccountXMLTVResend)));
        if (activity.handler == null) {
            activity.handler = new Handler();
        }
        if (activity.countdownRunnable == null) {
            activity.countdownRunnable = new EditAccountResendTimer(activity);
        }
        activity.handler.removeCallbacks(activity.countdownRunnable);
        activity.handler.postDelayed(activity.countdownRunnable, 1000);
        activity.firebaseAuth = FirebaseAuth.getInstance();
        // The SMS language is set before sendSmsCode runs, because the verification request uses
        // the instance's current language code.
        activity.firebaseAuth.setLanguageCode("ID");
        activity.sendSmsCode(activity.phone);
    }

    // A leading 0 is replaced by the +62 country code before the SMS code is requested
    public final void sendSmsCode(final String phone) {
        String formattedPhone = phone;
        // charAt(0) needs a non-empty number. Through validateAndSave the phone has at least 9
        // characters by this point. replaceFirst changes only the leading zero, so "0812345678"
        // becomes "+62812345678".
        if (formattedPhone.charAt(0) == '0') {
            formattedPhone = formattedPhone.replaceFirst("0", "+62");
        }
        // The 60-second timeout matches the on-screen resend countdown, and the callbacks run on
        // the main thread.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(formattedPhone, 60L, TimeUnit.SECONDS, TaskExecutors.MAIN_THREAD, phoneAuthCallbacks);
    }

    // Fills the code field with a random code when it is empty, then saves the profile
    public final void generateActivationCode() {
        // An empty fidToken blocks saving and shows a reportable error instead.
        try {
            if (fidToken.equals("")) {
                showErrorDialog(getResources().getString(R.string.ErrFIDInvalid));
            } else {
                String codeGen = "";
                try {
                    if (codeField.getText().toString().equals("")) {
                        // Zero-padded to four digits, so nextInt returning 7 gives "0007". It is
                        // filled in only when the user left the field empty.
                        codeGen = String.format("%04d", new Random().nextInt(10000));
                        codeField.setText(codeGen);
                    }
                } catch (Exception ignored) {
                }
                new UpdateProfileTask().execute();
            }
        } catch (Exception e) {
        }
    }

    public static void showErrorDialog(final EditAccount activity, final String message) {
        activity.showErrorDialog(message);
    }

    // Accessors used by the listener classes
    public static int setResendCount(EditAccount x, int value) { x.resendCount = value; return value; }
    public static void runHandleBack(EditAccount x) { x.handleBack(); }
    public static void runSendSmsCode(EditAccount x, String p) { x.sendSmsCode(p); }
    public static int setCountdownSeconds(EditAccount x, int value) { x.countdownSeconds = value; return value; }
    public static RelativeLayout getLoadingLayout(EditAccount x) { return x.loadingLayout; }
    public static String getPhone(EditAccount x) { return x.phone; }
    public static String setNewPassword(EditAccount x, String v) { x.newPassword = v; return v; }
    public static TextView getResendText(EditAccount x) { return x.resendText; }
    public static String setFidToken(EditAccount x, String v) { x.fidToken = v; return v; }
    public static Handler getHandler(EditAccount x) { return x.handler; }
    public static String setVerificationId(EditAccount x, String v) { x.verificationId = v; return v; }
    public static void runShowWaitDialog(EditAccount x) { x.showWaitDialog(); }
    public static void runGenerateActivationCode(EditAccount x) { x.generateActivationCode(); }
    public static int getResendCount(EditAccount x) { return x.resendCount; }
    public static String getUserId(EditAccount x) { return x.userId; }
    public static void triggerValidateAndSave(EditAccount x) { x.validateAndSave(); }
    public static String getToken(EditAccount x) { return x.token; }
    public static String getFullName(EditAccount x) { return x.fullName; }
    public static String getEmail(EditAccount x) { return x.email; }
    public static String getLanguage(EditAccount x) { return x.language; }
    public static ApiClient getApiClient(EditAccount x) { return x.apiClient; }
    public static DatabaseHelper getDbHelper(EditAccount x) { return x.dbHelper; }
    public static String getNewPassword(EditAccount x) { return x.newPassword; }
    public static EditText getPasswordField(EditAccount x) { return x.passwordField; }
    public static EditText getRetypePasswordField(EditAccount x) { return x.retypePasswordField; }
    public static String getFidToken(EditAccount x) { return x.fidToken; }
    public static EditText getCodeField(EditAccount x) { return x.codeField; }
    public static String getVerificationId(EditAccount x) { return x.verificationId; }
    public static int getCountdownSeconds(EditAccount x) { return x.countdownSeconds; }

    @SuppressLint("StaticFieldLeak")
    public class UpdateProfileTask extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            getLoadingLayout(EditAccount.this).setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {
            // Any failure while building or sending the form leaves an empty response.
            // onPostExecute then fails to parse it and quietly does nothing more.
            String response = "";
            try {
                MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                request.addPart("id_user", new StringBody(getUserId(EditAccount.this)));
                request.addPart("token", new StringBody(getToken(EditAccount.this)));
                request.addPart("name", new StringBody(getFullName(EditAccount.this)));
                request.addPart("username", new StringBody(getEmail(EditAccount.this)));
                request.addPart("phone", new StringBody(getPhone(EditAccount.this)));
                request.addPart("fid_token", new StringBody(getFidToken(EditAccount.this)));
                request.addPart("lang", new StringBody(getLanguage(EditAccount.this)));
                // Sends user id, token, cleaned name, email as "username", phone, fidToken and
                // language as multipart fields.
                response = getApiClient(EditAccount.this).postRequest("?cmd=hdgsytermcnv63y", request);
            } catch (Exception ignored) {
            }
            return response;
        }

        @Override
        public void onPostExecute(final String result) {
            try {
                // The overlay is hidden before parsing, so it disappears even when the response is
                // empty or not JSON.
                getLoadingLayout(EditAccount.this).setVisibility(View.GONE);
                JSONObject obj = new JSONObject(result);
                if (obj.has("res_code")) {
                    // "res_code" arrives as a string. A non-numeric value throws, the exception is
                    // swallowed, and nothing further is shown.
                    int resCode = Integer.parseInt(obj.getString("res_code"));
                    // 1 means success, 0 shows the server message, 8 shows a reportable error, and
                    // 9 resets the local session and returns to Main. Any other code is ignored
                    // and the user stays on this screen.
                    if (resCode != 1) {
                        if (resCode == 0) {
                            Toast.makeText(EditAccount.this, obj.getString("res_message"), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (resCode == 8) {
                            showErrorDialog(EditAccount.this, obj.getString("res_message"));
                            return;
                        }
                        if (resCode == 9) {
                            // For code 9 the user state is set to "1" and id, token and name are
                            // overwritten with "0", each write in its own open/close pair.
                            getDbHelper(EditAccount.this).openDatabase();
                            getDbHelper(EditAccount.this).setUserState("1");
                            getDbHelper(EditAccount.this).close();
                            getDbHelper(EditAccount.this).openDatabase();
                            getDbHelper(EditAccount.this).updateSettingsTriple("0", "0", "0");
                            getDbHelper(EditAccount.this).close();
                            Toast.makeText(EditAccount.this, obj.getString("res_message"), Toast.LENGTH_LONG).show();
                            startActivity(new Intent(EditAccount.this, Main.class));
                            finish();
                            return;
                        }
                        return;
                    }
                    Toast.makeText(EditAccount.this, obj.getString("res_message"), Toast.LENGTH_LONG).show();
                    getDbHelper(EditAccount.this).openDatabase();
                    // On success the stored settings keep the same id and token but take the newly
                    // saved name.
                    getDbHelper(EditAccount.this).updateSettingsTriple(getUserId(EditAccount.this), getToken(EditAccount.this), getFullName(EditAccount.this));
                    getDbHelper(EditAccount.this).close();

                    Intent intent = new Intent(EditAccount.this, Setting.class);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class ChangePasswordTask extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            getLoadingLayout(EditAccount.this).setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {
            String response = "";
            try {
                MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                request.addPart("id_user", new StringBody(getUserId(EditAccount.this)));
                request.addPart("token", new StringBody(getToken(EditAccount.this)));
                request.addPart("new_password", new StringBody(getNewPassword(EditAccount.this)));
                request.addPart("lang", new StringBody(getLanguage(EditAccount.this)));
                // Only the user id, token, new password and language are sent.
                response = getApiClient(EditAccount.this).postRequest("?cmd=flkdmnvbcg35dtg", request);
            } catch (Exception ignored) {
            }
            return response;
        }

        @Override
        public void onPostExecute(final String result) {
            String successMessage;
            try {
                getLoadingLayout(EditAccount.this).setVisibility(View.GONE);
                JSONObject obj = new JSONObject(result);
                if (obj.has("res_code")) {
                    int resCode = Integer.parseInt(obj.getString("res_code"));
                    // The success toast uses a local string resource rather than the server's
                    // "res_message". Codes other than 0, 1, 8 and 9 are ignored.
                    if (resCode == 1) {
                        successMessage = getResources().getString(R.string.ChangePasswordSuccess);
                        Toast.makeText(EditAccount.this, successMessage, Toast.LENGTH_LONG).show();
                        startActivity(new Intent(EditAccount.this, Setting.class));
                        finish();
                    } else if (resCode == 8) {
                        showErrorDialog(EditAccount.this, obj.getString("res_message"));
                    } else if (resCode == 9) {
                        // Code 9 clears the stored session in the same way as UpdateProfileTask
                        // before sending the user to Main.
                        getDbHelper(EditAccount.this).openDatabase();
                        getDbHelper(EditAccount.this).setUserState("1");
                        getDbHelper(EditAccount.this).close();
                        getDbHelper(EditAccount.this).openDatabase();
                        getDbHelper(EditAccount.this).updateSettingsTriple("0", "0", "0");
                        getDbHelper(EditAccount.this).close();
                        Toast.makeText(EditAccount.this, obj.getString("res_message"), Toast.LENGTH_LONG).show();
                        startActivity(new Intent(EditAccount.this, Main.class));
                        finish();
                    } else if (resCode == 0) {
                        Toast.makeText(EditAccount.this, obj.getString("res_message"), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }
}
