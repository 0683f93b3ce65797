package tv.avfun.util.lzlist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

	public static final long MAX_FILE_SIZE = 2048000L;

	/**
	 * Writes a JPEG copy of the picture at path into a temporary file that fits under the board's
	 * 2048000 byte limit: the quality goes down first, then the size is halved until it fits.
	 */
	public static File compressImageFile(String path) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		File out = File.createTempFile("upload", ".jpg");
		int quality = 90;
		while (true) {
			FileOutputStream os = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
			os.close();
			if (out.length() <= MAX_FILE_SIZE) {
				return out;
			}
			if (quality > 50) {
				quality -= 20;
			} else {
				bitmap = Bitmap.createScaledBitmap(bitmap,
						Math.max(1, bitmap.getWidth() / 2),
						Math.max(1, bitmap.getHeight() / 2), true);
			}
		}
	}
}
