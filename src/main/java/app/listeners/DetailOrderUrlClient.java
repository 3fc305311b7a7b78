/*
 * Intercepts tel: links clicked inside a WebView on the DetailOrder screen and passes them to its
 * callNumber method instead of loading them. Any other URL is left to the WebView. There are two
 * overloads because newer platforms call the request-based one and older platforms call the
 * string-based one.
 */
package app.listeners;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordedor.jakintat.DetailOrder;

public class DetailOrderUrlClient extends WebViewClient
{
	public final DetailOrder screen;
	
	public DetailOrderUrlClient(DetailOrder screen)
	{
		super();
		this.screen	=	screen;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) 
	{
		// The request-based callback exists only from API 21, so the URL is read from the request
		// only behind this check.
		if(Build.VERSION.SDK_INT	>=	21)
		{	
			Uri uri	= request.getUrl();
			String url = uri.toString();
			
			// tel: links go to callNumber; returning true keeps the WebView from loading them.
			if(url.startsWith("tel:"))
			{
				screen.callNumber(url);
				return true;
			}
		}
		
		return false;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Same tel: handling for platforms that call this string-based overload.
		if(url.startsWith("tel:"))
		{
			screen.callNumber(url);
			return true;
		}	
		
		return false;		
	}
}
