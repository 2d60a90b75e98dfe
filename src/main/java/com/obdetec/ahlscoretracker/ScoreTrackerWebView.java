package com.obdetec.ahlscoretracker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.TimeZone;

/*
 * WebView that sends API requests with the device time zone header
 *  and opens links to other hosts outside the app.
 */
public class ScoreTrackerWebView extends WebView {

	private Context context;

	private class PageWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url) {
			// The dialog is dismissed when any page finishes loading.
			if( loadingDialog != null && loadingDialog.isShowing() )
				loadingDialog.dismiss();
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			WebResourceResponse response = null;
			// This is a substring match, so any URL containing the API URL goes through this path.
			if( url.contains(ApiUrls.apiUrl) )
			{
				// This is an API call. Add the time zone header
				TimeZone tz = TimeZone.getDefault();
				// This is the zone's long display name in the device locale, not its ID.
				String timeZone = tz.getDisplayName();
				BufferedInputStream in = null;
				HttpURLConnection connection;
				try {
					// The request is made here, blocking the calling thread. Whatever comes back
					// is labelled JSON in UTF-8, and the server's status and headers are not
					// passed on.
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestProperty("ObdeTec-TimeZone", timeZone);
					connection.setRequestMethod("GET");
					in = new BufferedInputStream(connection.getInputStream());
				} catch (MalformedURLException e) {
					Log.e("AHLScoreTracker", "Error Loading Web Page: " + e.toString());
				} catch (IOException e) {
					Log.e("AHLScoreTracker", "Error Loading Web Page: " + e.toString());
				}
				// If the connection fails, the WebView loads the URL itself, without the time zone
				// header.
				if( in != null )
					response = new WebResourceResponse("application/json", "UTF-8", in);
				else
					response = super.shouldInterceptRequest(view, url);
			}
			else
			{
				// Allow this request to continue
				response = super.shouldInterceptRequest(view, url);				
			}

			return response;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri loadUri = Uri.parse(url);
			boolean loadUrl = false;
			// Only an exact match with baseUrl's host stays in the WebView, so subdomains do not
			// match. Every other URL, including those with no host, goes to an ACTION_VIEW intent
			// and is consumed by returning true, also when no app handles it.
			if (loadUri.getHost() != null && loadUri.getHost().equals(Uri.parse(ApiUrls.baseUrl).getHost())) {
				loadUrl = false;
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No installed app opens this link, so it is dropped.
				}
				loadUrl = true;
			}

			return loadUrl;
		}
	}

	private LoadingDialog loadingDialog;

	public ScoreTrackerWebView(Context context) {
		super(context);
		this.context = context;
		configureWebView();
	}

	public ScoreTrackerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		configureWebView();
	}

	public ScoreTrackerWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		configureWebView();
	}

	private void configureWebView()
	{
		setWebViewClient(new PageWebViewClient());
		// This static call exists from API 19 and applies to every WebView in the process.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		getSettings().setJavaScriptEnabled(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setDisplayZoomControls(false);
		getSettings().setSupportZoom(true);
	}

	public void showLoadingDialog() {
		// The dialog is kept so onPageFinished can dismiss it. Call this before loading a page.
		loadingDialog = LoadingDialog.showLoadingDialog(context, null, null);
	}

	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
