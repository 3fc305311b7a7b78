/*
 * List handler of a dialog on Home. The dialog is dismissed first, and then the row index picks
 * one of Home's contact methods.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.Home;

/**
 * The contact-us choices, in the order of ArrayOpsiContact: call, SMS, WhatsApp, e-mail.
 */
public class ContactOptionListener implements DialogInterface.OnClickListener
{
    public final Home home;

    public ContactOptionListener(Home home){
        this.home = home;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // An index outside 0 to 3 falls through with no action, so the array and these cases must
        // stay in the same order.
        switch(which)
        {
            case 0:
                home.callCompany();
                break;
            case 1:
                home.sendSms();
                break;
            case 2:
                home.openWhatsApp();
                break;
            case 3:
                home.sendEmail();
                break;
        }
    }
}
