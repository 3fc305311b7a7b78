/*
 * Supplies place suggestions for an autocomplete text view. Its filter runs fetchPredictions on
 * the filter's worker thread. That method asks the Places client for predictions biased to the
 * given bounds, limited to country code "ID" and tied to the session token, and blocks until they
 * arrive. publishResults then swaps the result into predictions, which getCount and getItem read
 * on the UI thread. Each row's text comes from Prediction.toString.
 */
package app.listeners;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlaceAutocompleteAdapter
        extends ArrayAdapter
        implements Filterable {
    /**
     * Null until the first filtering finishes, and set back to null when a search fails; getCount
     * treats null as zero rows.
     */
    public ArrayList<Prediction> predictions;
    public PlacesClient placesClient;
    public RectangularBounds bounds;
    public AutocompleteSessionToken sessionToken;

    public PlaceAutocompleteAdapter(Context context, int resourceId, RectangularBounds bounds, PlacesClient placesClient, AutocompleteSessionToken sessionToken) {
        super(context, resourceId);
        this.bounds = bounds;
        this.placesClient = placesClient;
        this.sessionToken = sessionToken;
    }

    @Override
    public int getCount() {
        return (predictions != null ? predictions.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return predictions.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint yields an empty result with count 0, so publishResults clears
                // the list.
                if (constraint != null) {
                    // Runs off the UI thread: the list the rows read is swapped only in publishResults.
                    ArrayList<Prediction> found = fetchPredictions(constraint);
                    filterResults.values = found;
                    if (found != null) {
                        filterResults.count = found.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is replaced even when there are zero results, and a failed search
                // stores null. Any non-empty result redraws the rows, while zero results
                // invalidate the data set instead.
                predictions = (ArrayList<Prediction>) results.values;
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * Returns null when there is no client, when the request throws, or when the task failed. An
     * empty list means the request returned no predictions.
     */
    public final ArrayList<Prediction> fetchPredictions(CharSequence constraint) {
        // This local list shadows the field; the field itself changes only in publishResults.
        ArrayList<Prediction> predictions = new ArrayList<Prediction>();

        if (placesClient != null) {
            try {
                FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                        .setLocationBias(bounds)
                        .setCountry("ID")
                        .setSessionToken(sessionToken)
                        .setQuery(constraint.toString())
                        .build();
                Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request);

                try {
                    // Blocks the worker thread for up to 60 seconds. A timeout, interruption or
                    // failed task is not rethrown. It falls through to the isSuccessful check,
                    // which is false for an unfinished or failed task, so the method returns null.
                    Tasks.await(task, 60, TimeUnit.SECONDS);
                }
                catch (ExecutionException ee) {
                }
                catch (InterruptedException ie) {
                }
                catch (TimeoutException te) {
                }

                if (task.isSuccessful()) {
                    FindAutocompletePredictionsResponse res = task.getResult();
                    if (res != null) {
                        for (AutocompletePrediction prediction : res.getAutocompletePredictions()) {
                            // getFullText(null) returns the full description as plain text without
                            // style spans.
                            predictions.add(new Prediction(prediction.getPlaceId(), prediction.getFullText(null).toString()));
                        }
                    }
                }
                else {
                    return null;
                }
            }
            catch (Exception e) {
                return null;
            }
        }
        else {
            return null;
        }
        return predictions;
    }

    /**
     * Pairs a place id with its display text; toString returns the text, which is what the row
     * shows.
     */
    class Prediction {
        public CharSequence placeId;
        public CharSequence text;

        public Prediction(CharSequence placeId, CharSequence text) {
            this.placeId = placeId;
            this.text = text;
        }

        @Override
        public String toString() {
            return text.toString();
        }
    }
}
