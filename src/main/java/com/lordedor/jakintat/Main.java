/*
 * Startup screen that decides where the app goes next. With an "Error" extra, it reports that text
 * to the server and then routes by stored user state. Otherwise it asks for a language when none
 * is set, or applies the stored one and goes on to the permission and location checks.
 * checkPermissions requests what is missing, and onRequestPermissionsResult resumes with checkGps.
 * checkGps starts MainStartThread when both providers exist and at least one is enabled, while
 * routeStart maps the user state to SignIn, SignUp or Home and closes this activity.
 */
package com.lordedor.jakintat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.listeners.MainStartThread;
import app.listeners.LanguageSelectListener;
import app.listeners.LanguageCancelListener;
import app.listeners.LocationRationalePositiveListener;
import app.listeners.GpsDialogPositiveListener;
import app.listeners.GpsDialogNegativeListener;
import app.listeners.DatabaseHelper;
import app.listeners.ApiClient;

import app.ui.UiUtils;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Main extends AppCompatActivity {
    public ApiClient network = new ApiClient(this);
    public DatabaseHelper database = new DatabaseHelper(this);
    /**
     * Null on a normal start. Before ErrorReportTask runs, it is replaced by its URL-encoded form,
     * which the task sends.
     */
    public String errorMessage = null;

    /**
     * States 0 and 1 both open SignIn, 2 opens SignUp, and 3 opens Home with first_start set to 1.
     * Any other value leaves i null, so nothing starts and this activity stays open.
     */
    public static void routeStart(Main context) {
        Intent i = null;
        context.database.openDatabase();
        int userState = context.database.getUserState();
        context.database.close();
        switch (userState) {
            case 0:
                i = new Intent(context, SignIn.class);
                break;
            case 1:
                i = new Intent(context, SignIn.class);
                break;
            case 2:
                i = new Intent(context, SignUp.class);
                break;
            case 3:
                i = new Intent(context, Home.class);
                i.putExtra("first_start", 1);
                break;
        }
        if (i != null) {
            context.startActivity(i);
            context.finish();
        }
    }

    // Sends the error text passed in "Error", then continues with the start routing
    @SuppressLint("StaticFieldLeak")
    private class ErrorReportTask extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {

        }

        @Override
        public String doInBackground(String... params) {
            String result = "";
            try {
                // The report carries tipe "41" and the encoded text as keterangan; any exception
                // leaves the result empty.
                MultipartEntity httpRequest = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                httpRequest.addPart("tipe",new org.apache.http.entity.mime.content.StringBody("41"));
                httpRequest.addPart("keterangan",new org.apache.http.entity.mime.content.StringBody(errorMessage));
                result = network.saveError(httpRequest);
            }
            catch (Exception e){

            }
            return result;
        }

        @Override
        public void onPostExecute(String response) {
            // Routing happens whatever the report's outcome, because the response is never
            // inspected.
            routeStart(Main.this);
        }
    }
    public final void checkGps() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A null LocationManager ends the method with no dialog and nothing started.
        if (manager != null) {
            // If the device lacks either the network or the GPS provider, the MainToastHasNoGPS
            // dialog is shown and its OK button uses GpsDialogNegativeListener.
            if (!manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) || !manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Main.this, android.R.style.Theme_Holo_Light_Dialog);
                builder.setMessage(getResources().getString(R.string.MainToastHasNoGPS)).setPositiveButton("OK", new GpsDialogNegativeListener(this));
                AlertDialog alert = builder.create();
                UiUtils.showDialog(Color.TRANSPARENT, alert.getWindow(),alert);

            } else {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled;
                boolean network_enabled;
                if (lm != null) {
                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    // The activation dialog appears only when both providers are disabled; one
                    // enabled provider is enough to start MainStartThread.
                    if (!gps_enabled && !network_enabled) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Main.this, android.R.style.Theme_Holo_Light_Dialog);
                        builder.setMessage(getResources().getString(R.string.MainDialogActivateGPS)).setPositiveButton(getResources().getString(R.string.DialogPositiveBT), new GpsDialogPositiveListener(this));
                        builder.setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new GpsDialogNegativeListener(this));
                        AlertDialog alert = builder.create();
                        UiUtils.showDialog(Color.TRANSPARENT, alert.getWindow(),alert);
                    } else {
                        new MainStartThread(this).start();
                    }
                }
            }
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_layout);

        try {
            database.createDatabase();
        }
        catch (Exception e) {

        }

        errorMessage = getIntent().getStringExtra("Error");

        if(errorMessage == null) {
            database.openDatabase();
            int opsi_language = database.getLanguage();
            database.close();
            // A stored language of 0 shows the chooser, and LanguageSelectListener or
            // LanguageCancelListener continues the start from there.
            if (opsi_language == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Main.this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                builder.setTitle(getResources().getString(R.string.DialogOpsiLanguageTitle));
                builder.setItems(getResources().getStringArray(R.array.ArrayOpsiLanguage), new LanguageSelectListener(this));
                builder.setOnCancelListener(new LanguageCancelListener(this));
                AlertDialog alert = builder.create();
                UiUtils.showDialog(Color.TRANSPARENT, alert.getWindow(),alert);

            } else {
                // 1 selects "in" and any other nonzero value selects "en". Invoice maps 2 to "en"
                // and the rest to "in", so the two agree for 1 and 2.
                setLocale(opsi_language == 1 ? "in" : "en");

                // If something is still missing, checkGps runs later from
                // onRequestPermissionsResult instead.
                if (checkPermissions()) {
                    checkGps();
                }
            }
        }
        else {
            try {
                // The text is encoded before the task starts because the task reads it from the
                // field. If encoding throws, no report is sent, only checkPermissions runs and its
                // result is not used here.
                errorMessage = URLEncoder.encode(errorMessage,"UTF-8");
                new ErrorReportTask().execute();

            }
            catch (Exception e) {
                checkPermissions();
            }
        }
    }

    public final void setLocale(String lang) {
        try {
            // An empty code changes nothing; otherwise the default locale and the base context's
            // resources switch to it.
            if (lang.equalsIgnoreCase("")) {
            } else {
                Locale myLocale = new Locale(lang);
                Locale.setDefault(myLocale);
                Configuration config = new Configuration();
                config.locale = myLocale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

            }
        }
        catch (Exception e) {

        }
    }

    /**
     * Returns true only when both location and storage are granted. Otherwise it requests just the
     * missing ones under request code 1 and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public final boolean checkPermissions() {
        int permissionLocation = androidx.core.content.ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionStorage = androidx.core.content.ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionLocation != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionStorage != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]),1);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 1) {
            // Permissions that were not asked for count as granted
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION,PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,PackageManager.PERMISSION_GRANTED);
            // An empty grantResults, as when the request is interrupted, leaves everything
            // unchanged with no dialog.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // For example, if only storage was requested and it was granted, location keeps
                // its default granted entry and checkGps runs.
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    checkGps();
                } else {
                    // The location rationale is checked before the storage one. Both rationale
                    // dialogs retry through LocationRationalePositiveListener and decline through
                    // GpsDialogNegativeListener. If neither rationale applies, a denial toast is
                    // shown and the activity finishes.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Main.this, android.R.style.Theme_Holo_Light_Dialog);
                        builder.setMessage(getResources().getString(R.string.MainDialogReqPermissionLocation)).setPositiveButton(getResources().getString(R.string.DialogPositiveBT),new LocationRationalePositiveListener(this));
                        builder.setNegativeButton(getResources().getString(R.string.DialogNegativeBT),new GpsDialogNegativeListener(this));
                        AlertDialog alert = builder.create();
                        UiUtils.showDialog(Color.TRANSPARENT, alert.getWindow(),alert);
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Main.this, android.R.style.Theme_Holo_Light_Dialog);
                            builder.setMessage(getResources().getString(R.string.MainDialogReqPermissionStorage)).setPositiveButton(getResources().getString(R.string.DialogPositiveBT),new LocationRationalePositiveListener(this));
                            builder.setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new GpsDialogNegativeListener(this));
                            AlertDialog alert = builder.create();
                            UiUtils.showDialog(Color.TRANSPARENT, alert.getWindow(),alert);
                        } else {
                            Toast.makeText(Main.this, getResources().getString(R.string.MainToastPermissionDenied), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }
            }
        }
    }
}
