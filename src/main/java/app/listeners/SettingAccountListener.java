package app.listeners;

import android.view.View;

import com.lordedor.jakintat.Setting;

/**
 * A click opens the clear-cache dialog through Setting.confirmClearCache.
 */
public class SettingAccountListener implements View.OnClickListener {

    public final Setting setting;

    public SettingAccountListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        setting.confirmClearCache();
    }
}
