/*
 * Each start command runs one poll on a new background thread. The poll takes the highest message
 * sequence seen so far, from the static Constants.msgId and from preferences. It posts that mark
 * to the push endpoint, shows a notification for each listed message above the mark, then stores
 * the new highest mark. Message sequence numbers serve as both notification ids and PendingIntent
 * request codes. The service cannot be bound and asks not to be restarted if killed.
 */
package com.dornero.ocjpad.polling;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.dornero.ocjpad.activity.MainActivity;
import com.dornero.ocjpad.helper.Constants;
import com.dornero.ocjpad.helper.JsonHelper;
import com.dornero.ocjpad.helper.Urls;
import com.dornero.ocjpad.helper.Utils;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the shop for push messages newer than the last one seen and shows each as a notification
 * that opens MainActivity on the message's page.
 */
public class PollingService extends Service {
	private static final String CHANNEL = "push";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Network I/O has to stay off the main thread, which is where onStartCommand runs.
		new Thread(new Runnable() {
			public void run() {
				poll();
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void poll() {
		SharedPreferences pref = getSharedPreferences(Constants.SETTINGS_PREF, Context.MODE_PRIVATE);
		// Takes the larger of the in-memory and stored marks, so a fresh process, whose static
		// starts at 0, still skips shown messages. For example, static 0 and stored 57 give 57.
		final int kept = Math.max(Constants.msgId, pref.getInt(Constants.PREF_NEW_MSG_ID, 0));
		Constants.msgId = kept;
		try {
			HttpPost post = new HttpPost(Urls.PUSHDATA);
			post.setEntity(new StringEntity(JsonHelper.getPushJson(Constants.msgId).toString(), "UTF-8"));
			post.setHeader("Content-Type", "application/json");
			JSONObject response = new JSONObject(Utils.getResponseString(Utils.getResponseData(
					new DefaultHttpClient().execute(post).getEntity()), "UTF-8"));
			JSONArray messages = response.getJSONObject("body").getJSONArray("pushList");
			for (int i = 0; i < messages.length(); i++) {
				JSONObject message = messages.getJSONObject(i);
				int seq = message.getInt("seq_push");
				// Compared against the mark fixed before the loop, while Constants.msgId climbs.
				// With mark 57 and sequences 58, 60, 59, all three notify and the mark saved is
				// 60.
				if (seq > kept) {
					notify(seq, message.getString("title"), message.getString("content"),
							message.getString("url"));
					Constants.msgId = Math.max(Constants.msgId, seq);
				}
			}
			// A failure anywhere earlier leaves the stored mark unchanged, though Constants.msgId
			// may already have advanced in memory.
			pref.edit().putInt(Constants.PREF_NEW_MSG_ID, Constants.msgId).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notify(int id, String title, String content, String url) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push",
				NotificationManager.IMPORTANCE_DEFAULT));
		Intent intent = new Intent(this, MainActivity.class).putExtra("pageurl", url)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The message id as request code keeps each notification's own url extra. With one shared
		// code, FLAG_UPDATE_CURRENT would rewrite the extras of earlier notifications.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this, CHANNEL)
				.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title)
				.setContentText(content).setContentIntent(pendingIntent).setAutoCancel(true).build();
		manager.notify(id, notification);
	}
}
