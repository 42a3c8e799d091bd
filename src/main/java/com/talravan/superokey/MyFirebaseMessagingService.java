/*
 * Turns each incoming Firebase message that has a notification part into a system notification
 * with the app name as its title and the message body as its text; tapping it opens Start.
 */
package com.talravan.superokey;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	
	@Override
	public void onMessageReceived(RemoteMessage pd)
	{
		super.onMessageReceived(pd);
		// A message that carries only data has no notification text to show.
		if (pd.getNotification() == null) return;
		
		Intent intent = new Intent(this, Start.class);
		// If Start is already in the task, the activities above it are closed and that instance
		// comes forward.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT lets this pending intent be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 
				/* Request code */ 0, intent,
				PendingIntent.FLAG_ONE_SHOT);
		
		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		Notification.Builder builder = new Notification.Builder(this)
        .setSmallIcon(R.drawable.notifyicon)
        .setContentTitle(getString(R.string.app_name))
        .setContentText(pd.getNotification().getBody())
        .setAutoCancel(true)
        .setSound(defaultSoundUri)
        .setContentIntent(pendingIntent);
		
		NotificationManager notificationManager = 
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// The ID is always 0, so each new notification replaces the one before it instead of
		// stacking.
		notificationManager.notify(0 /* ID of notification */, builder.build());
	}

	
	
}
