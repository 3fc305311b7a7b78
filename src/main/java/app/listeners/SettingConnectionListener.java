/*
 * Forwards a click to Setting.showConnectionChoices and ignores which view was clicked, so one
 * instance can serve several views.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.Setting;

/**
 * Opens the connection dialog, from the slow-connection label and from the connection mode shown beside it.
 */
public class SettingConnectionListener implements View.OnClickListener {

    public final Setting setting;

    public SettingConnectionListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        setting.showConnectionChoices();
    }
}
