package org.welrotec.chan2;

import ixrovo.welrotec.net.ImageDownload;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Downloads the full picture at "img" with ImageDownload, showing its progress, then shows it.
 */
public class ImgView_Activity extends SherlockActivity {
	private ProgressBar mProgress;
	private ImageView mImage;
	private TextView mFailText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences preferences = getSharedPreferences("achprefer", MODE_PRIVATE);
		if (preferences.getBoolean("night_style", false)) {
			setTheme(R.style.Theme_nightstyle);
		} else {
			setTheme(R.style.Theme_hstyle);
		}
		setContentView(R.layout.imgview_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mProgress = (ProgressBar) findViewById(R.id.img_progress);
		mImage = (ImageView) findViewById(R.id.img_view);
		mFailText = (TextView) findViewById(R.id.img_fail_text);
		final String url = getIntent().getStringExtra("img");
		new Thread() {
			public void run() {
				ImageDownload download = new ImageDownload();
				download.setImgLoadListener(new ImageDownload.ImgLoadListener() {
					@Override
					public void onProgressChanged(final int progress) {
						runOnUiThread(new Runnable() {
							public void run() {
								mProgress.setProgress(progress);
							}
						});
					}
				});
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeFile(download.DownloadImg(url).getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap shown = bitmap;
				runOnUiThread(new Runnable() {
					public void run() {
						mProgress.setVisibility(View.GONE);
						if (shown != null) {
							mImage.setImageBitmap(shown);
						} else {
							mFailText.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
