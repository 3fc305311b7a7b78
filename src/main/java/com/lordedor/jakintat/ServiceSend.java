/*
 * Runs a delivery-order screen: the user picks pickup and drop-off points, gets a server-priced
 * route drawn on a Google map, fills in item and receiver details and submits the order. onCreate
 * reads session and language settings from the local database, starts PriceConfigTask, binds views
 * to listeners, may start NearbyDriversTask and then starts GPS updates. Picked points arrive in
 * onActivityResult, which calls refreshRoute; that either fetches the tariff config or runs
 * RouteDistanceTask, whose success computes the price and chains RouteXmlTask to draw the route.
 * The tasks pass results mostly through the activity's fields, so each reads whatever those fields
 * hold when it runs. submitOrder checks the form and runs SendOrderTask, which on success opens
 * the saved-order screen with up to 12 driver ids.
 */
package com.lordedor.jakintat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.UiUtils;

import app.listeners.ApiClient;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.DialogCancelListener;
import app.listeners.DirectionsXmlParser;
import app.listeners.SendContactClickListener;
import app.listeners.SendAutocompleteClickListener;
import app.listeners.SendLocationClickListener;
import app.listeners.SendToggleClickListener;
import app.listeners.SendVisibilityClickListener;
import app.listeners.ServiceSendClickListener;
import app.listeners.ServiceSendDialogListener;
import app.listeners.ServiceSendHideListener;
import app.listeners.ServiceSendLocationListener;
import app.listeners.ServiceSendSortComparator;
import app.listeners.ServiceSendSubmitListener;
import app.listeners.ServiceSendToggleListener;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ServiceSend extends AppCompatActivity implements OnMapReadyCallback
{
	public ApiClient apiClient = new ApiClient(this);
	/**
	 * Every use below wraps its calls in openDatabase and close, and opens the database again for
	 * the next call.
	 */
	public DatabaseHelper localDb = new DatabaseHelper(this);
	
	/**
	 * userId and token come from settings[0] and settings[1] in onCreate and go with every server
	 * request.
	 */
	public String userId;
	public String token;
	/**
	 * Holds the stored language index as text; onCreate applies the "en" locale when it is "2" and
	 * "in" otherwise, and the same text is sent as the lang field.
	 */
	public String langCode;
	
	/**
	 * onCreate sets all these texts to "" before any use; submitOrder treats "" as a missing
	 * value.
	 */
	public String fromAddress;
	public String toAddress;
	public String fromDetail;
	public String toDetail;
	public String itemName;
	public String receiverName;
	public String receiverPhone;
	public String userNote;
	public String orderDetail;
	/**
	 * Sent as req_driver; "" means no driver was chosen, and picking a new pickup point resets it
	 * to "".
	 */
	public String selectedDriverId = "";
	
	/**
	 * Taken from the caller's curlat/curlng extras, or from stored settings when either is 0.
	 */
	public double currentLat;
	public double currentLng;
	/**
	 * A point counts as set only when both its latitude and longitude are non-zero; every check in
	 * this class tests both values.
	 */
	public double fromLat;
	public double fromLng;
	public double toLat;
	public double toLng;
	
	/**
	 * Holds 0 before any lookup and -1 while a lookup runs or after it failed; otherwise it holds
	 * whole kilometres, at least 1 when the JSON fallback produced it.
	 */
	public int distanceKm;
	public int price;
	/**
	 * Tariff values from PriceConfigTask, zeroed in onCreate; while baseFare, baseKm or pricePerKm
	 * is 0, refreshRoute asks for the config instead of the distance.
	 */
	public int baseFare;
	public int baseKm;
	public int pricePerKm;
	public int radius;
	public int maxDistance;
	
	/**
	 * Holds 1 while the route card is shown and 2 while the detail form is shown; handleBack
	 * decides by it.
	 */
	public int formStep = 0;
	/**
	 * Set true in onCreate when the screen is at most 800 px tall; when it is false, the detail
	 * toggles become visible after a point is picked.
	 */
	public boolean showDetailToggles = true;
	/**
	 * Decides in onActivityResult how a driver-picker result is shown; picking a new pickup point
	 * resets it to 0.
	 */
	public int driverMode;
	
	public TextView distanceView;
	public TextView priceView;
	
	public RelativeLayout orderLayout;
	public RelativeLayout fromDetailLayout;
	public RelativeLayout toDetailLayout;
	public RelativeLayout nextLayout;
	public RelativeLayout loadingLayout;
	public ScrollView scrollView;
	
	public EditText fromEdit;
	public EditText toEdit;
	public EditText fromDetailEdit;
	public EditText toDetailEdit;
	public EditText itemEdit;
	public EditText receiverEdit;
	public EditText receiverPhoneEdit;
	public EditText userNoteEdit;
	public EditText driverOptionEdit;
	
	public ImageView fromDetailToggle;
	public ImageView toDetailToggle;
	public Button nextButton;
	
	/**
	 * Kept so that onDestroy can unregister the GPS listener.
	 */
	public LocationManager locationManager = null;
	public LocationListener locationListener = null;
	
	/**
	 * Raw XML from the last distance request; it stays "" when that request failed early or
	 * returned NODRV, and RouteXmlTask then draws nothing.
	 */
	public String routeXml = "";
	
	// Maps
	public GoogleMap map = null;
	/**
	 * drawMarkers removes these before adding new ones, so at most one pickup marker, one drop-off
	 * marker and one route line stay on the map.
	 */
	public Marker fromMarker;
	public Marker toMarker;
	public Polyline routeLine;
	
	/**
	 * Counts retries of the distance lookup; callers reset it to 0 before starting a fresh
	 * RouteDistanceTask.
	 */
	public int retryCount = 0;
	public DriverMarker[] nearbyDrivers = null;
	public int nearbyCount = 0;
	/**
	 * Read from the local database; when true, onCreate skips the nearby-driver request.
	 */
	public Boolean slowConnection = false;
	/**
	 * NearbyDriversTask sets this to 0 when the server returns an empty driver list.
	 */
	public int driverType = 1;
	
	/**
	 * Retry getting route distance after a failure
	 */
	public void retryFetchDistance()
	{
		// Trace after a reset: the first failure makes the count 1 and retries, the second makes
		// it 2 and retries, the third makes it 3 and shows the toast, so a route gets at most two
		// retries. A point that is unset shows the toast at once.
		retryCount++;
		if (fromLat != 0 && fromLng != 0 && toLat != 0 && toLng != 0 && retryCount < 3)
			new RouteDistanceTask().execute();
		else
			UiUtils.showToast(ServiceSend.this, R.string.ErrConnectionToServerGoogle, ServiceSend.this, Toast.LENGTH_LONG);
	}
	
	/**
	 * Draw from/to markers on the map
	 */
	public final void drawMarkers()
	{
		try
		{
			if (this.map != null)
			{
				try
				{
					// Removing the route line here as well means any change of points clears the
					// old route until RouteXmlTask draws the new one.
					if (this.fromMarker != null)
						this.fromMarker.remove();
					if (this.toMarker != null)
						this.toMarker.remove();
					if (this.routeLine != null)
						this.routeLine.remove();
				}
				catch (Exception ex)
				{
				}
				
				if (this.fromLat != 0 && this.fromLng != 0)
				{
					LatLng latLng = new LatLng(this.fromLat, this.fromLng);
					BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_from_small);
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position(latLng);
					markerOptions.icon(icon);
					markerOptions.zIndex(1.0f);
					this.fromMarker = this.map.addMarker(markerOptions);
					// With only a pickup point the camera jumps to it at zoom 12, then animates to
					// zoom 14 over 1000 ms; once both points exist, no camera move happens here
					// because RouteXmlTask fits the camera to both points.
					if (this.toLat == 0 && this.toLng == 0)
					{
						this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f));
						this.map.animateCamera(CameraUpdateFactory.zoomTo(14.0f), 1000, null);
					}
				}
				if (this.toLat != 0 && this.toLng != 0)
				{
					LatLng latLng = new LatLng(this.toLat, this.toLng);
					BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_to_small);
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position(latLng);
					markerOptions.icon(icon);
					markerOptions.zIndex(1.0f);
					this.toMarker = this.map.addMarker(markerOptions);
					// With only a drop-off point the camera jumps straight to it at zoom 14.
					if (this.fromLat == 0 && this.fromLng == 0)
						this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));
				}
			}
		}
		catch (Exception ex)
		{
		}
	}
	
	/**
	 * Draw nearby driver markers on the map
	 */
	public final void drawDriverMarkers()
	{
		try
		{
			if (this.map != null)
			{
				// Only drivers of type 1 get a marker, and earlier driver markers are not removed
				// before these are added.
				for (DriverMarker driver : nearbyDrivers)
				{
					if (driver.driverType == 1)
					{
						BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_ojek_small);
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.position(new LatLng(driver.latitude, driver.longitude));
						markerOptions.title("");
						markerOptions.snippet("");
						markerOptions.icon(icon);
						this.map.addMarker(markerOptions);
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
	}
	
	/**
	 * AsyncTask to calculate the route distance
	 */
	@SuppressLint("StaticFieldLeak")
	private class RouteDistanceTask extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			// The loading overlay stays up until onPostExecute hides it.
			loadingLayout.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Asks the server for the route in xml mode and reads the distance from it; if that gives
		 * 0 or -1 it asks again in json mode. The real result is left in distanceKm and routeXml,
		 * and the raw response is returned only so onPostExecute can spot NODRV.
		 */
		protected String doInBackground(String... args)
		{
			String res = "";
			// Setting -1 first means any exception below leaves a value that onPostExecute treats
			// as a failure and retries.
			distanceKm = -1;
			
			routeXml = "";
			try
			{
				DirectionsXmlParser parser = new DirectionsXmlParser();
				
				MultipartEntity req = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				req.addPart("id_user", new StringBody(userId));
				req.addPart("token", new StringBody(token));
				req.addPart("tipe_layanan", new StringBody("3"));
				req.addPart("mode", new StringBody("xml"));
				req.addPart("from_latitude", new StringBody(String.valueOf(fromLat)));
				req.addPart("from_longitude", new StringBody(String.valueOf(fromLng)));
				req.addPart("to_latitude", new StringBody(String.valueOf(toLat)));
				req.addPart("to_longitude", new StringBody(String.valueOf(toLng)));
				res = apiClient.postRequest("?cmd=qqkmancbdfte24g", req);
				
				// A response of NODRV is passed on unparsed, and routeXml stays "".
				if (res.equals("NODRV"))
					return res;
				
				// Stored before parsing, so RouteXmlTask can reuse the XML even when the distance
				// has to come from the JSON request.
				routeXml = res;
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(new InputSource(new StringReader(res)));
				
				distanceKm = parser.parseDistanceKm(document);
				// The second request differs from the first only in its mode field.
				if (distanceKm == -1 || distanceKm == 0)
				{
					req = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					req.addPart("id_user", new StringBody(userId));
					req.addPart("token", new StringBody(token));
					req.addPart("tipe_layanan", new StringBody("3"));
					req.addPart("mode", new StringBody("json"));
					req.addPart("from_latitude", new StringBody(String.valueOf(fromLat)));
					req.addPart("from_longitude", new StringBody(String.valueOf(fromLng)));
					req.addPart("to_latitude", new StringBody(String.valueOf(toLat)));
					req.addPart("to_longitude", new StringBody(String.valueOf(toLng)));
					res = apiClient.postRequest("?cmd=qqkmancbdfte24g", req);
					
					// Parse the JSON response
					JSONObject data = new JSONObject(res);
					JSONObject leg = data.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
					JSONObject dist = leg.getJSONObject("distance");
					// The value is read as whole metres: "12650" gives 12.65 km, which rounds to
					// 13; "400" gives 0.4, which rounds to 0 and is raised to 1 below.
					double distVal = Integer.parseInt(dist.getString("value"));
					distVal = distVal / 1000;
					distanceKm = (int) Math.round(distVal);
					
					// This keeps a very short route from being read as a failed lookup in
					// onPostExecute.
					if (distanceKm == 0)
						distanceKm = 1;
				}
			}
			catch (Exception ex)
			{
			}
			return res;
		}
		
		protected void onPostExecute(String res)
		{
			try
			{
				// Any exception in this method, including one from the views or the dialog, leads
				// to retryFetchDistance in the catch block.
				loadingLayout.setVisibility(View.GONE);
				
				if (!res.equals("NODRV"))
				{
					// Both values mean no usable distance was read, so the lookup is retried under
					// the retryCount limit.
					if (distanceKm == 0 || distanceKm == -1)
					{
						retryFetchDistance();
					}
					else if (distanceKm > maxDistance)
					{
						// A route longer than maxDistance discards the drop-off point, hides the
						// next button and redraws the markers, which removes the drop-off marker,
						// before the message shows both distances.
						toAddress = "";
						toLat = 0;
						toLng = 0;
						toEdit.setText(toAddress);
						nextLayout.setVisibility(View.GONE);
						drawMarkers();
						
						String msg = getResources().getString(R.string.OthersDestinationTooFar, String.valueOf(distanceKm), String.valueOf(maxDistance));
						showMessage(msg);
					}
					else
					{
						// Example: baseFare 10000, baseKm 3, pricePerKm 2000 and 7 km give 10000 +
						// (7 - 3) * 2000 = 18000; at 2 km the price stays 10000.
						price = baseFare;
						if (distanceKm > baseKm)
						{
							price += (distanceKm - baseKm) * pricePerKm;
						}
						distanceView.setText(String.format("%s Km", String.valueOf(distanceKm)));
						// "%,d" in Locale.US groups thousands with commas, and the commas are then
						// swapped for dots, so 18000 is shown as "Rp. 18.000".
						priceView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", price).replace(',', '.')));
						nextLayout.setVisibility(View.VISIBLE);
						
						// The route is drawn only on this path, and it is built from the routeXml
						// this task stored.
						new RouteXmlTask().execute();
					}
				}
				else
				{
					showNoDriverDialog();
				}
			}
			catch (Exception ex)
			{
				retryFetchDistance();
			}
		}
	}
	
	/**
	 * AsyncTask to build and draw the route polyline
	 */
	@SuppressLint("StaticFieldLeak")
	private class RouteXmlTask extends AsyncTask<String, String, PolylineOptions>
	{
		@Override
		protected void onPreExecute()
		{
		}
		
		/**
		 * Parses routeXml again and turns the points from DirectionsXmlParser into a 6 px blue
		 * polyline. It returns null when there is no XML, no points or any exception, and
		 * onPostExecute then draws nothing.
		 */
		protected PolylineOptions doInBackground(String... args)
		{
			PolylineOptions polyline = null;
			try
			{
				if (routeXml.equals(""))
					return polyline;
				
				DirectionsXmlParser parser = new DirectionsXmlParser();
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(new InputSource(new StringReader(routeXml)));
				
				ArrayList<LatLng> points = parser.parseRoutePoints(document);
				
				if (points.size() <= 0)
					return polyline;
				
				PolylineOptions options = new PolylineOptions();
				options.width(6.0f);
				options.color(Color.parseColor("#178FFC"));
				for (int i = 0; i < points.size(); i++)
				{
					LatLng point = points.get(i);
					options.add(point);
				}
				polyline = options;
			}
			catch (Exception ex)
			{
			}
			return polyline;
		}
		
		protected void onPostExecute(PolylineOptions option)
		{
			if (option != null)
			{
				try
				{
					if (map == null)
						return;
					
					// Kept in routeLine so the next drawMarkers call can remove it.
					routeLine = map.addPolyline(option);
					
					// The bounds cover only the two endpoints, not the polyline's own points.
					LatLngBounds.Builder bsb = new LatLngBounds.Builder();
					bsb.include(new LatLng(fromLat, fromLng));
					bsb.include(new LatLng(toLat, toLng));
					LatLngBounds bounds = bsb.build();
					
					int screenWidth = getResources().getDisplayMetrics().widthPixels;
					int screenHeight = getResources().getDisplayMetrics().heightPixels;
					// newLatLngBounds applies this padding on every side; on a 1920 px tall screen
					// it is 384 px. If the camera update fails, the drawn line stays.
					int topBottomPadding = (int) (screenHeight * 0.2d);
					try
					{
						CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, screenHeight, topBottomPadding);
						map.animateCamera(cu, 2000, null);
					}
					catch (Exception ex)
					{
					}
				}
				catch (Exception ex)
				{
				}
			}
		}
	}
	
	/**
	 * AsyncTask to look up an address from coordinates
	 */
	@SuppressLint("StaticFieldLeak")
	public class AddressLookupTask extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			// The loading overlay stays up until onPostExecute hides it.
			loadingLayout.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Reverse-geocodes the pickup point into a short address: first with the platform
		 * Geocoder, then with the server when that gives nothing, and finally keeps the first two
		 * comma-separated parts. It returns "" when both lookups fail.
		 */
		protected String doInBackground(String... args)
		{
			String res = "";
			try
			{
				String addr = "";
				try
				{
					Geocoder gc = new Geocoder(ServiceSend.this, Locale.getDefault());
					List<Address> result = gc.getFromLocation(fromLat, fromLng, 1);
					if (result != null && result.size() > 0)
						addr = result.get(0).getAddressLine(0);
				}
				catch (Exception ex)
				{
				}
				
				try
				{
					// The server is asked only when the Geocoder failed or returned no address
					// line.
					if (addr.equals(""))
					{
						MultipartEntity req = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
						req.addPart("id_user", new StringBody(userId));
						req.addPart("token", new StringBody(token));
						req.addPart("latitude", new StringBody(String.valueOf(fromLat)));
						req.addPart("longitude", new StringBody(String.valueOf(fromLng)));
						String gmapsRes = apiClient.postRequest("?cmd=rrbcnsdfdter62y", req);
						
						// Parse the JSON response
						JSONObject data = new JSONObject(gmapsRes);
						JSONObject geocodeResults = data.getJSONArray("results").getJSONObject(0);
						addr = geocodeResults.getString("formatted_address");
					}
				}
				catch (Exception ex)
				{
				}
				
				try
				{
					if (!addr.equals(""))
					{
						String[] parts = addr.split(",");
						// Example: "Main St 5, North Sub-District, Town" gives "Main St 5,  North
						// " once "Sub-District" is removed; a text with no comma is kept whole.
						res = (parts.length > 1) ? parts[0] + ", " + parts[1] : parts[0];
						res = res.replace("Sub-District", "");
						res = res.replace("Regency", "");
						res = res.replace("null", "");
					}
				}
				catch (Exception ex)
				{
				}
			}
			catch (Exception ex)
			{
			}
			return res;
		}
		
		protected void onPostExecute(String res)
		{
			loadingLayout.setVisibility(View.GONE);
			// res is never null here, because doInBackground returns "" on failure, so a failed
			// lookup clears the pickup text.
			if (res != null)
			{
				// Every character other than ASCII letters, digits, space, comma and hyphen
				// becomes a space; "Jl. A" becomes "Jl  A".
				fromAddress = res.replaceAll("[^A-Za-z0-9 ,-]", " ");
				fromAddress = fromAddress.replaceAll(" null", "");
				fromEdit.setText(fromAddress);
			}
		}
	}
	
	/**
	 * AsyncTask to fetch price configuration from the server
	 */
	@SuppressLint("StaticFieldLeak")
	private class PriceConfigTask extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
		}
		
		/**
		 * Requests the tariff config for this service type in the user's language; on failure it
		 * returns "", which makes the JSON parse in onPostExecute fail.
		 */
		protected String doInBackground(String... args)
		{
			String res = "";
			try
			{
				MultipartEntity req = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				req.addPart("id_user", new StringBody(userId));
				req.addPart("token", new StringBody(token));
				req.addPart("tipe_layanan", new StringBody("3"));
				req.addPart("lang", new StringBody(langCode));
				res = apiClient.postRequest("?cmd=ioapsggd82kdjvn", req);
			}
			catch (Exception ex)
			{
			}
			return res;
		}
		
		/**
		 * Code 0 shows the server message, code 1 stores the five tariff values and code 9 ends
		 * the local session; other codes and parse errors change nothing, so the tariffs stay 0
		 * and the next refreshRoute asks again.
		 */
		protected void onPostExecute(String res)
		{
			try
			{
				JSONObject data = new JSONObject(res);
				if (data.has("res_code"))
				{
					int code = Integer.parseInt(data.getString("res_code"));
					switch (code)
					{
						case 0:
							Toast.makeText(ServiceSend.this, data.getString("res_message"), Toast.LENGTH_LONG).show();
							break;
						case 1:
							// Each value arrives as text; one that is not an integer throws, and
							// the catch block leaves any fields set before it in place.
							ServiceSend.this.baseFare = Integer.parseInt(data.getString("harga_awal"));
							ServiceSend.this.baseKm = Integer.parseInt(data.getString("kilometer_awal"));
							ServiceSend.this.pricePerKm = Integer.parseInt(data.getString("harga_per_kilo"));
							ServiceSend.this.radius = Integer.parseInt(data.getString("radius_layanan"));
							ServiceSend.this.maxDistance = Integer.parseInt(data.getString("max_jarak_layanan"));
							// Points picked while the config was loading are priced now.
							if (fromLat != 0 && fromLng != 0 && toLat != 0 && toLng != 0)
							{
								retryCount = 0;
								new RouteDistanceTask().execute();
							}
							break;
						case 9:
							// The user state and the settings triple are written in separate
							// open/close rounds, then Main is started and this screen closes.
							localDb.openDatabase();
							localDb.setUserState("1");
							localDb.close();
							localDb.openDatabase();
							localDb.updateSettingsTriple("0", "0", "0");
							localDb.close();
							Toast.makeText(ServiceSend.this, data.getString("res_message"), Toast.LENGTH_LONG).show();
							Intent mainIntent = new Intent(ServiceSend.this, Main.class);
							ServiceSend.this.startActivity(mainIntent);
							ServiceSend.this.finish();
							break;
					}
				}
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	/**
	 * AsyncTask to fetch nearby drivers from the server
	 */
	@SuppressLint("StaticFieldLeak")
	private class NearbyDriversTask extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
		}
		
		protected String doInBackground(String... args)
		{
			String res = "";
			try
			{
				MultipartEntity req = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				req.addPart("id_user", new StringBody(userId));
				req.addPart("token", new StringBody(token));
				// Position is sent as integer micro-degrees; the cast truncates toward zero, so
				// -6.2000004 gives -6200000.
				req.addPart("latitude", new StringBody(String.valueOf((int) (currentLat * 1e6d))));
				req.addPart("longitude", new StringBody(String.valueOf((int) (currentLng * 1e6d))));
				req.addPart("lang", new StringBody(langCode));
				res = apiClient.postRequest("?cmd=llomcvbdft6ywhs", req);
			}
			catch (Exception ex)
			{
			}
			return res;
		}
		
		protected void onPostExecute(String res)
		{
			try
			{
				// Builds DriverMarker entries from data_driver, dividing the micro-degree texts by
				// 1000000, then draws them. An empty list clears nearbyDrivers and sets driverType
				// to 0; a response without data_driver keeps the earlier array.
				JSONObject data = new JSONObject(res);
				if (data.has("data_driver"))
				{
					JSONArray driverArr = data.getJSONArray("data_driver");
					if (driverArr.length() != 0)
					{
						nearbyDrivers = new DriverMarker[driverArr.length()];
						for (int i = 0; i < driverArr.length(); i++)
						{
							int type = Integer.parseInt(driverArr.getJSONObject(i).getString("tipe_driver"));
							double lat = Double.parseDouble(driverArr.getJSONObject(i).getString("latitude")) / 1000000;
							double lng = Double.parseDouble(driverArr.getJSONObject(i).getString("longitude")) / 1000000;
							nearbyDrivers[i] = new DriverMarker(type, lat, lng);
						}
					}
					else
					{
						driverType = 0;
						nearbyDrivers = null;
					}
				}
				
				// Any exception while reading the list jumps to the catch block, so no markers are
				// drawn in that case.
				if (nearbyDrivers != null)
					drawDriverMarkers();
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	/**
	 * AsyncTask to send the order to the server
	 */
	@SuppressLint("StaticFieldLeak")
	public class SendOrderTask extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			loadingLayout.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Sends the whole order. Coordinates go as integer micro-degrees, distance and price as
		 * computed by RouteDistanceTask, and detail as the pipe-joined receiver and item text from
		 * submitOrder.
		 */
		protected String doInBackground(String... args)
		{
			String res = "";
			try
			{
				MultipartEntity req = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				req.addPart("id_user", new StringBody(userId));
				req.addPart("token", new StringBody(token));
				req.addPart("tipe", new StringBody("3"));
				req.addPart("id_merchant", new StringBody(""));
				req.addPart("from_address", new StringBody(fromAddress));
				req.addPart("from_note", new StringBody(fromDetail));
				req.addPart("from_latitude", new StringBody(String.valueOf((int) (fromLat * 1e6d))));
				req.addPart("from_longitude", new StringBody(String.valueOf((int) (fromLng * 1e6d))));
				req.addPart("to_address", new StringBody(toAddress));
				req.addPart("to_note", new StringBody(toDetail));
				req.addPart("to_latitude", new StringBody(String.valueOf((int) (toLat * 1e6d))));
				req.addPart("to_longitude", new StringBody(String.valueOf((int) (toLng * 1e6d))));
				req.addPart("distance", new StringBody(String.valueOf(distanceKm)));
				req.addPart("price", new StringBody(String.valueOf(price)));
				req.addPart("detail", new StringBody(orderDetail));
				req.addPart("note", new StringBody(userNote));
				req.addPart("req_driver", new StringBody(selectedDriverId));
				req.addPart("current_latitude", new StringBody(String.valueOf((int) (currentLat * 1e6d))));
				req.addPart("current_longitude", new StringBody(String.valueOf((int) (currentLng * 1e6d))));
				req.addPart("lang", new StringBody(langCode));
				res = apiClient.postRequest("?cmd=bbcvbxgdfrteikm", req);
			}
			catch (Exception ex)
			{
			}
			return res;
		}
		
		protected void onPostExecute(String res)
		{
			try
			{
				// The overlay is hidden before parsing, so it does not stay up when the response
				// is not JSON.
				loadingLayout.setVisibility(View.GONE);
				JSONObject data = new JSONObject(res);
				if (data.has("res_code"))
				{
					int code = Integer.parseInt(data.getString("res_code"));
					// Codes 0 and 6 report the server message and keep the form open, code 1 opens
					// the saved-order screen, code 9 ends the session; any other code keeps the
					// screen unchanged.
					switch (code)
					{
						case 0:
							Toast.makeText(ServiceSend.this, data.getString("res_message"), Toast.LENGTH_LONG).show();
							return;
						case 1:
							StringBuilder driversArg = new StringBuilder();
							try
							{
								// A missing or empty arr_driver leaves driversArg empty, and the
								// saved-order screen still opens with an empty list.
								if (data.has("arr_driver") && !data.getString("arr_driver").equals(""))
								{
									JSONArray driverArr = data.getJSONArray("arr_driver");
									if (driverArr.length() != 0)
									{
										NearbyDriver[] drivers = new NearbyDriver[driverArr.length()];
										for (int i = 0; i < driverArr.length(); i++)
										{
											String gcm = driverArr.getJSONObject(i).getString("gcm");
											double lat = Double.parseDouble(driverArr.getJSONObject(i).getString("latitude")) / 1000000;
											double lng = Double.parseDouble(driverArr.getJSONObject(i).getString("longitude")) / 1000000;
											
											String distStr = "";
											// The distance is measured from each driver to the
											// pickup point, but only when the current position is
											// known; otherwise distanceText stays "".
											if (currentLat != 0 && currentLng != 0)
											{
												Location locA = new Location("gps");
												Location locB = new Location("gps");
												locA.setLatitude(lat);
												locA.setLongitude(lng);
												locB.setLatitude(fromLat);
												locB.setLongitude(fromLng);
												float distance = locA.distanceTo(locB);
												DecimalFormat df = new DecimalFormat("000.00");
												// "000.00" pads to at least three integer digits, so
												// 2345.6 m becomes "002.35".
												distStr = df.format(distance / 1000f);
											}
											drivers[i] = new NearbyDriver(gcm, distStr);
										}
										
										// The order of the drivers comes from
										// ServiceSendSortComparator, and the first maxDrivers
										// entries after sorting are sent.
										Arrays.sort(drivers, new ServiceSendSortComparator(this));
										
										// Caps the list at 12: 20 drivers send the first 12 ids
										// joined by commas, and 5 drivers send all 5.
										int maxDrivers = 12;
										if (maxDrivers > driverArr.length())
											maxDrivers = driverArr.length();
										
										driversArg = new StringBuilder(drivers[0].gcmId);
										for (int i = 1; i < maxDrivers; i++)
										{
											driversArg.append(",");
											driversArg.append(drivers[i].gcmId);
										}
									}
								}
							}
							catch (Exception ex)
							{
							}
							
							// The transaction id is read here; if it is missing the getString call
							// throws, and the catch block keeps the form open.
							Intent activityIntent = new Intent(ServiceSend.this, OrderSavedAnimated.class);
							activityIntent.putExtra("id_transaksi", data.getString("id_transaction"));
							activityIntent.putExtra("tipe_layanan", "3");
							activityIntent.putExtra("arr_driver", driversArg.toString());
							startActivity(activityIntent);
							break;
						case 6:
							showMessage(data.getString("res_message"));
							return;
						case 9:
							localDb.openDatabase();
							localDb.setUserState("1");
							localDb.close();
							localDb.openDatabase();
							localDb.updateSettingsTriple("0", "0", "0");
							localDb.close();
							Toast.makeText(ServiceSend.this, data.getString("res_message"), Toast.LENGTH_LONG).show();
							Intent mainIntent = new Intent(ServiceSend.this, Main.class);
							ServiceSend.this.startActivity(mainIntent);
							break;
						default:
							return;
					}
					// Only codes 1 and 9 get here; the other branches return first and keep this
					// screen.
					ServiceSend.this.finish();
				}
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	/**
	 * Try to get the user's current location
	 */
	public final void startLocationUpdates()
	{
		try
		{
			// Without the permission, it is requested with code 1, and onRequestPermissionsResult
			// calls this method again once it is granted.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
			}
			else
			{
				locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
				if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				{
					locationListener = new ServiceSendLocationListener(this);
					// GPS only, with a 0 ms and 0 m threshold, so every fix goes to
					// ServiceSendLocationListener; when GPS is off, nothing is registered.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, locationListener);
				}
			}
		}
		catch (Exception ex)
		{
		}
	}
	
	/**
	 * Open the contact picker
	 */
	public final void openContactPicker()
	{
		// Permission request code 3 leads back to the same picker in onRequestPermissionsResult;
		// the picker's own request code 4 is handled in onActivityResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_CONTACTS }, 3);
		}
		else
		{
			try
			{
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, 4);
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	/**
	 * Fetch the price configuration from the server
	 */
	public final void fetchPriceConfig()
	{
		new PriceConfigTask().execute();
	}
	
	/**
	 * Refresh the route display
	 */
	public final void refreshRoute()
	{
		// Markers are redrawn first, so the new points show before any network reply arrives.
		drawMarkers();
		
		// While any tariff value is still 0, only the config is requested; no distance is fetched
		// in this call, but PriceConfigTask fetches it once the config arrives.
		if (baseFare == 0 || baseKm == 0 || pricePerKm == 0)
		{
			new PriceConfigTask().execute();
		}
		else if (fromLat != 0 && fromLng != 0 && toLat != 0 && toLng != 0)
		{
			// Each new route gets its own retry budget.
			retryCount = 0;
			new RouteDistanceTask().execute();
		}
	}
	
	/**
	 * Submit the order to the server
	 */
	public final void submitOrder()
	{
		try
		{
			String errorMsg = "";
			// Names and items keep only ASCII letters, digits and spaces, so "Ann's box!" becomes
			// "Anns box".
			itemName = itemEdit.getText().toString();
			itemName = itemName.replaceAll("[^A-Za-z0-9 ]", "");
			receiverName = receiverEdit.getText().toString();
			receiverName = receiverName.replaceAll("[^A-Za-z0-9 ]", "");
			receiverPhone = receiverPhoneEdit.getText().toString();
			receiverPhone = receiverPhone.trim();
			receiverPhone = receiverPhone.replace("+62", "0");
			// Example: "+62 812-3456-7890" becomes "0 812-3456-7890" after the replace and
			// "081234567890" after the digit filter.
			receiverPhone = receiverPhone.replaceAll("[^0-9]", "");
			
			// distanceKm must be positive (-1 marks a failed lookup) and price non-zero, so the
			// current route must have been priced before an order can go out.
			if (fromAddress.equals("") || fromLat == 0 || fromLng == 0 || toAddress.equals("") || toLat == 0 || toLng == 0 || distanceKm <= 0 || price == 0 || itemName.equals("") || receiverName.equals("") || receiverPhone.equals(""))
			{
				Toast.makeText(this, getResources().getString(R.string.ErrFormEmpty), Toast.LENGTH_LONG).show();
			}
			else
			{
				// Detail and note fields lose only their apostrophes; other characters pass
				// through.
				fromDetail = fromDetailEdit.getText().toString();
				fromDetail = fromDetail.replaceAll("'", "");
				toDetail = toDetailEdit.getText().toString();
				toDetail = toDetail.replaceAll("'", "");
				userNote = userNoteEdit.getText().toString();
				userNote = userNote.replaceAll("'", "");
				
				this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
				// Spaces do not count toward the three-character minimum, so "A B" gives "AB" and
				// is rejected.
				String nameTest = ServiceSend.this.receiverName.replaceAll(" ", "");
				if (nameTest.equals("") || nameTest.length() < 3)
				{
					errorMsg = getResources().getString(R.string.ErrNameUnvalid);
				}
				else
				{
					this.receiverPhone = this.receiverPhone.replace("+62", "0");
					// Fewer than 8 digits is rejected: "0812345" has 7.
					if (this.receiverPhone.length() < 8 || !this.receiverPhone.matches("^[+]?[0-9]*$"))
					{
						errorMsg = getResources().getString(R.string.ErrPhoneUnvalid);
					}
					else
					{
						// Example: "Ann|081234567890|Anns box". The filters above remove any "|"
						// from these parts, so the separator cannot appear inside them.
						orderDetail = receiverName + "|" + receiverPhone + "|" + itemName;
						new SendOrderTask().execute();
						return;
					}
				}
				// Reached only when the name or phone check failed; a valid order returns before
				// this.
				Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception ex)
		{
		}
	}
	
	/**
	 * Show the order form step
	 */
	public void showOrderForm()
	{
		// Step 2 hides the route card and shows the scrolling detail form, with the next button
		// always visible.
		formStep = 2;
		orderLayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		nextLayout.setVisibility(View.VISIBLE);
		nextButton.setText(getResources().getString(R.string.ServiceSendXMLBTNext));
	}
	
	/**
	 * Show the first form step
	 */
	public final void showFormStep()
	{
		formStep = 1;
		orderLayout.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		// The next button stays hidden until a route has been priced.
		if (distanceKm == 0 || price == 0)
			nextLayout.setVisibility(View.GONE);
		else
			nextLayout.setVisibility(View.VISIBLE);
		nextButton.setText(getResources().getString(R.string.ChooseMenuXMLBTSelesai));
	}
	
	/**
	 * Open the driver picker
	 */
	public final void openDriverPicker()
	{
		// The camera permission is requested with code 2, and onRequestPermissionsResult calls
		// this method again once it is granted.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 2);
		}
		else
		{
			Intent intent = new Intent(this, ChooseDriver.class);
			intent.putExtra("mode", 3);
			intent.putExtra("tipe_driver", 1);
			// The pickup point is passed only when it is set; the radius comes from the tariff
			// config and is 0 until that arrives.
			if (fromLat != 0 && fromLng != 0)
			{
				intent.putExtra("from_latitude", fromLat);
				intent.putExtra("from_longitude", fromLng);
			}
			intent.putExtra("radius", radius);
			startActivityForResult(intent, 3);
		}
	}
	
	/**
	 * Go back to the first form step, or return to the home screen
	 */
	public final void handleBack()
	{
		// Back from the detail form returns to the route card; from the route card it opens Home
		// and closes this screen.
		if (formStep == 2)
		{
			showFormStep();
		}
		else
		{
			Intent homeIntent = new Intent(this, Home.class);
			startActivity(homeIntent);
			this.finish();
		}
	}
	
	/**
	 * Show the dialog telling that no driver is available
	 */
	public final void showNoDriverDialog()
	{
		// UiUtils.showDialog is given a transparent background color along with the dialog's
		// window.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
		builder.setTitle(getResources().getString(R.string.DialogNoDriver));
		builder.setMessage(getResources().getString(R.string.DialogNoDriverInfo));
		builder.setPositiveButton("OK", new DialogCancelListener(this));
		AlertDialog dialog = builder.create();
		UiUtils.showDialog(Color.TRANSPARENT, dialog.getWindow(), dialog);
	}
	
	/**
	 * Show a message dialog
	 */
	public final void showMessage(String msg)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
			builder.setMessage(msg).setPositiveButton("OK", new DialogCancelListener(this));
			AlertDialog dialog = builder.create();
			// Centering happens after show(), because the dialog's message view exists only once
			// it is shown.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
			TextView msgView = (TextView) dialog.findViewById(android.R.id.message);
			msgView.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		catch (Exception ex)
		{
		}
	}
	
	// ============ Method ============
	
	/**
	 * Initialize the driver-type selection dialog
	 */
	public final void showDriverChooser()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		builder.setTitle(getResources().getString(R.string.DialogChooseDriverTitle));
		// The option list comes from the same ArrayOpsiDriver array whose first entry
		// onActivityResult shows for driverMode 0.
		String[] driverOptions = getResources().getStringArray(R.array.ArrayOpsiDriver);
		builder.setItems(driverOptions, new ServiceSendDialogListener(this, driverOptions));
		AlertDialog dialog = builder.create();
		UiUtils.showDialog(Color.TRANSPARENT, dialog.getWindow(), dialog);
	}
	
	/**
	 * Apply the given language to the app's resources
	 */
	public final void setLocale(String lang)
	{
		try
		{
			// An empty code keeps the current locale.
			if (lang.equalsIgnoreCase(""))
				return;
			
			Locale locale = new Locale(lang);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// onCreate calls this before setContentView, so the inflated layout already uses
			// strings of the chosen language.
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		catch (Exception ex)
		{
		}
	}
	
	// ============ Class ============
	
	/**
	 * Class for holding nearby driver info (GCM ID + distance)
	 */
	public class NearbyDriver
	{
		/**
		 * gcmId is joined into the arr_driver extra; distanceText is the padded kilometre text
		 * built in SendOrderTask.
		 */
		public String gcmId = "";
		public String distanceText = "";
		
		public NearbyDriver(String gcm, String distance)
		{
			this.gcmId = gcm;
			this.distanceText = distance;
		}
	}
	
	/**
	 * Class for holding a driver marker on the map
	 */
	private class DriverMarker
	{
		/**
		 * Coordinates are in degrees, already divided down from the server's micro-degree values.
		 */
		public int driverType;
		public double latitude;
		public double longitude;
		
		public DriverMarker(int type, double lat, double lng)
		{
			this.driverType = type;
			this.latitude = lat;
			this.longitude = lng;
		}
	}
	
	// ==== Overrides ====
	
	@Override
	public void onDestroy()
	{
		try
		{
			// Unregistering stops the GPS listener from being called after the activity is gone.
			if (locationManager != null && locationListener != null)
				locationManager.removeUpdates(locationListener);
		}
		catch (Exception ex)
		{
		}
		super.onDestroy();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// These are permission request codes: 1 for location, 2 for the camera before the driver
		// picker, 3 for contacts. They are separate from the activity request codes in
		// onActivityResult.
		switch (requestCode)
		{
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					startLocationUpdates();
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					openDriverPicker();
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					try
					{
						Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(intent, 4);
					}
					catch (Exception ex)
					{
					}
				}
				break;
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Asks for the map again whenever onMapReady has not yet stored it.
		if (map == null)
		{
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		// permitAll lifts StrictMode's checks on this thread, including network access on the main
		// thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		try
		{
			// A failure here is ignored, and the open below runs anyway.
			localDb.createDatabase();
		}
		catch (Exception ex)
		{
		}
		
		localDb.openDatabase();
		int langIndex = localDb.getLanguage();
		localDb.close();
		langCode = String.valueOf(langIndex);
		setLocale(langCode.equals("2") ? "en" : "in");
		
		setContentView(R.layout.service_send_layout);
		
		if (map == null)
		{
			// Set up the map
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);
		}
		
		// Get coordinates from the intent
		Intent callerIntent = this.getIntent();
		currentLat = callerIntent.getDoubleExtra("curlat", 0);
		currentLng = callerIntent.getDoubleExtra("curlng", 0);
		
		// Initialize form state
		formStep = 1;
		fromLat = 0;
		fromLng = 0;
		fromAddress = "";
		toAddress = "";
		fromDetail = "";
		toDetail = "";
		itemName = "";
		receiverName = "";
		receiverPhone = "";
		userNote = "";
		toLat = 0;
		toLng = 0;
		selectedDriverId = "";
		distanceKm = 0;
		price = 0;
		
		localDb.openDatabase();
		String[] settings = localDb.getSettings();
		localDb.close();
		userId = settings[0];
		token = settings[1];
		
		// The fallback runs when either extra is 0; a stored -6200000 becomes -6.2.
		if (currentLat == 0 || currentLng == 0)
		{
			// Stored coordinates are in micro-degrees
			currentLat = Double.parseDouble(settings[3]) / 1000000;
			currentLng = Double.parseDouble(settings[4]) / 1000000;
		}
		
		localDb.openDatabase();
		slowConnection = localDb.isSlowConnection();
		localDb.close();
		
		// Zeroing the tariffs marks the config as pending, which refreshRoute checks before asking
		// for a distance.
		baseFare = 0;
		baseKm = 0;
		pricePerKm = 0;
		radius = 0;
		maxDistance = 0;
		fetchPriceConfig();
		
		// Header + back button
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.inc_header);
		TextView titleView = (TextView) headerLayout.findViewById(R.id.TVJudul);
		UiUtils.setHeaderTitle(titleView, true, this, R.string.Layanan3);
		
		ImageButton backButton = (ImageButton) headerLayout.findViewById(R.id.BTBack);
		backButton.setOnClickListener(new ServiceSendClickListener(this));
		
		// Bind views
		distanceView = (TextView) this.findViewById(R.id.TVDistance);
		priceView = (TextView) this.findViewById(R.id.TVPrice);
		orderLayout = (RelativeLayout) this.findViewById(R.id.RLOrder);
		fromEdit = (EditText) this.findViewById(R.id.ETFrom);
		fromEdit.setOnClickListener(new SendLocationClickListener(this));
		
		fromDetailLayout = (RelativeLayout) this.findViewById(R.id.RLDetailFrom);
		fromDetailToggle = (ImageView) this.findViewById(R.id.IVShowDetailFrom);
		fromDetailToggle.setOnClickListener(new SendToggleClickListener(this));
		fromDetailEdit = (EditText) this.findViewById(R.id.ETDetailFrom);
		toEdit = (EditText) this.findViewById(R.id.ETTo);
		toEdit.setOnClickListener(new SendAutocompleteClickListener(this));
		
		toDetailLayout = (RelativeLayout) this.findViewById(R.id.RLDetailTo);
		toDetailToggle = (ImageView) this.findViewById(R.id.IVShowDetailTo);
		toDetailToggle.setOnClickListener(new SendVisibilityClickListener(this));
		toDetailEdit = (EditText) this.findViewById(R.id.ETDetailTo);
		itemEdit = (EditText) this.findViewById(R.id.ETBarang);
		receiverEdit = (EditText) this.findViewById(R.id.ETPenerima);
		receiverPhoneEdit = (EditText) this.findViewById(R.id.ETTelpPenerima);
		
		ImageButton contactBtn = (ImageButton) this.findViewById(R.id.BTLoadContact);
		contactBtn.setOnClickListener(new SendContactClickListener(this));
		
		userNoteEdit = (EditText) this.findViewById(R.id.ETUserNote);
		driverOptionEdit = (EditText) this.findViewById(R.id.ETOpsiDriver);
		driverOptionEdit.setOnClickListener(new ServiceSendSubmitListener(this));
		
		scrollView = (ScrollView) this.findViewById(R.id.SCSend);
		nextLayout = (RelativeLayout) this.findViewById(R.id.RLNext);
		nextButton = (Button) this.findViewById(R.id.BTNext);
		nextButton.setOnClickListener(new ServiceSendToggleListener(this));
		loadingLayout = (RelativeLayout) this.findViewById(R.id.DialogLoading);
		loadingLayout.setOnClickListener(new ServiceSendHideListener(this));
		
		// Determine toggle visibility based on screen height
		try
		{
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// A 1280 px tall screen gives false, so the detail toggles are shown after points are
			// picked; if this throws, the field stays true.
			showDetailToggles = metrics.heightPixels <= 800;
		}
		catch (Exception ex)
		{
		}
		
		// This sets formStep to 1 and hides the next button, since distance and price are still 0.
		showFormStep();
		
		// Nearby drivers are fetched once at start, only when slowConnection is false and a position
		// is known.
		if (!slowConnection && currentLat != 0 && currentLng != 0)
			new NearbyDriversTask().execute();
		
		startLocationUpdates();
	}
	
	// ==== Interface impl ====
	
	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		try
		{
			this.map = googleMap;
			this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			this.map.getUiSettings().setZoomControlsEnabled(true);
			this.map.getUiSettings().setMapToolbarEnabled(false);
			// Without a known position the camera keeps the map's default view.
			if (currentLat != 0 && currentLng != 0)
			{
				this.map.clear();
				LatLng latLng = new LatLng(currentLat, currentLng);
				this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f));
			}
		}
		catch (Exception ex)
		{
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnIntent)
	{
		super.onActivityResult(requestCode, resultCode, returnIntent);
		
		// Cancelled pickers and results without data change nothing.
		if (resultCode != RESULT_OK || returnIntent == null)
			return;
		
		switch (requestCode)
		{
			case 1:
				try
				{
					// Result of the pickup picker: a new pickup resets the driver choice to the
					// first option with driverMode 0, then the route is recomputed.
					fromAddress = returnIntent.getStringExtra("address");
					fromLat = returnIntent.getDoubleExtra("latitude", 0);
					fromLng = returnIntent.getDoubleExtra("longitude", 0);
					fromEdit.setText(fromAddress);
					
					if (!showDetailToggles)
						fromDetailToggle.setVisibility(View.VISIBLE);
					
					String[] options = getResources().getStringArray(R.array.ArrayOpsiDriver);
					driverMode = 0;
					selectedDriverId = "";
					driverOptionEdit.setText(options[0]);
					
					this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					refreshRoute();
				}
				catch (Exception ex)
				{
				}
				break;
			
			case 2:
				try
				{
					// Result of the drop-off picker; unlike the pickup, it keeps the driver
					// choice.
					toAddress = returnIntent.getStringExtra("address");
					toLat = returnIntent.getDoubleExtra("latitude", 0);
					toLng = returnIntent.getDoubleExtra("longitude", 0);
					toEdit.setText(toAddress);
					
					if (!showDetailToggles)
						toDetailToggle.setVisibility(View.VISIBLE);
					
					this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					refreshRoute();
				}
				catch (Exception ex)
				{
				}
				break;
			
			case 3:
				try
				{
					// Result of ChooseDriver. The returned id is stored for every mode, but mode 0
					// shows the first option text instead of the returned name, and modes 1 to 3
					// show the name only when it is non-empty.
					String driverName = returnIntent.getStringExtra("nama_driver_rec");
					selectedDriverId = returnIntent.getStringExtra("id_driver_rec");
					
					switch (driverMode)
					{
						case 0:
							String[] options = getResources().getStringArray(R.array.ArrayOpsiDriver);
							driverName = options[0];
							driverOptionEdit.setText(driverName);
							break;
						case 1:
							if (!driverName.equals(""))
								driverOptionEdit.setText(driverName);
							break;
						case 2:
							if (!driverName.equals(""))
								driverOptionEdit.setText(driverName);
							break;
						case 3:
							if (!driverName.equals(""))
								driverOptionEdit.setText(driverName);
							break;
					}
					
					this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
				catch (Exception ex)
				{
				}
				break;
			
			case 4:
				try
				{
					// Fills the receiver from the picked contact; when the contact has several
					// numbers, the loop leaves the last one in the phone field. A null cursor
					// throws and is caught.
					Uri contactUri = returnIntent.getData();
					Cursor cursor = this.getContentResolver().query(contactUri, null, null, null, null);
					if (cursor.moveToFirst())
					{
						String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						receiverEdit.setText(contactName);
						
						String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
						Cursor phoneCursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[] { contactId }, null);
						while (phoneCursor.moveToNext())
						{
							String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							receiverPhoneEdit.setText(phoneNumber);
						}
						phoneCursor.close();
					}
					cursor.close();
				}
				catch (Exception ex)
				{
				}
				break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// The back key follows the same step logic as the header back button.
		handleBack();
	}
}
