package app.listeners;

import android.widget.Filter;

public class AdapterFilter extends Filter {

    public final PlaceAutocompleteAdapter adapter;

    public AdapterFilter(PlaceAutocompleteAdapter adapterA) {
        super();
        adapter = adapterA;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        if (constraint != null) {
            adapter.predictions = adapter.fetchPredictions(constraint);
            if (adapter.predictions!=null) {
                results.values = adapter.predictions;
                results.count = adapter.predictions.size();
            }
        }
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        if (results != null && results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
