/*
 * Shows one thread's posts in a paged list inherited from BaseListActivity. The launching intent
 * supplies the post id, the links and a comment count, and the count sets how many pages there
 * are. Pages load through the inherited getdata: first from onCreate, then from the page-jump
 * dialog or a pull to refresh. DataLoadFinsh then rebuilds the share intent from the first loaded
 * item. The action bar offers reply, share, a favorite toggle stored through DBService and a page
 * jump, and long-pressing a row opens Edit_Activity quoting that row.
 */
package org.welrotec.chan2;

import ixrovo.welrotec.db.DBService;
import ixrovo.welrotec.loader.DataloaderDetailimpl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import tv.avfun.util.lzlist.ImageLoader;

public class Post_Detail_Activity extends BaseListActivity implements
		AdapterView.OnItemLongClickListener {
	/**
	 * bbs引用回复链接
	 */
	private String mreplylink;
	/**
	 * Thread id from the "pid" extra; used for the title, the favorites table and every reply
	 * intent.
	 */
	private String pid;
	/**
	 * Read from DBService in onCreate and flipped by the favorites menu item, so the item's title
	 * tracks the database without another lookup.
	 */
	private boolean isfavorite = false;
	// sharedactionprovider
	private ShareActionProvider actionProvider;
	public ImageLoader imageLoader;
	/**
	 * Bar for quoting several rows; hidden until menu item 222 shows it and hidden again by its
	 * cancel button.
	 */
	private LinearLayout mutilple_reply_line;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setIsDeatail(true);// 判断是否是详情
		imageLoader = new ImageLoader(this);
		SlidingMenu sm = getSlidingMenu();
		sm.setSlidingEnabled(false);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		actualListView.setOnItemLongClickListener(this);
		pid = intent.getStringExtra("pid");
		chann = intent.getStringExtra("chann");
		mreplylink = intent.getStringExtra("mreplylink");
		mlink = intent.getStringExtra("mblink");
		getSupportActionBar().setTitle("No." + pid);
		String comment = intent.getStringExtra("comments");
		// The comment count arrives as a string and is split into pages of 30, rounding up. For
		// example, 45 gives 45 / 30 = 1 with remainder 15, so totalpage is 2, while 60 gives
		// exactly 2. A missing or empty extra leaves one page.
		if (comment != null && comment != "" && !comment.equals("")) {
			int totalcount = Integer.parseInt(comment);
			if (totalcount % 30 == 0) {
				totalpage = totalcount / 30;
			} else {
				totalpage = totalcount / 30 + 1;
			}
		} else {
			totalpage = 1;
		}

		// The adapter wraps the inherited data list that getdata fills; its image flag reads the
		// same "noimg" key that Settings_Activity writes.
		adaper = new ListViewAdaper(this, data, 1,
				preferences.getBoolean("noimg", false), false, pid);
		adaper.setReplyButtonListener(new ReplyButtonCkListener());
		// Favorite state is read once here; onCreateOptionsMenu uses it to pick the favorites
		// item's title.
		isfavorite = new DBService(this).isFoved(pid);
		loader = new DataloaderDetailimpl();
		actualListView.setDividerHeight(2);
		actualListView.setAdapter(adaper);
		adaper.setReplylink(mreplylink);
		// Page 1 is requested as soon as the list is set up; if that load finishes before
		// onCreateOptionsMenu runs, DataLoadFinsh skips the share update because actionProvider is
		// still null.
		getdata(new ListDataToLoad(1, false, false, false, false, false, false));
		// 多重引用
		mutilple_reply_line = (LinearLayout) findViewById(R.id.home_multiple_reply_line);
		TextView reply_btn = (TextView) mutilple_reply_line
				.findViewById(R.id.multiple_reply_btn);
		reply_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		TextView cancel_btn = (TextView) mutilple_reply_line
				.findViewById(R.id.multiple_cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling hides the quote bar with an 800 ms fade-out, turns the adapter's
				// multiple mode off and redraws the rows.
				mutilple_reply_line.setVisibility(View.GONE);
				AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setDuration(800);
				mutilple_reply_line.startAnimation(animation);
				adaper.setMultiple(false);
				adaper.notifyDataSetChanged();
			}
		});

	}

	/**
	 * 初始化actionbar
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 111 is the page-jump entry handled in onOptionsItemSelected; share, favorites
		// and reply come from the share_action_provider menu resource.
		MenuItem page = menu.add(1, 111, 1, "ページ");
		page.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		getSupportMenuInflater().inflate(R.menu.share_action_provider, menu);
		MenuItem actionItem = menu
				.findItem(R.id.menu_item_share_action_provider_action_bar);
		actionProvider = (ShareActionProvider) actionItem
				.getActionProvider();
		// A tap on the provider's own button never reaches onOptionsItemSelected, so the intent is
		// set here and again after each load.
		actionProvider.setShareIntent(createShareIntent());
		// Only the favorited state changes the title here; onOptionsItemSelected keeps it in step
		// afterwards.
		if (isfavorite) {
			menu.findItem(R.id.menu_item_favorites).setTitle(
					getResources().getString(R.string.favorited));
		}
		return true;
	}

	/**
	 * 
	 * @return 含有分享内容的intent
	 */
	private Intent createShareIntent() {
		// Shares the first loaded item's content with mlink appended, so content "abc" and link L
		// give "abcL"; before anything is loaded only the link is sent.
		String shareurl;
		if (data.size() > 0) {
			HashMap<String, Object> map = data.get(0);
			shareurl = map.get("content") + mlink;
		} else {
			shareurl = mlink;
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share));
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareurl);
		return shareIntent;
	}

	/**
	 * 菜单中各个Item的事件响应
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// After the switch, every selection is still passed on to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		/**
		 * 设置ActionProvider的分享intent
		 */
		case R.id.menu_item_share_action_provider_action_bar:
			actionProvider.setShareIntent(createShareIntent());
			break;
		case R.id.menu_item_reply:
			// Opens the editor for a reply to the whole thread, with "from" false, the thread id
			// and the reply link.
			Intent intent = new Intent(this, Edit_Activity.class);
			intent.putExtra("from", false);
			intent.putExtra("pid", pid);
			intent.putExtra("mlink", mreplylink);
			startActivity(intent);
			break;
		case 111:
			// The page dialog opens only while isload is false.
			if (isload == false) {
				showDialog(1001);
			}
			break;
		case 222:
			// Shows the quote bar with an 800 ms fade-in and switches the adapter into multiple
			// mode.
			mutilple_reply_line.setVisibility(View.VISIBLE);
			AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(800);
			mutilple_reply_line.startAnimation(animation);
			mutilple_reply_line.setVisibility(View.VISIBLE);
			adaper.setMultiple(true);
			adaper.notifyDataSetChanged();
			break;
		case R.id.menu_item_favorites:
			// Removing needs only the pid. Adding needs the first loaded item's timeandid and
			// content, so a tap before any data arrives does nothing and the title stays
			// unchanged.
			if (isfavorite) {
				new DBService(this).delFov(pid);
				isfavorite = false;
				item.setTitle(getResources().getString(R.string.favorite));
				Toast.makeText(this,
						getResources().getString(R.string.cancel_success), Toast.LENGTH_SHORT)
						.show();
			} else {
				if (data.size() > 0) {
					HashMap<String, Object> map = data.get(0);
					new DBService(this).addFavorites(map.get("timeandid")
							.toString(), pid, map.get("content").toString(),
							mlink, chann);
					isfavorite = true;
					item.setTitle(getResources().getString(R.string.favorited));
					MobclickAgent.onEvent(this, "favo");
					Toast.makeText(this,
							getResources().getString(R.string.favorite_success), Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The second-to-last row is skipped. Other rows sit one position ahead of their data
		// index, so row 3 quotes data.get(2). Returning false leaves the long press unconsumed.
		if (position != parent.getCount() - 2) {
			Intent intent = new Intent(this, Edit_Activity.class);
			intent.putExtra("from", false);
			String content = data.get(position - 1).get("content").toString();
			intent.putExtra("rpcontent", content);
			intent.putExtra("mlink", mreplylink);
			intent.putExtra("pid", pid);
			startActivity(intent);
		}
		return false;
	}

	/**
	 * dialog跳转页监听函数
	 * 
	 */
	private final class DialogButtonClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				EditText pageedit = (EditText) ((Dialog) dialog)
						.findViewById(R.id.jump_edit);
				String pageed = pageedit.getEditableText().toString();
				// An empty entry just closes the dialog.
				if (pageed == "" || pageed.equals("")) {
					dialog.cancel();
				} else {
					// The entered page is clamped to 1..totalpage: with totalpage 3, typing 7
					// loads page 3 and typing 0 loads page 1. parseInt throws
					// NumberFormatException for text that is not a decimal integer.
					int inputpage = Integer.parseInt(pageed);
					if (inputpage > totalpage) {
						inputpage = totalpage;
					}
					if (inputpage < 1) {
						inputpage = 1;
					}
					// Page 1 is requested with the fourth ListDataToLoad flag false, and any later
					// page with it true.
					if (inputpage == 1) {
						getdata(new ListDataToLoad(inputpage, false, false,
								false, false, false, false));
					} else {
						getdata(new ListDataToLoad(inputpage, false, false,
								true, false, false, false));
					}
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.cancel();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 回复按钮监听函数，弹出回复对话框
	 * 
	 * 
	 */

	public class ReplyButtonCkListener implements View.OnClickListener {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			Bundle args = new Bundle();
			// The clicked button's tag holds a post id, which is passed to the reply dialog in a
			// Bundle; onCreateDialog handles id 1002 in its reply branch.
			args.putString("pid", v.getTag().toString());
			showDialog(1002, args);

		}
	}

	/**
	 * 查看大图监听函数
	 * 
	 * 
	 */
	private final class ImgviewCkListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Post_Detail_Activity.this,
					ImgView_Activity.class);
			intent.putExtra("img", v.getTag().toString());
			startActivity(intent);
		}
	}

	@Override
	public void DataLoadFinsh() {
		// actionProvider exists only after onCreateOptionsMenu, and the first load starts in
		// onCreate, so it can still be null here.
		if (actionProvider != null) {
			actionProvider.setShareIntent(createShareIntent());
		}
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
	 * 弹出对话框
	 */
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog, Bundle args) {
		// showDialog reuses the dialog that onCreateDialog built once, so each showing refreshes
		// the current-page text and clears the old entry here.
		if (id == 1001) {
			TextView pagesize = (TextView) dialog
					.findViewById(R.id.jumpage_pagesize);
			pagesize.setText("現在ページ" + indexpage + "/" + totalpage);
			EditText pageedit = (EditText) dialog.findViewById(R.id.jump_edit);
			pageedit.setText("");
			pageedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// Forces the soft keyboard open once the page field gains focus.
						dialog.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
		}
		super.onPrepareDialog(id, dialog, args);
	}

	/**
	 * 创建对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		AlertDialog dialog;
		// Page-jump dialog: both buttons share one DialogButtonClickListener, which tells them
		// apart by its which argument.
		if (id == 1001) {
			View v = inflater.inflate(R.layout.jumpage_dialog, null);// 跳转对话框
			builder.setView(v)
					.setPositiveButton(R.string.signin,
							new DialogButtonClickListener())
					.setNegativeButton(R.string.cancel,
							new DialogButtonClickListener());
			dialog = builder.create();
		} else {// 回复对话框
			// Every other id, including 1002 from the reply button, gets the reply layout with no
			// buttons.
			View v = inflater.inflate(R.layout.reply_view_dialog, null);
			builder.setView(v);
			dialog = builder.create();

		}
		return dialog;
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// 加载上一页
		if (proviouspage > 1) {
			proviouspage--;
			if (proviouspage > 1) {
				getdata(new ListDataToLoad(proviouspage, true, true, true,
						true, false, false));
			} else if (proviouspage == 1) {
				getdata(new ListDataToLoad(proviouspage, true, true, false,
						true, false, false));
			} else {
				getdata(new ListDataToLoad(1, false, true, false, false, false,
						false));
			}
		} else {
			getdata(new ListDataToLoad(1, false, true, false, false, false,
					false));
		}
	}
}
