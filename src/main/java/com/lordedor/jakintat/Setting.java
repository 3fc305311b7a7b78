/*
 * Settings screen that applies the stored language, shows the current language and connection
 * mode, and opens dialogs for choosing them or clearing the cache. The language is kept in the
 * local database as a number: 2 for English, anything else for the "in" locale. onCreate applies
 * the language before inflating the layout, while changeLanguage applies it and restarts the
 * activity so the screen is rebuilt. The header and each option row hand this activity to a
 * listener from app.listeners, and the dialog methods do the same for item and button clicks. Each
 * database access in the shown code opens and closes the helper around a single call.
 */
package com.lordedor.jakintat;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.CacheConfig;
import app.listeners.ConnectionModeItemListener;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.LanguageItemListener;
import app.listeners.SettingClearCacheListener;
import app.listeners.SettingBackListener;
import app.listeners.SettingCancelListener;
import app.listeners.SettingConnectionListener;
import app.listeners.SettingConfirmListener;
import app.listeners.SettingChangePasswordListener;
import app.listeners.SettingOpenEditAccountListener;
import app.listeners.SettingLanguageListener;
import app.listeners.SettingSubscribeListener;

import java.io.File;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class Setting extends AppCompatActivity {

    public DatabaseHelper db = new DatabaseHelper(this);

    public TextView languageStatus;
    public TextView signalStatus;

    /**
     * Deletes each entry directly inside the cache directory, then resets six stored entries to
     * "0". File.delete removes only files and empty directories, so subfolders with content stay.
     * Any exception stops the remaining steps and skips the success toast.
     */
    public final void clearCache() {
        try {
            File cacheDirectory = new File(CacheConfig.cacheDir);
            if (cacheDirectory.isDirectory()) {
                for (String child : cacheDirectory.list()) {
                    new File(cacheDirectory, child).delete();
                }
            }
            // Each key is written in its own open-close pair, in the order shown; an exception
            // midway leaves the earlier keys already reset.
            db.openDatabase();
            db.updateEntry("1000", "0");
            db.close();
            db.openDatabase();
            db.updateEntry("1004", "0");
            db.close();
            db.openDatabase();
            db.updateEntry("1005", "0");
            db.close();
            db.openDatabase();
            db.updateEntry("2004", "0");
            db.close();
            db.openDatabase();
            db.updateEntry("2005", "0");
            db.close();
            db.openDatabase();
            db.updateEntry("2006", "0");
            db.close();
            Toast.makeText(Setting.this, getResources().getString(R.string.SettingClearCacheSuccess), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // ignored
        }
    }

    // applies the stored language and restarts the activity
    public final void reloadLanguage() {
        // Stored 2 selects "en", any other number "in"; the restart itself happens inside
        // changeLanguage.
        db.openDatabase();
        int language = db.getLanguage();
        db.close();
        if (language == 2) {
            changeLanguage("en");
        } else {
            changeLanguage("in");
        }
    }

    public final void changeLanguage (String lang) {
        // An empty code returns before the restart, so the activity stays as it is.
        if(lang.equalsIgnoreCase(""))
            return;
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // Finishing and relaunching with the same intent inflates the screen again under the new
        // locale, so every label is read in the new language.
        finish();
        startActivity(getIntent());
    }

    // same as changeLanguage, without restarting the activity
    public final void applyLanguage (String lang) {
        if(lang.equalsIgnoreCase(""))
            return;
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed first so uncaught exceptions on threads without their own handler go to
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        try {
            db.createDatabase();
        } catch (Exception e) {
            // ignored
        }
        db.openDatabase();
        // The number is turned into text and compared with "2", which agrees with the int test in
        // reloadLanguage.
        String lang = String.valueOf(db.getLanguage());
        db.close();
        // Applied before the layout is inflated and any text is read from resources, so no restart
        // is needed here.
        if (lang.equals("2")) {
            applyLanguage("en");
        } else {
            applyLanguage("in");
        }
        setContentView(R.layout.setting_layout);
        RelativeLayout layoutHeader = this.findViewById(R.id.inc_header);

        // judul page
        TextView tvJudul = layoutHeader.findViewById(R.id.TVJudul);
        tvJudul.setSelected(true);
        tvJudul.setText(getResources().getString(R.string.SM3));
        // back button
        ImageButton btBack = layoutHeader.findViewById(R.id.BTBack);
        btBack.setOnClickListener(new SettingBackListener(this));

        // Each row gets its own listener built with this activity; the option labels and the
        // status texts beside them use the same listener classes, so tapping either one has the
        // same effect.
        TextView tvEditAccount = this.findViewById(R.id.TVEditAccount);
        tvEditAccount.setOnClickListener(new SettingOpenEditAccountListener(this));

        TextView tvChangePassword = this.findViewById(R.id.TVChangePassword);
        tvChangePassword.setOnClickListener(new SettingChangePasswordListener(this));

        TextView tvChangeLanguage = this.findViewById(R.id.TVChangeLanguage);
        tvChangeLanguage.setOnClickListener(new SettingLanguageListener(this));

        languageStatus = this.findViewById(R.id.TVStatusLanguage);
        languageStatus.setOnClickListener(new SettingLanguageListener(this));

        TextView tvSlowConnection = this.findViewById(R.id.TVSlowConnection);
        tvSlowConnection.setOnClickListener(new SettingConnectionListener(this));

        signalStatus = this.findViewById(R.id.TVStatusModeConnection);
        signalStatus.setOnClickListener(new SettingConnectionListener(this));

        TextView tvDriverLangganan = this.findViewById(R.id.TVDriverLangganan);
        tvDriverLangganan.setOnClickListener(new SettingSubscribeListener(this));

        TextView tvClearCache = this.findViewById(R.id.TVClearCache);
        tvClearCache.setOnClickListener(new SettingClearCacheListener(this));

        db.openDatabase();
        int language = db.getLanguage();
        db.close();
        // Language is read again from the database: 2 shows ENG, anything else IND, matching the
        // locale chosen above.
        if(language == 2)
            languageStatus.setText("ENG");
        else
            languageStatus.setText("IND");

        db.openDatabase();
        int connectionMode = db.getConnectionMode();
        db.close();
        // Mode 0 shows the medium label and 1 the slow label; any other value, such as 2 or -1,
        // falls through to the fast label.
        switch (connectionMode) {
            case 0: // medium
                signalStatus.setText(getResources().getString(R.string.SettingModeConMedium));
                break;
            case 1: // slow
                signalStatus.setText(getResources().getString(R.string.SettingModeConSlow));
                break;
            default: // fast
                signalStatus.setText(getResources().getString(R.string.SettingModeConFast));
        }
    }

    /**
     * Finishing after starting Home removes settings from the back stack, so back from Home does
     * not return here.
     */
    public final void goHome() {
        startActivity(new Intent(this, Home.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        goHome();
    }

    public final void showLanguageChoices () {
        // Choices come from the ArrayOpsiLanguage string array and a tap goes to
        // LanguageItemListener; the transparent window background leaves only the themed dialog
        // content visible.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        builder.setTitle(getResources().getString(R.string.DialogOpsiLanguageTitle));
        builder.setItems(getResources().getStringArray(R.array.ArrayOpsiLanguage),
            new LanguageItemListener(this));
        AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
    }

    public final void showConnectionChoices () {
        // Built the same way as showLanguageChoices, with connection mode options and
        // ConnectionModeItemListener handling the pick.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        builder.setTitle(getResources().getString(R.string.DialogOpsiModeConnection));
        builder.setItems(getResources().getStringArray(R.array.ArrayOpsiModeConnection),
            new ConnectionModeItemListener(this));
        AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
    }

    public final void confirmClearCache () {
        // Only asks for confirmation: the positive button goes to SettingConfirmListener and the
        // negative to SettingCancelListener, and this method clears nothing itself.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
        dialog.setMessage(getResources().getString(R.string.SettingClearCache));
        dialog.setPositiveButton(getResources().getString(R.string.DialogPositiveBT), new SettingConfirmListener(this));

        dialog.setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new SettingCancelListener(this));
        AlertDialog alert = dialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
    }
}
