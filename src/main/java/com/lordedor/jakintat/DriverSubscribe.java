/*
 * Shows the drivers the user is subscribed to and lets the user drop them. onCreate reads the user
 * id, token and language from the local database, applies the locale and calls loadDrivers, which
 * joins the stored driver ids and starts LoadDriversTask. The task posts those ids to the API on a
 * background thread and fills the shared drivers array with names, vehicles, scores and photos;
 * showDrivers then binds that array to the list through DriverAdapter. removeDriver rebuilds the
 * array and adapter after each removal, and the exit paths go back to the Setting screen and
 * finish this activity.
 */
package com.lordedor.jakintat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.UiUtils;

import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.ApiClient;
import app.listeners.DriverSubscribeBackClick;
import app.listeners.DriverSubscribeRefreshClick;
import app.listeners.DriverSubscribeHideClick;
import app.listeners.DriverSubscribeDialogClick;
import app.listeners.UnsubscribeNoListener;
import app.listeners.SubscribeClickListener;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverSubscribe extends AppCompatActivity
{
	private ListView DriverList;
	
	/**
	 * Opened and closed around each query rather than kept open.
	 */
	public DatabaseHelper database = new DatabaseHelper(this);
	
	private ApiClient api = new ApiClient(this);
	
	private String userId;
	
	private String token;
	
	private String language;
	
	public RelativeLayout loadingDialog;
	
	/**
	 * Null until a load returns a non-empty driver list, and set back to null when the server
	 * returns an empty one; it is replaced rather than edited in place, so each adapter keeps the
	 * array it was given.
	 */
	public DriverInfo[] drivers = null;
	
	/**
	 * Colon-terminated list of subscribed driver ids sent as driver_rec, rebuilt on each
	 * loadDrivers call.
	 */
	private String driverIds = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Installed before the rest of setup so later failures here reach the crash handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.driver_subscribe_layout);
    
        // A failure here is ignored; the reads below still need the database to open.
        try {database.createDatabase();} catch (Exception e){}
        
        database.openDatabase();
        String[] settings = database.getSettings();
        database.close();
        // The settings array is read by position: index 0 is the user id and index 1 the token.
        userId = settings[0];
        token = settings[1];
       
        database.openDatabase();
        language = String.valueOf(database.getLanguage());
        database.close();
        // Only language code "2" selects English; any other value falls to "in".
        String localization = language.equals("2") ? "en" : "in";
       
        setLocale(localization);
        
        RelativeLayout incHeader = (RelativeLayout) findViewById(R.id.inc_header);
        
        UiUtils.setHeaderTitle((TextView) incHeader.findViewById(R.id.TVJudul),true,this,R.string.DriverSubscribeHeaderJudul);
        
        ImageButton BTBack = (ImageButton) incHeader.findViewById(R.id.BTBack);
        BTBack.setOnClickListener(new DriverSubscribeBackClick(this));
        
        ImageButton BTRefresh = (ImageButton) incHeader.findViewById(R.id.BTRefresh);
        BTRefresh.setOnClickListener(new DriverSubscribeRefreshClick(this));
        
        DriverList = (ListView) findViewById(R.id.LIDriver);
       
        loadingDialog = (RelativeLayout) findViewById(R.id.DialogLoading);
        loadingDialog.setOnClickListener(new DriverSubscribeHideClick(this));
        
        loadDrivers();
    }
	
	public void goToSettings()
	{
		Intent intent = new Intent(this,Setting.class);
        startActivity(intent);
        // finish ends this activity, so leaving Setting does not return here.
        finish();
	}
	
	public void showUnsubscribeDialog(int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
	    
        builder.setMessage(getResources().getString(R.string.OthersUnsubscribeDriver, drivers[position].name));
         
        // The row position is handed to the yes listener so that answer can act on that driver.
        builder.setPositiveButton(getResources().getString(R.string.DialogPositiveBT),new DriverSubscribeDialogClick(this,position));
        
        builder.setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new UnsubscribeNoListener(this));
         
        AlertDialog dialog = builder.create();
        UiUtils.showDialog(Color.TRANSPARENT, dialog.getWindow(), dialog);
	}
	
	public void setLocale(String lang) 
	{
	    try
	    {
	    	// An empty code leaves the current locale untouched.
	    	if (lang.equalsIgnoreCase(""))
		        return;
	
		    Locale locale = new Locale(lang);
		    
		    Locale.setDefault(locale);
		    
		    Configuration config = new Configuration();
		    
		    config.locale = locale;
		    
		    // Updates the base context's resources, so strings fetched after this, such as the
		    // header title set later in onCreate, use the new locale.
		    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	    }
	    catch (Exception e){}
	}
	
	public void loadDrivers()
	{
		try
		{
			driverIds = "";
			
			database.openDatabase();
			String[] driverArr = database.getKeywords();
			database.close();
			
			if(driverArr != null)
			{
				for(String val : driverArr)
				{
					// Each id is followed by a colon, so ids "12" and "34" give "12:34:" with a
					// trailing colon.
					driverIds = String.format("%s%s:", driverIds,val);
				}	
				
				DriverList.setVisibility(View.VISIBLE);
				
				// The list is shown at once and filled when the task finishes.
				new LoadDriversTask().execute();
			}
			else
			{
				// With no stored ids there is nothing to load, so the user is sent back to
				// settings.
				Toast.makeText(this, getResources().getString(R.string.OthersNoDriverSubscribed), Toast.LENGTH_LONG).show();
				
				goToSettings();
			}
		}
		catch(Exception e){}
	}
	
	public void removeDriver(int position)
	{
		try
		{
			if (drivers.length > 1)
			{
				// Copies every entry except position; with three drivers and position 1, sDrivers
				// holds entries 0 and 2 and index ends at 2.
				DriverInfo[] sDrivers = new DriverInfo[drivers.length-1];
				int index = 0;
				for (int b=0;b<drivers.length;b++)
				{
					if(b!=position)
					{
						sDrivers[index] = drivers[b];
						index++;
					}
				}	
				// A fresh array replaces drivers instead of shrinking it, so earlier adapters keep
				// their own reference.
				drivers = new DriverInfo[drivers.length-1];
				
				System.arraycopy(sDrivers, 0, drivers, 0, index);
				
				DriverAdapter adapter = new DriverAdapter(DriverSubscribe.this,R.layout.inc_row_driver,drivers);
				// A new adapter is needed because DriverAdapter reads the array it was built with.
				DriverList.setAdapter(adapter);
			}
			else
			{
				// Removing the last driver empties the list and leaves the screen.
				DriverList.setAdapter(null);
				
				goToSettings();
			}
		}
		catch (Exception e){}
	}
	
	public void showDrivers()
	{
		try
		{
			if(drivers!=null)
			{
				DriverAdapter adapter = new DriverAdapter(DriverSubscribe.this,R.layout.inc_row_driver,drivers);
				DriverList.setAdapter(adapter);
				DriverList.setClickable(true);
				
				// Walks from the end, so removing a driver does not skip the one after it.
				for (int i=drivers.length-1;i>=0;i--)
				{
					// Jika ada driver yg sudah tidak aktif
					if(drivers[i].name.equals("0"))
					{
						// A name of "0" marks a driver reported as no longer active; its stored id
						// is deleted so later loads do not ask for it.
						database.openDatabase();
						database.deleteKeyword(drivers[i].driverId);
						database.close();
						
						removeDriver(i);
					}
				}
			}
			else
			{
				// Reached when the last load got an empty driver array or no load has filled
				// drivers yet.
				DriverList.setAdapter(null);
				
				Toast.makeText(this, getResources().getString(R.string.OthersNoNearDriver), Toast.LENGTH_LONG).show();
			}
		}
		catch(Exception e){}
	}
	
	@Override
    public void onBackPressed()
    {
        // Back always leads to the settings screen instead of the previous activity.
        goToSettings();
    }
	
	/**
	 * Data for one list row; vehicle already combines the type and plate text.
	 */
	public class DriverInfo 
	{
		public String driverId,name,vehicle,score;
	    
		public Bitmap photo;
	    
		public DriverInfo(String driverId, String name, String vehicle, String score, Bitmap photo) 
	    {
			this.driverId = driverId;
	        this.name = name;
	        this.vehicle = vehicle;
	        this.score = score;
	        this.photo = photo;
	    }
	}
	
	public class DriverAdapter extends ArrayAdapter<DriverInfo> 
	{
		private Context context;
		/**
		 * Kept separately so getView can index the array by row position.
		 */
		private DriverInfo[] drivers;
		private int layoutId;

		public DriverAdapter(Context context,int layoutId,DriverInfo[] drivers) 
		{
			super(context, layoutId, drivers);
			this.layoutId = layoutId;
			this.context = context;
			this.drivers = drivers;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			
			// Row views are inflated and looked up once; recycled rows reuse the holder stored in
			// their tag.
			if (convertView == null) 
			{
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				convertView = inflater.inflate(layoutId, parent, false);
				
				holder = new ViewHolder();
				holder.photoView = (ImageView) convertView.findViewById(R.id.IVFotoDriver);
				holder.nameView = (TextView) convertView.findViewById(R.id.TVNamaDriver);
				holder.vehicleView = (TextView) convertView.findViewById(R.id.TVKendaraan);
				holder.scoreView = (TextView) convertView.findViewById(R.id.TVScore);
				holder.subscribeView = (ImageView) convertView.findViewById(R.id.IVSubscribe);
				holder.lineView= (ImageView) convertView.findViewById(R.id.IVLine2);
				
				SubscribeClickListener clickListener = new SubscribeClickListener(this);
				holder.subscribeView.setOnClickListener(clickListener);
				// The holder is also tagged on the subscribe icon so its click handling can reach
				// the row's views from the clicked view.
				holder.subscribeView.setTag(holder);
				// The delete icon and hidden divider are set once at inflation because every row
				// on this screen shows them the same way.
				holder.subscribeView.setImageResource(R.mipmap.bt_delete);
				holder.lineView.setVisibility(View.INVISIBLE);
				
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// On reuse only the data fields are rebound.
			DriverInfo driver = drivers[position];
			holder.photoView.setImageBitmap(driver.photo);
			holder.nameView.setText(driver.name);
			holder.vehicleView.setText(driver.vehicle);
			holder.scoreView.setText(driver.score);
			
			return convertView;
		}

		private class ViewHolder 
		{
			private ImageView photoView;
			private ImageView subscribeView;
			private ImageView lineView;
			private TextView nameView;
			private TextView vehicleView;
			private TextView scoreView;
		}
	}
	
	// Class untuk handling AsyncTask
	@SuppressLint("StaticFieldLeak")
	private class LoadDriversTask extends AsyncTask<String, Void, String> 
	{
	    @Override
	    protected void onPreExecute()
	    {
	    	// Runs on the UI thread before the request; onPostExecute hides the overlay again.
	    	loadingDialog.setVisibility(View.VISIBLE);
	    }
		
		// Dijalankan dibelakang layar
		@Override
	    protected String doInBackground(String... strings) 
		{
	    	String response = "";
	    	
	        try
	        {
	        	// Builds a multipart form with the user id, token, colon-joined driver ids and
	        	// language code.
	        	MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				request.addPart("id_user",new StringBody(userId));
				request.addPart("token",new StringBody(token));
				request.addPart("driver_rec",new StringBody(driverIds));
				request.addPart("lang",new StringBody(language));
				
				// Kirim request ke API
				response = api.postRequest("?cmd=ppmcbnxf53rfdhs", request);
				
				JSONObject json = new JSONObject(response);
				// If the response has no data_driver key, drivers keeps its previous value.
				if (json.has("data_driver"))
				{
					JSONArray driverArr = json.getJSONArray("data_driver");
				    //Ambil semua informasi driver
					if (driverArr.length() != 0)
					{
						DriverInfo[] sDrivers = new DriverInfo[driverArr.length()];
						for (int i=0;i<driverArr.length();i++)
						{
							String driver_id = driverArr.getJSONObject(i).getString("id_driver");
							String name = driverArr.getJSONObject(i).getString("nama");
							// Vehicle text is the jeken value followed by nopol in brackets, for
							// example "Avanza (B 1234 XY)".
							String vehicle = driverArr.getJSONObject(i).getString("jeken")+" ("+driverArr.getJSONObject(i).getString("nopol")+")";
							String score = driverArr.getJSONObject(i).getString("score");
							// Each photo is a separate blocking request made on this background
							// thread, one per driver.
							Bitmap photo = api.loadImage(0,driver_id,"?cmd=mmxnhdj67sfdgxb&id_user="+userId+"&token="+token+"&id_driver="+driver_id);
							
							sDrivers[i]= new DriverInfo(driver_id, name, vehicle, score, photo);
						}
						// The field is set only after every entry is built, so a parse failure
						// partway leaves the previous array in place.
						drivers = sDrivers;
					}
					else
					{
						drivers = null;
					}
				}	        	
	        }
	        catch (Exception e){}
	        
	        // The raw response is returned, but onPostExecute ignores it and reads drivers
	        // instead.
	        return response;
	    }
	
	    @Override
	    protected void onPostExecute(String result) 
	    {
	    	try
	    	{
	    		loadingDialog.setVisibility(View.GONE);
	    		
	         	// Runs on the UI thread, so binding the list and removing inactive drivers happen
	         	// there.
	         	showDrivers();
	    	}
	    	catch (Exception e){}
	    }
	}
}
