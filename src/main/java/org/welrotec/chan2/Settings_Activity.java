/*
 * Settings screen backed by the "achprefer" preferences file. Three check boxes store the noimg,
 * night_style and animfalg flags, and each has a label beside it that toggles its box when tapped.
 * Other rows clear the image file cache, open ChannelListActivity or the feedback screen, and the
 * version row shows the app's version name.
 */
package org.welrotec.chan2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import tv.avfun.util.lzlist.FileCache;

public class Settings_Activity extends SherlockActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("achprefer", MODE_PRIVATE);
		// 获取主题设置
		boolean night_style = preferences.getBoolean("night_style", false);
		// The theme is set before setContentView because it must be in place when the layout is
		// inflated.
		if (night_style) {
			setTheme(R.style.Theme_nightstyle);
		} else {
			setTheme(R.style.Theme_hstyle);
		}
		setContentView(R.layout.setting_layout);
		getSupportActionBar().setTitle(getResources().getString(R.string.menu_settings));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		TextView version = (TextView) findViewById(R.id.set_version);
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			// If the package lookup fails, the version text keeps the layout's default.
			info = manager.getPackageInfo(this.getPackageName(), 0);
			version.setText(getResources().getString(R.string.version) + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		version.setOnClickListener(this);
		TextView feedback = (TextView) findViewById(R.id.set_feedback);
		feedback.setOnClickListener(this);
		CheckBox cb = (CheckBox) findViewById(R.id.set_noimg_rb);
		// Each box is set from the stored value before its listener is attached, so this first
		// setChecked doesn't write back to preferences.
		cb.setChecked(preferences.getBoolean("noimg", false));
		cb.setOnCheckedChangeListener(this);
		TextView noimgtt = (TextView) findViewById(R.id.set_noimg_t);
		// The label keeps its check box as its tag, so onClick can flip it; the flip then goes
		// through onCheckedChanged like a direct tap.
		noimgtt.setTag(cb);
		noimgtt.setOnClickListener(this);
		/*
		 * 夜间模式开关
		 */
		CheckBox night_style_cb = (CheckBox) findViewById(R.id.set_night_style_rb);
		night_style_cb.setChecked(preferences.getBoolean("night_style", false));
		night_style_cb.setOnCheckedChangeListener(this);
		TextView optt = (TextView) findViewById(R.id.set_night_style);
		optt.setTag(night_style_cb);
		optt.setOnClickListener(this);
		/*
		 * 开关动画开关
		 */
		CheckBox animfalg_cb = (CheckBox) findViewById(R.id.set_animfalg_rb);
		animfalg_cb.setChecked(preferences.getBoolean("animfalg", false));
		animfalg_cb.setOnCheckedChangeListener(this);
		TextView animflagtv = (TextView) findViewById(R.id.set_animflag_t);
		animflagtv.setTag(animfalg_cb);
		animflagtv.setOnClickListener(this);
		/*
		 * 清除图片缓存
		 */
		TextView clear_btn = (TextView) findViewById(R.id.set_clear);
		clear_btn.setOnClickListener(this);
		/*
		 * 自定义频道列表
		 */
		TextView channel_btn = (TextView) findViewById(R.id.set_channellist);
		channel_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Label taps flip their box and leave saving to onCheckedChanged; for night style and
		// animation, a toast says the change takes effect after a restart.
		switch (v.getId()) {
		case R.id.set_noimg_t:
			CheckBox cb = (CheckBox) v.getTag();
			cb.setChecked(!cb.isChecked());
			break;
		case R.id.set_night_style:
			CheckBox night_style_cb = (CheckBox) v.getTag();
			night_style_cb.setChecked(!night_style_cb.isChecked());
			Toast.makeText(Settings_Activity.this,
					getResources().getString(R.string.effective_after_restart), Toast.LENGTH_LONG)
					.show();
			break;
		case R.id.set_animflag_t:
			CheckBox animck = (CheckBox) v.getTag();
			animck.setChecked(!animck.isChecked());
			Toast.makeText(Settings_Activity.this,
					getResources().getString(R.string.effective_after_restart), Toast.LENGTH_LONG)
					.show();
			break;
		case R.id.set_clear:
			// The clear row stays disabled for the rest of this activity's life, so the cache is
			// cleared at most once per visit.
			v.setEnabled(false);
			FileCache fileCache = new FileCache(this);
			fileCache.clear();
			break;
		case R.id.set_channellist:
			Intent intent = new Intent(Settings_Activity.this,
					ChannelListActivity.class);
			startActivity(intent);
			break;
		case R.id.set_feedback:
			final FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 选择框点击事件
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box writes its own key with commit, which saves before returning; the night style
		// box also calls setTheme right away.
		switch (buttonView.getId()) {
		case R.id.set_noimg_rb:
			SharedPreferences preferences = getSharedPreferences("achprefer",
					MODE_PRIVATE);
			if (isChecked) {
				preferences.edit().putBoolean("noimg", true).commit();
			} else {
				preferences.edit().putBoolean("noimg", false).commit();
			}
			break;
		// 夜间模式开关
		case R.id.set_night_style_rb:
			SharedPreferences preferences0 = getSharedPreferences("achprefer",
					MODE_PRIVATE);
			if (isChecked) {
				preferences0.edit().putBoolean("night_style", true).commit();
				this.setTheme(R.style.Theme_nightstyle);
			} else {
				preferences0.edit().putBoolean("night_style", false).commit();
				this.setTheme(R.style.Theme_hstyle);
			}
			break;

		case R.id.set_animfalg_rb:
			SharedPreferences preferences1 = getSharedPreferences("achprefer",
					MODE_PRIVATE);// 动画开关
			if (isChecked) {
				preferences1.edit().putBoolean("animfalg", true).commit();
			} else {
				preferences1.edit().putBoolean("animfalg", false).commit();
			}
			break;
		}

	}
}
