/*
 * Runs Setting.clearCache when its dialog button is pressed; it neither cancels nor dismisses the
 * dialog itself.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.Setting;

public class SettingConfirmListener implements DialogInterface.OnClickListener {

    public final Setting setting;

    public SettingConfirmListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        setting.clearCache();
    }
}
