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
        // Forwards the delete click to History.onDeleteClick on the held screen.
        History.onDeleteClick(history);
    }
}
