/*
 * Serves as both the list's item-click listener and the Places fetch callback. A click builds a
 * FetchPlaceRequest, and this same instance receives the result and moves the camera. It uses the
 * screen's autocomplete adapter, PlacesClient and map.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.lordedor.jakintat.ChooseLocation;

import java.util.Arrays;

/**
 * A place picked from the search suggestions: its position is fetched by its place id and the map
 * moves there, so the pin can confirm it.
 */
public class ChooseLocationSuggestionClickListener implements AdapterView.OnItemClickListener, OnSuccessListener<FetchPlaceResponse> {

    public final ChooseLocation screen;

    public ChooseLocationSuggestionClickListener(ChooseLocation screen) {
        this.screen = screen;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlaceAutocompleteAdapter.Prediction item = (PlaceAutocompleteAdapter.Prediction) screen.autoCompleteAdapter.getItem(position);
        // Only LAT_LNG is requested, so the returned Place carries the coordinates and no other
        // fields.
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(item.placeId.toString(), Arrays.asList(Place.Field.LAT_LNG));
        // Only a success listener is added, so a failed fetch leaves the map where it is.
        screen.placesClient.fetchPlace(request).addOnSuccessListener(this);
    }

    @Override
    public void onSuccess(FetchPlaceResponse response) {
        // getLatLng can return null, and then the camera stays put.
        if (screen.map != null && response.getPlace().getLatLng() != null) {
            screen.map.moveCamera(CameraUpdateFactory.newLatLngZoom(response.getPlace().getLatLng(), 16.0F));
        }
    }
}
