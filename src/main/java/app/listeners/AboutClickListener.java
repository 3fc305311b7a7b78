/*
 * Forwards a click on whatever view it is set on to About.handleButtonClick, passing the About
 * held from construction.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.About;

public class AboutClickListener implements View.OnClickListener {

    public final About about;

    public AboutClickListener(About about) {
        this.about = about;
    }

    @Override
    public void onClick(View v) {
        About.handleButtonClick(about);
    }
}
