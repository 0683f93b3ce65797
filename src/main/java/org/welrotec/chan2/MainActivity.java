/*
 * Main feed screen: a SlidingMenu with fragments on both sides, and a list bound to a type 0
 * ListViewAdaper. Picking a channel in the right fragment calls ItemClick, which stores the
 * channel link and title and loads page 1. Long presses open the reply editor for that row. When a
 * load finishes, DataLoadFinsh shows one-time tip dialogs whose buttons record in preferences that
 * the tip was seen. Back must be pressed twice within two seconds to exit while no menu is open.
 */
package org.welrotec.chan2;

import ixrovo.welrotec.db.DBService;
import ixrovo.welrotec.loader.Dataloaderimpl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends BaseListActivity implements
		AdapterView.OnItemLongClickListener, SlidRightFragment.FragmentItemClickListener,
		SlidLeftFragment.SlidLeftFragmentClickListener {

	public static final int REFRESHID = 110;
	public static final int CONTENT_NEW = 111;

	protected SlidLeftFragment mLeftFrag;
	protected SlidRightFragment mRightFrag;
	private HashMap<String, Object> map;
	SlidingMenu sm;
	private int navpos = -1;

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long firstTime = 0;

	ArrayList<String> channs = new ArrayList<String>();

	private String title = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before the action bar is built so the overflow menu shows on devices with a menu
		// key.
		forceShowActionBarOverflowMenu();

		// On recreation, the fragment manager has already restored both fragments, so they are
		// found by container id instead of being added again.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mLeftFrag = new SlidLeftFragment();
			t.replace(R.id.menu_frame, mLeftFrag);
			t.commit();

			FragmentTransaction rt = this.getSupportFragmentManager()
					.beginTransaction();
			mRightFrag = new SlidRightFragment();
			rt.replace(R.id.menu_frame_right, mRightFrag);
			rt.commit();
		} else {
			mLeftFrag = (SlidLeftFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
			mRightFrag = (SlidRightFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame_right);

		}

		// Listeners are set on both paths because listener references do not survive recreation.
		mRightFrag.setFragmentItemClickListener(this);
		mLeftFrag.setFragmentItemClickListener(this);

		// configure the SlidingMenu
		sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow_right);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// LEFT_RIGHT enables both menus, and the right one gets the secondary shadow.
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		setSlidingActionBarEnabled(false);
		sm.setSecondaryShadowDrawable(R.drawable.shadow);

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		MobclickAgent.onError(this);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();

		listitemintent = new Intent(this, Post_Detail_Activity.class);

		actualListView.setOnItemLongClickListener(this);
		SharedPreferences preferences = getSharedPreferences("achprefer",
				Context.MODE_PRIVATE);
		// Type 0 with isfov false and no pid. noimg comes from preferences, so images can be
		// turned off.
		adaper = new ListViewAdaper(this, data, 0,
				preferences.getBoolean("noimg", false), false, null);

		totalpage = -1;

		loader = new Dataloaderimpl();

		boolean isanim = preferences.getBoolean("animfalg", false);

		// The animation adapter only wraps adaper, and data changes still go through adaper.
		if (isanim) {
			SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
					adaper);
			swingBottomInAnimationAdapter.setAbsListView(actualListView);
			actualListView.setDividerHeight(0);
			actualListView.setAdapter(swingBottomInAnimationAdapter);
		} else {
			actualListView.setDividerHeight(0);
			actualListView.setAdapter(adaper);
		}

	}

	private void forceShowActionBarOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Reflection clears the private static sHasPermanentMenuKey flag. Any exception is
			// ignored, leaving the default behaviour.
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {

		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// With firstTime 0, a press at 10000 ms gives a gap of 10000, above 2000, so the toast
		// shows and firstTime becomes 10000. A press at 11500 gives 1500 and finishes. While a
		// menu is open, the key goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && !sm.isMenuShowing()) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.press_again_to_exit),
						Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			break;

		case R.id.menu_item_content_new:

			Intent intent1 = new Intent(MainActivity.this, Edit_Activity.class);
			intent1.putExtra("from", true);
			intent1.putExtra("chann", title);
			intent1.putExtra("mlink", mlink);
			startActivity(intent1);

			break;

		case R.id.menu_settings:

			Intent intent = new Intent(MainActivity.this,
					Settings_Activity.class);
			startActivity(intent);
			break;
		}

		// Every item is still passed to super after handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// List positions are offset by one leading row, so position 1 maps to data.get(0). The row
		// at count-2 is ignored.
		if (position != parent.getCount() - 2) {

			Intent intent = new Intent(MainActivity.this, Edit_Activity.class);

			intent.putExtra("from", false);

			String content = data.get(position - 1).get("content").toString();
			intent.putExtra("rpcontent", content);

			intent.putExtra("mlink", mlink);
			intent.putExtra("pid", data.get(position - 1).get("pid").toString());

			startActivity(intent);

		}

		// Returning true consumes the press so a normal click does not also fire.
		return true;

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (mRightFrag != null) {
			// Channel data is reloaded on every resume.
			mRightFrag.getChannelData(true);
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void ItemClick(HashMap<String, String> chann, boolean first) {
		this.chann = chann.get("link");
		mlink = chann.get("link");
		title = chann.get("title");
		mMblink = chann.get("mblink");

		getSupportActionBar().setTitle(title);

		getdata(new ListDataToLoad(1, false, false, false, false, false, false));
		actualListView.setSelection(0);

		if (!first) {
			toggle();
			DBService mservice = new DBService(this);
			mservice.ChannaddNum(mlink);
		}

	}

	@Override
	public void onBackPressed() {
		if (sm.isMenuShowing()) {
			sm.showContent();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Id 3 gives an empty dialog. Every other id shows the slide image with a button that marks
	 * the tip seen: id 2 sets isknowleft, and others set isknowslide.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		// Copied into a final local so the button listener can read it.
		final int showid = id;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 3:
			break;
		default:
			ImageView imageView = new ImageView(MainActivity.this);
			imageView.setImageResource(R.drawable.slide);
			builder.setView(imageView)
					// Add action buttons
					.setPositiveButton(
							getResources().getString(R.string.signin),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									SharedPreferences preferences = getSharedPreferences(
											"achprefer", Context.MODE_PRIVATE);
									if (showid == 2) {
										preferences.edit()
												.putBoolean("isknowleft", true)
												.commit();
									} else {
										preferences.edit()
												.putBoolean("isknowslide", true)
												.commit();
									}
								}
							});
			break;
		}
		return builder.create();
	}

	@Override
	public void DataLoadFinsh() {

		boolean isknowslide = preferences.getBoolean("isknowslide", false);

		if (!isknowslide) {
			showDialog(1);
			sm.showSecondaryMenu(true);
		} else {
			boolean isknowleft = preferences.getBoolean("isknowleft", false);
			if (!isknowleft) {
				showDialog(2);
				sm.showMenu(true);
			}
		}
	}

	@Override
	public void ItemClick(int id) {
		switch (id) {
		case R.id.slidleft_favorite:
			Intent intent = new Intent(MainActivity.this,
					Favorites_Activity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
