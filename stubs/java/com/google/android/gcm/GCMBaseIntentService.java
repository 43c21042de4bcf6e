// Stand-in for the GCM client library's GCMBaseIntentService, since that library cannot be had here.
// It dispatches C2DM/GCM intents by action to the abstract callbacks on the IntentService worker thread.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
    private static final String TAG = "GCMBaseIntentService";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + String.join(",", senderIds));
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /**
     * Called for SERVICE_NOT_AVAILABLE. Returning true means the caller wants a retry (this
     * stand-in schedules none); returning false reports the error through onError.
     */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                if (total == null) {
                    // When total_deleted has no string value, this still calls back with the int
                    // extra, or 0; the library makes no call in that case.
                    onDeletedMessages(context, intent.getIntExtra("total_deleted", 0));
                } else {
                    try {
                        onDeletedMessages(context, Integer.parseInt(total.trim()));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "bad total_deleted: " + total);
                    }
                }
            } else {
                onMessage(context, intent);
            }
        } else if (ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            String error = intent.getStringExtra("error");
            if (registrationId != null) {
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                // Passes the value of the unregistered extra; the library instead clears the
                // registration id it had stored and passes that.
                onUnregistered(context, unregistered);
            } else if (error != null) {
                if (!(ERROR_SERVICE_NOT_AVAILABLE.equals(error) && onRecoverableError(context, error))) {
                    onError(context, error);
                }
            }
        } else {
            Log.w(TAG, "ignored intent with action " + action);
        }
    }
}
