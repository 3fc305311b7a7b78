package app.listeners;

import android.view.View;

import com.lordedor.jakintat.History;

public class HistoryDeleteClickListener implements View.OnClickListener {
    public final History history;
    public HistoryDeleteClickListener(History pHistory) {
        history = pHistory;
    }
    @Override
    public void onClick(View cView) {
        // The header's refresh button reloads the order lists.
        history.loadHistory();
    }
}
