/*
 * One class serves two adapters. The constructor used leaves exactly one of adapter and
 * subscribeAdapter non-null, and onClick branches on that. Both branches first find the row
 * position by climbing from the clicked button to its ListView. For DriverSubscribe the position
 * goes to the screen's unsubscribe dialog; for ChooseDriver the subscription is flipped in the
 * local database and in the row item, and the button image is set to match.
 */
package app.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lordedor.jakintat.ChooseDriver;
import com.lordedor.jakintat.DriverSubscribe;
import com.lordedor.jakintat.R;

/**
 * The subscribe button of a driver row. In ChooseDriver it subscribes or unsubscribes the row's
 * driver; in DriverSubscribe it asks whether to unsubscribe the row's driver.
 */
public class SubscribeClickListener implements View.OnClickListener {

    public final ChooseDriver.DriverAdapter adapter;
    public final DriverSubscribe.DriverAdapter subscribeAdapter;

    public SubscribeClickListener(ChooseDriver.DriverAdapter adapter) {
        this.adapter = adapter;
        this.subscribeAdapter = null;
    }

    public SubscribeClickListener(DriverSubscribe.DriverAdapter subscribeAdapter) {
        this.adapter = null;
        this.subscribeAdapter = subscribeAdapter;
    }

    @Override
    public void onClick(View v) {
        // The row position is found through the list that holds the clicked button.
        View list = (View) v.getParent();
        while (!(list instanceof ListView)) {
            list = (View) list.getParent();
        }
        // getPositionForView accepts any view inside a row, so the button itself yields that row's
        // adapter position.
        int position = ((ListView) list).getPositionForView(v);

        if (subscribeAdapter != null) {
            ((DriverSubscribe) subscribeAdapter.getContext()).showUnsubscribeDialog(position);
            return;
        }

        ChooseDriver screen = (ChooseDriver) adapter.context;
        ChooseDriver.Driver item = adapter.getItem(position);
        screen.database.openDatabase();
        // A value of 0 stores the driver id and sets subscribed to 1; any other value removes the
        // id and sets 0, all within one database open and close.
        if (item.subscribed == 0) {
            screen.database.insertIfMissing(item.idDriver);
            item.subscribed = 1;
        } else {
            screen.database.deleteKeyword(item.idDriver);
            item.subscribed = 0;
        }
        screen.database.close();
        ((ImageView) v).setImageResource(item.subscribed == 0 ? R.mipmap.bt_subscribe_off : R.mipmap.bt_subscribe_on);
    }
}
