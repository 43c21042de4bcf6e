/*
 * A runnable start rather than an assertion test: it starts MainActivity against the shared
 * ApiServer, waits for its two downloads, lays the window out at 720x1280 px, prints the view tree
 * and writes a PNG. NATIVE graphics mode makes the draw produce real pixels, and w360dp at xhdpi
 * (density 2) matches the 720 px width used for layout.
 */
package travel.itours.miyoshi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the API stand-in on a free port, then MainActivity under Robolectric as the
 * host, its data loaded, the home screen's views printed and saved as target/screen-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenRun extends ApiTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("API stand-in at http://127.0.0.1:" + server.port());
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.windowFocusChanged(true);
		await(MainActivity.downloadTask);
		await(MainActivity.downloadTask2);
		View root = c.get().getWindow().getDecorView();
		// Exact 720x1280 px, the qualifiers' 360x640 dp at xhdpi.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		print(c.get().findViewById(R.id.mainLayout), "");
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Written relative to the working directory; FileOutputStream throws if target does not
		// exist.
		try (FileOutputStream out = new FileOutputStream("target/screen-main.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/screen-main.png");
	}

	static void print(View v, String indent) {
		// Only ids in the app's resource package (top byte 0x7f) are named; ids set in code have
		// no entry name and getResourceEntryName would throw for them.
		String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
		System.out.println(indent + v.getClass().getSimpleName() + " " + id + (v.getVisibility() == View.VISIBLE ? " shown " : " hidden ")
				+ v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight());
		// Depth-first, two more spaces of indent per level.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
