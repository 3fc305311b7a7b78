/*
 * Routes the settings header back button to Setting.goHome, which decides where the screen goes
 * next.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.Setting;

public class SettingBackListener implements View.OnClickListener {

    public final Setting setting;

    public SettingBackListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        setting.goHome();
    }
}
