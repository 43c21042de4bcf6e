package travel.itours.miyoshi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** News, WebActivity and WebChromeActivity. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndWebTest extends ApiTestBase {

	private static Intent clickTile(int id) {
		// A fresh home screen per call; the started intent is only captured.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void newsTileListsNewsWithLinkButtonsOnlyForItemsWithUrl() {
		Intent intent = clickTile(R.id.top_btn_8);
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
		await(InfoActivity.ht);
		// base: top spacer, then per item its title bar + body, a button row if it has a url, a spacer
		ViewGroup base = (ViewGroup) ((ViewGroup) info.findViewById(R.id.sagemon_scrollview)).getChildAt(0);
		List<String> seen = new ArrayList<>();
		MyImageButton button = null;
		// Index 0 is the top spacer; rows with three children are items with the title at 1 and
		// the body at 2, rows with one child are link buttons, and others are skipped.
		for (int i = 1; i < base.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) base.getChildAt(i);
			if (row.getChildCount() == 3) seen.add(((TextView) row.getChildAt(1)).getText() + "/" + ((TextView) row.getChildAt(2)).getText());
			if (row.getChildCount() == 1) { seen.add("button"); button = (MyImageButton) row.getChildAt(0); }
		}
		// Server order; only the first item has a url, so only it gets a button.
		assertEquals("[秋のスタンプラリー開始/まちなかスタンプラリーが始まりました。, button, "
				+ "周遊バス運行日のお知らせ/土日祝に運行します。, アプリを公開しました/観光スポットを地図で探せます。]", seen.toString());
		button.performClick();
		Intent view = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The button opens the item's url with ACTION_VIEW.
		assertEquals("http://example.com/news/3", view.getDataString());
	}

	@Test
	public void linkTileOpensLinkPageAndRoutesItsLinks() {
		Intent intent = clickTile(R.id.top_btn_10);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		WebView wv = web.findViewById(R.id.webView1);
		assertEquals("http://" + YoshizouUtil.baseDomain + "/link.php", shadowOf(wv).getLastLoadedUrl());
		WebViewClient client = shadowOf(wv).getWebViewClient();

		assertTrue(client.shouldOverrideUrlLoading(wv, "object://4/detail"));
		Intent detail = shadowOf(web).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("ShopId"));

		// Plain http links leave the app through ACTION_VIEW.
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://example.com/page"));
		Intent view = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://example.com/page", view.getAction() + " " + view.getDataString());

		// A file input on the page opens the picker, and the picked file goes back to the page.
		Uri[][] picked = new Uri[1][];
		// fileChooserParams is null here; returning true means the screen owns the callback.
		assertTrue(shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, v -> picked[0] = v, null));
		Intent get = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", get.getAction() + " " + get.getType());
		// Delivers the picked file through the activity's result handling back to the page's
		// callback.
		shadowOf(web).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
		assertArrayEquals(new Uri[] {Uri.parse("content://media/2")}, picked[0]);

		client.shouldOverrideUrlLoading(wv, "link://back");
		assertTrue(web.isFinishing());
	}

	@Test
	public void chromePageConfirmsFilePickerAndLinks() {
		// Set by hand because this screen is opened without the home screen having run.
		YoshizouUtil.screenPer = 1.125f; // set by the home screen in the app
		String url = "http://" + YoshizouUtil.baseDomain + "/form.php";
		ActivityController<WebChromeActivity> c = Robolectric.buildActivity(WebChromeActivity.class,
				new Intent().putExtra("url", url).putExtra("tabId", "3")).setup();
		WebChromeActivity act = c.get();
		WebView wv = act.findViewById(R.id.webView1);
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		// Changes the last loaded url, so a reload on resume would show up as form.php again.
		wv.loadUrl("about:blank"); // stands for the page having moved on
		c.pause().resume();
		assertEquals("loaded once", "about:blank", shadowOf(wv).getLastLoadedUrl());
		TextView notice = act.findViewById(R.id.topTextView);
		// The notice text starts with 【注意】 and its height comes from the screenPer set above.
		assertTrue(notice.getText().toString().startsWith("【注意】") && notice.getLayoutParams().height == 33);

		WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
		// Each button is checked against a fresh JsResult.
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			boolean[] confirmed = new boolean[1];
			JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
			assertTrue(chrome.onJsConfirm(wv, url, "送信しますか", result));
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("送信しますか", shadowOf(dialog).getMessage().toString());
			dialog.getButton(which).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric's JsResult records a cancel without calling the receiver
			assertEquals("confirmed, cancelled", which == DialogInterface.BUTTON_POSITIVE ? "true, false" : "false, true",
					confirmed[0] + ", " + shadowOf(result).wasCancelled());
		}

		Uri[][] picked = new Uri[1][];
		ValueCallback<Uri[]> cb = v -> picked[0] = v;
		assertTrue(chrome.onShowFileChooser(wv, cb, null));
		Intent get = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", get.getAction() + " " + get.getType());
		shadowOf(act).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		assertArrayEquals(new Uri[] {Uri.parse("content://media/1")}, picked[0]);

		WebViewClient client = shadowOf(wv).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(wv, "object://5"));
		assertEquals("5", shadowOf(act).getNextStartedActivity().getStringExtra("ShopId"));
		assertTrue(client.shouldOverrideUrlLoading(wv, "ihttp://example.com/a"));
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(WebActivity.class.getName() + " https://example.com/a", web.getComponent().getClassName() + " " + web.getStringExtra("url"));
	}
}
