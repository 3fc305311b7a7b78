/*
 * List-item handler of Main's first-start language dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.Main;

/**
 * Stores the chosen language (item 0 Indonesian = 1, item 1 English = 2), applies it and goes on
 * with the permission and GPS checks.
 */
public class LanguageSelectListener implements DialogInterface.OnClickListener {

    public final Main main;

    public LanguageSelectListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        main.database.openDatabase();
        main.database.setLanguage(String.valueOf(which + 1));
        main.database.close();
        // Index 0 maps to the "in" locale code and any other index to "en", in step with the
        // stored value.
        main.setLocale(which == 0 ? "in" : "en");
        // checkGps runs only when checkPermissions returns true; otherwise nothing more happens in
        // this handler.
        if (main.checkPermissions()) {
            main.checkGps();
        }
    }
}
