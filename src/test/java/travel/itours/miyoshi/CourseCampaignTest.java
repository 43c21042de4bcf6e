/*
 * Drives the course and campaign screens end to end against the ApiServer: a home tile starts a
 * list screen, a list row starts a detail screen, and detail controls start the navigation map or
 * a spot detail. Each step builds the next activity from the intent the previous one started, read
 * from Robolectric's shadow, then awaits the static task field that screen loads through. Expected
 * names, ids and coordinates come from the server's fixed data.
 */
package travel.itours.miyoshi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Model courses and campaigns, from their home tiles to a spot's detail. */
@RunWith(RobolectricTestRunner.class)
public class CourseCampaignTest extends ApiTestBase {

	private static Intent tapTile(int id) {
		// A fresh home screen per call; the started intent is only captured, not launched.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	// Taps row pos of the list and returns the intent it started.
	private static Intent tapRow(Activity a, int pos) {
		ListView list = a.findViewById(R.id.navilist);
		// Checking the row count first makes a wrong list fail here rather than in the click.
		assertEquals(2, list.getAdapter().getCount());
		// A newly built row view is passed as the clicked view; position and id are both pos.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	// The texts of the course/campaign detail's spot rows, in order.
	private static List<String> rows(Activity a) {
		// Only TextView children are collected, so the start button and other controls are
		// skipped; each spot gives two texts, its name first.
		ViewGroup line = a.findViewById(R.id.courcedetail_line);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < line.getChildCount(); i++)
			if (line.getChildAt(i) instanceof TextView)
				out.add(((TextView) line.getChildAt(i)).getText().toString());
		return out;
	}

	private static GoogleMap map(Activity a) {
		GoogleMap[] m = new GoogleMap[1];
		((MapFragment) a.getFragmentManager().findFragmentById(1010)).getMapAsync(g -> m[0] = g);
		return m[0];
	}

	@Test
	public void tile5CourseListDetailAndNaviMap() {
		Intent i = tapTile(R.id.top_btn_5);
		MyNaviActivity list = Robolectric.buildActivity(MyNaviActivity.class, i).setup().get();
		// The course list is filled only after its download task has posted its result.
		await(MyNaviActivity.ht);
		ListView lv = list.findViewById(R.id.navilist);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("まちなか散策コース", ((TextView) row.findViewById(R.id.shop_name)).getText().toString());

		i = tapRow(list, 0);
		assertEquals("1", i.getStringExtra("CourceId"));
		CourceDetailActivity detail = Robolectric.buildActivity(CourceDetailActivity.class, i).setup().get();
		await(CourceDetailActivity.downloadTask);
		assertEquals("まちなか散策コース", ((TextView) detail.findViewById(R.id.courcedetail_cource_name)).getText().toString());
		assertEquals("公園から資料館、丘をめぐって、そばで締めるコース。",
				((TextView) detail.findViewById(R.id.courcedetail_description)).getText().toString());
		List<String> texts = rows(detail);
		// Four spots with two texts each make eight entries.
		assertEquals(8, texts.size());
		assertEquals(List.of("中央公園", "歴史資料館", "展望の丘", "そば処 川霧"),
				List.of(texts.get(0), texts.get(2), texts.get(4), texts.get(6)));
		// The view with id 2007 in the detail must open spot 7.
		detail.findViewById(2007).performClick();
		assertEquals("7", shadowOf(detail).getNextStartedActivity().getStringExtra("ShopId"));

		ViewGroup line = detail.findViewById(R.id.courcedetail_line);
		line.getChildAt(line.getChildCount() - 2).performClick(); // the start button
		i = shadowOf(detail).getNextStartedActivity();
		assertEquals(MyNaviDoActivity.class.getName(), i.getComponent().getClassName());
		MyNaviDoActivity navi = Robolectric.buildActivity(MyNaviDoActivity.class, i).setup().get();
		// await reads the field once, so if a second task is assigned to ht after the first one
		// finishes, only this second call waits for it.
		await(MyNaviDoActivity.ht);
		await(MyNaviDoActivity.ht);
		assertEquals("まちなか散策コース", MyNaviDoActivity.courceName.getText().toString());
		List<Marker> markers = map(navi).getMarkers();
		// Markers follow course order 1, 2, 7, 3, so index 2 is spot 7.
		assertEquals(4, markers.size());
		assertEquals("展望の丘", markers.get(2).getTitle());
		assertEquals(34.835, markers.get(2).getPosition().latitude, 1e-9);
		// Calls the registered listener directly, as a tap on the info window would.
		map(navi).getOnInfoWindowClickListener().onInfoWindowClick(markers.get(2));
		Intent spot = shadowOf(navi).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), spot.getComponent().getClassName());
		assertEquals("7", spot.getStringExtra("ShopId"));
	}

	@Test
	public void courseSpotsWithoutLatLonGetNoMarkers() {
		// Opens course 2 directly, without the home tile or the list.
		Intent i = new Intent().putExtra("CourceId", "2");
		MyNaviDoActivity navi = Robolectric.buildActivity(MyNaviDoActivity.class, i).setup().get();
		await(MyNaviDoActivity.ht);
		await(MyNaviDoActivity.ht);
		assertEquals("体験とバスのコース", MyNaviDoActivity.courceName.getText().toString());
		// Spots without lat/lon must not become markers, so the map stays empty.
		assertEquals(0, map(navi).getMarkers().size());
	}

	@Test
	public void tile9CampaignListDetailAndSpot() {
		Intent i = tapTile(R.id.top_btn_9);
		CampaignListActivity list = Robolectric.buildActivity(CampaignListActivity.class, i).setup().get();
		// The campaign list must have loaded before tapRow counts its two rows.
		await(CampaignListActivity.ht);

		i = tapRow(list, 0);
		assertEquals(CampaignDetailActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<CampaignDetailActivity> c = Robolectric.buildActivity(CampaignDetailActivity.class, i).setup();
		await(CampaignDetailActivity.downloadTask);
		CampaignDetailActivity detail = c.get();
		assertEquals("グルメ割引キャンペーン", ((TextView) detail.findViewById(R.id.courcedetail_cource_name)).getText().toString());
		// Campaign rows give the spot name and then its offer text.
		assertEquals(List.of("そば処 川霧", "クーポン提示で大盛り無料。", "駅前カフェ", "ドリンク1杯でスタンプ1個。"), rows(detail));
		detail.findViewById(2004).performClick();
		assertEquals("4", shadowOf(detail).getNextStartedActivity().getStringExtra("ShopId"));

		// Back from the spot: the rows are reloaded, not added again.
		c.pause().resume();
		// resume stores a new task in downloadTask, which is awaited here before the rows are
		// compared.
		await(CampaignDetailActivity.downloadTask);
		assertEquals(List.of("そば処 川霧", "クーポン提示で大盛り無料。", "駅前カフェ", "ドリンク1杯でスタンプ1個。"), rows(detail));
	}
}
