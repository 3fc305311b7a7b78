/*
 * Shares the app's About text through Android's share sheet on click. It builds a plain-text
 * ACTION_SEND intent whose subject and body come from string resources on the held About activity.
 * A chooser titled with a third resource string then lets the user pick the receiving app.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.lordedor.jakintat.About;
import com.lordedor.jakintat.R;

public class AboutShareClickListener implements View.OnClickListener {
    public final About about;
    public AboutShareClickListener(About pAbout){
        about = pAbout;
    }
    @Override
    public void onClick(View cView) {
        try {
            Intent cIntent = new Intent(android.content.Intent.ACTION_SEND);
            cIntent.setType("text/plain");
            String vShareBody = about.getResources().getString(R.string.AboutShareBody);
            String vSubject = about.getResources().getString(R.string.AboutShareSubject);
            String vChooser = about.getResources().getString(R.string.AboutShareTitle);
            cIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, vSubject);
            cIntent.putExtra(android.content.Intent.EXTRA_TEXT, vShareBody);
            // createChooser shows the app picker on every share, so no single share target is
            // reused by default.
            about.startActivity(Intent.createChooser(cIntent, vChooser));
        } catch(Exception cE) {}
    }
}
