package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lordedor.jakintat.DetailOrder;
import com.lordedor.jakintat.History;

public class HistoryItemDetailClick implements AdapterView.OnItemClickListener
{
    public final History.LoadTask historyEntry;

    public HistoryItemDetailClick(History.LoadTask historyEntry){
        this.historyEntry = historyEntry;
    }

    /**
     * position indexes completedItems, not onProgressItems. The receiver reads the extras by key,
     * so "FromInvoice" and "id_transaksi" must match there. An out-of-range position throws and is
     * ignored, and no screen opens.
     */
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
    {
        try {
            historyEntry.history.transactionId = historyEntry.history.completedItems[position].id;

            Intent detail = new Intent(historyEntry.history, DetailOrder.class);
            detail.putExtra("FromInvoice", 0);
            detail.putExtra("id_transaksi", historyEntry.history.transactionId);
            historyEntry.history.startActivity(detail);

        }
        catch (Exception ex){
        }
    }
}
