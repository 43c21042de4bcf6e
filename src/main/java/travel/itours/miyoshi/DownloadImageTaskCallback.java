/*
 * Receives the outcome of an image download, tagged with the requester's returnId.
 */
package travel.itours.miyoshi;

import android.graphics.Bitmap;

public interface DownloadImageTaskCallback {
    void onSuccessDownloadImage(Bitmap bitmap, int returnId);
    void onFailedDownloadImage(int returnId);
}
