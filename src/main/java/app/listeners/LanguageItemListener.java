/*
 * List-item handler of Setting's language dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.Setting;

/**
 * Stores the chosen language (item 0 Indonesian = 1, item 1 English = 2) and redraws the screen in
 * it.
 */
public class LanguageItemListener implements DialogInterface.OnClickListener {

    public final Setting setting;

    public LanguageItemListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        setting.db.openDatabase();
        // which is the tapped index, stored one-based as a string: tapping the second item stores
        // "2".
        setting.db.setLanguage(String.valueOf(which + 1));
        setting.db.close();
        // The database is closed before reloadLanguage runs.
        setting.reloadLanguage();
    }
}
