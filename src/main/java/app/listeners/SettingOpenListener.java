package app.listeners;

import android.view.View;

import com.lordedor.jakintat.Setting;

/**
 * Opens the connection dialog, the same as SettingConnectionListener.
 */
public class SettingOpenListener implements View.OnClickListener {

    public final Setting setting;

    public SettingOpenListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        setting.showConnectionChoices();
    }
}
