/*
 * Loads a bitmap into an ImageView by URL, using the view's tag as the record of which URL the
 * view wants now. A memory hit is applied at once on the caller's thread. A miss starts a fresh
 * thread, which stores every bitmap it obtains in mMemory and posts it back only if the tag still
 * matches. mMemory is therefore shared between the caller's thread and every loader thread.
 */
package pkg.zerahan.meet_zrh.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 이미지 로더: memory (LRUCache), then the file cache (FileCache), then the URL, off the main thread.
 * The bitmap is set on the main thread, and only while the view is still bound to the same URL.
 */
public class LRUCache_Handler {
	/**
	 * Created lazily under the class lock, so concurrent first calls to getInstance get a single
	 * instance.
	 */
	private static LRUCache_Handler instance;

	private final LRUCache<String, Bitmap> mMemory = new LRUCache<String, Bitmap>(30);

	public LRUCache_Handler() {
		mMemory.setMaxCacheSize();
	}

	public static synchronized LRUCache_Handler getInstance() {
		if (instance == null)
			instance = new LRUCache_Handler();
		return instance;
	}

	public void setImage(final String url, final ImageView view) {
		// The tag is set before any lookup, including a memory hit, so an older load still in
		// flight for this view sees a different tag and drops its bitmap.
		view.setTag(url);
		Bitmap bmp = mMemory.get(url);
		if (bmp != null) {
			view.setImageBitmap(bmp);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				// The URL's hash names the cached file: its last segment is a query, not a name.
				String name = "img_" + Integer.toHexString(url.hashCode()) + ".jpg";
				String path = FileCache.GetFilePath(name);
				// A file that exists but yields null falls through to a download, as a missing
				// file does.
				Bitmap bmp = new File(path).exists() ? FileCache.getInstance().getImageCache(path) : null;
				if (bmp == null) {
					bmp = download(url);
					if (bmp != null)
						FileCache.getInstance().setImageCache(name, bmp);
				}
				if (bmp == null)
					return;
				// The bitmap is stored even when the view has meanwhile moved to another URL, so a
				// later request for this URL hits memory.
				mMemory.put(url, bmp);
				final Bitmap loaded = bmp;
				// Only the main thread may touch the view, so both the tag check and
				// setImageBitmap run there.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (url.equals(view.getTag()))
							view.setImageBitmap(loaded);
					}
				});
			}
		}).start();
	}

	/** Drops the load still pending for the view, so that a late download does not replace what it shows next. */
	public void cancelDisplayTask(ImageView view) {
		view.setTag(null);
	}

	/**
	 * Returns null on an IOException or when BitmapFactory cannot decode the stream; setImage then
	 * leaves the view unchanged.
	 */
	private Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bmp;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
