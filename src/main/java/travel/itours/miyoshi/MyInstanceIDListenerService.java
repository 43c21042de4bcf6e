package travel.itours.miyoshi;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "MyInstanceIDListenerService";
    private static final String CHANNEL = "itours";

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Only the event is logged, never the token value.
        Log.d(TAG, "Refreshed token");

        //インスタンス登録
        registerInstallation(refreshedToken);
    }
    /**
     * Sends the token to the server and keeps it as the device id.
     *
     * @param token The new token.
     */
    public static synchronized void registerInstallation(final String token) {
        DataDownloadTask downloadTask = new DataDownloadTask();
        downloadTask.mode = "0";
        downloadTask.returnId = 1001;
        downloadTask.deviceToken = token;
        // The device id takes the new token before the upload runs, so it holds the token even if
        // the upload fails.
        YoshizouUtil.deviceId = token;
        downloadTask.execute();
    }
}
