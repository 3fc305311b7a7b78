/*
 * Negative button of the cancel confirmation. Calling dialog.cancel also fires any cancel listener
 * set on the dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.OrderSavedAnimated;

/**
 * No in the cancel confirmation: closes the dialog and the order keeps waiting.
 */
public class CancelNoListener implements DialogInterface.OnClickListener
{
    /**
     * The argument is dropped, and no reference is kept.
     */
    public CancelNoListener(OrderSavedAnimated animated)
    {

    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
