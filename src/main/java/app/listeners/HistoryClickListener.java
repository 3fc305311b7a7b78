package app.listeners;

import android.view.View;

import com.lordedor.jakintat.History;

public class HistoryClickListener implements View.OnClickListener {
    public final History history;
    public HistoryClickListener(History pHistory) {
        history = pHistory;
    }
    @Override
    public void onClick(View cView) {
        // The header's back button leaves History for Home.
        history.navigateHome();
    }
}
