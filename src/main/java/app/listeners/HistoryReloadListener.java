/*
 * Click handler that asks History to run loadHistory again; the listener stores only the History
 * passed to its constructor.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.History;

public class HistoryReloadListener implements View.OnClickListener {
    public final History history;
    public HistoryReloadListener(History pHistory) {
        history = pHistory;
    }
    @Override
    public void onClick(View cView) {
        // The header's refresh button reloads the order lists.
        history.loadHistory();
    }
}
