/*
 * Static fields carry data between screens, such as the catalog tree, order history, payment
 * fields and current product. They also hold one shared ProgressDialog, and being static they last
 * as long as the process. The helpers cover orientation, connectivity, display size, a message
 * screen and HTML stripping.
 */
package az.myapps.mobilemagazine.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;

import az.myapps.mobilemagazine.DialogActivity;
import az.myapps.mobilemagazine.catalog.CatalogList;
import az.myapps.mobilemagazine.catalog.HistoryList;
import az.myapps.mobilemagazine.catalog.Product;

import java.util.Map;

/**
 * State shared by the screens, and small helpers that they all use.
 */
public class Globals {
	public static boolean isForeground = false;
	public static ProgressDialog progress;
	public static Bitmap bitmapLoading;
	public static CatalogList catList;
	public static HistoryList historyList;
	public static Map<String, String> paymentParams;
	public static Product cur_prod;

	public static void lock_orient(String orient, Activity activity) {
		// Only the exact value vert locks portrait; any other value leaves the orientation alone.
		if (orient.equals("vert"))
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as disconnected.
		return ni != null && ni.isConnected();
	}

	public static Point getDisplaySize(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	public static void showNotification(String message, Context context) {
		Intent intent = new Intent(context, DialogActivity.class);
		// The text reaches a new DialogActivity in the message extra.
		intent.putExtra("message", message);
		context.startActivity(intent);
	}

	public static void showProgress(Activity activity) {
		// Overwrites the reference without dismissing any earlier dialog; callers close it through
		// Globals.progress.
		progress = ProgressDialog.show(activity, "", "Yüklənir...", true);
	}

	public static String stripHtml(String html) {
		return Html.fromHtml(html).toString();
	}
}
