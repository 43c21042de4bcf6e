/*
 * Handles GCM push callbacks: each incoming message opens CallDialogActivity with the message text
 * as the "msg" extra and posts a notification. The other callbacks only log or do nothing.
 */
package travel.itours.miyoshi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

@SuppressLint("NewApi")
public class GCMIntentService extends GCMBaseIntentService {

	static DataDownloadTask downloadTask;
	static String app_name;
	static String app_url;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("itours", "Device unregistered: regId = " + registrationId);
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {

		// Set again on every message, so these static fields hold the current app name and package
		// name.
		app_name = context.getString(R.string.app_name);
		app_url = context.getPackageName();

		Log.i("itours", "Received message");
		String message = intent.getStringExtra("message");
		
		Intent callIntent = new Intent(context, CallDialogActivity.class);
		// NEW_TASK is required because startActivity is called from a service context; CLEAR_TOP
		// removes activities above an existing instance.
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		callIntent.putExtra("msg", message);
		context.startActivity(callIntent);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
		builder.setSmallIcon(R.drawable.icon);
		
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
		// Using one fixed id makes each message replace the previous notification.
		notificationManager.notify(R.string.app_name, builder.build());
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i("itours", "Received deleted messages");
	}

	@Override
	public void onError(Context context, String errorId) {
	}
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i("itours", "Received recoverable error: " + errorId);
		// Returning false tells the library not to retry.
		return false;
	}
}
