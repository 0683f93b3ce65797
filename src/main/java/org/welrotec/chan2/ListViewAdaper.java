/*
 * Renders a list of HashMap rows as list items for several screens, with the int type choosing the
 * layout and which controls appear. getView reuses recycled rows through a ListViewHolder stored
 * in the view's tag, then fills text, the orange line, the checkbox and the thumbnail from the
 * row's map. Flags inherited from MBaseAdaper (noimg, isfov, isjump, isbottomrefersh, ismultiple,
 * mreplylink) are read on every bind, so setter changes show on the next redraw. Copy, reply and
 * image clicks carry their row position or image path in the clicked view's tag, and the listener
 * classes read the row back from data.
 */
package org.welrotec.chan2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import tv.avfun.util.lzlist.ImageLoader;

public class ListViewAdaper extends MBaseAdaper {

	private Context context;
	/**
	 * Type 0 shows a reply-count label; type 1 can show the first-row orange line and a checkbox;
	 * type 3 hides the number label.
	 */
	private int type;
	private String pid;
	/**
	 * Loads each row's thumbnail into its ImageView through DisplayImage; one loader is created
	 * per adapter.
	 */
	public ImageLoader imageLoader;
	private float mDensity;

	static class ListViewHolder {
		TextView title;
		TextView time;
		TextView comment;
		ImageView img;
		View line;
		TextView copy;
		TextView reply;
		CheckBox cb;
	}

	/**
	 * The list reference is stored, not copied, so changes the caller makes to it appear after the
	 * list redraws.
	 */
	public ListViewAdaper(Context context, List<HashMap<String, Object>> data,
			int type, boolean noimg, boolean isfov, String pid) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
		this.type = type;
		this.noimg = noimg;
		this.isfov = isfov;
		this.pid = pid;
		this.mDensity = context.getResources().getDisplayMetrics().density;

		imageLoader = new ImageLoader(context);
	}

	/**
	 * Only swaps the reference; the ListView redraws only after notifyDataSetChanged is called.
	 */
	@Override
	public void setData(List<HashMap<String, Object>> data) {
		this.data = data;
	}

	@Override
	public void setViewType(boolean noimg) {
		this.noimg = noimg;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids change when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListViewHolder holder;
		// 首先判断是否可以重用convertView,如果不可以，就初始化.
		// 虽然不能重用convertView,但是可以重用holder对象.
		if (convertView == null) {

			// Types 0, 2 and 3 share the home layout; any other type, including 1, gets the detail
			// layout. Ids missing from a layout leave null holder fields, and the type 0 branch
			// below touches only title, time, comment, img and line.
			if (type == 0) {
				convertView = mInflater.inflate(R.layout.home_listview_item,
						null);
			} else if (type == 2) {
				convertView = mInflater.inflate(R.layout.home_listview_item,
						null);
			} else if (type == 3) {
				convertView = mInflater.inflate(R.layout.home_listview_item,
						null);
			} else {
				convertView = mInflater.inflate(R.layout.detail_listview_item,
						null);
			}

			holder = new ListViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.home_item_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.home_item_time_id);
			holder.comment = (TextView) convertView
					.findViewById(R.id.home_item_comment);
			holder.img = (ImageView) convertView.findViewById(R.id.home_item_img);

			holder.line = convertView.findViewById(R.id.home_item_orange_line);
			holder.copy = (TextView) convertView.findViewById(R.id.home_item_copy);
			holder.reply = (TextView) convertView
					.findViewById(R.id.home_item_reply);
			holder.cb = (CheckBox) convertView
					.findViewById(R.id.home_list_item_cb);

			// Caching the holder lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}

		HashMap<String, Object> itemmap = data.get(position);

		// When the value is empty, the time text is cleared so a recycled view keeps none.
		String timeandid = (String) itemmap.get("timeandid");
		// The time text is HTML and is parsed before display.
		if (timeandid != null && timeandid != "" && !timeandid.equals("")) {
			holder.time.setText(Html.fromHtml(timeandid));
		} else {
			holder.time.setText("");
		}

		if (type == 0) {
			holder.line.setVisibility(View.GONE);
			String comment = (String) itemmap.get("comments");
			// INVISIBLE rather than GONE keeps the label's space, so rows keep the same height.
			if (comment == "" || comment.equals("")) {
				holder.comment.setVisibility(View.INVISIBLE);
			} else {
				holder.comment.setVisibility(View.VISIBLE);
				holder.comment.setText(context.getResources().getString(
						R.string.listitem_reply_text)
						+ comment);
			}
		} else {

			if (type == 1) {
				if (position == 0) {
					// The first row shows the line only when neither flag is set; with isjump
					// false and isbottomrefersh true it is hidden.
					if (!isjump && !isbottomrefersh) {
						holder.line.setVisibility(View.VISIBLE);
					} else {
						holder.line.setVisibility(View.GONE);
					}
				} else {
					holder.line.setVisibility(View.GONE);
				}
				// This line is looked up on every bind because the holder does not cache it.
				convertView.findViewById(R.id.opt_line).setVisibility(
						View.GONE);
				// Hidden first, then shown in multiple mode, so a recycled row never keeps a stale
				// checkbox.
				holder.cb.setVisibility(View.GONE);
				if (ismultiple) {
					holder.cb.setVisibility(View.VISIBLE);
				}
			} else {
				holder.line.setVisibility(View.GONE);
			}

			if (type == 3) {
				holder.comment.setVisibility(View.INVISIBLE);
			} else {
				holder.comment.setVisibility(View.VISIBLE);
			}
			holder.comment.setText("No." + itemmap.get("pid"));
			// The position tag is what ButtonCkListener uses to find the row.
			holder.copy.setTag(Integer.valueOf(position));
			holder.copy.setOnClickListener(new ButtonCkListener());

			holder.reply.setTag(Integer.valueOf(position));
			holder.reply.setOnClickListener(new ButtonCkListener());

		}

		// The content key must be present, since toString is called on it.
		holder.title.setText(Html.fromHtml(itemmap.get("content").toString()));

		// isfov hides images regardless of noimg.
		if (isfov) {
			holder.img.setVisibility(View.GONE);
		} else {
			if (!noimg) {
				String imageUrl = itemmap.get("thimg").toString();
				if (imageUrl != "" && !imageUrl.equals("")) {
					holder.img.setVisibility(View.VISIBLE);
					holder.img.setOnClickListener(new ImgviewCkListener());
					// The tag holds the full image value, while the thumbnail URL is what gets
					// displayed.
					holder.img.setTag(itemmap.get("img"));
					imageLoader.DisplayImage(imageUrl, holder.img);
				} else {
					holder.img.setVisibility(View.GONE);
				}
			} else {
				holder.img.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Dispatches on the clicked view's id and reads the row from data at the position stored in
	 * the tag.
	 */
	private final class ButtonCkListener implements View.OnClickListener {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			switch (v.getId()) {
			case R.id.home_item_copy:
				// Copying needs SDK above 7. From 11 on, the content ClipboardManager is used, and
				// below that the text one. The regex strips angle-bracket tags, square-bracket
				// spans and all whitespace: "<b>hi</b> [x] there" becomes "hithere".
				if (android.os.Build.VERSION.SDK_INT > 7) {
					if (android.os.Build.VERSION.SDK_INT >= 11) {
						android.content.ClipboardManager cm = (android.content.ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(String.valueOf(data.get(position).get(
								"content")).replaceAll(
								"(?:\\<.*?>)|(?:\\[.*?])|(?:\\s+)", ""));
					} else {
						android.text.ClipboardManager cm = (android.text.ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(String.valueOf(data.get(position).get(
								"content")).replaceAll(
								"(?:\\<.*?>)|(?:\\[.*?])|(?:\\s+)", ""));
					}
					Toast.makeText(
							context,
							context.getResources()
									.getString(R.string.copyed),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.home_item_reply:

				// Replies carry the row's content, the pid given to the constructor and the reply
				// link set through setReplylink.
				Intent intent = new Intent(context, Edit_Activity.class);

				intent.putExtra("from", false);

				String content = data.get(position).get("content").toString();

				intent.putExtra("rpcontent", content);
				intent.putExtra("pid", pid);
				intent.putExtra("mlink", mreplylink);

				context.startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Opens the image viewer with the value placed in the image's tag during binding.
	 */
	private final class ImgviewCkListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ImgView_Activity.class);
			intent.putExtra("img", v.getTag().toString());
			context.startActivity(intent);
		}
	}

	/**
	 * Returns the live list, so callers' changes affect what is shown.
	 */
	public List<HashMap<String, Object>> getData() {
		return data;
	}
}
