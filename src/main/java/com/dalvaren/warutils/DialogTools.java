package com.dalvaren.warutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dalvaren.warsdk.mgr.LoginBindMgr;
import com.dalvaren.warsdk.warsdks.warImpl;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Toasts and dialogs of the SDK. Every method may be called from any thread: the work is posted
 * to the activity's UI thread; a null or finishing activity gets no new toast or dialog.
 */
public class DialogTools {

	// one loading dialog per activity; only touched on the UI thread
	private static final Map<Activity, ProgressDialog> loadings = new WeakHashMap<Activity, ProgressDialog>();

	/**
	 * Checked when asked for: a toast asked for before the activity finishes still shows (the SDK
	 * toasts, then finishes).
	 */
	private static void runOnUi(final Activity activity, final Runnable runnable) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		activity.runOnUiThread(runnable);
	}

	public static void showToast(final Activity activity, final String msg) {
		runOnUi(activity, new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showLoading(Activity activity) {
		if (activity == null) {
			return;
		}
		showLoading(activity, ResUtils.getString(activity, "war_loading"));
	}

	public static void showLoading(final Activity activity, final String msg) {
		runOnUi(activity, new Runnable() {
			@Override
			public void run() {
				ProgressDialog dialog = loadings.get(activity);
				if (dialog == null) {
					dialog = new ProgressDialog(activity);
					dialog.setCanceledOnTouchOutside(false);
					loadings.put(activity, dialog);
				}
				dialog.setMessage(msg);
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	public static void dissmissLoading(final Activity activity) {
		if (activity == null) {
			return;
		}
		// also for a finishing activity, so that its dialog does not outlive it
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressDialog dialog = loadings.remove(activity);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * The tip with an OK button. For a game guest (LoginBindMgr.isGameGuestLogin) OK goes on with
	 * the guest login; otherwise it only closes the dialog.
	 */
	public static void showTipsGuestBound(final Activity activity, final String tip) {
		runOnUi(activity, new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setMessage(tip)
						.setCancelable(false)
						.setPositiveButton(ResUtils.getString(activity, "war_dialog_ok"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (LoginBindMgr.getInstance().isGameGuestLogin) {
									warImpl.getInstance().loginFastDevice();
								}
							}
						})
						.show();
			}
		});
	}

	public static void showGpConnetFail(final Activity activity) {
		runOnUi(activity, new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setMessage(ResUtils.getString(activity, "war_gp_connect_fail"))
						.setPositiveButton(ResUtils.getString(activity, "war_dialog_ok"), null)
						.show();
			}
		});
	}
}
