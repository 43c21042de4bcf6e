/*
 * Calls shopDataObject and DownloadImageTask directly, without a screen: list order from the
 * ApiServer, empty results when the server answers 500 or is gone, and which DownloadImageTask
 * callback fires with which returnId. The test itself is the DownloadImageTaskCallback and records
 * the last bitmap and ids in its fields.
 */
package travel.itours.miyoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** shopDataObject and DownloadImageTask paths the screens' tests do not reach. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends ApiTestBase implements DownloadImageTaskCallback {
	Bitmap loaded;
	/**
	 * -1 means the callback has not been called.
	 */
	int okId = -1, failedId = -1;

	public void onSuccessDownloadImage(Bitmap bitmap, int returnId) { loaded = bitmap; okId = returnId; }
	public void onFailedDownloadImage(int returnId) { failedId = returnId; }

	@Test
	public void listKeepsTheServersOrder() throws Exception {
		shopDataObject d = new shopDataObject();
		d.shopId = "1"; // course 1: spots 1, 2, 7, 3
		d.loadShopList();
		assertEquals(Arrays.asList("1", "2", "7", "3"), shopDataObject.shopList);
		// field_1001 holds the spot's name in the row data.
		assertEquals("展望の丘", ((JSONObject) shopDataObject.shopData.get("7")).getString("field_1001"));
	}

	@Test
	public void failedRequestLeavesTheListsEmpty() throws Exception {
		// A server answering 500 with a well-formed list, then the same port closed.
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The body is a valid list, so only the 500 status can be why the collections stay empty.
		byte[] body = "{\"errCode\":0,\"data\":{\"1\":{\"id\":1,\"title\":\"x\"}},\"order\":[\"1\"]}".getBytes(StandardCharsets.UTF_8);
		bad.createContext("/", ex -> { ex.sendResponseHeaders(500, body.length); ex.getResponseBody().write(body); ex.close(); });
		bad.start();
		// Set before loadAndExpectNothing builds its instance, because authority is read at
		// construction.
		YoshizouUtil.apiUri = "127.0.0.1:" + bad.getAddress().getPort();
		loadAndExpectNothing();
		bad.stop(0);
		// Same port with no server: the request fails in execute instead of with a status.
		loadAndExpectNothing();
	}

	private static void loadAndExpectNothing() {
		// The constructor already empties the static collections, so emptiness afterwards shows
		// the loads added nothing.
		shopDataObject d = new shopDataObject();
		d.loadInfoList();
		assertTrue(shopDataObject.shopList.isEmpty() && shopDataObject.shopData.isEmpty());
		assertNull(d.rootObject);
		d.loadStampDetail();
		assertTrue(shopDataObject.shopList.isEmpty() && shopDataObject.shopData.isEmpty());
		assertNull(d.jsonObject);
	}

	// Nothing in the app starts DownloadImageTask; driven here as its callback contract says.
	@Test
	public void downloadImageTaskReportsSuccessAndFailureWithItsReturnId() {
		DownloadImageTask ok = new DownloadImageTask(RuntimeEnvironment.getApplication(), this);
		ok.returnId = 7;
		ok.execute("http://" + YoshizouUtil.imgDomain + "/photo/frame1.png");
		await(ok);
		assertEquals(7, okId);
		// 16 is the width of the frame image the server sends.
		assertEquals(16, loaded.getWidth());

		DownloadImageTask bad = new DownloadImageTask(RuntimeEnvironment.getApplication(), this);
		bad.returnId = 8;
		bad.execute("http://" + YoshizouUtil.imgDomain + "/no-such-page");
		await(bad);
		assertEquals(8, failedId);
		// okId is still 7, showing a failure calls only onFailedDownloadImage.
		assertEquals(7, okId);
	}
}
