/*
 * Acts as the app's home screen: onCreate reads the stored user id, token, name, coordinates and
 * language from the local database, sets the locale, and builds a six-entry menu grid and a
 * sliding side menu whose contents live in a retained fragment. Promotions come from JSON cached
 * under key "1000". The JSON is parsed into the static promoData, PromoImageLoadTask downloads one
 * bitmap per row into promoBitmaps, and only then is the ViewPager given a PromoPagerAdapter and
 * advanced by HomeSlideshowTask every 3000 ms. PromoListTask refreshes that cache from the server.
 * requestLocation reads last known fixes and registers listeners that onDestroy removes. The call
 * helpers ask for CALL_PHONE with request codes 2–5, which onRequestPermissionsResult routes back
 * to the same helper.
 */
package com.lordedor.jakintat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.listeners.FadeInAnimationListener;
import app.listeners.FadeOutAnimationListener;
import app.listeners.SlidingMenuOpenListener;
import app.listeners.SlidingMenuCloseListener;
import app.listeners.GpsLocationListener;
import app.listeners.MenuGroupClickListener;
import app.listeners.MerchantOpenListener;
import app.listeners.MenuGroup;
import app.listeners.MenuListAdapter;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.ApiClient;
import app.listeners.HomeDialogClick;
import app.listeners.HomeSlideshowTask;
import app.listeners.ContactOptionListener;
import app.listeners.UpdateConfirmListener;
import app.listeners.PromoImageClickListener;
import app.listeners.PromoCloseClickListener;
import app.listeners.ExitConfirmListener;
import app.listeners.HomeDialogCancel;
import app.listeners.MenuButtonClickListener;
import app.listeners.HistoryButtonClickListener;
import app.listeners.MenuGridItemClickListener;

import app.ui.UiUtils;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home extends AppCompatActivity
{
	/**
	 * Shared by every background task here, both for multipart POST requests and for bitmap
	 * downloads.
	 */
	public ApiClient apiClient = new ApiClient(this);
	/**
	 * Each use in this class wraps a single database call in its own openDatabase/close pair, so
	 * no connection stays open between steps.
	 */
	public DatabaseHelper database = new DatabaseHelper(this);
	
	/**
	 * userId, token and userName come from settings indexes 0, 1 and 2. userId, token and language
	 * are sent with every server request and image URL.
	 */
	public String userId, token, language;
	/**
	 * firstStart is 1 only when the launching intent carries that extra. It turns on the promo
	 * list fetch, the promo dialog, the message and update checks, and network location updates.
	 * gridHeight is in pixels, and 0 means not computed.
	 */
	public int firstStart, gridHeight, currentPage;
	
	/**
	 * Degrees. A value of 0 is treated as "no fix", and coordinates are saved only when both are
	 * non-zero.
	 */
	public double latitude = 0, longitude = 0;
	public String userName = "";
	
	public MenuItem [] menuItems;
	
	public ImageView blackTransView, loadingImage;
	
	/**
	 * The single image for the start-up promo dialog, written on a background thread by
	 * PromoDialogTask and read after it finishes.
	 */
	public Bitmap promoBitmap = null;
	
	/**
	 * When true, onCreate skips all promo loading and shows a fixed image instead.
	 */
	public Boolean slowConnection = false;
	
	/**
	 * Static so the static PromoSlideFragment can read it without an activity reference. Each row
	 * is [id_promo, versi, target].
	 */
	public static String [][] promoData;
	/**
	 * Holds the same number of entries as promoData, indexed by the same position.
	 */
	public static Bitmap [] promoBitmaps;
	/**
	 * Row count of promoData. The pager adapter reports it as its page count.
	 */
	public static int promoCount;
	
	/**
	 * Assigned only after every promo bitmap has loaded.
	 */
	public ViewPager pager;
	
	/**
	 * Created only when there is more than one promo to rotate. Otherwise it stays null, and
	 * onDestroy checks for that.
	 */
	public Handler handler = null;
	
	public LocationManager locationManager = null;
	/**
	 * Both are null until requestLocation registers them. onDestroy unregisters whichever ones are
	 * set.
	 */
	public LocationListener gpsListener, networkListener = null;
	
	/**
	 * Static so SlidingMenuFragment, a static nested class, can close the menu after a child
	 * click.
	 */
	public static SlidingMenu slidingMenu;
	
	public PromoImageLoadTask promoTask = null;
	
	/**
	 * getCount() returns promoCount, and getItem() builds a slide that reads its position from arguments.
	 */
	private static class PromoPagerAdapter extends FragmentStatePagerAdapter 
	{
		public PromoPagerAdapter(androidx.fragment.app.FragmentManager fm)
		{
			super(fm);
		}
		
		@Override
		public int getCount()
		{
			return promoCount;
		}
		
		@Override
		public androidx.fragment.app.Fragment getItem(int position)
		{
			// Only the position is passed. The slide reads promoData and promoBitmaps directly, so
			// both must be filled before an adapter is attached to the pager.
			androidx.fragment.app.Fragment fragment = new PromoSlideFragment();
			
			Bundle args = new Bundle();
			
			args.putInt("position", position);
			
			fragment.setArguments(args);
			
			return fragment;
		}
	}
	
	/**
	 * A single promo page: it shows the bitmap at its position and opens that row's target when
	 * tapped.
	 */
	public static class PromoSlideFragment extends androidx.fragment.app.Fragment 
	{
		@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			View rootView = inflater.inflate(R.layout.inc_slider_promo, container, false);
			
			ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
			
			// Reading the position from arguments instead of a constructor lets the state adapter
			// recreate the fragment after a configuration change.
			int position = getArguments().getInt("position");
			
			// Column 2 of the row is the target string handed to MerchantOpenListener.
			String target = promoData[position][2];
			
			imageView.setOnClickListener(new MerchantOpenListener(this, target));
			
			imageView.setImageBitmap(promoBitmaps[position]);
			
			return rootView;
		}
	}
	
	/**
	 * Tries the SMS/MMS view intent first, then ACTION_SENDTO. If neither has a handler, an error
	 * string is passed to UiUtils.showToast.
	 */
	@SuppressLint("IntentReset")
	public final void sendSms()
	{
		try
		{
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.setData(Uri.parse("smsto:"));
			// Intent.setType clears any data set earlier, so this intent carries only the MIME
			// type and the "address" extra.
			smsIntent.setType("vnd.android-dir/mms-sms");
			smsIntent.putExtra("address", "+620000000000");
			
			startActivity(smsIntent);
		}
		catch (ActivityNotFoundException anf)
		{
			try
			{
		        // Fallback: a plain SENDTO with the number encoded into the smsto URI.
		        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
		        smsIntent.setData(Uri.parse("smsto:" + Uri.encode("+620000000000")));
		        
		        startActivity(smsIntent);
			}
			catch (ActivityNotFoundException ex)
			{
				UiUtils.showToast(this, R.string.ErrSMSFunctionUnavalibale, this, Toast.LENGTH_SHORT);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Installed before any other setup so that failures during the rest of onCreate reach the
		// crash handler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		
		setContentView(R.layout.home_layout);
		
		try
		{
			// A failure here is ignored. The later openDatabase calls run either way.
			database.createDatabase();
		}
		catch (Exception e) 
		{
			//Just continue
		}
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent, which disables the first-start-only work.
		firstStart = intent.getIntExtra("first_start", 0);
		database.openDatabase();
		
		slowConnection = database.isSlowConnection();
		
		database.close();
		
		database.openDatabase();
		
		String [] setting = database.getSettings();
		
		database.close();
		
		userId = setting[0];
		token = setting[1];
		userName = setting[2];
		
		// Indexes 3 and 4 store coordinates as millionths of a degree, with "0" meaning none
		// saved. For example, "-6200000" becomes -6.2.
		if (!setting[3].equals("0") && !setting[4].equals("0"))
		{
			latitude = (Double.parseDouble(setting[3]) / 1000000);
			longitude = (Double.parseDouble(setting[4]) / 1000000);
		}
		
		database.openDatabase();
		
		// The language is taken from getLanguage. "2" selects English, and any other value
		// selects "in".
		language = String.valueOf(database.getLanguage());
		
		database.close();
		
		if (language.equals("2"))
		{
			setLocale("en");
		}
		else
		{
			setLocale("in");
		}
		
		// Positions in this array are the grid positions the click listener receives.
		int menuCount = 6;
		
		menuItems = new MenuItem[menuCount];
        
        menuItems[0] = new MenuItem(BitmapFactory.decodeResource(getResources(), R.mipmap.menu_a), "Jak Intat Jek");
        menuItems[1] = new MenuItem(BitmapFactory.decodeResource(getResources(), R.mipmap.menu_b), "Jak Intat Motor");
        menuItems[2] = new MenuItem(BitmapFactory.decodeResource(getResources(), R.mipmap.menu_c), "Jak Intat Barang");
        menuItems[3] = new MenuItem(BitmapFactory.decodeResource(getResources(), R.mipmap.menu_d), "Jak Intat Makanan");
        menuItems[4] = new MenuItem(BitmapFactory.decodeResource(getResources(), R.mipmap.menu_e), "Jak Intat Mart");
        menuItems[5] = new MenuItem(BitmapFactory.decodeResource(getResources(), R.mipmap.menu_f), "Jak Intat Service");
        
        RelativeLayout header = (RelativeLayout) findViewById(R.id.inc_header);
		
		ImageButton button = (ImageButton)header.findViewById(R.id.BTMenu);
		
		button.setOnClickListener(new MenuButtonClickListener(this));
		
		button = (ImageButton)header.findViewById(R.id.BTHistory);
		
		button.setOnClickListener(new HistoryButtonClickListener(this));
		
		blackTransView = (ImageView)findViewById(R.id.IVBlackTrans);
		loadingImage = (ImageView)findViewById(R.id.IVLoadingPromo);
        
        gridHeight = 0;
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        // Converts the screen height to dp, subtracts 280 dp for the rest of the layout, and
        // converts back. For example, 1920 px at density 3 gives 640 dp, minus 280 is 360 dp, and
        // times 3 is 1080 px.
        float dpHeight = metrics.heightPixels / metrics.density;
        
        gridHeight = Math.round((dpHeight - 280) * metrics.density);
        
        GridView menu = (GridView) findViewById(R.id.GRMenu);
        
        // Half of gridHeight, since the grid and each cell (see MenuGridAdapter) both use half the
        // computed height as a minimum.
        menu.setMinimumHeight(gridHeight / 2);
        
        menu.setClickable(true);
        
        MenuGridAdapter adapter = new MenuGridAdapter(this, R.layout.inc_grid_menu, menuItems);
        
        menu.setAdapter(adapter);
        
        menu.setOnItemClickListener(new MenuGridItemClickListener(this));
		
		try
        {
			// Both animations are handed to the sliding menu's open and close listeners further
			// down, which use them for the dimming overlay.
			Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
			
			fadeIn.setAnimationListener(new FadeInAnimationListener(Home.this));
			
			final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
			
			fadeOut.setAnimationListener(new FadeOutAnimationListener(Home.this));
	        
	        // check if the retained fragment is already running
	        FragmentManager fm = getFragmentManager();
	        Fragment menuFragment = fm.findFragmentByTag("task_fragment");
	
	        if (menuFragment == null)
	        {
	            // create the fragment the first time
	        	menuFragment = new SlidingMenuFragment();
	            // add the fragment
	            fm.beginTransaction().add(R.id.slidingmenu, menuFragment, "task_fragment").commit();
	            // retain this fragment
	            menuFragment.setRetainInstance(true);
	        }
	        else
	        {
	            // After the activity is recreated, the retained fragment instance already exists
	            // and is placed into the new container again.
	            fm.beginTransaction().replace(R.id.slidingmenu, menuFragment, "task_fragment").commit();
	        }
	        
			// setBehindOffset takes pixels, so 140 px of the content stays visible while the menu
			// is open. Fade degree 0.65 controls how much the menu fades as it slides.
			slidingMenu = new SlidingMenu(this, null, 0);
			
			slidingMenu.setMode(SlidingMenu.LEFT);
			
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			
			slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
			
			slidingMenu.setShadowDrawable(R.drawable.slidemenu_shadow);
			
			slidingMenu.setBehindOffset(140);
			
			slidingMenu.setFadeEnabled(true);
			
			slidingMenu.setFadeDegree(0.65f);
			
			slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			
			slidingMenu.setMenu(R.layout.slidingmenu);
			
			slidingMenu.setOnOpenListener(new SlidingMenuOpenListener(Home.this, fadeIn));
			slidingMenu.setOnCloseListener(new SlidingMenuCloseListener(Home.this, fadeOut));
        }
        catch (Exception e) {}
		
		// Runs before the promo work. Without permission it only prompts, and the stored
		// coordinates stay in use.
		requestLocation();
		
		// In slow-connection mode no promo list or images load. The slow-connection image replaces the
		// loading image.
		if (!slowConnection)
		{
			/* Promo image loader here */
			
			try
			{
				// Reset on every create, so null afterwards means the cache gave no usable list
				// and a server fetch is needed.
				promoData = null;
				
				try
				{
					database.openDatabase();
					
					// Raw JSON last written by PromoListTask. "0" means nothing has been cached
					// yet.
					String data = database.getValue("1000");
					
					database.close();
					
					if (!data.equals("0"))
					{
						JSONObject jsonResponse = new JSONObject(data);
						
						if (jsonResponse.has("data_form_promo"))
						{
							JSONArray promoItems = jsonResponse.getJSONArray("data_form_promo");
							
							if (promoItems.length() != 0)
							{
								// Three columns per row: id, version (parsed as int when loading
								// the image) and target.
								promoData = new String [promoItems.length()][3];
								promoCount = promoItems.length();
								
								for (int i = 0 ; i < promoItems.length() ; i++)
								{
									JSONObject promoItem = promoItems.getJSONObject(i);
									
									promoData[i][0] = promoItem.getString("id_promo");
									promoData[i][1] = promoItem.getString("versi");
									promoData[i][2] = promoItem.getString("target");
								}
								
								promoTask = new PromoImageLoadTask();
								
								promoTask.execute();
							}
						}
					}
				}
				catch (Exception e) {}
				
				// On first start the list is fetched even when a cache exists. PromoListTask then
				// only refreshes the cache, because promoData is already set.
				if (firstStart == 1 || promoData == null)
				{
					new PromoListTask().execute();
				}
			}
			catch(Exception e) {}
			
			if (firstStart == 1)
			{
				// Cleared so the dialog can only show an image downloaded during this start.
				promoBitmap = null;
				
				new PromoDialogTask().execute();
			}
		}
		else
		{
			if (firstStart == 1)
			{
				// In slow mode, a first start fetches a server message instead of the promo
				// dialog.
				new MessageFetchTask().execute();
			}
			
			loadingImage.setImageResource(R.mipmap.bg_slow_connection);
		}
		
		// Runs on first start in both modes.
		if (firstStart == 1)
		{
			new UpdateCheckTask().execute();
		}
	}
	
	public final void setLocale(String lang)
	{
		try
		{
			// An empty code leaves the current locale untouched.
			if (lang.equalsIgnoreCase(""))
			{
				return;
			}
			
	        // "in" is the code Java's Locale has traditionally used for Indonesian.
	        Locale myLocale = new Locale(lang);
	        
	        Locale.setDefault(myLocale);
	        
            // A fresh Configuration carrying only the locale is applied to the base context's
            // resources. Strings loaded after this follow it, while the hard-coded menu titles do
            // not.
            Configuration config = new Configuration();
            
            config.locale = myLocale;
            
            getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
	    }
		catch (Exception e) {}
	}
	
	@SuppressLint("StaticFieldLeak")
	private class PromoListTask extends AsyncTask
	{
		@Override
		protected void onPreExecute() 
		{
		
		}
	
		@Override
		protected Object doInBackground(Object... params) 
		{
			// If the request throws, the empty string is returned, and parsing it in onPostExecute
			// throws and is swallowed, so nothing happens.
			String data = "";
			
			try
			{
				MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				request.addPart("id_user", new StringBody(userId));
				request.addPart("token", new StringBody(token));
				// Sent as "0" here.
				request.addPart("mode", new StringBody("0"));
				request.addPart("lang", new StringBody(language));
				
				data = apiClient.postRequest("?cmd=kcvzdse42rsfdgn", request);
			}
			catch (Exception e) {}
			
			return data;
		}
		
		@Override
		protected void onPostExecute(Object result) 
		{
			try
			{
				JSONObject jsonResponse = new JSONObject((String) result);
				
				if (jsonResponse.has("data_form_promo"))
				{
					JSONArray promoItems = jsonResponse.getJSONArray("data_form_promo");
					
					// Only a non-empty list replaces the cached JSON, so an empty reply keeps the
					// previous cache.
					if (promoItems.length() != 0)
					{
						database.openDatabase();
						
						database.updateEntry("1000", (String) result);
						
						database.close();
						
						// When the cache already filled promoData in onCreate, only the stored
						// JSON changes and the current slides stay as they are.
						if (promoData == null)
						{
							promoData = new String [promoItems.length()][3];
							promoCount = promoItems.length();
							
							for (int i = 0 ; i < promoItems.length() ; i++)
							{
								JSONObject promoItem = promoItems.getJSONObject(i);
								
								promoData[i][0] = promoItem.getString("id_promo");
								promoData[i][1] = promoItem.getString("versi");
								promoData[i][2] = promoItem.getString("target");
							}
							
							promoTask = new PromoImageLoadTask();
							
							promoTask.execute();
						}
					}
				}
				else if (jsonResponse.has("res_code"))
				{
					// Code 9 sets the user state to "1", zeroes three settings, shows the server's
					// message and moves to Main, finishing this activity.
					if (Integer.parseInt(jsonResponse.getString("res_code")) == 9)
					{
						database.openDatabase();
						
						database.setUserState("1");
						
						database.close();
						
						database.openDatabase();
						
						database.updateSettingsTriple("0", "0", "0");
						
						database.close();
						
						Toast.makeText(Home.this, jsonResponse.getString("res_message"), Toast.LENGTH_LONG).show();
						
						Intent intent = new Intent(Home.this, Main.class);
						
						startActivity(intent);
						
						finish();
					}
				}
			}
			catch(Exception e) {}
		}
	}
	
	@SuppressLint("StaticFieldLeak")
	private class PromoImageLoadTask extends AsyncTask
	{
		@Override
		protected void onPreExecute()
		{
		
		}
		
		@Override
		protected Object doInBackground(Object... params) 
		{
			try
			{
				// Sized from promoData. An exception inside the loop stops it and leaves the
				// remaining entries null.
				promoBitmaps = new Bitmap[promoData.length];
				
				for (int i = 0 ; i < promoData.length ; i++)
				{
					// Each image is requested with its promo id, its integer version and a URL
					// built from the user id, token and promo id.
					promoBitmaps[i] = apiClient.loadBitmap(promoData[i][0], Integer.parseInt(promoData[i][1]), "?cmd=jkslncbxvfdgsr9&id_user=" + userId + "&token=" + token + "&id_promo=" + promoData[i][0]);
				}
			}
			catch (Exception e) {}
			
			return "";
		}
		
		@Override
		protected void onPostExecute(Object result) 
		{
			try
			{
				// Any missing bitmap leaves loaded false, so the pager is never attached to a
				// partial set and the loading image stays visible.
				boolean loaded = true;
				
				for (int i = 0 ; i < promoData.length ; i++)
				{
					if (promoBitmaps == null)
					{
						loaded = false;
					}
					else if (promoBitmaps[i] == null)
					{
						loaded = false;
					}
				}
				
				if (loaded)
				{
					PromoPagerAdapter pagerAdapter = new PromoPagerAdapter(getSupportFragmentManager());
					
					pager = (ViewPager) findViewById(R.id.pager);
					pager.setAdapter(pagerAdapter);
					
					// A single promo is shown without rotation, and handler stays null.
					if (promoCount > 1)
					{
						currentPage = 0;
						handler = new Handler();
	    		        scheduleSlide();
					}
					
					loadingImage.setVisibility(View.GONE);
				}
			}
			catch (Exception e) {}
		}
	}
	
	public void scheduleSlide()
	{
		// One-shot: each call posts a single new HomeSlideshowTask after 3000 ms, so continued
		// rotation depends on it being called again. handler must already be set.
		Runnable runnable = new HomeSlideshowTask(this);
		
	    handler.postDelayed(runnable, 3000);
	}
	
	@SuppressLint("StaticFieldLeak")
	private class PromoDialogTask extends AsyncTask
	{
		@Override
		protected void onPreExecute()
		{
		
		}
		
		@Override
		protected Object doInBackground(Object... params) 
		{
			try
			{
				// Uses id "0" with version 100 for the dialog image.
				promoBitmap = apiClient.loadBitmap("0", 100, "?cmd=jkslncbxvfdgsr9&id_user=" + userId + "&token=" + token + "&id_promo=0");
			}
			catch (Exception e) {}
			
			return "";
		}
		
		@Override
		protected void onPostExecute(Object result) 
		{
			try
			{
				// Without a downloaded bitmap no dialog appears, and the failure stays silent.
				if (promoBitmap != null)
				{
					showPromoDialog();
				}
			}
			catch (Exception e) {}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// The first back press closes an open side menu. Otherwise an exit confirmation dialog is
		// shown.
		if (slidingMenu.isMenuShowing())
		{
			slidingMenu.showContent();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
            builder.setMessage(getResources().getString(R.string.HomeDialogCloseApp));
            builder.setPositiveButton(getResources().getString(R.string.DialogPositiveBT), new ExitConfirmListener(this));
            builder.setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new HomeDialogCancel(this));
            
            AlertDialog dialog = builder.create();
            
            UiUtils.showDialog(Color.TRANSPARENT, dialog.getWindow(), dialog);
		}
	}
	public final void requestLocation()
	{
		// Request code 1 makes onRequestPermissionsResult call this method again once the
		// permission is granted.
		if (ContextCompat.checkSelfPermission(Home.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(Home.this, new String[]{ android.Manifest.permission.ACCESS_FINE_LOCATION }, 1);
		}
		else
		{
			try
	        {
				if (locationManager == null)
				{
		        	locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				}
		        
		        try
		        {
		        	// Network, GPS and passive are read in that order, and each non-null fix
		        	// overwrites the previous one. If GPS and passive both have a fix, the passive
		        	// one is kept.
		        	if (locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			        {
		        		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		        		
		        		if (location != null)
		        		{
		        			latitude = location.getLatitude();
		        			longitude = location.getLongitude();
		        		}
			        }
		        }
		        catch (Exception e) {}
		        
		        try
		        {
		        	if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			        {
			        	Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			        	
			        	if (location != null)
			    		{
			    			latitude = location.getLatitude();
		        			longitude = location.getLongitude();
			    		}
			        }
		        }
		        catch (Exception e) {}
		        
		        try
		        {
		        	if (locationManager != null && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
			        {
			        	Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			        	
			        	if (location != null)
			    		{
			    			latitude = location.getLatitude();
		        			longitude = location.getLongitude();
			    		}
			        }
		        }
		        catch (Exception e) {}
		        
		        // Stored as millionths of a degree, with the int cast truncating toward zero. For
		        // example, 106.8271 becomes "106827100".
		        if (latitude != 0 && longitude != 0)
		        {
		        	database.openDatabase();
		        	database.updateSettingsPair(String.valueOf((int)(latitude * 1000000)), String.valueOf((int)(longitude * 1000000)));
		        	database.close();
		        }
		        
		        try
		        {
		        	// Network updates are registered only on first start, while GPS updates are
		        	// registered on every call. Zero time and distance ask for every update.
		        	if (locationManager != null && firstStart == 1 && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			        {
		        		networkListener = new GpsLocationListener(this);
		        		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
			        }
		        }
		        catch (Exception e) {}
		        
		        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		        {
		        	gpsListener = new GpsLocationListener(this);
		        	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
		        }
	        }
	        catch (Exception e1) {}
		}
	}
	
	@SuppressLint("StaticFieldLeak")
	private class MessageFetchTask extends AsyncTask
	{
		@Override
		protected void onPreExecute() 
		{
		
		}
	
		@Override
		protected Object doInBackground(Object... params) 
		{
			String data = "";
			
			try
			{
				MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				request.addPart("id_user", new StringBody(userId));
				request.addPart("token", new StringBody(token));
				request.addPart("lang", new StringBody(language));
				
				data = apiClient.postRequest("?cmd=mcvbxfdg87gfhbc", request);
			}
			catch (Exception e) {}
			
			return data;
		}
		
		@Override
		protected void onPostExecute(Object result) 
		{
			try
			{
				JSONObject jsonResponse = new JSONObject((String) result);
				
				if (jsonResponse.has("res_code"))
				{
					// Only code 1 with a non-empty message produces a dialog. Other replies, or an
					// unparsable one, are ignored.
					if (Integer.parseInt(jsonResponse.getString("res_code")) == 1)
					{
						String note = jsonResponse.getString("res_message");
						
						if (!note.equals(""))
						{
							showMessageDialog(note);
						}
					}
				}
			}
			catch (Exception e) {}
		}
	}
	
	@SuppressLint("StaticFieldLeak")
	private class UpdateCheckTask extends AsyncTask
	{
		@Override
		protected void onPreExecute() 
		{
		
		}
	
		@Override
		protected Object doInBackground(Object... params) 
		{
			String data = "";
			
			try
			{
				MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				request.addPart("id_user", new StringBody(userId));
				request.addPart("token", new StringBody(token));
				request.addPart("lang", new StringBody(language));
				
				data = apiClient.postRequest("?cmd=ssopertdgbc67nx", request);
			}
			catch (Exception e) {}
			
			return data;
		}
		
		@Override
		protected void onPostExecute(Object result) 
		{
			try
			{
				// A non-numeric res_message throws inside this try, so no dialog is shown.
				JSONObject jsonResponse = new JSONObject((String) result);
				
				// a reported value above 40 asks the user to update
				if (jsonResponse.has("res_code") && Integer.parseInt(jsonResponse.getString("res_code")) == 1
						&& Integer.parseInt(jsonResponse.getString("res_message")) > 40)
				{
					showUpdateDialog();
				}
			}
			catch (Exception e) {}
		}
	}
	
	/**
	 * Uses the view-holder pattern: a cell's views are looked up once when it is inflated, stored
	 * in its tag, and reused when the grid recycles the cell.
	 */
	private class MenuGridAdapter extends ArrayAdapter<MenuItem>
	{
		MenuItem [] menuItems;
		
		int layoutRes;
		Context context;
		
		public MenuGridAdapter(Context context, int layoutRes, MenuItem[] menuItems)
		{
			super(context, layoutRes, menuItems);
			
			this.layoutRes = layoutRes;
			this.context = context;
			this.menuItems = menuItems;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			MenuViewHolder viewHolder;
			
			if (convertView == null)
			{
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				
				convertView = inflater.inflate(layoutRes, parent, false);
				
				// If gridHeight was never computed the layout's own height is kept. Otherwise each
				// cell is at least half of it, rounded.
				if (gridHeight != 0)
				{
					convertView.setMinimumHeight(Math.round(gridHeight / 2.0F));
				}
				
				viewHolder = new MenuViewHolder();
				
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.IVGambarMenu);
				viewHolder.title = (TextView) convertView.findViewById(R.id.TVNamaMenu);
				
				convertView.setTag(viewHolder);
			}
			else
			{
				// A recycled view already carries its holder, so only the icon and title are
				// rebound below.
				viewHolder = (MenuViewHolder) convertView.getTag();
			}
			
			MenuItem menuItem = menuItems[position];
			
			viewHolder.icon.setImageBitmap(menuItem.icon);
			viewHolder.title.setText(menuItem.title);
			
			return convertView;
		}
		
		private class MenuViewHolder
		{
			ImageView icon;
			TextView title;
		}
	}
	
	/**
	 * One grid cell: a decoded icon bitmap and its title text.
	 */
	private class MenuItem
	{
		public Bitmap icon;
		public String title;
		
		public MenuItem(Bitmap icon, String title)
		{
			this.icon = icon;
			this.title = title;
		}
	}
	
	/**
	 * The side menu content: one expanded group of seven entries. Their ids, 201–207, are the
	 * values onChildClick switches on.
	 */
	public static class SlidingMenuFragment extends Fragment implements ExpandableListView.OnChildClickListener
	{
		ExpandableListView menuList;
		
		@SuppressLint("SetTextI18n")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			List<MenuGroup> menuGroups = new ArrayList<MenuGroup>();
			
			MenuGroup menuGroup = new MenuGroup("Info");
			
			menuGroup.addChild(201L, getResources().getString(R.string.SM1), "bt_ba");
			menuGroup.addChild(202L, getResources().getString(R.string.SM2), "bt_bb");
			menuGroup.addChild(203L, getResources().getString(R.string.SM3), "bt_bc");
			menuGroup.addChild(204L, getResources().getString(R.string.SM4), "bt_bd");
			menuGroup.addChild(205L, getResources().getString(R.string.SM5), "bt_be");
			menuGroup.addChild(206L, getResources().getString(R.string.SM6), "bt_bf");
			menuGroup.addChild(207L, getResources().getString(R.string.SM7), "bt_bg");
			
			menuGroups.add(menuGroup);
			
			View rootView = inflater.inflate(R.layout.slidingmenu_fragment, container, false);
			
			menuList = (ExpandableListView) rootView.findViewById(R.id.slidingmenu_view);
			// Passing null removes the expand/collapse arrow from group headers.
			menuList.setGroupIndicator(null);
			
			MenuListAdapter adapter = new MenuListAdapter(getActivity(), menuGroups);
			
			menuList.setAdapter(adapter);
			menuList.setOnGroupClickListener(new MenuGroupClickListener(SlidingMenuFragment.this));
			menuList.setOnChildClickListener(this);
			
			int groupCount = adapter.groups.size();
			
			// All groups start expanded.
			for (int intIndex = 0; intIndex < groupCount; ++intIndex)
		    {
		       menuList.expandGroup(intIndex);
		    }
			
			try
			{
				TextView titleView = (TextView) rootView.findViewById(R.id.TVJudul);
				
				// Reads the name from the hosting Home. A failed cast or lookup leaves the title
				// unchanged.
				titleView.setText(((Home) getActivity()).userName);
			}
			catch (Exception e) {}
			
			return rootView;
		}
		
		@Override
	    public void onCreate(Bundle savedInstanceState) 
		{
	        super.onCreate(savedInstanceState);
	        
	        // Keeps this instance across activity recreation, which the lookup by tag in
	        // Home.onCreate relies on.
	        setRetainInstance(true); 
	    }
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id)
		{
			// Ids 201–204 and 206 start another activity and finish Home. Ids 205 and 207 open a
			// dialog on Home instead and leave it running.
			switch ((int) id)
			{
				case 201:
				{
					Intent intent = new Intent(getActivity(), NearDriver.class);
					
					startActivity(intent);
					
					getActivity().finish();
					
					break;
				}
				case 202:
				{
					Intent intent = new Intent(getActivity(), History.class);
					
					startActivity(intent);
					
					getActivity().finish();
					
					break;
				}
				case 203:
				{
					Intent intent = new Intent(getActivity(), Setting.class);
					
					startActivity(intent);
					
					getActivity().finish();
					
					break;
				}
				case 204:
				{
					Intent intent = new Intent(getActivity(), Promotion.class);
					
					startActivity(intent);
					
					getActivity().finish();
					
					break;
				}
				case 205:
				{
					try
					{
						((Home) getActivity()).showContactDialog();
					}
					catch (Exception e) {}
					
					break;
				}
				case 206:
				{
					Intent intent = new Intent(getActivity(), About.class);
					
					startActivity(intent);
					
					getActivity().finish();
					
					break;
				}
				case 207:
				{
					try
					{
						((Home) getActivity()).showEmergencyDialog();
					}
					catch (Exception e) {}
					
					break;
				}
			}
			
			// Runs for every child click, including unknown ids. Returning false reports the click
			// as not consumed.
			slidingMenu.showContent();
			return false;
		}
	}
	
	public final void showContactDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        builder.setTitle(getResources().getString(R.string.DialogOpsiContactUs));
        
        // Entries come from a string-array resource, and ContactOptionListener receives the tapped
        // index.
        builder.setItems(getResources().getStringArray(R.array.ArrayOpsiContact), new ContactOptionListener(Home.this));
        
        AlertDialog dialog = builder.create();
        
        // UiUtils.showDialog receives the transparent color and the dialog's window along with the
        // dialog.
        UiUtils.showDialog(Color.TRANSPARENT, dialog.getWindow(), dialog);
	}
	
	public final void showEmergencyDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        builder.setTitle(getResources().getString(R.string.DialogOpsiEmergency));
        
        // Emergency choices are handled by HomeDialogClick.
        builder.setItems(getResources().getStringArray(R.array.ArrayOpsiEmergency), new HomeDialogClick(Home.this));
        
        AlertDialog dialog = builder.create();
        
        UiUtils.showDialog(Color.TRANSPARENT, dialog.getWindow(), dialog);
	}
	
	public final void showMessageDialog(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
        builder.setMessage(message);
        // The single button dismisses through the same cancel listener used by the other dialogs.
        builder.setPositiveButton("OK", new HomeDialogCancel(Home.this));
        
        AlertDialog dialog = builder.create();
        
        UiUtils.showDialog(Color.TRANSPARENT, dialog.getWindow(), dialog);
	}
	
	public final void showUpdateDialog()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
	        builder.setMessage(getResources().getString(R.string.DialogAppNeedUpdate));
	        builder.setPositiveButton(getResources().getString(R.string.DialogPositiveBT), new UpdateConfirmListener(this));
	        builder.setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new HomeDialogCancel(this));
	        
	        AlertDialog dialog = builder.create();
	        // Unlike the other dialogs, this one sets its transparent background and shows itself
	        // directly, inside a try that swallows any failure.
	        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        
	        dialog.show();
		}
		catch (Exception e) {}
	}
	
	public final void showPromoDialog()
	{
		try
		{
			// A bare Dialog with a custom layout. The title bar must be removed before
			// setContentView.
			final Dialog dialog = new Dialog(this);
			
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
			dialog.setContentView(R.layout.inc_dialog_promo);
			
			ImageView image = (ImageView) dialog.findViewById(R.id.IVPromo);
			
			image.setImageBitmap(promoBitmap);
			
			// Both the image and the back button receive the dialog so their listeners can act on
			// it.
			image.setOnClickListener(new PromoImageClickListener(this, dialog));
			
			ImageButton btnBack = (ImageButton) dialog.findViewById(R.id.BTBack);
			
			btnBack.setOnClickListener(new PromoCloseClickListener(this, dialog));
			
			dialog.show();
		}
		catch (Exception e) {}
	}
	
	@Override
	public void onDestroy()
	{
		try
		{
			// Removes whichever location listeners were registered, so no updates reach a
			// destroyed activity.
			if (locationManager != null)
			{
				if (gpsListener != null)
				{
					locationManager.removeUpdates(gpsListener);
				}
				
				if (networkListener != null)
				{
					locationManager.removeUpdates(networkListener);
				}
			}
		}
		catch (Exception e) {}
		
		try
		{
			if (handler != null)
			{
				// A null token removes every pending callback, including a queued slideshow step.
				handler.removeCallbacksAndMessages(null);
			}
		}
		catch (Exception e) {}
		
		super.onDestroy();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Codes 1–5 map to requestLocation, callCompany, callAmbulance, callPolice and
		// callFireDept. An empty or denied result does nothing.
		switch (requestCode)
		{
			case 1:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					requestLocation();
				}
				
				break;
			}
			case 2:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					callCompany();
				}
				
				break;
			}
			case 3:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					callAmbulance();
				}
				
				break;
			}
			case 4:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					callPolice();
				}
				
				break;
			}
			case 5:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					callFireDept();
				}
				
				break;
			}
		}
	}
	
	public final void callCompany()
	{
		// The same pattern is used by every call helper: without CALL_PHONE it requests the
		// permission under its own code and returns, and the grant callback calls it again.
		if (ContextCompat.checkSelfPermission(Home.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(Home.this, new String[]{ android.Manifest.permission.CALL_PHONE }, 2);
		}
		else
		{
			try
			{
				// ACTION_CALL places the call directly rather than opening the dialer. Any failure
				// is swallowed.
				Intent phone = new Intent(Intent.ACTION_CALL);
				
				phone.setData(Uri.parse("tel:+620000000000"));
				
				startActivity(phone);
			}
			catch (Exception e) {}
		}
	}
	
	public final void callFireDept()
	{
		if (ContextCompat.checkSelfPermission(Home.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(Home.this, new String[]{ android.Manifest.permission.CALL_PHONE }, 5);
		}
		else
		{
			try
			{
				Intent phone = new Intent(Intent.ACTION_CALL);
				
				phone.setData(Uri.parse("tel:113"));
				
				startActivity(phone);
			}
			catch (Exception e) {}
		}
	}
	
	public final void callPolice()
	{
		if (ContextCompat.checkSelfPermission(Home.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(Home.this, new String[]{ android.Manifest.permission.CALL_PHONE }, 4);
		}
		else
		{
			try
			{
				Intent phone = new Intent(Intent.ACTION_CALL);
				
				phone.setData(Uri.parse("tel:110"));
				
				startActivity(phone);
			}
			catch (Exception e) {}
		}
	}
	
	public final void callAmbulance()
	{
		if (ContextCompat.checkSelfPermission(Home.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(Home.this, new String[]{ android.Manifest.permission.CALL_PHONE }, 3);
		}
		else
		{
			try
			{
				Intent phone = new Intent(Intent.ACTION_CALL);
				
				phone.setData(Uri.parse("tel:118"));
				
				startActivity(phone);
			}
			catch (Exception e) {}
		}
	}
	
	public final void sendEmail()
	{
        try
        {
        	Intent send = new Intent(Intent.ACTION_SEND);
        	String [] address = {"info@company.example"};
        	
        	send.putExtra(Intent.EXTRA_EMAIL, address);
        	send.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.AboutEmailSubject));
        	send.setType("message/rfc822");
        	// The rfc822 type limits the chooser to apps that handle mail. The subject and chooser
        	// title come from string resources.
        	startActivity(Intent.createChooser(send, getResources().getString(R.string.AboutEmailDialogTitle)));
        }
        catch (Exception e) {}
	}
	
	public final void openWhatsApp()
	{
		boolean installed = false;
		
		try
		{
			// Checks the first package name and tries the second only if the first is not found.
			// Any other error leaves installed false.
			getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
			
			installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			try
			{
				getPackageManager().getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
				
				installed = true;
			}
			catch (PackageManager.NameNotFoundException ex) {}
		}
		catch (Exception ex) {}
		
		if (installed)
		{
			try
			{
			    // Opens a web link carrying the phone number. If no app can handle it, an SMS is
			    // offered instead.
			    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + "+620000000000"));
			    
			    startActivity(sendIntent);
			}
			catch (ActivityNotFoundException ane)
			{
				sendSms();
			}
		}
		else
		{
			// With neither package installed, the SMS path is used directly.
			sendSms();
		}
	}
}
