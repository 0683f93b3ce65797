package tv.avfun.util.lzlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from their urls in image views. Pictures are loaded off the UI thread and kept in
 * a memory cache and on disk through FileCache.
 */
public class ImageLoader {

	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(40);
	// the url each view was last given; a recycled row shows only that one
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private FileCache fileCache;
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	public void DisplayImage(String url, ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageDrawable(null);
			executorService.submit(new PhotoLoader(url, imageView));
		}
	}

	private Bitmap getBitmap(String url) throws IOException {
		File f = fileCache.getFile(url);
		if (!f.exists()) {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(30000);
			// written aside first, so a loader of the same url never reads a part of it
			File part = new File(f.getPath() + "." + Thread.currentThread().getId());
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(part);
			try {
				byte[] bytes = new byte[1024];
				int count;
				while ((count = is.read(bytes)) != -1) {
					os.write(bytes, 0, count);
				}
			} finally {
				os.close();
				is.close();
			}
			part.renameTo(f);
		}
		return BitmapFactory.decodeFile(f.getPath());
	}

	private boolean isReused(String url, ImageView imageView) {
		return !url.equals(imageViews.get(imageView));
	}

	private class PhotoLoader implements Runnable {
		private String url;
		private ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (isReused(url, imageView)) {
				return;
			}
			final Bitmap bitmap;
			try {
				bitmap = getBitmap(url);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			if (bitmap == null) {
				return;
			}
			memoryCache.put(url, bitmap);
			handler.post(new Runnable() {
				public void run() {
					if (!isReused(url, imageView)) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
