/*
 * Detects screenshots by watching external images in MediaStore through a ContentObserver. On each
 * change it queries the newest image by date added and reports its path to the listener when the
 * path contains "screenshot" in any letter case. startListen registers the observer and stopListen
 * unregisters it. Both need the same instance.
 */
package com.dalvaren.warutils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Screenshot detection below API 29: watches the media store for new images and reports the
 * newest one when its path contains "screenshot".
 */
public class ScreenShotListenManager {

	private static final String TAG = ScreenShotListenManager.class.getSimpleName();

	public interface OnScreenShotListener {
		void onShot(String imagePath);
	}

	private final Context mContext;
	private OnScreenShotListener mListener;
	private ContentObserver mObserver;

	private ScreenShotListenManager(Context context) {
		mContext = context;
	}

	public static ScreenShotListenManager newInstance(Context context) {
		return new ScreenShotListenManager(context);
	}

	public void setListener(OnScreenShotListener listener) {
		mListener = listener;
	}

	public void startListen() {
		// Its Handler uses the main looper, so the change callbacks and the query run on the UI
		// thread.
		mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				handleNewestImage();
			}
		};
		// true also reports changes to descendant URIs, such as single image rows.
		mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
				mObserver);
	}

	public void stopListen() {
		if (mObserver != null) {
			mContext.getContentResolver().unregisterContentObserver(mObserver);
			// Cleared so that a second stopListen does nothing.
			mObserver = null;
		}
	}

	private void handleNewestImage() {
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA },
					null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
			// An empty or unavailable result gives no callback.
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			String path = cursor.getString(0);
			BasicUtil.log(TAG, "newest image " + path);
			// Locale.ROOT lowercasing makes a path such as "Screenshot_01.png" match. Nothing is
			// reported while no listener is set.
			if (path != null && path.toLowerCase(Locale.ROOT).contains("screenshot") && mListener != null) {
				mListener.onShot(path);
			}
		} catch (Exception e) {
			// A failed query or read is only printed, and the observer stays registered.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
