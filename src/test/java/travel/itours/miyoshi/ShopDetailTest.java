/*
 * Drives the spot detail screen end to end under Robolectric. A detail is reached by tapping a map
 * marker's info window in the spot search. Its text rows, links, related tiles, coupon and resume
 * path are then checked against the answers the test base's server gives. The helpers open a
 * detail and wait for its load, find a view by its exact text, and click a row to read the intent
 * it starts. Started intents are taken in the order they were started, so each one a screen starts
 * must be taken before the next tap is checked.
 */
package travel.itours.miyoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/** The spot detail opened from a spot tap. */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailTest extends ApiTestBase {

	static ActivityController<ShopDetailActivity> open(Intent i) {
		// setup() takes the activity from create through resume, so its load is already running;
		// the await on the static downloadTask has to come before any view is read.
		ActivityController<ShopDetailActivity> c = Robolectric.buildActivity(ShopDetailActivity.class, i).setup();
		await(ShopDetailActivity.downloadTask);
		return c;
	}

	/** The first text view under v showing t; its row or tile is its parent. */
	static View find(View v, String t) {
		// Search is depth-first with children in index order, so when two views show the same text
		// the first one laid out is returned; only an exact match of the whole text counts.
		if (v instanceof TextView && t.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), t);
			if (f != null) return f;
		}
		return null;
	}

	/**
	 * The click goes to the text view's parent, not the text view. The intent returned is the next
	 * one started, which is null if the tap started nothing.
	 */
	static Intent tap(Activity a, View row) {
		((View) row.getParent()).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void detailFromMarkerTap() {
		Application app = RuntimeEnvironment.getApplication();
		// The permission and the enabled GPS provider are set before any activity is built;
		// couponWithoutPermissionAlerts grants nothing and so gets the permission alert.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SpotSearchActivity s = SpotSearchTest.open(1).get();
		// Clicking view 183 and awaiting ht fills the map. The info window of the first marker
		// then starts the detail for that spot, and its intent is taken on the next line.
		s.findViewById(183).performClick();
		await(SpotSearchActivity.ht);
		SpotSearchActivity.googleMap.getOnInfoWindowClickListener().onInfoWindowClick(SpotSearchActivity.googleMap.getMarkers().get(0));
		// No screen sets "play"; it is how a caller asks for the voice guide.
		ActivityController<ShopDetailActivity> first = open(shadowOf(s).getNextStartedActivity().putExtra("play", 1));
		ShopDetailActivity a = first.get();

		assertEquals("中央公園", ((TextView) a.findViewById(R.id.shopdetail_shop_name)).getText().toString());
		// Opened with play set, the detail at once starts a player screen whose url ends in the
		// spot's movie id 101. Taking that intent here also gets it out of the way of the row taps
		// below.
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").endsWith("/movie/player/?id=101"));
		ViewGroup contents = a.findViewById(R.id.contents);
		// Children of contents are read by position: index 1 is the photo pager and index 3 its
		// indicator, and both must agree on three pages.
		ViewFlow flow = (ViewFlow) contents.getChildAt(1);
		assertEquals(3, flow.getAdapter().getCount());
		assertEquals(3, ((CircleFlowIndicator) contents.getChildAt(3)).getPageCount());
		assertTrue(find(contents, "春は桜、秋は紅葉が楽しめます。") != null && find(contents, "駐車場20台。") != null);
		// Each tap returns its row's intent: the site as a view URI, the number as a tel URI, the
		// mail address in EXTRA_EMAIL, and the address as a geo URI built from the spot's own
		// coordinates 34.815,132.845 with zoom 15.
		assertEquals("http://example.com/park", tap(a, find(contents, "公式サイト")).getDataString());
		assertEquals("tel:0824-00-0001", tap(a, find(contents, "0824-00-0001")).getDataString());
		assertEquals(List.of("park@example.com"), List.of(tap(a, find(contents, "park@example.com")).getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("geo:34.815,132.845?q=34.815,132.845&z=15", tap(a, find(contents, "本町1-1")).getDataString());
		assertNull(find(contents, "管理メモ")); // type 4 is hidden
		// The detail map holds exactly one marker, and it sits on the spot itself.
		assertEquals(1, ShopDetailActivity.googleMap.getMarkers().size());
		assertEquals(34.815, ShopDetailActivity.googleMap.getMarkers().get(0).getPosition().latitude, 1e-9);

		// A related tile opens that spot; its coupon gets a fix and opens the coupon page.
		ViewGroup tiles = (ViewGroup) find(contents, "そば処 川霧").getParent();
		// The child at index 3 of the tile that holds that name takes the click, and this opens
		// the detail of spot 3.
		tiles.getChildAt(3).performClick();
		ShopDetailActivity coupon = open(shadowOf(a).getNextStartedActivity()).get();
		assertEquals("そば処 川霧", ((TextView) coupon.findViewById(R.id.shopdetail_shop_name)).getText().toString());
		contents = coupon.findViewById(R.id.contents);
		assertTrue("its only related spot is the second", find(contents, "中央公園") != null);
		// The coupon image is found from the holiday text: it is the second child after that text
		// in contents.
		View couponImage = contents.getChildAt(contents.indexOfChild(find(contents, "定休日 水曜日")) + 2);
		couponImage.performClick();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(34.8121);
		fix.setLongitude(132.8402);
		fix.setAccuracy(20);
		// The click alone starts nothing, because the coupon waits for a fix. simulateLocation
		// delivers the fix and idling the main looper runs the listener. The url then carries that
		// fix's 34.8121 and 132.8402, with id=3 for the spot.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		String url = shadowOf(coupon).getNextStartedActivity().getStringExtra("url");
		assertTrue(url, url.contains("/coupon_location.php?did=") && url.endsWith("&id=3&lat=34.8121&lon=132.8402"));

		// Back on the first spot, resumed again: it reloads its own spot into its own views, map kept.
		contents = a.findViewById(R.id.contents);
		// The old first child is kept to prove the resume rebuilt the rows: the first child after
		// the reload must be a different object.
		View before = contents.getChildAt(0);
		first.pause().resume();
		await(ShopDetailActivity.downloadTask);
		// shopId is static, and the coupon detail had set it to 3. After the first detail resumes
		// it is 1 again, so a resume reloads the activity's own spot.
		assertEquals("1", ShopDetailActivity.shopId);
		assertTrue(before != contents.getChildAt(0) && find(contents, "駐車場20台。") != null);
		// Map view 1010 survives the rebuild and is placed second to last among the new children.
		assertEquals(contents.getChildCount() - 2, contents.indexOfChild(a.findViewById(1010)));
	}

	@Test
	public void couponWithoutPermissionAlerts() {
		// This detail is built straight from an intent with ShopId 3, without the search, and no
		// location permission is granted in this test.
		ShopDetailActivity a = open(new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("ShopId", "3")).get();
		ViewGroup contents = a.findViewById(R.id.contents);
		contents.getChildAt(contents.indexOfChild(find(contents, "定休日 水曜日")) + 2).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The coupon click ends in the permission alert and starts no activity.
		assertEquals("権限エラー", shadowOf(d).getTitle().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
