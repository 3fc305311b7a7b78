/*
 * Cancel handler of Main's language dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.Main;

/**
 * Leaving the language choice closes the app; nothing is stored, so the choice comes again next
 * start.
 */
public class LanguageCancelListener implements DialogInterface.OnCancelListener {

    public final Main main;

    public LanguageCancelListener(Main main) {
        this.main = main;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs on any cancel the dialog allows, such as Back or a tap outside it.
        main.finish();
    }
}
