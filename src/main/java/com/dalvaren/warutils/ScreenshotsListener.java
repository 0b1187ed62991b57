package com.dalvaren.warutils;

import android.os.FileObserver;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Screenshot detection from API 29: a file created in the watched screenshot folder notifies
 * PrintScreen (looked up by name, as warImpl's manager listener does).
 */
public class ScreenshotsListener extends FileObserver {

	private static final String TAG = ScreenshotsListener.class.getSimpleName();

	private final File dir;

	public ScreenshotsListener(File dir) {
		super(dir, FileObserver.CREATE);
		this.dir = dir;
	}

	/**
	 * A folder that does not exist holds no screenshots and is not watched, as on a device, where
	 * the watch on it just fails.
	 */
	@Override
	public void startWatching() {
		if (dir.isDirectory()) {
			super.startWatching();
		}
	}

	@Override
	public void onEvent(int event, String path) {
		if ((event & FileObserver.CREATE) == 0 || path == null) {
			return;
		}
		BasicUtil.log(TAG, "print Screen---------" + path);
		try {
			Class<?> printScreen = Class.forName("com.valnelio.utils.PrintScreen");
			Method getPrintScreenMsg = printScreen.getMethod("getPrintScreenMsg");
			getPrintScreenMsg.invoke(printScreen.newInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
