/*
 * Saves bitmaps as JPEG images and registers them with the Android media store through a
 * ContentResolver. The first overload inserts a pending media entry, streams the compressed image
 * into it, and then clears the pending flag. If that write fails, it deletes the entry and
 * rethrows. The second overload writes a file into a given directory first, creating the directory
 * if needed, and then inserts a row that points at the file's path. It returns null when the file
 * cannot be written. createName supplies the time-based display name used by the first overload.
 */
package travel.itours.miyoshi;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageManager {

    /** TAG for log messages. */
    private static final String TAG = "itours";
    private static final String APPLICATION_NAME = "三次まち歩き";// アプリ名のディレクトリ
    private static final String PATH = Environment.getExternalStorageDirectory().toString()+"/"+APPLICATION_NAME;
    private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    public static String file_name;

    /**
     * 画像をMediaStoreにJPEGとして保存する
     * @param resolver contentResolver
     * @param originalBitmap bitmap
     * @throws IOException when the image cannot be written; the item is then removed
     */
    public static void addImageAsApplication(ContentResolver resolver, Bitmap originalBitmap) throws IOException {
        // The name has one-second resolution, so two saves within the same second get the same
        // display name.
        final String fileName = createName(System.currentTimeMillis()) + ".jpg";
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // この時点でまだ書き込み中のフラグを立てる
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        final Uri contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        // The returned item URI is the handle used for the stream, the cleanup delete and the
        // final update.
        final Uri itemUri = resolver.insert(contentUri, values);
        try (OutputStream os = resolver.openOutputStream(itemUri)) {
            // Quality 95 of 100 is used here, while the file-based overload below uses 100.
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // Removing the half-written pending row keeps an empty entry from being left behind;
            // the rethrow then tells the caller that nothing was saved.
            resolver.delete(itemUri, null, null);
            throw ioe;
        }
        // Clearing means the update changes only IS_PENDING. Setting it to 0 makes the item
        // visible to other apps.
        values.clear();
        values.put(MediaStore.Images.Media.IS_PENDING, 0);
        resolver.update(itemUri, values, null, null);

        Log.d(TAG, "addImageAsApplication");
    }

    /**
     * Returns the URI of the new media row, or null if creating or writing the file threw an
     * IOException.
     */
    public static Uri addImageAsApplication(ContentResolver resolver, String title,
                                            long date, String directory, String fileName, Bitmap bitmap, byte[] jpegData) {
        final String filePath = directory + "/" + fileName;
        FileOutputStream out = null;
        try {
            File tempFile = new File(directory);
            if (!tempFile.exists()){
                // The result of mkdirs is not checked, so a failure only shows up later when
                // createNewFile throws.
                tempFile.mkdirs();
                Log.d(TAG, tempFile.toString()+" create");
            }
            File file = new File(directory ,fileName);
            boolean created = file.createNewFile();
            // 既存ファイルの場合は書き込まずに登録だけ行う
            if (created) {
                out = new FileOutputStream(file);
                // A non-null bitmap takes precedence, and jpegData is written only when bitmap is
                // null.
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } else {
                    out.write(jpegData);
                }
            }
        } catch (FileNotFoundException ex) {
            Log.w(TAG, ex);
            return null;
        } catch (IOException ex) {
            Log.w(TAG, ex);
            return null;
        } finally {
            // The stream is closed whether or not writing succeeded, and any failure to close is
            // ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable t) {
                }
            }
        }

        // The 7 is only an initial-capacity hint; five columns are actually set.
        ContentValues values = new ContentValues(7);
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, date);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        // DATA records the absolute path built from directory and fileName, which is the file
        // written above.
        values.put(MediaStore.Images.ImageColumns.DATA, filePath);
        return resolver.insert(IMAGE_URI, values);
    }

    private static String createName(long dateTaken) {
        // Android's "kk" is the hour 1-24, so a time of 13:05:09 renders as "13.05.09" after the
        // underscore.
        return DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken).toString();
    }
}
