package app.listeners;

import android.view.View;

import com.lordedor.jakintat.About;

public class AboutClickListener implements View.OnClickListener {

    public final About about;

    public AboutClickListener(About aboutA) {
        about = aboutA;
    }

    @Override
    public void onClick(View v) {
        About.handleButtonClick(about);
    }
}
