package com.dalvaren.warutils;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * Base WebViewClient of the SDK's web pages; keeps the activity that shows the page.
 */
public class OurWebClient extends WebViewClient {

	protected Activity mActivity;

	public OurWebClient(Activity activity) {
		super();
		this.mActivity = activity;
	}
}
