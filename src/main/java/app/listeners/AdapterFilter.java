/*
 * Filters suggestions for a PlaceAutocompleteAdapter: performFiltering asks the adapter for
 * predictions matching the typed text, and publishResults installs them as the adapter's list and
 * tells its views to refresh.
 */
package app.listeners;

import android.widget.Filter;

import java.util.ArrayList;

public class AdapterFilter extends Filter {

    public final PlaceAutocompleteAdapter adapter;

    public AdapterFilter(PlaceAutocompleteAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // A null constraint or a null result from fetchPredictions leaves values null and count 0,
        // which publishResults treats as nothing found.
        if (constraint != null) {
            // Runs off the UI thread: the list the rows read is swapped only in publishResults.
            ArrayList<PlaceAutocompleteAdapter.Prediction> found = adapter.fetchPredictions(constraint);
            if (found!=null) {
                results.values = found;
                results.count = found.size();
            }
        }
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        adapter.predictions = (ArrayList<PlaceAutocompleteAdapter.Prediction>) results.values;
        if (results != null && results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            // With no results the adapter's list has just been set to null, so the views are told
            // the data is no longer valid rather than merely changed.
            adapter.notifyDataSetInvalidated();
        }
    }
}
