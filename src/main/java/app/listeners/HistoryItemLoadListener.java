package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.lordedor.jakintat.History;

public class HistoryItemLoadListener implements AdapterView.OnItemClickListener
{
    public final History.LoadTask historyEntry;

    public HistoryItemLoadListener(History.LoadTask historyEntry){
        this.historyEntry = historyEntry;
    }

    /**
     * position indexes onProgressItems. A bad position or a non-numeric code throws and is
     * ignored, but an id set before the failure stays. showOrderOptions runs only if both codes parse.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            historyEntry.history.transactionId = historyEntry.history.onProgressItems[position].id;
            historyEntry.history.status = Integer.parseInt(historyEntry.history.onProgressItems[position].status);
            historyEntry.history.orderType = Integer.parseInt(historyEntry.history.onProgressItems[position].type);
            History.showOrderOptions(historyEntry.history);
        }
        catch (Exception ex) {
        }
    }
}
