// Stand-in for Google Places (a hosted search service, not available here): the client answers
// from the small list of places below, by typed text, country and area.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Places {

    /** id, name, address, country, latitude, longitude */
    private static final String[][] PLACES = {
            {"p01", "Monumen Nasional", "Gambir, Jakarta Pusat", "ID", "-6.1754", "106.8272"},
            {"p02", "Stasiun Gambir", "Gambir, Jakarta Pusat", "ID", "-6.1767", "106.8307"},
            {"p03", "Bundaran HI", "Menteng, Jakarta Pusat", "ID", "-6.1950", "106.8230"},
            {"p04", "Grand Indonesia", "Jl. M.H. Thamrin, Jakarta Pusat", "ID", "-6.1951", "106.8213"},
            {"p05", "Blok M Plaza", "Kebayoran Baru, Jakarta Selatan", "ID", "-6.2443", "106.7982"},
            {"p06", "Bandara Soekarno-Hatta", "Tangerang, Banten", "ID", "-6.1256", "106.6559"},
            {"p07", "Gedung Sate", "Bandung, Jawa Barat", "ID", "-6.9025", "107.6188"},
            {"p08", "Alun-Alun Bandung", "Bandung, Jawa Barat", "ID", "-6.9218", "107.6071"},
            {"p09", "Malioboro", "Yogyakarta, Daerah Istimewa Yogyakarta", "ID", "-7.7926", "110.3658"},
            {"p10", "Stasiun Tugu", "Yogyakarta, Daerah Istimewa Yogyakarta", "ID", "-7.7892", "110.3633"},
            {"p11", "Tugu Pahlawan", "Surabaya, Jawa Timur", "ID", "-7.2458", "112.7378"},
            {"p12", "Stasiun Gubeng", "Surabaya, Jawa Timur", "ID", "-7.2653", "112.7522"},
            {"p13", "Lapangan Puputan Badung", "Denpasar, Bali", "ID", "-8.6566", "115.2168"},
            {"p14", "Pasar Badung", "Denpasar, Bali", "ID", "-8.6553", "115.2124"},
            {"p15", "Pantai Sanur", "Denpasar Selatan, Bali", "ID", "-8.6881", "115.2613"},
            {"p16", "Pantai Kuta", "Kuta, Badung, Bali", "ID", "-8.7180", "115.1686"},
            {"p17", "Bandara I Gusti Ngurah Rai", "Tuban, Badung, Bali", "ID", "-8.7482", "115.1671"},
            {"p18", "Marina Bay", "Singapore", "SG", "1.2834", "103.8607"},
            {"p19", "Stasiun Kuala Lumpur Sentral", "Kuala Lumpur, Malaysia", "MY", "3.1340", "101.6865"},
    };

    private static String apiKey;

    private Places() {}

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new LocalClient();
    }

    private static final class LocalClient implements PlacesClient {

        /** Up to 5 places whose name or address holds the text, in the country; those in the bias area first. */
        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            String query = request.getQuery() == null ? "" : request.getQuery().trim().toLowerCase(Locale.ROOT);
            List<AutocompletePrediction> inside = new ArrayList<>();
            List<AutocompletePrediction> outside = new ArrayList<>();
            for (String[] p : PLACES) {
                String fullText = p[1] + ", " + p[2];
                if (query.isEmpty() || !fullText.toLowerCase(Locale.ROOT).contains(query)
                        || (request.getCountry() != null && !request.getCountry().equalsIgnoreCase(p[3]))) {
                    continue;
                }
                (within(request, Double.parseDouble(p[4]), Double.parseDouble(p[5])) ? inside : outside)
                        .add(new AutocompletePrediction(p[0], fullText));
            }
            inside.addAll(outside);
            // Play services fetches predictions over the network and completes the Task later;
            // this stub filters its fixed list and returns a Task that is already complete, though
            // listeners still run through the main-thread post.
            TaskCompletionSource<FindAutocompletePredictionsResponse> source = new TaskCompletionSource<>();
            source.setResult(FindAutocompletePredictionsResponse.newInstance(inside.subList(0, Math.min(5, inside.size()))));
            return source.getTask();
        }

        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
            TaskCompletionSource<FetchPlaceResponse> source = new TaskCompletionSource<>();
            for (String[] p : PLACES) {
                if (p[0].equals(request.getPlaceId())) {
                    source.setResult(FetchPlaceResponse.newInstance(
                            new Place(p[1], new LatLng(Double.parseDouble(p[4]), Double.parseDouble(p[5])))));
                    return source.getTask();
                }
            }
            // An unknown id fails here with an IllegalArgumentException, where the Places service
            // fails with an ApiException that carries a status code.
            source.setException(new IllegalArgumentException("NOT_FOUND: " + request.getPlaceId()));
            return source.getTask();
        }

        private static boolean within(FindAutocompletePredictionsRequest request, double latitude, double longitude) {
            if (!(request.getLocationBias() instanceof RectangularBounds)) {
                return false;
            }
            RectangularBounds bounds = (RectangularBounds) request.getLocationBias();
            return latitude >= bounds.getSouthwest().latitude && latitude <= bounds.getNortheast().latitude
                    && longitude >= bounds.getSouthwest().longitude && longitude <= bounds.getNortheast().longitude;
        }
    }
}
