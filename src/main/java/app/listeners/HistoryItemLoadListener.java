package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.lordedor.jakintat.History;

public class HistoryItemLoadListener implements AdapterView.OnItemClickListener
{
    public final History.LoadOrdersTask historyEntry;

    public HistoryItemLoadListener(History.LoadOrdersTask historyEntry){
        this.historyEntry = historyEntry;
    }

    /**
     * position indexes getHistoryItems. A bad position or a non-numeric code throws and is
     * ignored, but an id set before the failure stays. reloadOrders runs only if both codes parse.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            History.setSelectedId(historyEntry.history, History.getHistoryItems(historyEntry.history)[position].id);
            History.setSelectedStatus(historyEntry.history, Integer.parseInt(History.getHistoryItems(historyEntry.history)[position].statusCode));
            History.setSelectedType(historyEntry.history, Integer.parseInt(History.getHistoryItems(historyEntry.history)[position].typeCode));
            History.reloadOrders(historyEntry.history);
        }
        catch (Exception ex) {
        }
    }
}
