/*
 * Shows one transaction's invoice and lets the user rate its driver. onCreate reads the user id,
 * token and language from the local database and the transaction id from the intent, binds views
 * and listeners, then starts LoadInvoice. LoadInvoice posts those values, fills the views from the
 * JSON reply and sets driverId. Only after that does it start LoadDriverPhoto, which needs that
 * id. SubmitReview posts the current rating and review fields. A res_code of 9 from either request
 * resets the stored user state and settings and restarts at Main.
 */
package com.lordedor.jakintat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import app.listeners.InvoiceClickListener;
import app.listeners.InvoiceFetchClickListener;
import app.listeners.InvoiceSubscribeToggleListener;
import app.listeners.InvoiceReviewSubmitListener;
import app.listeners.InvoiceDetailListener;
import app.listeners.InvoiceLoadingClickListener;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.util.Locale;

import org.json.JSONObject;

public class Invoice extends AppCompatActivity {

	/**
	 * Each onPostExecute hides this overlay before parsing, so it also disappears when the reply
	 * is empty or malformed.
	 */
	public RelativeLayout layoutLoading;

	public ImageView ivDriverPhoto;

	public TextView tvDriverName, tvService, tvDistance, tvPrice, tvItemPrice, tvTotal;

	public ImageView ivSubscribe;

	public RatingBar ratingDriver;

	public EditText etReview;


	/**
	 * userId and token are the first two stored settings, and lang is the stored language number
	 * as text. driverId stays empty until LoadInvoice reads id_driver.
	 */
	public String userId, token, lang, transactionId, driverId;


	public ApiClient network = new ApiClient(this);

	public DatabaseHelper database = new DatabaseHelper(this);

	/**
	 * This class gives review and rating only these initial values; SubmitReview sends whatever
	 * they hold when it runs.
	 */
	public String review = "";

	public int rating = 0;

	/**
	 * Written on LoadDriverPhoto's background thread and read in its onPostExecute on the UI
	 * thread; it stays null when the load fails.
	 */
	public Bitmap driverPhoto = null;

	@SuppressLint("StaticFieldLeak")
	public class LoadInvoice extends AsyncTask<String, Void, String> {

		@Override
		public void onPreExecute() {
			layoutLoading.setVisibility(View.VISIBLE);
		}

		@Override
		public String doInBackground(String... params) {
			String result = "";
			// Any exception here is swallowed and leaves result empty, so onPostExecute fails to
			// build a JSONObject from "" and only hides the overlay.
			try {
				MultipartEntity httpRequest = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				httpRequest.addPart("id_user",new StringBody(userId));
				httpRequest.addPart("token",new StringBody(token));
				httpRequest.addPart("id_transaction",new StringBody(String.valueOf(transactionId)));
				httpRequest.addPart("lang",new StringBody(lang));
				result = network.postRequest("?cmd=iilahbfmn6gd3tg",httpRequest);
			}
			catch (Exception e){

			}
			return result;
		}

		@Override
		public void onPostExecute(String response) {
			try {
				layoutLoading.setVisibility(View.GONE);
				// A parse error or missing key below jumps to the empty catch, so views already
				// filled keep their new text and the rest stay unchanged.
				JSONObject jsonObject = new JSONObject(response);
				if(jsonObject.has("res_code")) {
					switch (Integer.parseInt(jsonObject.getString("res_code"))) {
						case 1:
							int tipe = jsonObject.getInt("tipe");
							driverId = jsonObject.getString("id_driver");
							String nameDriver = jsonObject.getString("name_driver");
							String distance = jsonObject.getString("distance");
							String price = jsonObject.getString("price");
							String detail = jsonObject.getString("detail");
							int score = Integer.parseInt(jsonObject.getString("score"));
							// This local shadows the review field, so the text shown from the
							// server does not change what SubmitReview sends.
							String review = jsonObject.getString("review");

							tvDistance.setText(String.format("%s Km",distance));
							// For price "15000", Locale.US formatting gives "15,000" and the
							// commas become dots, giving "Rp. 15.000". A price that is not a whole
							// int makes parseInt throw and stops the fill here.
							tvPrice.setText(String.format("Rp. %s",(String.format(Locale.US,"%,d",Integer.parseInt(price)).replace(',', '.'))));
							tvDriverName.setText(nameDriver);
							// Types 1 to 5 pick their service string; any other value leaves
							// tvService as it was.
							switch (tipe) {
								case 1:
									tvService.setText(getResources().getString(R.string.Layanan1));
									break;
								case 2:
									tvService.setText(getResources().getString(R.string.Layanan2));
									break;
								case 3:
									tvService.setText(getResources().getString(R.string.Layanan3));
									break;
								case 4:
									tvService.setText(getResources().getString(R.string.Layanan4));
									break;
								case 5:
									tvService.setText(getResources().getString(R.string.Layanan5));
									break;
							}

							database.openDatabase();
							// The subscribe icon is on whenever containsKeyword returns something
							// other than 0 for this driver id.
							int driverExists = database.containsKeyword(driverId);
							database.close();
							if(driverExists == 0)
								ivSubscribe.setImageResource(R.mipmap.bt_subscribe_off);
							else
								ivSubscribe.setImageResource(R.mipmap.bt_subscribe_on);

							// Services 4 and 5 carry an item price as the first field of "detail"
							String itemPrice = "0";
							if(tipe == 4 || tipe == 5) {
								// For detail "25000:x|..." the first "|" field is "25000:x" and
								// its part before ":" is "25000". Without a ":" the whole first
								// field is used.
								String temp = detail.split("\\|")[0];
								itemPrice = temp.split(":")[0];
								tvItemPrice.setText(String.format("Rp. %s",(String.format(Locale.US,"%,d",Integer.parseInt(itemPrice)).replace(',', '.'))));

							}
							else
								tvItemPrice.setText("Rp. 0");
							// Other types keep itemPrice "0", so total equals price. For example,
							// 15000 plus an item price of 25000 gives 40000, shown as "Rp.
							// 40.000".
							int total = Integer.parseInt(price) + Integer.parseInt(itemPrice);
							tvTotal.setText(String.format("Rp. %s",(String.format(Locale.US,"%,d",total).replace(',', '.'))));

							// A positive score puts the stored rating and review back into the
							// inputs; with 0 they keep what the user typed.
							if(score > 0) {
								ratingDriver.setRating(score);
								etReview.setText(review);
							}

							// Started only after driverId is assigned above, because the photo
							// request is built from it.
							new LoadDriverPhoto().execute();
							break;
						case 9:
							// Reset the stored state and go back to Main
							database.openDatabase();
							// State "1" is what Main.routeStart sends to SignIn. Each write opens
							// and closes the database on its own.
							database.setUserState("1");
							database.close();
							database.openDatabase();
							database.updateSettingsTriple("0","0","0");
							database.close();
							Toast.makeText(Invoice.this,jsonObject.getString("res_message"),Toast.LENGTH_LONG).show();
							Intent i = new Intent(Invoice.this,Main.class);
							startActivity(i);
							finish();
							break;
						case 0:
							Toast.makeText(Invoice.this,jsonObject.getString("res_message"),Toast.LENGTH_LONG).show();
							break;
					}
				}
			}
			catch (Exception e){

			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	public class SubmitReview extends AsyncTask<String, Void, String> {

		@Override
		public void onPreExecute() {
			layoutLoading.setVisibility(View.VISIBLE);
		}

		@Override
		public String doInBackground(String... params) {
			String result = "";
			try {
				MultipartEntity httpRequest = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				// Same fields as LoadInvoice plus rating and review; an exception leaves the
				// result empty, which ends in a silent parse failure after the overlay is hidden.
				httpRequest.addPart("id_user",new StringBody(userId));
				httpRequest.addPart("token",new StringBody(token));
				httpRequest.addPart("id_transaction",new StringBody(String.valueOf(transactionId)));
				httpRequest.addPart("rating",new StringBody(String.valueOf(rating)));
				httpRequest.addPart("review",new StringBody(review));
				httpRequest.addPart("lang",new StringBody(lang));
				result = network.postRequest("?cmd=jjopfghy34fdbcj",httpRequest);
			}
			catch (Exception e){

			}
			return result;
		}

		@Override
		public void onPostExecute(String response) {
			try {
				layoutLoading.setVisibility(View.GONE);
				JSONObject jsonObject = new JSONObject(response);
				if(jsonObject.has("res_code")) {
					switch (Integer.parseInt(jsonObject.getString("res_code"))) {
						case 1:
							Toast.makeText(Invoice.this,jsonObject.getString("res_message"),Toast.LENGTH_LONG).show();
							// Success closes the screen the same way as the back button.
							goHome(Invoice.this);
							break;
						case 9:
							// Reset the stored state and go back to Main
							database.openDatabase();
							database.setUserState("1");
							database.close();
							database.openDatabase();
							database.updateSettingsTriple("0","0","0");
							database.close();
							Toast.makeText(Invoice.this,jsonObject.getString("res_message"),Toast.LENGTH_LONG).show();
							Intent i = new Intent(Invoice.this,Main.class);
							startActivity(i);
							finish();
							break;
						case 0:
							Toast.makeText(Invoice.this,jsonObject.getString("res_message"),Toast.LENGTH_LONG).show();
							break;
					}
				}
			}
			catch (Exception e){

			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class LoadDriverPhoto extends AsyncTask<String, Void, String> {

		@Override
		public void onPreExecute() {

		}

		@Override
		public String doInBackground(String... params) {
			try {
				// The parameters travel in the query string, and driverId is empty if LoadInvoice
				// has not set it.
				String url = "?cmd=mmxnhdj67sfdgxb&id_user="+userId+"&token="+token+"&id_driver="+driverId;
				driverPhoto = network.loadImage(0,driverId,url);
			}
			catch (Exception e){

			}
			return "";
		}

		@Override
		public void onPostExecute(String response) {
			try {
				// With no photo the default driver icon is shown; a loaded photo goes through
				// network.makeCircle first.
				if(driverPhoto != null) {
					ivDriverPhoto.setImageBitmap(network.makeCircle(driverPhoto));
				}
				else {
					ivDriverPhoto.setImageResource(R.mipmap.ic_foto_driver);
				}
			}
			catch (Exception e){

			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installed first so uncaught exceptions from here on reach CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Invoice.this));

		setContentView(R.layout.invoice_layout);

		// permitAll turns off StrictMode's checks on this thread, so disk or network access on the
		// UI thread is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		getWindow().setBackgroundDrawableResource(R.mipmap.bg_full);

		try {
			database.createDatabase();
		}
		catch (Exception e) {

		}

		transactionId = getIntent().getStringExtra("id_transaksi");

		database.openDatabase();
		String[] settings = database.getSettings();
		database.close();
		userId = settings[0];
		token = settings[1];
		driverId = "";
		database.openDatabase();
		lang = String.valueOf(database.getLanguage());
		database.close();
		// Language 2 selects "en"; every other stored value, 0 included, selects "in".
		setLocale(lang.equals("2") ? "en" : "in");

		RelativeLayout layoutHeader = findViewById(R.id.inc_header);

		TextView tvJudul = layoutHeader.findViewById(R.id.TVJudul);
		tvJudul.setSelected(true);
		tvJudul.setText(getResources().getString(R.string.InvoiceHeaderJudul,transactionId));

		ImageButton BTBack = layoutHeader.findViewById(R.id.BTBack);
		ImageButton BTRefresh = layoutHeader.findViewById(R.id.BTRefresh);
		BTBack.setOnClickListener(new InvoiceClickListener(this));
		BTRefresh.setOnClickListener(new InvoiceFetchClickListener(this));

		ivDriverPhoto = findViewById(R.id.IVFotoDriver);
		tvDriverName = findViewById(R.id.TVNamaDriver);
		ivSubscribe = findViewById(R.id.IVSubscribe);
		ratingDriver = findViewById(R.id.RBRatingDriver);
		etReview = findViewById(R.id.ETReviewDriver);
		Button btSendRating = findViewById(R.id.BTKirim);
		tvService = findViewById(R.id.TVLayanan);
		tvDistance = findViewById(R.id.TVDistance);
		tvPrice =findViewById(R.id.TVPrice);
		tvItemPrice = findViewById(R.id.TVHargaBarang);
		TextView tvLihatDetail = findViewById(R.id.TVLihatDetail);
		tvTotal = findViewById(R.id.TVTotal);

		layoutLoading = findViewById(R.id.DialogLoading);

		ivSubscribe.setOnClickListener(new InvoiceSubscribeToggleListener(this));
		btSendRating.setOnClickListener(new InvoiceReviewSubmitListener(this));
		tvLihatDetail.setOnClickListener(new InvoiceDetailListener(this));
		layoutLoading.setOnClickListener(new InvoiceLoadingClickListener(this));

		new LoadInvoice().execute();
	}
	
	/**
	 * With no focused view, getCurrentFocus returns null and the exception is swallowed, so
	 * nothing happens.
	 */
	public final void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		catch (Exception e) {
			
		}
	}
	
	@Override
	public void onBackPressed() {
		goHome(Invoice.this);
	}

	/**
	 * If this is the task's root, Home is started first so finishing does not leave the task
	 * empty.
	 */
	public static void goHome(Invoice context) {
		if (context.isTaskRoot())
			context.startActivity(new Intent(context, Home.class));
		context.finish();
	}

	/**
	 * An empty code changes nothing. Otherwise the default locale and base resources switch, so
	 * strings read through getResources afterwards use the new language.
	 */
	public final void setLocale(String lang) {
		try {
			if (lang.equalsIgnoreCase("")) {
				return;
			} else {
				Locale myLocale = new Locale(lang);
				Locale.setDefault(myLocale);

				Configuration config = new Configuration();
				config.locale = myLocale;

				getBaseContext().getResources().updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());
			}
		}
		catch (Exception e) {
		}
	}
}
