/*
 * Dialog button listener that cancels the dialog it belongs to; the ChooseDestination argument is
 * accepted but not kept.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.ChooseDestination;

public class DestinationDialogCancel implements DialogInterface.OnClickListener
{
    public DestinationDialogCancel(ChooseDestination destination) {
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
