/*
 * Sets up the About screen. onCreate installs the crash handler, prepares the local database,
 * reads the saved language and applies it, and only then inflates the layout and wires the header
 * back button and the e-mail and share links to their listeners. Back, from the key or the header
 * button, goes through goHome, which starts Home and finishes this screen.
 */
package com.lordedor.jakintat;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.AboutClickListener;
import app.listeners.AboutEmailListener;
import app.listeners.AboutShareClickListener;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.ui.UiUtils;

import java.util.Locale;

/**
 * About the company, opened from Home's menu: e-mail the company, share the app, back to Home.
 */
public class About extends AppCompatActivity {

    public DatabaseHelper db = new DatabaseHelper(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default handler is process-wide, so any uncaught crash after this point, on any
        // thread, reaches CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        try {
            db.createDatabase();
        } catch (Exception e) {
            // ignored
        }
        db.openDatabase();
        String lang = String.valueOf(db.getLanguage());
        db.close();
        // "2" selects English and any other value Indonesian, as on the other screens.
        applyLanguage(lang.equals("2") ? "en" : "in");
        // The layout is inflated after applyLanguage, so its strings come from the chosen locale.
        setContentView(R.layout.about_layout);

        RelativeLayout layoutHeader = findViewById(R.id.inc_header);
        UiUtils.setHeaderTitle((TextView) layoutHeader.findViewById(R.id.TVJudul), true, this, R.string.SM6);
        ImageButton btBack = layoutHeader.findViewById(R.id.BTBack);
        btBack.setOnClickListener(new AboutClickListener(this));

        findViewById(R.id.TVEmail).setOnClickListener(new AboutEmailListener(this));
        findViewById(R.id.TVShare).setOnClickListener(new AboutShareClickListener(this));
    }

    /**
     * Sets the process default locale and updates the base context's resources, so later lookups
     * use it; for example, "en" makes getString return strings from the "en" resources.
     */
    public final void applyLanguage(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Starts a new Home rather than returning to an earlier one, then finishes About so it leaves
     * the back stack.
     */
    public final void goHome() {
        startActivity(new Intent(this, Home.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        goHome();
    }

    /**
     * Static form of goHome for callers that hold the screen as an argument.
     */
    public static void handleButtonClick(About about) {
        about.goHome();
    }
}
