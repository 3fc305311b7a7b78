/*
 * A waiting screen shown after an order is saved, until a driver takes it or the user leaves.
 * onCreate reads the transaction, service type and optional driver list from the intent, starts
 * the sliding vehicle animation, posts OrderSavedAnimationTask on handler after 10000 ms, and
 * sends the driver list if one was given. From here OrderTaken opens OrderOnProcess,
 * ShowDialogWaitDriver asks whether to keep waiting, and Cancel and GoHome lead back toward Home.
 * GoHome, OrderTaken, ShowDialogWaitDriver and onDestroy each remove CheckOrderChange from handler
 * so the delayed check cannot fire later. OrderStatusReceiver is registered only while the screen
 * is resumed, and static accessors expose fields and actions to the listener classes.
 */
package com.lordedor.jakintat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.UiUtils;
import app.listeners.ApiClient;
import app.listeners.CancelNoListener;
import app.listeners.CancelYesListener;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.OrderSavedAnimatedLoadingListener;
import app.listeners.OrderSavedAnimationTask;
import app.listeners.OrderSavedDialogClick;
import app.listeners.OrderSavedDismissClick;
import app.listeners.OrderSavedNavClick;
import app.listeners.OrderStatusReceiver;
import app.listeners.WaitYesListener;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.util.Locale;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class OrderSavedAnimated extends AppCompatActivity {
	public RelativeLayout LLLoading;
	/**
	 * After onCreate, driverarr is never null; an absent extra becomes "", which means no driver
	 * list is sent.
	 */
	public String lang, Token, IDUser, ServiceType, driverarr, IDTransaction;
	public ApiClient ApiMaster = new ApiClient(this);
	public DatabaseHelper dbmaster = new DatabaseHelper(this);
	public ImageView IVMotor;
	public Animation slide;
	/**
	 * handler and CheckOrderChange are shared by every method that cancels the delayed check, so
	 * both stay set once onCreate has posted it.
	 */
	public Handler handler;
	public Runnable CheckOrderChange;
	public int Seconds = 10;
	public TextView TVWaitDriver, TVInfoWaitDriver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		setContentView(R.layout.order_saved_animated_layout);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		Intent callerIntent = getIntent();
		// Extras use the keys id_transaksi, tipe_layanan and arr_driver; tipe_layanan must be
		// present, because ServiceType.equals below throws on null.
		IDTransaction = callerIntent.getStringExtra("id_transaksi");
		ServiceType = callerIntent.getStringExtra("tipe_layanan");
		driverarr = callerIntent.getStringExtra("arr_driver");
		if (driverarr == null) {
			driverarr = "";
		}
		String[] Session = null;

		dbmaster.openDatabase();
		Session = dbmaster.getSettings();
		dbmaster.close();

		IDUser = Session[0];
		Token = Session[1];

		int languageChoice = 0;
		dbmaster.openDatabase();
		languageChoice = dbmaster.getLanguage();
		dbmaster.close();
		lang = String.valueOf(languageChoice);
		if (lang.equals("2")) {
			setLocale("en");
		} else {
			setLocale("in");
		}

		RelativeLayout header = (RelativeLayout) findViewById(R.id.inc_header);

		TextView TVJudulNya = (TextView) header.findViewById(R.id.TVJudul);
		
		UiUtils.setHeaderTitle(TVJudulNya, true, this, R.string.OrderSavedHeaderJudul);
		
		ImageButton BTBack = (ImageButton) header.findViewById(R.id.BTBack);
		BTBack.setOnClickListener(new OrderSavedNavClick(this));

		TVWaitDriver = (TextView) findViewById(R.id.TVWaitDriver);
		TVInfoWaitDriver = (TextView) findViewById(R.id.TVInfoWaitDriver);
		
		Button BTCancel = (Button) findViewById(R.id.BTCancel);
		BTCancel.setOnClickListener(new OrderSavedDismissClick(this));

		Button BTNewOrder = (Button) findViewById(R.id.BTNewOrder);
		BTNewOrder.setOnClickListener(new OrderSavedNavClick(this));
		
		LLLoading = (RelativeLayout) findViewById(R.id.DialogLoading);
		LLLoading.setOnClickListener(new OrderSavedAnimatedLoadingListener(this));

		slide = AnimationUtils.loadAnimation(this, R.anim.slide);

		IVMotor = (ImageView) findViewById(R.id.IVMotor);
		// Service type "2" swaps in the car image; any other value keeps the layout's default
		// image.
		if (ServiceType.equals("2")) {
			IVMotor.setImageResource(R.mipmap.mobil);
		}

		IVMotor.startAnimation(slide);
		
		handler = new Handler();
		
		CheckOrderChange = new OrderSavedAnimationTask(this);
		// Removing first keeps at most one pending post of this runnable.
		handler.removeCallbacks(CheckOrderChange);
		// The first check fires 10000 ms after the screen opens.
		handler.postDelayed(CheckOrderChange, 10000);
		
		// The driver list is posted once, and only when the caller supplied one.
		if (!driverarr.equals("")) {
			new SendDriverListTask().execute();
		}
	}

	// Static accessors
	public static int getSeconds(OrderSavedAnimated animated) {
		return animated.Seconds;
	}

	/**
	 * Returns the stored value, so a caller can set and use it in one expression.
	 */
	public static int setSeconds(OrderSavedAnimated animated, int seconds) {
		animated.Seconds = seconds;
		return seconds;
	}

	public static String getIDUser(OrderSavedAnimated animated) {
		return animated.IDUser;
	}

	public static String getToken(OrderSavedAnimated animated) {
		return animated.Token;
	}

	public static String getIDTransaction(OrderSavedAnimated animated) {
		return animated.IDTransaction;
	}

	public static String getServiceType(OrderSavedAnimated animated) {
		return animated.ServiceType;
	}

	public static String getDriverArr(OrderSavedAnimated animated) {
		return animated.driverarr;
	}

	public static ApiClient getApiMaster(OrderSavedAnimated animated) {
		return animated.ApiMaster;
	}

	public static String getLang(OrderSavedAnimated animated) {
		return animated.lang;
	}

	public static void callOrderTaken(OrderSavedAnimated animated) {
		animated.OrderTaken();
	}

	public static Animation getSlide(OrderSavedAnimated animated) {
		return animated.slide;
	}

	public static ImageView getIVMotor(OrderSavedAnimated animated) {
		return animated.IVMotor;
	}

	public static Handler getHandler(OrderSavedAnimated animated) {
		return animated.handler;
	}

	public static void callShowDialogWaitDriver(OrderSavedAnimated animated) {
		animated.ShowDialogWaitDriver();
	}

	public static void callGoHome(OrderSavedAnimated animated) {
		animated.GoHome();
	}

	public static void callCancel(OrderSavedAnimated animated) {
		animated.Cancel();
	}

	public static RelativeLayout getLoading(OrderSavedAnimated animated) {
		return animated.LLLoading;
	}
	
	public final void Cancel() {
		try {
			// Asks for confirmation; what each answer does is handled by CancelYesListener and
			// CancelNoListener.
			AlertDialog.Builder builder = new AlertDialog.Builder(OrderSavedAnimated.this, android.R.style.Theme_Holo_Light_Dialog);
			builder.setTitle(getResources().getString(R.string.DialogCancelOrderTitle));
			builder.setMessage(getResources().getString(R.string.DialogCancelOrderInfo));

			builder.setPositiveButton(getResources().getString(R.string.DialogPositiveBT), new CancelYesListener(this));
			builder.setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new CancelNoListener(this));

			AlertDialog alertDialog = builder.create();
			alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			alertDialog.show();
		} catch (Exception e) {}
	}

	@SuppressLint("StaticFieldLeak")
	public class CancelOrderTask extends AsyncTask<String, Void, String> {
		@Override
		public void onPreExecute() {
			LLLoading.setVisibility(View.VISIBLE);
		}

		@Override
		public String doInBackground(String... strings) {
			String response = "";
			try {
				MultipartEntity Req = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				Req.addPart("id_user", new StringBody(IDUser));
				Req.addPart("token", new StringBody(Token));
				// String.valueOf turns a null IDTransaction into the text "null" instead of
				// passing null to StringBody.
				Req.addPart("id_transaction", new StringBody(String.valueOf(IDTransaction)));
				// The cancel note is fixed text, not entered by the user.
				Req.addPart("cancel_note", new StringBody("Belum Ada Driver Yang Pickup Order"));
				Req.addPart("lang", new StringBody(lang));

				response = ApiMaster.postRequest("?cmd=hhanmcvdfre452g", Req);
			} catch (Exception e) {}
			return response;
		}

		@Override
		public void onPostExecute(String result) {
			try {
				// Hidden before parsing, so the overlay goes away even if the reply is not JSON.
				LLLoading.setVisibility(View.GONE);

				JSONObject j = new JSONObject(result);
				// res_code 0 shows the server's res_message, 1 shows the local canceled text, and
				// any other or missing code shows nothing.
				if (j.has("res_code")) {
					int resCode = Integer.parseInt(j.getString("res_code"));
					if (resCode == 0) {
						Toast toast = Toast.makeText(OrderSavedAnimated.this, j.getString("res_message"), Toast.LENGTH_LONG);
						toast.show();
					} else if (resCode == 1) {
						Toast toast = Toast.makeText(OrderSavedAnimated.this, getResources().getString(R.string.OthersOrderCanceled), Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				
				// Any reply that parses as JSON leads to Home; an unparsable one, including ""
				// after a failed request, throws first, so the screen stays open.
				GoHome();
			} catch (Exception e) {}
		}
	}
	
	public final void setLocale(String lang) {
		try {
			// An empty code returns early; otherwise both the default locale and this context's
			// resources change.
			if (lang.equalsIgnoreCase(""))
				return;
			Locale myLocale = new Locale(lang);
			Locale.setDefault(myLocale);
			Configuration configuration = new Configuration();
			configuration.locale = myLocale;
			getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
		} catch (Exception e) {}
	}

	public final void GoHome() {
		try {
			// handler is assigned late in onCreate; the try keeps a null handler from blocking the
			// move to Home.
			handler.removeCallbacks(CheckOrderChange);
		} catch (Exception e) {}
		Intent homeIntent = new Intent(OrderSavedAnimated.this, Home.class);
		startActivity(homeIntent);
		finish();
	}
	
	public final void ShowDialogWaitDriver() {
		try {
			// The pending check is dropped first, and nothing in this method posts it again.
			handler.removeCallbacks(CheckOrderChange);
		} catch (Exception e) {}
		
		try {
			// The on-screen texts switch to the busy message too, so they stay changed after the
			// dialog is dismissed.
			TVWaitDriver.setText(this.getResources().getString(R.string.OrderSavedAnimatedDriverBusy));
			TVInfoWaitDriver.setText(this.getResources().getString(R.string.OrderSavedAnimatedDriverBusyInfo));
			AlertDialog.Builder builder = new AlertDialog.Builder(OrderSavedAnimated.this, android.R.style.Theme_Holo_Light_Dialog);
			builder.setTitle(getResources().getString(R.string.OrderSavedAnimatedDriverBusy));
			builder.setMessage(getResources().getString(R.string.OrderSavedAnimatedDriverBusyInfo));

			builder.setPositiveButton(getResources().getString(R.string.DialogIllWait), new WaitYesListener(OrderSavedAnimated.this));
			builder.setNegativeButton(getResources().getString(R.string.DialogINotWait), new OrderSavedDialogClick(OrderSavedAnimated.this));

			AlertDialog alertDialog = builder.create();
			alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			alertDialog.show();
		} catch (Exception e) {}
	}

	@SuppressLint("StaticFieldLeak")
	public class CheckStatusTask extends AsyncTask<String, Void, String> {
		@Override
		public void onPreExecute() {
		}

		@Override
		public String doInBackground(String... strings) {
			String response = "";
			try {
				MultipartEntity Req = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				Req.addPart("id_user", new StringBody(IDUser));
				Req.addPart("token", new StringBody(Token));
				Req.addPart("id_transaction", new StringBody(IDTransaction));
				Req.addPart("lang", new StringBody(lang));

				response = ApiMaster.postRequest("?cmd=ggmafsgtre5yhdm", Req);
			} catch (Exception e) {}
			return response;
		}

		@Override
		public void onPostExecute(String result) {
			try {
				JSONObject j = new JSONObject(result);
				if (j.has("res_code")) {
					// A reply whose res_code is not 1 ends quietly, with no dialog.
					if (Integer.parseInt(j.getString("res_code")) != 1) {
						return;
					}
					// With res_code 1, a status above 0 means the order was taken:
					// {"res_code":"1","status":"3"} opens OrderOnProcess, while status "0" falls
					// through to the wait dialog.
					if (Integer.parseInt(j.getString("status")) > 0) {
						OrderTaken();
						return;
					}
				}
				// Also reached when res_code is absent; the catch sends parse failures, including
				// an empty reply after a failed request, to the same dialog.
				ShowDialogWaitDriver();
			} catch (Exception e) {
				ShowDialogWaitDriver();
			}
		}
	}
	
	@SuppressLint("StaticFieldLeak")
	private class SendDriverListTask extends AsyncTask<String, Void, String> {
		@Override
		public void onPreExecute() {
		}

		@Override
		public String doInBackground(String... strings) {
			String response = "";
			try {
				MultipartEntity Req = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				Req.addPart("id_user", new StringBody(IDUser));
				Req.addPart("token", new StringBody(Token));
				Req.addPart("id_transaction", new StringBody(IDTransaction));
				Req.addPart("tipe_transaction", new StringBody(ServiceType));
				Req.addPart("arr_driver", new StringBody(driverarr));

				response = ApiMaster.postRequest("?cmd=cclmakuidrtws8g", Req);
			} catch (Exception e) {}
			return response;
		}

		@Override
		public void onPostExecute(String result) {
		}
	}
	
	/**
	 * Created with the activity and registered only between onResume and onPause, so it receives
	 * OrderTakenRefresh broadcasts only while the screen is in the foreground.
	 */
	public BroadcastReceiver DynamicMessageReceiver = new OrderStatusReceiver(this);
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException,
			// which the catch absorbs, e.g. when registration in onResume failed.
			if(DynamicMessageReceiver != null)
				unregisterReceiver(DynamicMessageReceiver);
		} catch (Exception e) {}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Registered again on every resume, matching the unregister in onPause.
			registerReceiver(DynamicMessageReceiver, new IntentFilter("OrderTakenRefresh"));
		} catch (Exception e) {}
	}
	
	public final void OrderTaken() {
		try {
			handler.removeCallbacks(CheckOrderChange);
		} catch (Exception e) {}
		Intent TrackerIntent = new Intent(OrderSavedAnimated.this, OrderOnProcess.class);
		TrackerIntent.putExtra("id_transaksi", IDTransaction);
		TrackerIntent.putExtra("FromHistory", 0);
		// REORDER_TO_FRONT brings an existing OrderOnProcess in this task forward rather than
		// adding another copy.
		TrackerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(TrackerIntent);
		// Finishing drops this waiting screen, so back from the tracker does not return to it.
		finish();
	}
	
	/**
	 * A screen closed another way, e.g. recreated on rotation, drops its pending check too.
	 */
	@Override
	public void onDestroy() {
		try {
			handler.removeCallbacks(CheckOrderChange);
		} catch (Exception e) {}
		super.onDestroy();
	}

	@Override
    public void onBackPressed() {
		// System back uses GoHome, which also stops the pending check.
		GoHome();
     }
}
