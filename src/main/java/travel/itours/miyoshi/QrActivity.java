/*
 * onCreate reads StampId, subId and qr_id and launches the scanner for a result. onActivityResult
 * compares the scanned text with qr_id; on a match it starts a DataDownloadTask with mode 2, order
 * 3 and the device UUID. showShop sets the result to RESULT_OK and shows the success alert. Every
 * alert ends this screen through its OK button.
 */
package travel.itours.miyoshi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Reads a code with the barcode scanner app and records the stamp row with returnId 35 when it
 * equals qr_id. StampActivity reloads the card in its onResume after this screen closes.
 */
public class QrActivity extends Activity {
	/**
	 * Both fields point to the same instance: me is used for finish and setResult, ctx for the
	 * dialogs and the task.
	 */
	static Activity me;
	static Context ctx;
	static ProgressDialog mDialog;
	static DataDownloadTask ht;

	String stampId;
	String subId;
	String qrId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		me = this;
		ctx = this;
		mDialog = new ProgressDialog(this);

		Bundle extras = getIntent().getExtras();
		stampId = extras.getString("StampId");
		subId = extras.getString("subId");
		qrId = extras.getString("qr_id");

		try {
			// onActivityResult does not check request code 0, because this is the only request
			// made.
			startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
		} catch (ActivityNotFoundException e) {
			alert("QRコードリーダーアプリがインストールされていません");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan closes the screen without setting a result.
		if (resultCode != RESULT_OK) {
			finish();
		} else if (qrId.equals(data.getStringExtra("SCAN_RESULT"))) {
			mDialog.setCancelable(false);
			mDialog.setMessage("データを読み込み中です");
			mDialog.show();

			ht = new DataDownloadTask();
			ht.returnId = 35;
			ht.subId = subId;
			ht.shopId = stampId;
			ht.ctx = ctx;
			ht.mode = "2";
			ht.order = "3";
			ht.did = YoshizouUtil.getUUID(ht.ctx);
			ht.execute();
		} else {
			alert("QRコードが一致しません");
		}
	}

	/**
	 * Shows msg; OK closes this screen.
	 */
	static void alert(String msg) {
		// setCancelable(false) leaves OK as the only way out, so every alert ends with finish().
		new AlertDialog.Builder(ctx)
		.setMessage(msg)
		.setCancelable(false)
		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				me.finish();
			}
		})
		.show();
	}

	public static void showShop()
	{
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// Set before the alert, so the result is already recorded when OK finishes the activity.
		me.setResult(RESULT_OK);
		alert("スタンプを獲得しました");
	}
}
