/*
 * Clears nothing itself: the click only asks Setting to confirm, and the clearing is done by
 * Setting.clearCache, which SettingConfirmListener calls.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.Setting;

/**
 * A click opens the clear-cache dialog through Setting.confirmClearCache.
 */
public class SettingClearCacheListener implements View.OnClickListener {

    public final Setting setting;

    public SettingClearCacheListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        setting.confirmClearCache();
    }
}
