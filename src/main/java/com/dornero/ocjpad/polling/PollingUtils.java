/*
 * Schedules PollingService through AlarmManager on the elapsed-time clock, which does not wake a
 * sleeping device. The PendingIntent always uses request code 0, so a later call replaces the
 * earlier alarm and its interval instead of adding a second one.
 */
package com.dornero.ocjpad.polling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class PollingUtils {
	/** Starts PollingService every given number of seconds, the first time right away. */
	public static void startPollingService(Context context, int seconds) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, PollingService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
				seconds * 1000L, pendingIntent);
	}
}
