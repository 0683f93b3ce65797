/*
 * Checks that ImageLoader, asked for two URLs on the same ImageView, ends up showing the last one,
 * and that a picture it has loaded is shown again from memory at once. A local BoardServer
 * receives two posts with 8 px and 16 px pictures, and their thumbnails are requested in that
 * order. The test runs the main looper and sleeps until both loads have run, then checks the view
 * shows the 16 px one.
 */
package tv.avfun.util.lzlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import futaba.BoardServer;
import ixrovo.welrotec.net.HttpSend;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	@Test
	public void aRecycledViewShowsOnlyTheLastUrlItWasGiven() throws Exception {
		// Port 0 lets the system pick a free port.
		BoardServer server = BoardServer.start(0);
		String link = "http://127.0.0.1:" + server.getPort() + "/b/futaba.htm";
		for (int size : new int[] { 8, 16 }) {
			File picture = File.createTempFile("pic", ".png");
			try (FileOutputStream out = new FileOutputStream(picture)) {
				Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// The two posts become 101 and 102 in order, so their thumbnails are thumb/101s.png
			// and thumb/102s.png.
			HttpSend.NewPost("", "", picture.getPath(), link, false);
		}
		String small = link.replace("futaba.htm", "thumb/101s.png");
		String large = link.replace("futaba.htm", "thumb/102s.png");
		Context context = RuntimeEnvironment.getApplication();
		ImageLoader loader = new ImageLoader(context);
		ImageView view = new ImageView(context);
		loader.DisplayImage(small, view);
		loader.DisplayImage(large, view);
		FileCache cache = new FileCache(context);
		// Up to 400 rounds of 20 ms, about 8 s, until the view has a picture and the small one is
		// cached on disk, meaning both loads have run.
		for (int i = 0; i < 400 && (view.getDrawable() == null || !cache.getFile(small).exists()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// A short extra wait lets any late result for the small URL arrive, so it would be seen if
		// it replaced the large one.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// Width 16 is the second picture, the last URL given.
		assertEquals(16, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		// the memory cache shows a loaded picture at once
		ImageView other = new ImageView(context);
		// No looper run comes between this call and the check, so the picture must come from the
		// memory cache.
		loader.DisplayImage(large, other);
		assertNotNull(other.getDrawable());
		server.stop();
	}
}
