/*
 * Checks the spot search screen reached from the home tiles. It covers the genre checks a tile
 * presets, the markers a search returns, list and AR modes, radius steps, a keyword dialog, and a
 * search that answers before the map exists. open() goes through the home screen, so the search
 * starts from the exact intent a tile builds. The other helpers read marker titles in map order,
 * take the detail intent a tap starts and return its ShopId, and read a genre row's mark. Much of
 * the screen's state is in static fields of SpotSearchActivity, so tests read, set or clear them
 * directly.
 */
package travel.itours.miyoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** Spot search from the home tiles 1-4 (map, list, AR, genre panel, keyword, range). */
@RunWith(RobolectricTestRunner.class)
public class SpotSearchTest extends ApiTestBase {

	/** Home screen, tap tile N, start the spot search it asks for. */
	static ActivityController<SpotSearchActivity> open(int tile) {
		// Both home downloads are awaited before the tap. The tile's view id is looked up by the
		// resource name top_btn_N, so open(3) clicks top_btn_3.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(MainActivity.downloadTask);
		await(MainActivity.downloadTask2);
		main.findViewById(main.getResources().getIdentifier("top_btn_" + tile, "id", main.getPackageName())).performClick();
		// The search activity is built from the intent the home tap started, so it gets exactly
		// the extras the tile set.
		return Robolectric.buildActivity(SpotSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	static List<String> markers() {
		List<String> t = new ArrayList<>();
		// Titles come in the map's marker order, and the assertions compare them as ordered lists.
		for (Marker m : SpotSearchActivity.googleMap.getMarkers()) t.add(m.getTitle());
		return t;
	}

	static String tapped(SpotSearchActivity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Fails unless the tap opened the detail screen; the ShopId extra tells which spot was
		// opened.
		assertEquals(ShopDetailActivity.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("ShopId");
	}

	static boolean checked(SpotSearchActivity a, int row) {
		ViewGroup g = a.findViewById(row);
		// A genre row counts as checked when its last child, the mark, is visible.
		return g.getChildAt(g.getChildCount() - 1).getVisibility() == View.VISIBLE;
	}

	@Test
	public void mapListAndArFromTile1() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(34.8141); // 100 m south of spot 1, 630 m from spot 2
		here.setLongitude(132.845);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Both sensors are added to the manager before the activity is built; events for them are
		// sent by hand in AR mode below.
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(mag);

		ActivityController<SpotSearchActivity> c = open(1);
		SpotSearchActivity a = c.get();
		// Tile 1 preselects genres 101-109; genre 105 (spot 7) is unchecked, then searched.
		assertTrue(checked(a, 4101) && checked(a, 4109) && !checked(a, 4110) && !checked(a, 4100));
		// Clicking a checked row unchecks it, so only 4105 goes off and the other preset rows stay
		// on.
		a.findViewById(4105).performClick();
		assertTrue(!checked(a, 4105));
		a.findViewById(183).performClick();
		await(SpotSearchActivity.ht);
		// With genre 105 off the search gives two spots, in the order the server lists them.
		assertEquals(List.of("中央公園", "歴史資料館"), markers());
		// Marker index 1 is the second spot, so its info window opens ShopId 2.
		SpotSearchActivity.googleMap.getOnInfoWindowClickListener().onInfoWindowClick(SpotSearchActivity.googleMap.getMarkers().get(1));
		assertEquals("2", tapped(a));

		// List mode: a row per spot.
		ViewGroup bar = a.findViewById(R.id.mapBarLayout);
		// Bar child 1 opens the mode choice, and viewModeChangeBtn2 switches to the list.
		bar.getChildAt(1).performClick();
		a.findViewById(R.id.viewModeChangeBtn2).performClick();
		assertEquals(2, SpotSearchActivity.listView.getAdapter().getCount());
		// The row is built through the adapter directly, with no recycled view.
		View row = SpotSearchActivity.listView.getAdapter().getView(0, null, SpotSearchActivity.listView);
		assertEquals("中央公園", ((TextView) row.findViewById(R.id.shop_name)).getText().toString());
		shadowOf(SpotSearchActivity.listView).performItemClick(0);
		assertEquals("1", tapped(a));

		// AR mode: 200 m shows spot 1 only; facing north puts it mid-screen.
		bar.getChildAt(1).performClick();
		a.findViewById(R.id.viewModeChangeBtn3).performClick();
		// Only one label: spot 1 at about 100 m is inside the radius AR starts with, and spot 2 at
		// about 630 m is outside it.
		assertEquals(1, SpotSearchActivity.arViews.size());
		ARSphericalView label = (ARSphericalView) SpotSearchActivity.arViews.get(0);
		assertEquals("中央公園", label.name);
		// Gravity of 9.81 along y means the device is held upright; the magnetic event that
		// follows sets the heading the label is placed by.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 9.81f, 0}).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] {0, -40f, -20f}).build());
		// Spot 1 is due north of the fix, with the same longitude and 0.0009 degrees more
		// latitude, about 100 m. With a north heading it lands within 10 px of the screen centre.
		assertEquals(a.screenWidth / 2, label.posX, 10);
		// East puts it off to the left.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] {-20f, -40f, 0}).build());
		// With an east heading, spot 1 is 90 degrees to the left and outside the view, so posX
		// goes negative.
		assertTrue(label.posX < 0);
		// Four steps up on 105 reach the 1 km radius, which also takes in spot 2 at about 630 m.
		// One step down on 104 gives 500 m and drops spot 2 again.
		for (int i = 0; i < 4; i++) a.findViewById(105).performClick();
		assertEquals("情報表示\n(半径1km)", SpotSearchActivity.lengthView.getText().toString());
		assertEquals(2, SpotSearchActivity.arViews.size());
		a.findViewById(104).performClick();
		assertEquals("情報表示\n(半径500m)", SpotSearchActivity.lengthView.getText().toString());
		assertEquals(1, SpotSearchActivity.arViews.size());
		((View) SpotSearchActivity.arViews.get(0)).performClick();
		// The AR label is a view, and its click opens the detail just as a marker or a list row
		// does.
		assertEquals("1", tapped(a));
		c.pause().stop().destroy();
	}

	@Test
	public void modesBeforeTheFirstSearchAndASearchBeforeTheMap() {
		SpotSearchActivity._shopList = null; // as on a fresh start: no search has answered yet
		SpotSearchActivity a = open(1).get();
		ViewGroup bar = a.findViewById(R.id.mapBarLayout);
		bar.getChildAt(1).performClick();
		a.findViewById(R.id.viewModeChangeBtn2).performClick();
		// With no answer yet, the list adapter is empty; it does not fail on the null list.
		assertEquals(0, SpotSearchActivity.listView.getAdapter().getCount());
		bar.getChildAt(1).performClick();
		// Back to map mode before the search.
		a.findViewById(R.id.viewModeChangeBtn1).performClick();

		// The search answers before the map is ready; the markers come with the map.
		GoogleMap map = SpotSearchActivity.googleMap;
		// The map is saved and the static field cleared, so the search result has no map.
		// onMapReady, given the same map back, must then add the markers.
		SpotSearchActivity.googleMap = null;
		a.findViewById(183).performClick();
		await(SpotSearchActivity.ht);
		a.onMapReady(map);
		// Three markers, not two: this test leaves genre 105 checked, so spot 7 is included.
		assertEquals(List.of("中央公園", "歴史資料館", "展望の丘"), markers());
	}

	@Test
	public void tile3LoadsAtOnceAllAndKeywordReload() {
		ActivityController<SpotSearchActivity> c = open(3);
		SpotSearchActivity a = c.get();
		// Tile 3 searches on its own at setup, so only ht is awaited, with no click.
		await(SpotSearchActivity.ht);
		// Genres 127-128: spots 5 and 8; spot 8 has no lat/lon and gets no marker.
		assertEquals(2, SpotSearchActivity._shopList.size());
		assertEquals(List.of("川辺の宿"), markers());

		// "all" clears the checks; the search button loads every spot (6 of 8 have a place).
		ViewGroup bar = a.findViewById(R.id.mapBarLayout);
		// After bar child 2, clicking 4100 turns it on and turns both of tile 3's genres off.
		bar.getChildAt(2).performClick();
		a.findViewById(4100).performClick();
		assertTrue(checked(a, 4100) && !checked(a, 4127) && !checked(a, 4128));
		a.findViewById(183).performClick();
		await(SpotSearchActivity.ht);
		// All 8 spots come back but only 6 markers appear, because the two spots without
		// coordinates get none.
		assertEquals(8, SpotSearchActivity._shopList.size());
		assertEquals(6, markers().size());

		bar.getChildAt(3).performClick();
		// Bar child 3 opens a dialog with a text field; its positive button runs a new search with
		// that text.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.inputText)).setText("カフェ");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the dialog's click finish before ht is awaited.
		shadowOf(Looper.getMainLooper()).idle();
		await(SpotSearchActivity.ht);
		// The server matches the keyword against the spot's name and list texts; only one spot
		// holds it, so one marker remains.
		assertEquals(List.of("駅前カフェ"), markers());
	}
}
