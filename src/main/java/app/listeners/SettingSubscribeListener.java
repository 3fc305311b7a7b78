/*
 * Opens the DriverSubscribe activity and finishes Setting, so going back from that screen does not
 * return to settings.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.lordedor.jakintat.DriverSubscribe;
import com.lordedor.jakintat.Setting;

public class SettingSubscribeListener implements View.OnClickListener {

    public final Setting setting;

    public SettingSubscribeListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        Intent myIntent = new Intent(setting, DriverSubscribe.class);
        setting.startActivity(myIntent);
        setting.finish();
    }
}
