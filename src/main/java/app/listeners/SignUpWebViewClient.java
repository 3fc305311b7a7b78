package app.listeners;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordedor.jakintat.R;
import com.lordedor.jakintat.SignUp;
import app.ui.UiUtils;

/**
 * Replaces the SignUp policy WebView content with a centered, bold error message when a page fails
 * to load; finishing a page does nothing.
 */
public class SignUpWebViewClient extends WebViewClient 
{
	public final SignUp screen;
		
	public SignUpWebViewClient(SignUp screen)
	{
		 super();
		 this.screen	=	screen;
	}
	
	@Override 
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
	{
		// The error page is built inline and shown with loadData, so it needs no network, and its
		// message text comes from resources.
		StringBuilder builder = UiUtils.htmlOpen("<html><body style='font-size:20px'><div align='center'><br><br><br><br><b>");
		builder.append(screen.getResources().getString(R.string.ErrTOSCantLoadDetail));
		builder.append("</b></div>");
		builder.append("</body></html>");
		
		String html_text			=	builder.toString();
		SignUp.getPolicyWebView(screen).loadData(html_text, "text/html", "UTF-8");
	}
	
	@Override 
	public void onPageFinished(WebView view, String url)
	{
	}
}
