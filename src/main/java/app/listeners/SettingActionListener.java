package app.listeners;

import android.view.View;

import com.lordedor.jakintat.Setting;

public class SettingActionListener implements View.OnClickListener {

    public final Setting setting;

    public SettingActionListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        setting.goHome();
    }
}
