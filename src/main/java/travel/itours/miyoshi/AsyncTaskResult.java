/*
 * Carries a background task's outcome as either a value or an error resource id. The private
 * constructor forces use of the two factories, which keep content null whenever isError is true
 * and resId at 0 otherwise.
 */
package travel.itours.miyoshi;

/**
 * Result of an AsyncTask: either the content or an error code (never both).
 */
public class AsyncTaskResult<T> {

	private T content;
	private boolean isError;
	private int resId;

	private AsyncTaskResult(T content, boolean isError, int resId) {
		this.content = content;
		this.isError = isError;
		this.resId = resId;
	}

	public T getContent() {
		return content;
	}

	public boolean isError() {
		return isError;
	}

	public static <T> AsyncTaskResult<T> createNormalResult(T content) {
		return new AsyncTaskResult<T>(content, false, 0);
	}

	public static <T> AsyncTaskResult<T> createErrorResult(int resId) {
		return new AsyncTaskResult<T>(null, true, resId);
	}
}
