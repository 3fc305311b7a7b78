/*
 * Shows the details of one order and lets the user rate its driver. onCreate reads the transaction
 * id and invoice flag from the intent and the user id, token and language from the local database.
 * It then binds the views to listener objects and starts OrderDetailTask, which posts to the API
 * and, on res_code 1, fills the text views, builds HTML for the WebView according to the order
 * type, shows the driver panel and draws the route. The map arrives asynchronously in onMapReady,
 * so the route is drawn by whichever of the task and the callback finishes second. SendReviewTask
 * posts the rating and newReview fields, and both tasks send the user back to Main on res_code 9
 * after resetting the stored settings.
 */
package com.lordedor.jakintat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.ApiClient;
import app.listeners.DetailOrderFinishListener;
import app.listeners.DetailOrderStartTaskListener;
import app.listeners.DetailOrderFavoriteListener;
import app.listeners.DetailOrderReviewSubmitListener;
import app.listeners.DetailOrderUrlClient;
import app.listeners.DetailOrderLongClickListener;
import app.listeners.DetailOrderHideClick;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Views and order state are public fields shared by onCreate, the inner tasks and drawRoute; the
 * tasks write the coordinates and driver id that later steps read.
 */
public class DetailOrder extends AppCompatActivity implements OnMapReadyCallback {
	public RelativeLayout driverLayout;
	public ImageView driverPhoto,subscribeButton;
	public TextView driverNameText;
	public RelativeLayout distanceLayout;
	public TextView fromText,toText,distanceText,priceText,userNoteText,responseText;
	public ImageView fromIcon,lineSeparator;
	public EditText reviewEdit;
	public Button sendButton;
	public RatingBar driverRating;
	public RelativeLayout detailLayout;
	public WebView contentView;
	public RelativeLayout responseLayout;
	public RelativeLayout dialogLoading;
	
	/**
	 * Both helpers are built in field initializers with this activity as their context, before
	 * onCreate runs.
	 */
	public ApiClient api = new ApiClient(this);
	public DatabaseHelper db = new DatabaseHelper(this);
	/**
	 * toLongitude starts as "" while the other three coordinates start null; onMapReady tests only
	 * toLatitude to decide whether an order has been loaded.
	 */
	public String idUser,token,lang,idTransaction,idDriver,toLongitude = "", fromLatitude,fromLongitude,toLatitude;
	/**
	 * fromInvoice other than 0 hides the driver panel; status 7 and 8 switch what the driver panel
	 * and the response area show.
	 */
	public Integer fromInvoice = 0,status,score,rating;
	public String review,newReview;
	/**
	 * Written on the background thread by DriverPhotoTask and read in that task's onPostExecute.
	 */
	public Bitmap driverBitmap = null;
	public GoogleMap map = null;
	
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// Installed as the default handler, so it receives uncaught exceptions from every thread
		// in the process.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.detail_order_layout);
        // A policy that permits everything, so StrictMode reports nothing done on the main thread
        // from here on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
       
        // Keeps the keyboard closed on entry even though the screen holds the review EditText.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // map is always null on creation, so the fragment is always asked for the map, which
        // arrives later through onMapReady(gmap).
        if (map == null) {
        	SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        	mapFragment.getMapAsync(this);
         }
        
        // Any failure while creating the database is ignored; the openDatabase calls below still
        // run.
        try
        {
	        db.createDatabase();
        }
        catch(Exception e) {}
        
        Intent intent = getIntent();
        idTransaction = intent.getStringExtra("id_transaksi");
        // Defaults to 0 when the extra is absent, which leaves the driver panel allowed.
        fromInvoice = intent.getIntExtra("from_invoice", 0);
        
        db.openDatabase();
        // Index 0 is the user id and index 1 the token; both are sent with every request made by
        // this screen.
        String[] data = db.getSettings();
        db.close();
        idUser = data[0];
        token = data[1];
        idDriver = "";
        
        db.openDatabase();
        // The language is kept as a string: "2" selects English and any other value selects "in".
        lang = String.valueOf(db.getLanguage());
        db.close();
        
        // The locale is set before the header title is resolved below, so that string is read
        // after the change.
        if(lang.equals("2"))
	    	setLocale("en");
		else
			setLocale("in");
        
        RelativeLayout BGheader = (RelativeLayout) findViewById(R.id.inc_header);
        TextView TVJudul = (TextView) BGheader.findViewById(R.id.TVJudul);
        TVJudul.setSelected(true);
        TVJudul.setText(this.getResources().getString(R.string.DetailOrderHeaderJudul, idTransaction));
        ((ImageButton) BGheader.findViewById(R.id.BTBack)).setOnClickListener(new DetailOrderFinishListener(this));
        ((ImageButton) BGheader.findViewById(R.id.BTRefresh)).setOnClickListener(new DetailOrderStartTaskListener(this));
        
        driverLayout = (RelativeLayout) findViewById(R.id.RLDriver);
        driverPhoto = (ImageView) findViewById(R.id.IVFotoDriver);
        subscribeButton = (ImageView) findViewById(R.id.IVSubscribe);
	    subscribeButton.setOnClickListener(new DetailOrderFavoriteListener(this));
	    driverNameText = (TextView) findViewById(R.id.TVNamaDriver);
	    driverRating = (RatingBar) findViewById(R.id.RBRatingDriver);
		reviewEdit = (EditText) findViewById(R.id.ETReviewDriver);
		sendButton = (Button) findViewById(R.id.BTKirim);
		sendButton.setOnClickListener(new DetailOrderReviewSubmitListener(this));
        
		distanceLayout = (RelativeLayout) findViewById(R.id.RLJarak);
        distanceText = (TextView) findViewById(R.id.TVDistance);
        priceText = (TextView) findViewById(R.id.TVPrice);
        
        fromIcon = (ImageView) findViewById(R.id.IVFrom);
        lineSeparator = (ImageView) findViewById(R.id.IVLineSparator);
        fromText = (TextView) findViewById(R.id.TVFrom);
        toText = (TextView) findViewById(R.id.TVTo);
        
        userNoteText = (TextView) findViewById(R.id.TVUserNote);
        
        detailLayout = (RelativeLayout) findViewById(R.id.RLDO);
        contentView = (WebView) findViewById(R.id.WVKonten);
        contentView.setWebViewClient(new DetailOrderUrlClient(this));
        contentView.setOnLongClickListener(new DetailOrderLongClickListener(this));
        contentView.setLongClickable(false);
        contentView.setHapticFeedbackEnabled(false);
        
        responseLayout = (RelativeLayout) findViewById(R.id.RLRespon);
        responseText = (TextView) findViewById(R.id.TVDetailResponRent);
        
        dialogLoading = (RelativeLayout) findViewById(R.id.DialogLoading);
	    dialogLoading.setOnClickListener(new DetailOrderHideClick(this));
	   	    
        // Started last, after every view field is assigned, because onPreExecute and onPostExecute
        // use those views.
        new OrderDetailTask().execute();
	}
	
	/**
	 * Parses the four coordinate strings as micro-degrees, puts a "from" and a "to" marker on the
	 * map and centres on the destination; for example "-6200000" becomes -6.2. A null or
	 * unparsable coordinate throws, and the map stays cleared.
	 */
	public final void drawRoute()
	{
		try
		{
			if(map!=null)
			{
				// Clearing first keeps a refresh from stacking a second pair of markers.
				map.clear();
				// coordinates are stored as micro-degrees
				LatLng to = new LatLng(Double.parseDouble(toLatitude)/1E6, Double.parseDouble(toLongitude)/1E6);
				LatLng from = new LatLng(Double.parseDouble(fromLatitude)/1E6, Double.parseDouble(fromLongitude)/1E6);
				
				MarkerOptions mop = new MarkerOptions();
				mop.position(from);
				mop.icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_from_small));
				map.addMarker(mop);
				
				mop = new MarkerOptions();
				mop.position(to);
				mop.icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_to_small));
				map.addMarker(mop);

				// The camera centres on the destination only, at a fixed zoom of 10, not on the
				// whole route.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(to, 10));
			}
		}
		catch(Exception e)
		{}
	}
	
	/**
	 * The string goes to Uri.parse unchanged, so the caller must pass a full URI such as
	 * "tel:..."; ACTION_DIAL opens the dialer without placing the call, and a failure such as
	 * having no dialer is swallowed.
	 */
	public final void callNumber(String number)
	{
		try
		{
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse(number));
			startActivity(callIntent);
		}
		catch(Exception e)
		{}
	}
	
	/**
	 * Map callback: from here on, drawRoute can draw; an order that came before the map is drawn now.
	 */
	@Override
	public void onMapReady(GoogleMap gmap) {
		try
		{
			map = gmap;
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			map.getUiSettings().setZoomControlsEnabled(true);
			map.getUiSettings().setMapToolbarEnabled(false);
			// toLatitude is null until OrderDetailTask has stored a response, in which case the
			// task draws the route itself.
			if(toLatitude != null)
				drawRoute();
		}
		catch(Exception e)
		{}
	}
	
	/**
	 * Inner, non-static task: it reads the activity's fields directly and holds a reference to the
	 * activity until it finishes.
	 */
	@SuppressLint("StaticFieldLeak")
	public class OrderDetailTask extends AsyncTask
	{
		@Override
		public void onPreExecute()
		{
			dialogLoading.setVisibility(RelativeLayout.VISIBLE);
		}
		
		@Override
		public Object doInBackground(Object... data)
		{
			// On any failure the empty string is returned; JSONObject then throws in
			// onPostExecute, so only the loading overlay is hidden.
			String response = "";
			
			try
			{
				MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);						
				request.addPart("id_user", new StringBody(idUser));
				request.addPart("token", new StringBody(token));
				// String.valueOf turns a missing transaction id into the text "null" rather than
				// throwing.
				request.addPart("id_transaction", new StringBody(String.valueOf(idTransaction)));
				request.addPart("lang", new StringBody(lang));
				response = api.postRequest("?cmd=eeplamnvbdgreth", request);
			}
			catch(Exception e)
			{}
			
			return response;
		}
		
		@Override
		public void onPostExecute(Object result)
		{
			String response = (String) result;
			String distance,price,detail;
			int tipe;
			
			try
			{
				// Hidden before parsing, so the overlay disappears even when the response is not
				// valid JSON.
				dialogLoading.setVisibility(RelativeLayout.GONE);
				
				JSONObject obj = new JSONObject(response);
				if(obj.has("res_code"))
				{
					// res_code is read as a string and parsed; codes other than 1, 0 and 9 change
					// nothing on screen.
					switch(Integer.parseInt(obj.getString("res_code")))
					{
						case 1:
							// Each getString throws on a missing key, which abandons the rest of
							// case 1, drawRoute included.
							tipe = Integer.parseInt(obj.getString("tipe"));
							status = Integer.parseInt(obj.getString("status"));
							idDriver = obj.getString("id_driver");
							String driver_name = obj.getString("name_driver");
							String from_address = obj.getString("from_address");
							fromLatitude = obj.getString("from_latitude");
							fromLongitude = obj.getString("from_longitude");
							String to_address = obj.getString("to_address");
							toLatitude = obj.getString("to_latitude");
							toLongitude = obj.getString("to_longitude");
							distance = obj.getString("distance");
							price = obj.getString("price");
							detail = obj.getString("detail");
							String user_note = obj.getString("note");
							score = Integer.parseInt(obj.getString("score"));
							review = obj.getString("review");
							
							if(user_note.equals(""))
								userNoteText.setText("-");
							else
								userNoteText.setText(user_note);
							
							// Types below 6 use the route layout with distance, price and
							// addresses; types 6 and above use the layout in the else branch.
							if(tipe<6)
							{
								distanceText.setText(String.format(": %s Km", distance));
								// The price is grouped with Locale.US commas and then turned into
								// dots: "25000" becomes "25,000", then ": Rp. 25.000".
								priceText.setText(String.format(": Rp. %s", String.format(Locale.US, "%,d",Integer.parseInt(price)).replace(',', '.')));
								
								fromText.setText(from_address);
								toText.setText(to_address);
								
								try
								{
									String contentHTML = "";
									if(tipe==3) {
										detailLayout.setVisibility(RelativeLayout.VISIBLE);
										// Detail holds receiver name, phone and item type at
										// indexes 0, 1 and 2; with fewer parts this throws, the
										// inner catch skips the HTML, and the driver panel below
										// still runs.
										String[] DetailInfo = detail.split("\\|");
										String receiver_phone = DetailInfo[1];
										// An empty phone or the text "null" counts as no phone.
										// Otherwise a leading 0 is replaced: "08123" becomes
										// "+628123".
										if(!receiver_phone.equals("") && !receiver_phone.equals("null") && receiver_phone.substring(0, 1).equals("0"))
											receiver_phone = "+62" + receiver_phone.substring(1);
										
										// Values from the server are HTML-encoded before going
										// into the page, while the label strings from resources
										// are inserted as they are.
										contentHTML = "<html><body style='font-size:20px; min-height:100px;'><table width='100%' border='0' cellspacing='1'><tr><td valign='top' style='white-space: nowrap'>"+DetailOrder.this.getResources().getString(R.string.DetailOrderItemTipe)+"</td><td valign='top'>:</td><td>"+TextUtils.htmlEncode(DetailInfo[2])+"</td></tr><tr><td valign='top' style='white-space: nowrap'>"+DetailOrder.this.getResources().getString(R.string.DetailOrderReceiverName)+"</td><td valign='top'>:</td><td>"+TextUtils.htmlEncode(DetailInfo[0])+"</td></tr>";
										if(!receiver_phone.equals("") && !receiver_phone.equals("null"))
											contentHTML += "<tr><td valign='top' style='white-space: nowrap'>"+DetailOrder.this.getResources().getString(R.string.DetailOrderReceiverPhone)+"</td><td valign='top'>:</td><td><a href='tel:"+TextUtils.htmlEncode(receiver_phone)+"'>"+TextUtils.htmlEncode(receiver_phone)+"</a></td></tr>";
										contentHTML += "</table></body></html>";
									}
									else if(tipe==4 || tipe== 5) {
										detailLayout.setVisibility(RelativeLayout.VISIBLE);
										// items[0] begins with the total before its first colon,
										// and every later item holds quantity, name and price at
										// colon indexes 1, 2 and 3. For example
										// "75000|x:2:Soup:25000" gives total 75.000 and one row of
										// 2, Soup, 25.000.
										String[] items = detail.split("\\|");
										String total = items[0].split(":")[0];
										
										// The two branches differ only in the header labels,
										// English for language "2".
										if(lang.equals("2")) {
											contentHTML = "<html><body style='font-size:20px; min-height:100px;'><table width='100%' border='1' cellspacing='0'> <tr style='background-color:#F0F8FF;'> <td align='center'><b>Quantity</b></td> <td align='center'><b>Name</b></td> <td align='center' style='white-space: nowrap'><b>Price</b></td></tr>";
										
											for(int n=1;n<items.length;n++)
											{
												String[] itemdata = items[n].split(":");
												String price_food = String.format(Locale.US, "%,d",Integer.parseInt(itemdata[3])).replace(',', '.');
												
												contentHTML = String.format("%s<tr><td align='center' valign='top'>%s</td><td>%s</td><td align='right'  valign='top' style='white-space: nowrap'>%s</td></tr>", contentHTML, TextUtils.htmlEncode(itemdata[1]),TextUtils.htmlEncode(itemdata[2]),price_food);
											}
											contentHTML += "<tr><td colspan='2' align='right'><b>Total</b></td><td align='right' style='white-space: nowrap'><b>Rp. "+String.format(Locale.US, "%,d",Integer.parseInt(total)).replace(',', '.')+"</b></td></tr></table></body></html>";
										}
										else {
											contentHTML = "<html><body style='font-size:20px; min-height:100px;'><table width='100%' border='1' cellspacing='0'> <tr style='background-color:#F0F8FF;'> <td align='center'><b>Jumlah</b></td> <td align='center'><b>Nama</b></td> <td align='center' style='white-space: nowrap'><b>Harga</b></td></tr>";
										
											for(int n=1;n<items.length;n++)
											{
												String[] itemdata = items[n].split(":");
												String price_food = String.format(Locale.US, "%,d",Integer.parseInt(itemdata[3])).replace(',', '.');
												
												contentHTML = String.format("%s<tr><td align='center' valign='top'>%s</td><td>%s</td><td align='right'  valign='top' style='white-space: nowrap'>%s</td></tr>", contentHTML, TextUtils.htmlEncode(itemdata[1]),TextUtils.htmlEncode(itemdata[2]),price_food);
											}
											contentHTML += "<tr><td colspan='2' align='right'><b>Total</b></td><td align='right' style='white-space: nowrap'><b>Rp. "+String.format(Locale.US, "%,d",Integer.parseInt(total)).replace(',', '.')+"</b></td></tr></table></body></html>";
										}
									}
									
									// only types 3, 4 and 5 have detail content to show
									if(!contentHTML.equals(""))
										contentView.loadDataWithBaseURL("", contentHTML, "text/html", "UTF-8", "");
								}
								catch(Exception e)
								{}
								
								// The driver panel appears only for a positive status, when not
								// opened from an invoice and when id_driver is not "0".
								if(status>0 && fromInvoice==0 && !idDriver.equals("0")) {
									driverLayout.setVisibility(RelativeLayout.VISIBLE);

									db.openDatabase();
									// A result of 0 selects the "off" subscribe icon, and any
									// other value selects the "on" icon.
									int isSubscribe = db.containsKeyword(idDriver);
									db.close();
									
									if(isSubscribe==0)
										subscribeButton.setImageResource(R.mipmap.bt_subscribe_off);
									else
										subscribeButton.setImageResource(R.mipmap.bt_subscribe_on);
									
									driverNameText.setText(driver_name);
									driverRating.setRating(score);
									reviewEdit.setText(review);

									// Rating bar, review field and send button stay visible only
									// at status 7.
									if(status!=7)
									{
										driverRating.setVisibility(RatingBar.GONE);
										reviewEdit.setVisibility(EditText.GONE);
										sendButton.setVisibility(Button.GONE);
									}
									// The photo is fetched only when the driver panel is shown,
									// after idDriver has been set above.
									new DriverPhotoTask().execute();
								}
							}
							else
							{
								detailLayout.setVisibility(RelativeLayout.VISIBLE);
								distanceLayout.setVisibility(RelativeLayout.GONE);
								fromText.setVisibility(TextView.GONE);
								fromIcon.setVisibility(ImageView.GONE);
								lineSeparator.setVisibility(ImageView.GONE);
								toText.setText(to_address);
								
								// Rental detail is "time|body", where the body holds the item at
								// colon index 2 and the price at index 4; unlike the route layout,
								// a parse failure here is caught only by the outer try.
								String[] DetailInfo = detail.split("\\|");
								String time = DetailInfo[0];
								// The server sends the text "null" for no set time, which is shown
								// as the fixed word "Sekarang".
								if(time.equals("null"))
									time = "Sekarang";
								String[] DetailInfoBody = DetailInfo[1].split(":");
								
								String item = DetailInfoBody[2];
								String price_rent = String.format(Locale.US, "%,d",Integer.parseInt(DetailInfoBody[4])).replace(',', '.');
								
								try
								{
									String contentHTML = "<html><body style='font-size:20px;  min-height:100px;'><table width='100%' border='0' cellspacing='1'><tr><td valign='top' style='white-space: nowrap'>"+DetailOrder.this.getResources().getString(R.string.DetailOrderRentTime)+"</td><td valign='top'>:</td><td>"+TextUtils.htmlEncode(time)+"</td></tr><tr><td valign='top' style='white-space: nowrap'>"+DetailOrder.this.getResources().getString(R.string.DetailOrderRentItem)+"</td><td valign='top'>:</td><td>"+TextUtils.htmlEncode(item)+"</td></tr><tr><td valign='top' style='white-space: nowrap'>"+DetailOrder.this.getResources().getString(R.string.DetailOrderRentPrice)+"</td><td valign='top'>:</td><td>Rp. "+price_rent+"</td></tr></table></body></html>";
									
									contentView.loadDataWithBaseURL("", contentHTML, "text/html", "UTF-8", "");
								}
								catch(Exception e)
								{}
								
								// Status 7 reuses from_address as the response text, and status 8
								// shows a fixed unavailable message.
								if(status==7)
								{
									responseLayout.setVisibility(RelativeLayout.VISIBLE);
									responseText.setText(from_address);
								}
								
								if(status==8)
								{
									responseLayout.setVisibility(RelativeLayout.VISIBLE);
									responseText.setText(DetailOrder.this.getResources().getString(R.string.DetailOrderServiceUnavaliable));
								}
							}
							
							// Every code 1 response ends here, whatever the type. drawRoute does
							// nothing while the map callback has not yet set map; onMapReady draws it then.
							drawRoute();
							break;
						// Code 0 only shows the server's message and leaves the screen as it is.
						case 0:
							Toast.makeText(DetailOrder.this, obj.getString("res_message"), Toast.LENGTH_LONG).show();
							break;
						// Code 9 sets the user state to "1" and zeroes the three stored settings,
						// opening and closing the database around each call, then opens Main and
						// finishes this screen.
						case 9:
							db.openDatabase();
							db.setUserState("1");
							db.close();
							
							db.openDatabase();
							db.updateSettingsTriple("0","0","0");
							db.close();
							
							Toast.makeText(DetailOrder.this,obj.getString("res_message"), Toast.LENGTH_LONG).show();
							Intent mainIntent = new Intent(DetailOrder.this, Main.class);
							startActivity(mainIntent);
							finish();
							break;
					}
				}
			}
			catch(Exception e)
			{}
		}
	}
	
	@SuppressLint("StaticFieldLeak")
	public class SendReviewTask extends AsyncTask
	{
		@Override
		public void onPreExecute()
		{
			dialogLoading.setVisibility(RelativeLayout.VISIBLE);
		}
		
		@Override
		public Object doInBackground(Object... data)
		{
			// Empty on failure, so the JSONObject in onPostExecute throws and no message is shown.
			String response = "";
			
			try
			{
				MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				request.addPart("id_user", new StringBody(idUser));
				request.addPart("token", new StringBody(token));
				request.addPart("id_transaction", new StringBody(String.valueOf(idTransaction)));
				request.addPart("rating", new StringBody(String.valueOf(rating)));
				request.addPart("review", new StringBody(newReview));
				request.addPart("lang", new StringBody(lang));
				response = api.postRequest("?cmd=jjopfghy34fdbcj", request);
			}
			catch(Exception e)
			{}
			
			return response;
		}
		
		@Override
		public void onPostExecute(Object result)
		{
			String response = (String) result;
			
			try
			{
				dialogLoading.setVisibility(RelativeLayout.GONE);
				
				JSONObject obj = new JSONObject(response);
				if(obj.has("res_code"))
				{
					switch(Integer.parseInt(obj.getString("res_code")))
					{
						// Success and failure are handled alike: the server message is shown and
						// the screen is not reloaded.
						case 1:
						case 0:
							Toast.makeText(DetailOrder.this, obj.getString("res_message"), Toast.LENGTH_LONG).show();
							break;
						// Same reset and return to Main as code 9 in OrderDetailTask.
						case 9:

							db.openDatabase();
							db.setUserState("1");
							db.close();
							
							db.openDatabase();
							db.updateSettingsTriple("0","0","0");
							db.close();

							Toast.makeText(DetailOrder.this,obj.getString("res_message"), Toast.LENGTH_LONG).show();

							Intent mainIntent = new Intent(DetailOrder.this, Main.class);
							startActivity(mainIntent);
							finish();
							break;
					}
				}
			}
			catch(Exception e)
			{}
		}
	}
	
	@SuppressLint("StaticFieldLeak")
	private class DriverPhotoTask extends AsyncTask
	{
		@Override
		public void onPreExecute()
		{}
		
		@Override
		public Object doInBackground(Object... data)
		{
			try {
				// The user id, token and driver id go into the query string; any exception leaves
				// driverBitmap as it was.
				driverBitmap = api.loadImage(0,idDriver, "?cmd=mmxnhdj67sfdgxb&id_user="+idUser+"&token="+token+"&id_driver="+idDriver);
			} catch (Exception e1) {
			}
			
			// The return value is unused; the image travels through the driverBitmap field
			// instead.
			return "";
		}
		
		@Override
		public void onPostExecute(Object result)
		{
			try
			{
				// A null bitmap falls back to the default driver icon; otherwise the photo is
				// cropped by makeCircle.
				if(driverBitmap != null)
					driverPhoto.setImageBitmap(api.makeCircle(driverBitmap));
				else
					driverPhoto.setImageResource(R.mipmap.ic_foto_driver);
			}
			catch(Exception e)
			{}
		}
	}
	
	/**
	 * An empty code returns without change. Otherwise this sets the JVM default locale and updates
	 * the base context's resource configuration, which affects resources read after the call.
	 */
	public final void setLocale(String language) {
		try
		{
			if(language.equalsIgnoreCase(""))
				return;
			
			Locale locale = new Locale(language);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		}
		catch(Exception e)
		{}
	}
	
	@Override
	public void onBackPressed()
	{
		// When no other activity is below this one in the task, Home is started first, so going
		// back does not close the task outright.
		if(isTaskRoot())
			startActivity(new Intent(DetailOrder.this, Home.class));
		
		finish();
	}
}
