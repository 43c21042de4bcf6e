/*
 * Covers the home screen and the three push entry points. It checks the tile layout, the news
 * marker, the rotating background and the token upload on start, and which screen each tile opens
 * or the alert when a permission is missing. For pushes it checks the FCM notification, the token
 * sent on refresh, and the GCM notification with its dialog. Tests that check uploaded tokens use
 * a server of their own; the static MainActivity timer is cancelled after each test.
 */
package travel.itours.miyoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import apistub.ApiServer;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home screen, FCM message, token refresh and GCM message. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndPushTest extends ApiTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Used to read the channels and notifications the app posts.
	 */
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	// A server of this test's own, so the tokens it records come from this test alone.
	private ApiServer freshServer() throws Exception {
		// Only apiUri moves to the new server; image and base hosts stay on the shared one, and
		// ApiTestBase resets apiUri before the next test.
		ApiServer s = ApiServer.start(0);
		YoshizouUtil.apiUri = "127.0.0.1:" + s.port();
		return s;
	}

	private ActivityController<MainActivity> home() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// The home screen gets window focus, as on a device, before the wait for its two
		// downloads.
		c.windowFocusChanged(true);
		await(MainActivity.downloadTask);
		await(MainActivity.downloadTask2);
		return c;
	}

	private int shownBg() {
		RelativeLayout bg = MainActivity.bg0View;
		// The last child of bg0View is the background drawn on top; the resource its drawable came
		// from tells which image is showing.
		return shadowOf(bg.getChildAt(bg.getChildCount() - 1).getBackground()).getCreatedFromResId();
	}

	// Stops this test's background rotation, so its ticks do not run into other tests.
	@After
	public void stopRotation() {
		// The timer is static and outlives the activity, so without this cancel its ticks would
		// run on in later tests.
		if (MainActivity.timer != null) MainActivity.timer.cancel();
	}

	@Test
	public void homeScreenLaysOutTilesRotatesBackgroundShowsNewsAndSendsToken() throws Exception {
		ApiServer s = freshServer();
		MainActivity a = home().get();
		float per = MainActivity.per;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) a.findViewById(R.id.top_btn_9).getLayoutParams();
		// Sizes are design pixels times per, truncated: with per 1.5, 181 gives 271 (from 271.5).
		assertEquals((int) (181 * per), lp.width);
		assertEquals((int) (230 * per), lp.leftMargin);
		assertEquals(View.VISIBLE, a.findViewById(R.id.top_news).getVisibility());
		// Starting the home screen must have sent this device's token to the server.
		assertTrue(s.tokens().contains(FirebaseInstanceId.getInstance().getToken()));
		assertEquals("news", nm.getNotificationChannel("news").getId());
		// After 16 the next tick (every 5 s) wraps to 11.
		MainActivity.bg0No = 6;
		long end = System.currentTimeMillis() + 8000;
		// Polls for up to 8 s, longer than one 5 s tick.
		while (shownBg() != R.drawable.top_bg11 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(R.drawable.top_bg11, shownBg());
		s.stop();
	}

	@Test
	public void newsMarkerHiddenWhenAnswerLacksCount() {
		ActivityController<MainActivity> c = home();
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.top_news).getVisibility());
		// An address the request cannot reach, so the top data answer has no count.
		YoshizouUtil.apiUri = "127.0.0.1:1";
		// resume starts a new downloadTask2 for the top data.
		c.pause().resume();
		await(MainActivity.downloadTask2);
		assertEquals(View.GONE, c.get().findViewById(R.id.top_news).getVisibility());
	}

	@Test
	public void tilesOpenTheirScreens() {
		// All three permissions granted, so no tile is held back by a permission check.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		MainActivity a = home().get();
		ShadowActivity sa = shadowOf(a);
		Class<?>[] screens = {SpotSearchActivity.class, SpotSearchActivity.class, SpotSearchActivity.class, SpotSearchActivity.class,
				MyNaviActivity.class, StampListActivity.class, WithPhotoActivity.class, InfoActivity.class, CampaignListActivity.class, WebActivity.class};
		// Tiles 1-4 open spot search with topGenre equal to the tile number; tile 10 opens
		// WebActivity on link.php.
		for (int tile = 1; tile <= 10; tile++) {
			a.findViewById(a.getResources().getIdentifier("top_btn_" + tile, "id", a.getPackageName())).performClick();
			Intent i = sa.getNextStartedActivity();
			assertEquals("tile " + tile, screens[tile - 1].getName(), i.getComponent().getClassName());
			if (tile <= 4) assertEquals(tile, i.getIntExtra("topGenre", 0));
			if (tile == 10) assertEquals("http://" + YoshizouUtil.baseDomain + "/link.php", i.getStringExtra("url"));
		}
	}

	@Test
	public void missingPermissionIsRequestedAndItsTileShowsAlert() {
		// Camera granted, location not: the home screen asks for the two location permissions.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		MainActivity a = home().get();
		assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
				Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
		shadowOf(a).clearNextStartedActivities();
		// Tile 7 needs the missing permission, so it shows an alert instead of starting a screen.
		a.findViewById(R.id.top_btn_7).performClick();
		assertEquals("権限エラー", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void fcmMessageShowsNewsNotificationOpeningHome() throws Exception {
		Intent msg = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
				.putExtra("title", "お知らせ").putExtra("body", "新着").putExtra("badge", "3");
		// Checks the manifest routes the FCM action to this service.
		assertEquals(MyFirebaseMessagingService.class.getName(), app.getPackageManager().resolveService(msg, 0).serviceInfo.name);
		Robolectric.buildService(MyFirebaseMessagingService.class, msg).create().startCommand(0, 1);
		// News notifications are posted under id 10.
		Notification n = shadowOf(nm).getNotification(10);
		assertEquals("news", n.getChannelId());
		assertEquals("お知らせ", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("新着", n.extras.getString(Notification.EXTRA_TEXT));
		// The badge text "3" becomes the notification's number.
		assertEquals(3, n.number);
		// A message without a badge is shown as well.
		Intent plain = new Intent(msg).putExtra("body", "続報");
		plain.removeExtra("badge");
		// Posted again under id 10, replacing the first notification.
		Robolectric.buildService(MyFirebaseMessagingService.class, plain).create().startCommand(0, 2);
		n = shadowOf(nm).getNotification(10);
		assertEquals("続報", n.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification opens the home screen.
		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tokenRefreshSendsTokenToServer() throws Exception {
		ApiServer s = freshServer();
		Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
		assertEquals(MyInstanceIDListenerService.class.getName(), app.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
		// The refresh service is started as the system would on a new token.
		Robolectric.buildService(MyInstanceIDListenerService.class, refresh).create().startCommand(0, 1);
		String token = FirebaseInstanceId.getInstance().getToken();
		// The token is sent in the background, so the test polls the server's record for up to 20
		// s.
		long end = System.currentTimeMillis() + 20000;
		while (!s.tokens().contains(token) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(s.tokens().contains(token));
		s.stop();
	}

	@Test
	public void gcmMessageOpensDialogWhoseButtonOpensHome() {
		Intent msg = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "イベント開催");
		// onHandleIntent is called directly on the built service rather than through its worker
		// thread.
		Robolectric.buildService(GCMIntentService.class, msg).create().get().onHandleIntent(msg);
		// The GCM notification's id is the value of R.string.app_name.
		assertTrue(shadowOf(nm).getNotification(R.string.app_name) != null);
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(CallDialogActivity.class.getName(), dialog.getComponent().getClassName());
		CallDialogActivity d = Robolectric.buildActivity(CallDialogActivity.class, dialog).setup().get();
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("イベント開催", shadowOf(ad).getMessage());
		// The positive button must open the home screen and finish the dialog activity.
		ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertTrue(d.isFinishing());
	}
}
