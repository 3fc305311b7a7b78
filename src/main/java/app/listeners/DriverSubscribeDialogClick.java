/*
 * Dialog confirmation listener that removes one subscribed driver, picked by its position in the
 * drivers array, first from the database and then from the DriverSubscribe screen.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.DriverSubscribe;

public class DriverSubscribeDialogClick implements DialogInterface.OnClickListener
{
    public final DriverSubscribe subscribe;
    public final int index;

    public DriverSubscribeDialogClick(DriverSubscribe subscribe, int index){
        this.subscribe = subscribe;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The database is opened before the delete and closed after it; index must still be valid
        // in drivers when the button is pressed.
        subscribe.database.openDatabase();
        subscribe.database.deleteKeyword(subscribe.drivers[index].driverId);
        subscribe.database.close();

        subscribe.removeDriver(index);
    }
}
