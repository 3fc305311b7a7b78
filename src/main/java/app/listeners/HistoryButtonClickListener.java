/*
 * Click handler on Home's history button.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.lordedor.jakintat.History;
import com.lordedor.jakintat.Home;

/**
 * Home's history button opens History; Home finishes, as History returns by starting it.
 */
public class HistoryButtonClickListener implements View.OnClickListener
{
    public final Home home;

    public HistoryButtonClickListener(Home home){
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        home.startActivity(new Intent(home, History.class));
        // Finishing Home removes it from the back stack, so its state does not survive and is
        // rebuilt when it is started again.
        home.finish();
    }
}
