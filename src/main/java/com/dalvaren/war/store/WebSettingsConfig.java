/*
 * Applies groups of WebView settings to a WebSettings object supplied by the caller, one group per
 * static method. Most steps run only when the matching LogicTools check passes, but the zoom
 * settings in setJavaScriptAndZoom are always applied. The methods share no state, so they can be
 * called in any order, and the Build.VERSION.SDK_INT checks skip settings on older Android
 * releases.
 */
package com.dalvaren.war.store;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.dalvaren.war.tools.LogicTools;

public class WebSettingsConfig {
	
	public static void setJavaScriptAndZoom(WebSettings settings){
		if (LogicTools.GetTrue1()) {
			// 设置与Js交互的权限
			settings.setJavaScriptEnabled(true);// essential【设置支持Js】
			settings.setJavaScriptCanOpenWindowsAutomatically(true);// essential【设置JS可以直接打开窗口，如window.open()】
			settings.setSupportMultipleWindows(false);
		}
		
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// Pinch zoom stays available through the built-in controls while the on-screen zoom
		// buttons are hidden.
		settings.setDisplayZoomControls(false);//隐藏缩放控制条
	}
	
	public static void setStorageAndViewport(WebSettings settings){
		
		if (LogicTools.GetTrue1()) {
			settings.setAllowFileAccess(true);
		}
		
		if (LogicTools.GetTrue3()) {
			//-------------本地缓存页面-----------------
			settings.setDomStorageEnabled(true);
			//-------------支持定位-----------------
			settings.setGeolocationEnabled(true);
			//-------------页面自适应屏幕-----------------
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);
		}
	}

	public static void setTextZoomMediaAndFileUrls(WebSettings settings){
		
		if (LogicTools.GetTrue4()) {
			// A text zoom of 100 keeps page text at 100 percent regardless of the system font
			// scale.
			settings.setTextZoom(100);
		}
		
		if (LogicTools.GetTrue5()) {
			//-------------允许自动播放媒体文件-----------------
			if (Build.VERSION.SDK_INT >Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// Lets media start without a tap; the strict check means API 18 and up, since
				// JELLY_BEAN_MR1 is 17.
				settings.setMediaPlaybackRequiresUserGesture(false);
			}
		}
		
		if (LogicTools.GetTrue6()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				settings.setAllowFileAccessFromFileURLs(false);
				settings.setAllowUniversalAccessFromFileURLs (false);
			}
		}
		
		if (LogicTools.GetTrue7()) {
			//-------------Android 5.0 及以上-----------------
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Called only for the side effect of obtaining the process-wide cookie manager;
				// the returned instance is not kept.
				CookieManager.getInstance();
			}
		}
	}
	
	public static void setMixedContent(WebSettings settings){
		if (LogicTools.GetTrue1()) {
			//---------------开启混合内容------------------
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}
		}
	}
}
