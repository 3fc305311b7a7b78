/*
 * Forwards a click to Setting.showLanguageChoices and ignores the clicked view, so the choice list
 * and its result stay in Setting.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.Setting;

/**
 * Opens the language choice.
 */
public class SettingLanguageListener implements View.OnClickListener {

    public final Setting setting;

    public SettingLanguageListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        setting.showLanguageChoices();
    }
}
