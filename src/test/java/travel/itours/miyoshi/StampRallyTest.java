/*
 * Walks the stamp rally from the home tiles. It covers opening a card from the list, each row's
 * action by type (share, post, quiz, photo, camera, QR), the points and complete button that
 * follow, and the framed photo saved to the media store. Each test starts on a new device id, and
 * the server's stamps(did) is asked directly which rows were stamped. Location comes from
 * simulated fixes and dialogs are answered by pressing their buttons; both are followed by idling
 * the main looper, so listeners and posted work run before the next check. The list and card
 * controllers are kept in fields so tests can pause and resume them around results.
 */
package travel.itours.miyoshi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Stamp rally, QR stamps and framed photos, from the home tiles 6 and 7. */
@RunWith(RobolectricTestRunner.class)
public class StampRallyTest extends ApiTestBase {
	/**
	 * Set by openCard, so a test can pause and resume the list or the card around another screen.
	 */
	ActivityController<StampListActivity> list;
	ActivityController<StampActivity> card;
	/**
	 * The device id the server files this test's stamps under.
	 */
	String did;

	@Before
	public void freshDevice() throws Exception {
		// The device id is kept for the process; a new one per test keeps the stamps apart.
		java.lang.reflect.Field f = YoshizouUtil.class.getDeclaredField("uuid");
		f.setAccessible(true);
		f.set(null, null);
		// did is read after the reset, so it is the id this test's stamps are checked against.
		did = YoshizouUtil.getUUID(RuntimeEnvironment.getApplication());
		// Camera and location are both granted, so rows that need either go ahead instead of
		// alerting.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	private static LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static MainActivity home(int tile) {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.windowFocusChanged(true);
		c.get().findViewById(tile).performClick();
		return c.get();
	}

	/** Home tile 6, the card list, then the card at position i. */
	private StampActivity openCard(int i) {
		MainActivity main = home(R.id.top_btn_6);
		list = Robolectric.buildActivity(StampListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		// Each screen's static ht is awaited after setup so its rows exist before any click.
		await(StampListActivity.ht);
		((ViewGroup) StampListActivity.scrollView.getChildAt(i)).getChildAt(0).performClick();
		// The card intent was started by the list but is read through main's shadow. Robolectric
		// keeps one queue of started activities for the whole app.
		card = Robolectric.buildActivity(StampActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		await(StampActivity.ht);
		return card.get();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	/** A row of the card: 0 the row (its picture), 1 the action button, 2 the title. */
	private static ViewGroup row(String title) {
		// Throws a NullPointerException if no view shows the title, so a missing row fails the
		// test there.
		return (ViewGroup) find(StampActivity.scrollView, title).getParent();
	}

	/** The complete button, last on the card, or null. */
	private static View completeButton() {
		ViewGroup ll = (ViewGroup) StampActivity.scrollView.getChildAt(0);
		// The card's rows sit in one layout inside scrollView. Its last child holds the button
		// once the card is complete and is empty before that.
		ViewGroup last = (ViewGroup) ll.getChildAt(ll.getChildCount() - 1);
		return last.getChildCount() > 0 ? last.getChildAt(0) : null;
	}

	private static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// Accuracy is 10 m. Idling runs the location listener, so whatever the fix triggers has
		// happened by the time fix returns.
		l.setAccuracy(10);
		shadowOf(locations()).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// Idling lets work the button posts run before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String shown() {
		// Reads the latest dialog of any kind, so it must be called before another dialog opens.
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void cardRowsActByTypeAndRecordStamps() {
		StampActivity a = openCard(0);
		// The list shows the card title and the card shows its description, so both screens have
		// loaded.
		assertNotNull(find(StampListActivity.scrollView, "川辺めぐりラリー"));
		assertNotNull(find(StampActivity.scrollView, "30ポイントで記念品と交換できます。"));
		((ViewGroup) find(StampActivity.scrollView, "現在のポイント:0").getParent()).getChildAt(1).performClick();
		// The button beside the point count opens the help page for card 1.
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").endsWith("/stamp_help.php?id=1"));
		// Child 0 of a row, its picture, opens the spot detail; for this row that is spot 2.
		row("資料館をシェア").getChildAt(0).performClick();
		assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("ShopId"));

		row("資料館をシェア").getChildAt(1).performClick();
		// The share row asks in a dialog; its neutral button sends the row title as text to a
		// fixed package.
		press(AlertDialog.BUTTON_NEUTRAL);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND + " com.twitter.android 資料館をシェア", share.getAction() + " " + share.getPackage() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
		// Once the share is recorded the card reloads: points go from 0 to 5 and the row's button
		// loses its listener, so a row is stamped only once.
		await(StampActivity.ht);
		assertNotNull(find(StampActivity.scrollView, "現在のポイント:5"));
		assertFalse(row("資料館をシェア").getChildAt(1).hasOnClickListeners());
		// The post row has no dialog: one click stamps it, and 5 more points make 10.
		row("そば処で投稿").getChildAt(1).performClick();
		await(StampActivity.ht);
		assertNotNull(find(StampActivity.scrollView, "現在のポイント:10"));
		// The server holds rows 12 and 14, the share and post rows, for this did.
		assertEquals(new HashSet<>(Arrays.asList("12", "14")), server.stamps(did));
		// At 10 points there is still no complete button.
		assertNull(completeButton());

		row("資料館クイズ").getChildAt(1).performClick();
		// The quiz row waits for a fix. This one is accepted, and the quiz page gets the did, card
		// id 1 and the row id as stamp_id 13.
		fix(34.8182, 132.8497);
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").endsWith("/quiz.php?did=" + did + "&id=1&stamp_id=13"));
		row("中央公園で撮影").getChildAt(1).performClick();
		// At the first spot's coordinates the photo row starts WithPhotoActivity with frame 1, cmd
		// 2, the card id as stamp_id and the row id 11.
		fix(34.8150, 132.8450);
		Intent photo = shadowOf(a).getNextStartedActivity();
		assertEquals(WithPhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("1 2 1 11", photo.getIntExtra("frame_id", 0) + " " + photo.getIntExtra("cmd", 0) + " " + photo.getIntExtra("stamp_id", 0) + " " + photo.getIntExtra("id", 0));

		// Back on the list, another card loads its own rows.
		list.pause().resume();
		// Resuming the list reloads it; its second entry then opens the other card.
		await(StampListActivity.ht);
		((ViewGroup) StampListActivity.scrollView.getChildAt(1)).getChildAt(0).performClick();
		// Built from the intent read through a's shadow, which is the same app-wide queue.
		Robolectric.buildActivity(StampActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		await(StampActivity.ht);
		assertNotNull(find(StampActivity.scrollView, "宿のQRコード"));
	}

	@Test
	public void rowFartherThanItsLengthIsRefused() {
		StampActivity a = openCard(0);
		row("資料館クイズ").getChildAt(1).performClick();
		// 34.8150,132.8450 is about 560 m from the fix the quiz accepted in the test above. The
		// row refuses with a message ending in 200 and starts nothing.
		fix(34.8150, 132.8450);
		assertEquals("資料館クイズの近くにいないので参加できません。200", shown());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void cameraAndQrStampsCompleteTheCard() {
		StampActivity a = openCard(1);
		row("川辺で撮影").getChildAt(1).performClick();
		// Once its fix comes, the camera row starts an image capture for a result.
		fix(34.8093, 132.8555);
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The card is paused while the result is delivered and resumed afterwards, as the platform
		// treats a caller. The reload after the resume shows 10 points.
		card.pause();
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		card.resume();
		await(StampActivity.ht);
		assertNotNull(find(StampActivity.scrollView, "現在のポイント:10"));

		row("宿のQRコード").getChildAt(1).performClick();
		card.pause();
		// The QR row opens QrActivity, which starts a scanner intent for a result at setup.
		QrActivity qr = Robolectric.buildActivity(QrActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		IntentForResult scan = shadowOf(qr).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		// SCAN_RESULT QR-2-21 matches row 21 of card 2. A dialog confirms it, and its negative
		// button closes the scanner screen.
		shadowOf(qr).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-2-21"));
		await(QrActivity.ht);
		assertEquals("スタンプを獲得しました", shown());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(qr.isFinishing());
		card.resume();
		await(StampActivity.ht);
		// Camera row 23 and QR row 21 give 20 points, and the QR row's button loses its listener.
		assertNotNull(find(StampActivity.scrollView, "現在のポイント:20"));
		assertFalse(row("宿のQRコード").getChildAt(1).hasOnClickListeners());
		assertEquals(new HashSet<>(Arrays.asList("21", "23")), server.stamps(did));
		// At 20 points the card shows its complete button, which opens the completion page for
		// card 2 and this did.
		completeButton().performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").endsWith("/quiz_complete.php?id=2&did=" + did));
	}

	@Test
	public void wrongOrCancelledScanRecordsNothing() {
		StampActivity a = openCard(1);
		// First a wrong code, then a cancel with no data; each pass goes through a new QrActivity.
		for (Intent answer : new Intent[] { new Intent().putExtra("SCAN_RESULT", "QR-2-99"), null }) {
			row("宿のQRコード").getChildAt(1).performClick();
			QrActivity qr = Robolectric.buildActivity(QrActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
			// The null answer is sent with RESULT_CANCELED and the other with RESULT_OK.
			shadowOf(qr).receiveResult(shadowOf(qr).getNextStartedActivityForResult().intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
			if (answer != null) {
				// Only the wrong code gets a dialog; the cancel finishes the screen without one.
				assertEquals("QRコードが一致しません", shown());
				press(AlertDialog.BUTTON_NEGATIVE);
			}
			assertTrue(qr.isFinishing());
		}
		// Neither attempt stamped any row.
		assertTrue(server.stamps(did).isEmpty());
	}

	/**
	 * Native graphics so the JPEG and PNG are really decoded and drawn; the pixel checks below
	 * depend on that.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tile7FramesAndSavesThePhoto() throws Exception {
		MainActivity main = home(R.id.top_btn_7);
		WithPhotoActivity w = Robolectric.buildActivity(WithPhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The frame search uses this fix at the first spot's coordinates.
		fix(34.8150, 132.8450);
		await(WithPhotoActivity.downloadTask);
		ImageView frame = (ImageView) w.findViewById(200);
		// The frame drawable is set some time after the download, so this waits until it appears.
		await(() -> frame.getDrawable() != null);
		assertNotNull("the stand-in's frame is shown", frame.getDrawable());
		// 640 scaled by screenPer is the width the frame is laid out at.
		assertEquals("the frame spans the screen", (int) (640 * YoshizouUtil.screenPer), frame.getLayoutParams().width);
		CustomCameraView cv = WithPhotoActivity.cv;
		// surfaceCreated is called by hand; cv.camera is used just after.
		cv.surfaceCreated(cv.getHolder());
		// View 103 asks the camera to autofocus. The picture is then handed to the listener
		// directly as a green JPEG.
		w.findViewById(103).performClick();
		assertTrue(shadowOf(cv.camera).hasRequestedAutoFocus());
		w.mPicJpgListener.onPictureTaken(greenPhoto(), cv.camera);
		// Stored in the media store and no longer pending, with the frame over the photo.
		Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
		// The first media store row is the saved photo; IS_PENDING 0 means it has been published.
		Cursor row = w.getContentResolver().query(images, new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.IS_PENDING}, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals("pending", 0, row.getInt(1));
		Bitmap saved = BitmapFactory.decodeStream(w.getContentResolver().openInputStream(ContentUris.withAppendedId(images, row.getLong(0))));
		// x=2 falls inside the frame's border, which is 8 of 64 px or 12.5% of the width. The
		// centre falls in the clear middle, where the photo shows through.
		int edge = saved.getPixel(2, saved.getHeight() / 2), middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
		// The border colour is 0xFF3388CC, with blue 204 and green 136. The photo is pure green
		// with blue 0 before JPEG loss.
		assertTrue("frame border " + Integer.toHexString(edge), Color.blue(edge) > 150 && Color.green(edge) < 170);
		assertTrue("photo inside " + Integer.toHexString(middle), Color.green(middle) > 200 && Color.blue(middle) < 80);
		assertEquals("写真をスマートフォン内に保存しました。", shown());
		// The positive button finishes the save; after the ht wait the activity is finishing.
		press(AlertDialog.BUTTON_POSITIVE);
		await(WithPhotoActivity.ht);
		assertTrue(w.isFinishing());
	}

	/** The camera's picture: a plain green JPEG (the shadow camera's own picture is empty). */
	private static byte[] greenPhoto() {
		// 300 by 390 pixels at quality 95, so the green stays well above 200 after compression.
		Bitmap photo = Bitmap.createBitmap(300, 390, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		return jpeg.toByteArray();
	}

	@Test
	public void photoTakenBeforeTheFrameCameIsNotSaved() {
		// Only the image host changes; the frame search itself still answers.
		YoshizouUtil.imgDomain = "127.0.0.1:1"; // the frame image does not come
		MainActivity main = home(R.id.top_btn_7);
		WithPhotoActivity w = Robolectric.buildActivity(WithPhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		fix(34.8150, 132.8450);
		await(WithPhotoActivity.downloadTask);
		CustomCameraView cv = WithPhotoActivity.cv;
		cv.surfaceCreated(cv.getHolder());
		// There is no autofocus step: the picture comes straight in while there is still no frame
		// drawable.
		w.mPicJpgListener.onPictureTaken(greenPhoto(), cv.camera);
		assertEquals("写真を保存できませんでした。", shown());
		press(AlertDialog.BUTTON_POSITIVE);
		// Pressing OK on the failure leaves the activity open, unlike the saved case.
		assertFalse("no stamp is recorded", w.isFinishing());
	}

	@Test
	public void placeWithoutFrameShowsServerMsg() {
		MainActivity main = home(R.id.top_btn_7);
		WithPhotoActivity w = Robolectric.buildActivity(WithPhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// 34.8000,132.8000 is about 4.4 km from the spot where a frame was found. The search
		// answers with an error, and its message is shown as it comes.
		fix(34.8000, 132.8000);
		await(WithPhotoActivity.downloadTask);
		assertEquals("近くにフォトフレームがありません。", shown());
		// No frame view 200 is added when no frame is found.
		assertNull(w.findViewById(200));
	}
}
