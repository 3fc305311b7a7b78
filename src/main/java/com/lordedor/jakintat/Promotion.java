/*
 * Shows a list of promotions fetched from the server and, on demand, one promotion's detail page
 * in a WebView on the same screen. On creation the activity reads the user id, token and language
 * from the local database and applies the locale. It then wires the header buttons and views and
 * calls loadPromos, which shows the list and runs LoadPromosTask to post the credentials and fill
 * the ListView from the JSON reply. The int field state records which view is up, and navigateBack
 * uses it to decide between returning to the list and leaving for Home.
 */
package com.lordedor.jakintat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ApiClient;
import app.listeners.PromotionBackListener;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.DetailLongClickListener;
import app.listeners.LoadingOverlayClickListener;
import app.listeners.PromotionItemClickListener;
import app.listeners.PromotionWebViewClient;
import app.listeners.PromotionRefreshListener;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Promotion extends AppCompatActivity {

    /**
     * Both helpers are built with this activity at field initialisation, before onCreate runs; the
     * database is opened and closed around each read rather than held open.
     */
    public ApiClient apiClient = new ApiClient(this);
    public DatabaseHelper db = new DatabaseHelper(this);
    /**
     * Filled in onCreate from the database and sent with every promotion request; lang holds the
     * stored language number as text, such as "2", not a locale code.
     */
    public String userId, token, lang;

    public RelativeLayout loadingView;
    public ListView listView;
    public WebView webView;

    /**
     * Screen mode read by navigateBack: 2 means the detail WebView is showing, 1 the list; it
     * starts at 0 until loadPromos runs.
     */
    public int state = 0;
    /**
     * Appended to the detail page address by showDetail, so it must hold the chosen id before that
     * call.
     */
    public String promoId = "";
    /**
     * Entries from the last reply that had at least one promotion; null until then, and replaced
     * rather than merged on each such reply.
     */
    public PromoItem[] promos = null;

    /**************************************************************************/
    /***************** #defi class ********************************************/
    /**************************************************************************/

    public class PromoItem {
        public String promoId;
        public String subject;
        public PromoItem(String promoId, String subject) {
            this.promoId = promoId;
            this.subject = subject;
        }
    }

    /**
     * Binds each PromoItem to a row layout, showing only its subject. The context must be an
     * Activity because getView casts it to obtain a layout inflater.
     */
    private class PromoAdapter extends ArrayAdapter<PromoItem> {
        public PromoItem[] items;
        public Context context;
        public int layoutResourceId;

        public PromoAdapter(Context context, int layoutResourceId, PromoItem[] listData) {
            super(context, layoutResourceId, listData);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.items = listData;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            // Rows are recycled by the ListView: a view is inflated only when none is passed in,
            // and its TextView is cached in a RowHolder tag so reuse skips findViewById.
            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(layoutResourceId, parent, false);
                holder = new RowHolder();
                holder.subjectView = (TextView) convertView.findViewById(R.id.TVSubject);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            // Reads from the array given to the constructor; three promotions give positions 0 to
            // 2.
            PromoItem data = items[position];
            holder.subjectView.setText(data.subject);
            return convertView;
        }

        private class RowHolder {
            public TextView subjectView;
        }
    }

    /**
     * Fetches the promotion list off the main thread. onPreExecute and onPostExecute run on the UI
     * thread and toggle the loading overlay around the request, so loadingView must already be set
     * when execute is called.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadPromosTask extends AsyncTask<String, Void, String> {
        /**
         * Public handle to the outer activity, reachable by anything that receives this task, such
         * as the item click listener set in onPostExecute.
         */
        public final Promotion promotion = Promotion.this;

        @Override
        public void onPreExecute() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {
            // Starts empty so any failure while building or sending the request returns an empty
            // string, which onPostExecute then fails to parse and ignores, leaving the list as it
            // was.
            String response = "";
            try {
                MultipartEntity req = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                req.addPart("id_user", new StringBody(userId));
                req.addPart("token", new StringBody(token));
                req.addPart("lang", new StringBody(lang));
                response = apiClient.postRequest("?cmd=lmvbncfg24erdfg", req);
            } catch (Exception e) {
                // ignored
            }
            return response;
        }

        @Override
        public void onPostExecute(String result) {
            loadingView.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(result);
                // A reply without the data_blast_promo key clears the list; a present but empty
                // array leaves whatever was shown before.
                if (json.has("data_blast_promo")) {
                    JSONArray entries = json.getJSONArray("data_blast_promo");
                    if (entries.length() != 0) {
                        // Builds a fresh array sized to the reply, e.g. two entries fill promos[0]
                        // and promos[1]; an entry missing id_promo_blast or subject throws, which
                        // skips the rest and keeps the old adapter.
                        promos = new PromoItem[entries.length()];
                        for (int i = 0; i < entries.length(); i++) {
                            String _promoId = entries.getJSONObject(i).getString("id_promo_blast");
                            String _subject = entries.getJSONObject(i).getString("subject");
                            promos[i] = new PromoItem(_promoId, _subject);
                        }
                        PromoAdapter adapter = new PromoAdapter(Promotion.this, R.layout.inc_row_promo, promos);
                        listView.setAdapter(adapter);
                        // The listener receives this task, through which it can reach the outer
                        // activity.
                        listView.setOnItemClickListener(new PromotionItemClickListener(this));
                    }
                } else {
                    listView.setAdapter(null);
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }
    /**************************************************************************/
    /***************** #procedures ********************************************/
    /**************************************************************************/

    public final void showDetail() {
        // Marks detail mode so the back button returns to the list instead of leaving the screen.
        state = 2;
        // set visible
        listView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // webview setting
        webView.getSettings().setAppCacheEnabled(false);
        // Caching is off so each opening fetches the page again rather than reusing a stored copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new PromotionWebViewClient(this));
        // show loading view
        loadingView.setVisibility(View.VISIBLE);
        // loading page
        webView.loadUrl(new StringBuilder("https://www.promo-portal.example/detailpromo.php?id=").append(promoId).toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Installed first so an uncaught exception on any thread without its own handler goes to
        // CrashHandler from here on.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.promotion_layout);
        // A failure here is ignored; the reads below open the database regardless.
        try {
            db.createDatabase();
        } catch (Exception e) {
            // ignored
        }
        db.openDatabase();
        String[] settings = db.getSettings();
        db.close();
        // The first two settings entries are taken as user id and token, so getSettings must
        // return at least two elements.
        this.userId = settings[0];
        this.token = settings[1];
        db.openDatabase();
        this.lang = String.valueOf(db.getLanguage());
        db.close();
        // Stored language 2 selects English; any other value selects the "in" locale, applied
        // before the header title below is read from resources.
        if (this.lang.equals("2")) {
            changeLanguage("en");
        } else {
            changeLanguage("in");
        }
        RelativeLayout layoutHeader = findViewById(R.id.inc_header);
        // judul page
        TextView tvJudul = layoutHeader.findViewById(R.id.TVJudul);
        tvJudul.setSelected(true);
        tvJudul.setText(getResources().getString(R.string.SM4));
        // ************** header button ****************************************
        ImageButton btBack = layoutHeader.findViewById(R.id.BTBack);
        btBack.setOnClickListener(new PromotionBackListener(this));

        ImageButton btRefresh = layoutHeader.findViewById(R.id.BTRefresh);
        btRefresh.setOnClickListener(new PromotionRefreshListener(this));

        // ************** list data ********************************************
        listView = (ListView) this.findViewById(R.id.LIPromotion);

        // Long presses are suppressed on the WebView: a long-click listener is attached, long
        // clicking is turned off and no haptic feedback is given.
        webView = (WebView) this.findViewById(R.id.WVDetailPromotion);
        // disabled longclik
        webView.setOnLongClickListener(new DetailLongClickListener(this));
        webView.setLongClickable(false);
        webView.setHapticFeedbackEnabled(false);
        // Loading View
        loadingView = (RelativeLayout) this.findViewById(R.id.DialogLoading);
        // Giving the overlay a click listener makes it clickable, so taps on it are consumed
        // instead of reaching the views underneath.
        loadingView.setOnClickListener(new LoadingOverlayClickListener(this));

        // need load data on creating
        loadPromos();
    }

    public final void navigateBack() {
        // From the detail this returns to the list and blanks the WebView without refetching; from
        // the list, or before any load, it starts Home and finishes this activity.
        if (state == 2) {
            // set visible
            this.state = 1;
            listView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            // Loading an empty page drops the previous promotion so it is not shown when the
            // WebView is made visible again.
            String unencodedHtml = "<html><body></body></html>";
            webView.loadData(unencodedHtml, "text/html", "UTF-8");
        } else {
            startActivity(new Intent(this, Home.class));
            finish();
        }
    }

    public final void changeLanguage (String lang) {
        // An empty code leaves the locale unchanged, and any exception while updating the
        // configuration is swallowed.
        try {
            if(lang.equalsIgnoreCase(""))
                return;
            // Sets both the JVM default locale and the base context's resource configuration, so
            // later string lookups use the new language.
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {
            // ignored
        }
    }

    public final void loadPromos() {
        // Resets to list mode and clears any detail page. A new LoadPromosTask is created on each
        // call because an AsyncTask instance can be executed only once.
        state = 1;
        // set visible
        listView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        String unencodedHtml = "<html><body></body></html>";
        webView.loadData(unencodedHtml, "text/html", "UTF-8");
        // load data
        LoadPromosTask loadData = new LoadPromosTask();
        loadData.execute();
    }

    @Override
    public void onBackPressed() {
        // Routes the system back press through navigateBack, so detail mode returns to the list
        // first.
        navigateBack();
    }
}
