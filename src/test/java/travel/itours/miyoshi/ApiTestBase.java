/*
 * Shared setup for the Robolectric tests: before each test it makes sure one ApiServer is running
 * and points YoshizouUtil's API, image and base hosts at it. The await helpers pump the main
 * looper so that results posted by the app's AsyncTasks reach the activities.
 */
package travel.itours.miyoshi;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import apistub.ApiServer;

import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;

/** Starts the API stand-in once and points the app at it; waits for the app's download tasks. */
public abstract class ApiTestBase {
	/**
	 * Static, so it is started once and shared by every test class in the run; nothing here stops
	 * it.
	 */
	static ApiServer server;

	@Before
	public void pointAtServer() throws Exception {
		if (server == null) {
			server = ApiServer.start(0);
			// The app's https images come from the stand-in's own certificate.
			HttpsURLConnection.setDefaultSSLSocketFactory(ApiServer.sslContext().getSocketFactory());
		}
		// Reset before every test, which undoes tests that point apiUri at another port.
		String host = "127.0.0.1:" + server.port();
		YoshizouUtil.apiUri = host;
		YoshizouUtil.imgDomain = host;
		YoshizouUtil.baseDomain = host;
	}

	/** Runs the main looper until the task has finished and posted its result. */
	static void await(AsyncTask<?, ?, ?> task) {
		// A null task counts as done, for screens whose task field was never set.
		await(() -> task == null || task.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Runs the main looper until done holds (at most 20 s). */
	static void await(BooleanSupplier done) {
		// 20 s deadline; on timeout it returns without failing and leaves the assertions to
		// report.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		// One last idle runs whatever the task posted in its final step.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
