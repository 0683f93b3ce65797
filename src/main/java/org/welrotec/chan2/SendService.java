/*
 * Sends posts and replies in the background. Each start intent posts an in-progress notification,
 * then a worker thread calls HttpSend.NewPost. When it returns, a main-thread Handler shows the
 * result, cancels that send's notification and saves a failed text as a draft. A counter of
 * outstanding sends lets the service stop itself once every started send has answered.
 */
package org.welrotec.chan2;

import ixrovo.welrotec.db.DBService;
import ixrovo.welrotec.net.HttpSend;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.util.Random;

public class SendService extends Service {
	private Notification notification;
	private NotificationManager notificationManager;
	private int notificationId;
	private String mlink;
	private boolean fromchann;
	/*
	 * 图片路径
	 */
	private String picPath;
	/**
	 * Message codes posted from the worker thread to handler.
	 */
	private final int EX_SUCCESS = 100;
	private final int EX_ERROR = 101;
	// Sends not yet answered; the service stops itself when the last one is.
	private int sending = 0;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// Each message carries its own send's notification id and text.
			switch (msg.what) {
			case EX_SUCCESS:
				Toast.makeText(SendService.this,
						getResources().getString(R.string.sending_success), Toast.LENGTH_SHORT).show();
				notificationManager.cancel(msg.arg1);
				break;
			case EX_ERROR:
				Toast.makeText(SendService.this,
						getResources().getString(R.string.sending_fail), Toast.LENGTH_SHORT)
						.show();
				notificationManager.cancel(msg.arg1);
				// The unsent text is stored through DBService.addDraft so the user can reuse it.
				new DBService(SendService.this).addDraft("", (String) msg.obj);
				break;
			default:
				break;
			}
			// onStartCommand and this handler both run on the main thread, so the counter is only
			// ever changed on one thread.
			if (--sending == 0) {
				stopSelf();
			}
		}
	};

	public SendService() {
		super();
	}

	public IBinder onBind(final Intent intent) {
		return null;
	}

	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		// A null intent sends nothing; a missing "from" extra counts as true.
		if (intent != null) {
			final String content = intent.getStringExtra("content");
			final String pid = intent.getStringExtra("pid");
			fromchann = intent.getBooleanExtra("from", true);
			mlink = intent.getStringExtra("mlink");
			picPath = intent.getStringExtra("picPath");
			sendText(content, picPath, pid);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/*
	 * 
	 * 执行，并用通知栏显示状态和结果
	 */
	public void sendText(final String scontent, final String picPath,
			final String pid) {
		notification = new NotificationCompat.Builder(this).setContentTitle(getResources().getString(R.string.sending))
				.setTicker(getResources().getString(R.string.sending))
				.setSmallIcon(R.drawable.av_upload).getNotification();
		// Tapping the notification fires an empty intent.
		final PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, new Intent(),
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		// A fresh random id per send lets concurrent sends each cancel their own notification.
		notificationId = new Random().nextInt(Integer.MAX_VALUE);

		notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, notification);
		sending++;
		// A later send overwrites the fields, so this one keeps its own copies.
		final int id = notificationId;
		final boolean from = fromchann;
		final String link = mlink;
		new Thread() {
			public void run() {
				try {
					// "from" true calls NewPost with false as its last argument, and false calls
					// it with true.
					if (from) {
						HttpSend.NewPost(scontent, pid, picPath, link, false);
					} else {
						HttpSend.NewPost(scontent, pid, picPath, link, true);
					}
					final Message msg = new Message();
					msg.what = EX_SUCCESS;
					msg.arg1 = id;
					handler.sendMessage(msg);
				} catch (final Exception e) {
					e.printStackTrace();

					final Message msg = new Message();
					msg.what = EX_ERROR;
					msg.arg1 = id;
					msg.obj = scontent;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
}
