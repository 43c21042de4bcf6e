/*
 * Downloads one image by HTTP GET on a worker thread and decodes it into a Bitmap, wrapping
 * success or failure in an AsyncTaskResult. The caller sets returnId and passes the URL as the
 * first execute() argument. In mode 1 the caller gets the bitmap or a failure back through
 * DownloadImageTaskCallback, tagged with that returnId so one callback can tell several downloads
 * apart. None of the constructors keeps the Context it is given.
 */
package travel.itours.miyoshi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadImageTask extends AsyncTask<String, Void, AsyncTaskResult<Bitmap>> {

    /**
     * 1 routes the result to the callback; 2 is paired with returnSubType and has no callback.
     */
    int returnType;
    public int returnId;
    public int returnSubType;
    private DownloadImageTaskCallback callback;

    public DownloadImageTask(Context context, DownloadImageTaskCallback callback) {
        this.callback = callback;
        this.returnType = 1;
    }

    /**
     * Any returnType other than 1 or 2 makes onPostExecute do nothing.
     */
    public DownloadImageTask(Context context, int returnType, DownloadImageTaskCallback callback) {
        this.callback = callback;
        this.returnType = returnType;
    }

    /**
     * No callback is set here; onPostExecute never reaches the callback when returnType is 2.
     */
    public DownloadImageTask(Context context, int returnSubType) {
        this.returnType = 2;
        this.returnSubType = returnSubType;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onProgressUpdate(Void... args) {
    }

    @Override
    public AsyncTaskResult<Bitmap> doInBackground(String... args) {
        Bitmap img = null;
        try {
            final HttpUriRequest  reqst = new HttpGet(new URI(args[0]));
            final HttpClient http = new DefaultHttpClient();
            final HttpResponse hRes = http.execute(reqst);
            final int status = hRes.getStatusLine().getStatusCode();
            // ステータスコード200 = 成功の場合のみ処理を行う
            if (status == HttpURLConnection.HTTP_OK){
                final HttpEntity entity = hRes.getEntity();
                final InputStream istr = entity.getContent();
                img = BitmapFactory.decodeStream(istr);
                istr.close();
                return AsyncTaskResult.createNormalResult(img);
            } else {
                return AsyncTaskResult.createErrorResult(1);
            }
        }catch (URISyntaxException e) {
            return AsyncTaskResult.createErrorResult(1);
        } catch (ClientProtocolException e) {
            return AsyncTaskResult.createErrorResult(1);
        } catch (IllegalStateException e) {
            return AsyncTaskResult.createErrorResult(1);
        } catch (IOException e) {
            return AsyncTaskResult.createErrorResult(1);
        }
    }

    @Override
    public void onPostExecute(AsyncTaskResult<Bitmap> asyncTaskResult) {

        if(returnType == 1){
            if (asyncTaskResult.isError()) {
                callback.onFailedDownloadImage(returnId);
                return;
            }
            callback.onSuccessDownloadImage(asyncTaskResult.getContent(),returnId);
        }
        else if(returnType == 2){
            if (returnSubType == 1) {
                if (asyncTaskResult.isError()) {
                    return;
                }
            } else if (returnSubType == 2) {
                if (asyncTaskResult.isError()) {
                    return;
                }
            } else if (returnSubType == 3) {
                if (asyncTaskResult.isError()) {
                    return;
                }
            } else if (returnSubType == 4) {
                if (asyncTaskResult.isError()) {
                    return;
                }
            } else if (returnSubType == 5) {
                if (asyncTaskResult.isError()) {
                    return;
                }
            }
        }
    }
}
