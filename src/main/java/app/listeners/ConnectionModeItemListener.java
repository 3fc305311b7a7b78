/*
 * Item handler of the connection-mode dialog. The index of the chosen row serves both as the
 * stored value and as the label index.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.R;
import com.lordedor.jakintat.Setting;

/**
 * Stores the connection mode by its place in ArrayOpsiModeConnection (0 medium, 1 slow, 2 fast),
 * which ApiClient's image loading follows, and shows it.
 */
public class ConnectionModeItemListener implements DialogInterface.OnClickListener {

    public final Setting setting;

    public ConnectionModeItemListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        setting.db.openDatabase();
        // The mode is stored as text, so the second row is saved as "1". The helper is opened
        // before the write and closed after it.
        setting.db.setConnectionMode(String.valueOf(which));
        setting.db.close();
        setting.signalStatus.setText(setting.getResources().getStringArray(R.array.ArrayOpsiModeConnection)[which]);
    }
}
