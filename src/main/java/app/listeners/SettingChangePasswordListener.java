/*
 * Starts EditAccount with mode 2 and finishes Setting right after, so Setting does not stay
 * beneath it on the back stack; the mode extra is the only data passed.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.lordedor.jakintat.EditAccount;
import com.lordedor.jakintat.Setting;

/**
 * Opens the password change (mode 2); EditAccount starts Setting again when it is done.
 */
public class SettingChangePasswordListener implements View.OnClickListener {

    public final Setting setting;

    public SettingChangePasswordListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(setting, EditAccount.class);
        intent.putExtra("mode", 2);
        setting.startActivity(intent);
        setting.finish();
    }
}
