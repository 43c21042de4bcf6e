package travel.itours.miyoshi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * 画像を非同期で読み込み、画像読み込み完了したら表示を行う
 */
public class ImagingTask extends AsyncTask<String, Void, Bitmap> {
    private ProgressBar progressBar;
    private ImageView imageView;

    public ImagingTask(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Only the first path is decoded. inSampleSize 16 shrinks each side by 16, so a 4000x3000
     * photo decodes to about 250x187.
     */
    @Override
    protected Bitmap doInBackground(String... urls) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 16;  // inSampleSize will sample output image, making it smaller. inSampleSize = 4 return image_height/4, image_width/4

        Bitmap bitmap = BitmapFactory.decodeFile(urls[0], options); // pass options so inSampleSize initialize work and auto "allocate" bitmap.

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Runs on the UI thread. A null result (unreadable file) clears the image but still makes
        // the view visible.
        this.imageView.setImageBitmap(result);
        this.imageView.setVisibility(View.VISIBLE);
    }
}
