/*
 * saveImage makes sure dir/name exists, fetching it through AppHttpClient only when it is missing,
 * and reports the outcome with the caller's cbType. getImage later decodes that file at a size
 * fitted to the target view.
 */
package az.myapps.mobilemagazine.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

/**
 * Keeps fetched images in the app's files dir as dir/name. The callback always comes later, from
 * the main looper.
 */
public class ImageCache {

	public void saveImage(String dir, String name, String url, Context context, final OneImageLoaded callback, final int cbType) {
		final File file = new File(new File(context.getFilesDir(), dir), name);
		// A cached file still reports through the main looper, so callers see the same ordering as
		// after a real fetch.
		if (file.exists()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.oneImageLoaded(cbType, 0);
				}
			});
			return;
		}
		AppHttpClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// Creates dir on first use. The whole body is written and the file closed
					// before success is reported.
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(responseBody);
					out.close();
					callback.oneImageLoaded(cbType, 0);
				} catch (IOException e) {
					// Removing a partial file keeps the next call from mistaking it for a cached
					// image.
					file.delete();
					callback.oneImageLoaded(cbType, 1);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Any HTTP failure, a 500 included, reports 1 and writes no file.
				callback.oneImageLoaded(cbType, 1);
			}
		});
	}

	/**
	 * Decodes dir/name scaled down by powers of two while it stays at least w x h. Returns null
	 * when the file is not there.
	 */
	public static Bitmap getImage(String dir, String name, Context context, int w, int h) {
		File file = new File(new File(context.getFilesDir(), dir), name);
		if (!file.exists())
			return null;
		String path = file.getPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// For a 1600x1200 file with w 400 and h 300, the sample size grows 1, 2, 4. It stops there
		// because halving again gives a width of 200, below 400, so the result is a 400x300
		// bitmap.
		while (options.outWidth / (options.inSampleSize * 2) >= w && options.outHeight / (options.inSampleSize * 2) >= h)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
