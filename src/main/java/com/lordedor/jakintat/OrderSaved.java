/*
 * A confirmation screen that applies the stored language, sets its header title, and goes to Home
 * through the header back button, the Done button or system back.
 */
package com.lordedor.jakintat;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.UiUtils;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.OrderSavedHomeClick;
import app.listeners.OrderSavedHomeListener;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class OrderSaved extends AppCompatActivity {
	public DatabaseHelper dbmaster = new DatabaseHelper(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		setContentView(R.layout.order_saved_layout);
		
		String lang = "";
		try {
			// Runs before openDatabase; a failure is ignored and the language read goes ahead.
			dbmaster.createDatabase();
		} catch (Exception e) {
		}
		
		int languageChoice = 0;
		dbmaster.openDatabase();
		languageChoice = dbmaster.getLanguage();
		dbmaster.close();
		// Choice 2 means English; any other stored value falls back to the "in" locale.
		if (String.valueOf(languageChoice).equals("2")) {
			lang = "en";
		} else {
			lang = "in";
		}
		
		// Only resources read after this call use the new locale, such as the header title below;
		// setContentView inflated the layout before it.
		setLocale(lang);
		
		RelativeLayout header = (RelativeLayout) findViewById(R.id.inc_header);
	    
		TextView TVJudulNya = (TextView) header.findViewById(R.id.TVJudul);
		
		UiUtils.setHeaderTitle(TVJudulNya, true, this, R.string.OrderSavedHeaderJudul);
		
		ImageButton BTBack = (ImageButton) header.findViewById(R.id.BTBack);
		BTBack.setOnClickListener(new OrderSavedHomeListener(this));
		
		Button BTDone = (Button) findViewById(R.id.BTDone);
		BTDone.setOnClickListener(new OrderSavedHomeClick(this));
	}

	public final void setLocale(String lang) {
		try {
			// An empty code returns without changing anything.
			if (lang.equalsIgnoreCase(""))
				return;
			Locale myLocale = new Locale(lang);
			Locale.setDefault(myLocale);
			Configuration configuration = new Configuration();
			configuration.locale = myLocale;
			getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
		} catch (Exception e) {}
	}

	@Override
    public void onBackPressed() {
		Intent homeIntent = new Intent(OrderSaved.this, Home.class);
		startActivity(homeIntent);
		// Finishing after starting Home keeps this screen off the back stack.
		finish();
     }
}
