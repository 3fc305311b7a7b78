/*
 * Positive-button handler for an error dialog. It builds an ACTION_SEND e-mail with a fixed
 * recipient, a subject from resources and the stored message as its body, then lets the user pick
 * the mail app.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.lordedor.jakintat.R;

/**
 * "Report" on a server error: an e-mail to the company with the error message as its text.
 */
public class ReportPositiveListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final String message;

    public ReportPositiveListener(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any exception while building or starting the intent is swallowed.
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.AboutEmailSubject));
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            // The message/rfc822 type narrows the chooser to apps that handle e-mail.
            emailIntent.setType("message/rfc822");
            // createChooser shows a picker whose title comes from resources, rather than going
            // straight to a default app.
            activity.startActivity(Intent.createChooser(emailIntent, activity.getResources().getString(R.string.AboutEmailDialogTitle)));
        } catch (Exception e) {}
    }
}
