/*
 * Routes the header button through the activity's own back handling, so whatever ChooseLocation
 * does on onBackPressed also decides what this button does.
 */
package app.core.common;

import android.view.View;

import com.lordedor.jakintat.ChooseLocation;

/**
 * The header back button: closes the picker without a place, as the back key does.
 */
public class ChooseLocationBackListener implements View.OnClickListener {

    public final ChooseLocation screen;

    public ChooseLocationBackListener(ChooseLocation screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.onBackPressed();
    }
}
