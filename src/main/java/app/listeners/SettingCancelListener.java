/*
 * Cancels the dialog whose button was pressed and changes nothing else, so Setting stays as it was
 * before the dialog opened.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.Setting;

public class SettingCancelListener implements DialogInterface.OnClickListener {

    public final Setting setting;

    public SettingCancelListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
