package app.listeners;

import android.view.View;

import com.lordedor.jakintat.Setting;

/**
 * Opens the language choice, the same as SettingSaveListener.
 */
public class SettingSaveAltListener implements View.OnClickListener {

    public final Setting setting;

    public SettingSaveAltListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        setting.showLanguageChoices();
    }
}
