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
            PlaceAutocompleteAdapter.setPredictions(adapter, PlaceAutocompleteAdapter.fetchPredictionsFor(adapter, constraint));
            if (PlaceAutocompleteAdapter.getPredictions(adapter)!=null) {
                results.values = PlaceAutocompleteAdapter.getPredictions(adapter);
                results.count = PlaceAutocompleteAdapter.getPredictions(adapter).size();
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
