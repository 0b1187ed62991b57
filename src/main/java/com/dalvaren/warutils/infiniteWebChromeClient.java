/*
 * Connects a WebView's file-upload requests to the hosting Activity's file picker. The three
 * openFileChooser overloads take single-Uri callbacks. Each keeps the callback in this client, and
 * also in UserActivity.mUploadMessage when the activity is exactly that class, then starts a
 * chooser for any file type under FILECHOOSER_RESULTCODE. onShowFileChooser takes the multi-Uri
 * callback, keeps it only in UserActivity.uploadMessage and starts the WebView-built intent under
 * REQUEST_SELECT_FILE. The picker result comes back to the activity with whichever request code
 * was used.
 */
package com.dalvaren.warutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalvaren.warsdk.activityswar.UserActivity;

public class infiniteWebChromeClient extends WebChromeClient{
	
	private Activity activity = null;
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * Both request codes start at 0 and are replaced by the constructor's arguments.
	 */
	private int FILECHOOSER_RESULTCODE = 0;
    private int REQUEST_SELECT_FILE = 0;

	public infiniteWebChromeClient(Activity activity, int FILECHOOSER_RESULTCODE, int REQUEST_SELECT_FILE) {
		super();
		this.activity = activity;
		this.FILECHOOSER_RESULTCODE = FILECHOOSER_RESULTCODE;
		this.REQUEST_SELECT_FILE = REQUEST_SELECT_FILE;

	}

	// Legacy single-file chooser callbacks of older WebView versions
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		// The exact class comparison means a subclass of UserActivity does not get the callback
		// stored on it.
		if(activity.getClass() == UserActivity.class){
			((UserActivity)activity).mUploadMessage = uploadMsg;
		}
		mUploadMessage = uploadMsg;  
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
		i.addCategory(Intent.CATEGORY_OPENABLE);  
		i.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(i, ResUtils.getString(activity,"file_choose_mu")), FILECHOOSER_RESULTCODE);  
	}
	
	public void openFileChooser(ValueCallback uploadMsg, String acceptType) { 
		if(activity.getClass() == UserActivity.class){
			((UserActivity)activity).mUploadMessage = uploadMsg;
		}
        mUploadMessage = uploadMsg;  
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
        i.addCategory(Intent.CATEGORY_OPENABLE);  
        i.setType("*/*");  
        activity.startActivityForResult(Intent.createChooser(i, ResUtils.getString(activity,"file_choose_mu")), FILECHOOSER_RESULTCODE); 
    }
    
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		if(activity.getClass() == UserActivity.class){
			((UserActivity)activity).mUploadMessage = uploadMsg;
		}
        mUploadMessage = uploadMsg;  
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
        i.addCategory(Intent.CATEGORY_OPENABLE);  
        i.setType("*/*");  
        activity.startActivityForResult(Intent.createChooser(i, ResUtils.getString(activity,"file_choose_mu")), FILECHOOSER_RESULTCODE);  
	}

	@Override
	public boolean onShowFileChooser(WebView webView,
	                                 ValueCallback<Uri[]> filePathCallback,
	                                 FileChooserParams fileChooserParams) {
		// Any earlier pending callback is answered with null before it is replaced, so the earlier
		// request finishes as cancelled instead of being left waiting.
		if(((UserActivity)activity).uploadMessage != null) {
            ((UserActivity) activity).uploadMessage.onReceiveValue(null);
            ((UserActivity)activity).uploadMessage = null;
        }
		((UserActivity)activity).uploadMessage = filePathCallback;
        // fileChooserParams builds the intent from the page's own file-input settings.
        Intent intent = fileChooserParams.createIntent();
        try
        {
            activity.startActivityForResult(intent, REQUEST_SELECT_FILE);
        }
        catch (ActivityNotFoundException e)
        {
        	((UserActivity)activity).uploadMessage = null;
        	DialogTools.showToast(activity,ResUtils.getString(activity,"file_upload_nouse_mu"));
            return false;
        }

        return true;

	}
}
