/*
 * Computes each frame's sleep so that frames start frameTime apart; for example, at 30 fps
 * frameTime is 33333333 ns, and a frame that took 10 ms gets about 23.3 ms.
 */
package travel.itours.miyoshi;

/**
 * Paces a loop at a fixed frame rate. Call state() once per frame and sleep for the returned
 * nanoseconds; a frame that ran late gets 0.
 */
public class FPSManager {

	private final long frameTime;
	private long lastFrame;

	public FPSManager(int fps) {
		frameTime = 1000000000L / fps;
		lastFrame = System.nanoTime();
	}

	public long state() {
		long now = System.nanoTime();
		long sleep = frameTime - ( now - lastFrame );
		if( sleep < 0 ){
			sleep = 0;
		}
		// The next frame starts when the sleep ends.
		lastFrame = now + sleep;
		return sleep;
	}
}
