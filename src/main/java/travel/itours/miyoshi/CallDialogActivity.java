/*
 * Shows an alert titled with the app name, with the message taken from the launching intent's
 * "msg" extra. Its single button closes the dialog, finishes this activity and starts
 * MainActivity.
 */
package travel.itours.miyoshi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class CallDialogActivity extends Activity {
    /**
     * These static fields are overwritten on every onCreate.
     */
    static String app_name;
    static String app_url;
    String title;
    String name;
    String action_id;
    String object_id;
    String action_type;
    String action_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app_name = getString(R.string.app_name);
        app_url = getPackageName();

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, so the launcher must supply the
        // "msg" extra.
        final String mess = extras.getString("msg");


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(app_name)
            .setPositiveButton("アプリを起動", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // finish only marks the activity to close, so startActivity in onClickStartBtn
                    // still runs from this context.
                    finish();
                    onClickStartBtn();
                }
            })
            .setMessage(mess);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    public void onClickStartBtn() {
        Intent intent = new Intent(CallDialogActivity.this, MainActivity.class);
        // The intent already names MainActivity, so ACTION_VIEW serves only as the action that
        // activity receives.
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

}
