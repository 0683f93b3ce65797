package ixrovo.welrotec.net;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownload {

	/**
	 * Saves into 2chanimg on external storage; a file already there only reports 100 percent.
	 * Returns the saved file.
	 */
	public File DownloadImg(String path) throws IOException {
		File cacheDir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					"2chanimg");
		} else {
			throw new IOException("external storage is not mounted");
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// cache file name: hash of the url plus its last four characters as extension
		String imgpath = String.valueOf(path.hashCode());
		// A url ending in a.jpg gets the extension .jpg.
		String end = path.substring((path.length() - 4), path.length());
		File f = new File(cacheDir, imgpath + end);
		if (!f.exists()) {
			URL lurl = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) lurl
					.openConnection();
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != 200)
				throw new RuntimeException("请求url失败");
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			int fileSize = conn.getContentLength();
			int downLoadFileSize = 0;
			OutputStream os = new FileOutputStream(f);
			byte[] bytes = new byte[1024];
			int count = 1;
			boolean done = false;
			try {
				while ((count = is.read(bytes, 0, 1024)) != -1) {
					downLoadFileSize = downLoadFileSize + count;
					// Uses the reported content length, so 51200 of 102400 bytes gives 50; with no
					// length reported it stays 0.
					int percent = fileSize > 0 ? downLoadFileSize * 100 / fileSize : 0;
					// The listener must be set before downloading; it is called after every chunk
					// read.
					loadListener.onProgressChanged(percent);
					os.write(bytes, 0, count);
				}
				done = true;
			} finally {
				os.close();
				is.close();
				conn.disconnect();
				// A partial file would later be taken for the whole picture.
				if (!done) {
					f.delete();
				}
			}
		}else{
			loadListener.onProgressChanged(100);
		}
		return f;
	}

	private ImgLoadListener loadListener;

	public void setImgLoadListener(ImgLoadListener load) {
		loadListener = load;
	}

	public interface ImgLoadListener {

		public void onProgressChanged(int progress);

	}
}
