/*
 * Static helpers and state shared across the app: server host names, the app's version code and
 * name, typed reads and writes of one preferences file named by UUID_KEY, a generated install ID
 * kept in that file, and sizing of ImageViews placed in a RelativeLayout against a 640 px wide
 * base design. Values are kept in static fields, so a value cached by one caller is seen by every
 * other caller in the process.
 */
package travel.itours.miyoshi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.UUID;

public class YoshizouUtil {
	/**
	 * Host names for the app's servers; courceDataObject takes apiUri as the authority of its
	 * request URLs.
	 */
	public static String baseDomain =  "app.example";
	public static String apiUri =  "api.app.example";
	public static String imgDomain =  "img.app.example";

	public static float screenWidth;
	public static float screenHeight;
	public static float screenPer;
	public static int versionCode;
	public static int lang = 1;
	public static String versionName;
	public static String deviceId;
	/**
	 * Serves both as the preferences file name for every helper below and as the key under which
	 * the generated ID is stored.
	 */
	public static final String UUID_KEY = "travel.itours.miyoshi";
	static final String TAG_GCM = "itours";
	static final String SENDER_ID = "YOUR_SENDER_ID";
	/**
	 * Caches for getUUID and getRandomId; each stays null until its method first runs in this
	 * process.
	 */
	private static String uuid;
	private static String uid;

	/**
	 * Resets the static versionCode to 0 before the lookup, so if the app's own package is not
	 * found the method logs and returns 0 rather than an earlier value.
	 */
	public static int getVersionCode(Context context){
		PackageManager pm = context.getPackageManager();
		versionCode = 0;
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;

		}catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		Log.d("itours", "getVersionCode:" + versionCode);
		return versionCode;
	}
	/**
	 * Same lookup as getVersionCode for the version name; returns "" when the package is not
	 * found.
	 */
	public static String getVersionName(Context context){
		PackageManager pm = context.getPackageManager();
		versionName = "";
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		}catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		Log.d("itours", "versionName:" + versionName);

		return versionName;
	}

	/**
	 * The getters read the shared file and return a default for a missing key: "" here, 0 for
	 * getInt, 0L for getLong and 0f for getFloat.
	 */
	public static String getString(Context context, String key){
		SharedPreferences settings = context.getSharedPreferences(UUID_KEY, Context.MODE_MULTI_PROCESS);
		return settings.getString(key, "");
	}
	public static int getInt(Context context, String key){
		SharedPreferences settings = context.getSharedPreferences(UUID_KEY, Context.MODE_MULTI_PROCESS);
		return settings.getInt(key, 0);
	}
	/**
	 * The stored long is widened to double, so a stored 5 comes back as 5.0.
	 */
	public static double getLong(Context context, String key){
		SharedPreferences settings = context.getSharedPreferences(UUID_KEY, Context.MODE_MULTI_PROCESS);
		return settings.getLong(key, 0L);
	}
	public static float getFloat(Context context, String key){
		SharedPreferences settings = context.getSharedPreferences(UUID_KEY, Context.MODE_MULTI_PROCESS);
		return settings.getFloat(key, 0f);
	}

	/**
	 * commit writes synchronously and blocks the caller until the file is written; its boolean
	 * result is ignored by each setter.
	 */
	public static void setLong(Context context, String key, long value){
		SharedPreferences settings = context.getSharedPreferences(UUID_KEY, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = settings.edit();
		edit.putLong(key, value);
		edit.commit();
	}
	public static void setFloat(Context context, String key, float value){
		SharedPreferences settings = context.getSharedPreferences(UUID_KEY, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = settings.edit();
		edit.putFloat(key, value);
		edit.commit();
	}

	public static void setInt(Context context, String key, int value){
		SharedPreferences settings = context.getSharedPreferences(UUID_KEY, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	public static void setString(Context context, String key, String value){
		SharedPreferences settings = context.getSharedPreferences(UUID_KEY, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(key, value);
		edit.commit();
	}

	/**
	 * Reads the "lang" key with default 1, matching the static lang field's starting value; it
	 * does not read or update that field.
	 */
	public static int getLangId(Context context){
		SharedPreferences settings = context.getSharedPreferences(UUID_KEY, Context.MODE_MULTI_PROCESS);
		return settings.getInt("lang", 1);
	}

	/**
	 * Returns the cached ID if present; otherwise reads the stored one, and only when none is
	 * stored generates a random UUID and commits it, so the ID stays the same across restarts.
	 */
	public static String getUUID(Context context) {
		if (uuid != null) {
			return uuid;
		}
		SharedPreferences sharedPrefs = context.getSharedPreferences(UUID_KEY, Context.MODE_PRIVATE);
		uuid = sharedPrefs.getString(UUID_KEY, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString(UUID_KEY, uuid);
			editor.commit();
		}

		return uuid;
	}

	/**
	 * Reads and writes the same key as getUUID, so once either method has stored an ID, both
	 * return that value.
	 */
	public static String getRandomId(Context context) {
		if (uid != null) {
			return uid;
		}
		SharedPreferences sharedPrefs = context.getSharedPreferences(UUID_KEY, Context.MODE_PRIVATE);
		uid = sharedPrefs.getString(UUID_KEY, null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString(UUID_KEY, uid);
			editor.commit();
		}

		return uid;
	}
	/**
	 * Scales an ImageView by display width / 640, applying the same factor to its size, margins
	 * and bitmap. Example: on a 1080 px wide display the factor is 1.6875, so targetWidth 200
	 * gives 337 px (337.5 truncated) and, for a 400 px wide bitmap, an image scale of 0.84375. The
	 * drawable must be a BitmapDrawable, and the matrix only takes effect when the view's scale
	 * type is MATRIX.
	 */
	public static void setImageScaleForRelativeLayout(WindowManager window,ImageView image, int targetWidth, int targetHeight, int diffxBase, int diffyBase, int bottomBase, int rightBase){
		Display display = window.getDefaultDisplay();

		//画面サイズ
		int wsize = display.getWidth();
		int hsize = display.getHeight();
		int imw = ((BitmapDrawable)image.getDrawable()).getBitmap().getWidth();
		int imh = ((BitmapDrawable)image.getDrawable()).getBitmap().getHeight();

		// scale relative to a 640px-wide base layout
		float wsizf =  (float)wsize/640.0f;
		// The height factor equals the width factor, so the base layout keeps its proportions
		// whatever the screen height.
		float hsizf =  wsizf;
		//imgae size
		int width =  (int)((float)targetWidth * wsizf);
		int height = (int)((float)targetHeight * wsizf);
		// Computed from the unrounded target width and applied to both axes, so the bitmap fills
		// the target width and its height follows the same ratio.
		float imagescale = ((float)targetWidth * wsizf)/(float) imw;

		int dissx = (int)((float)diffxBase * wsizf);
		int dissy = (int)((float)diffyBase * hsizf);
		int dismr = (int)((float)rightBase * wsizf);
		int disbm = (int)((float)bottomBase * hsizf);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		// setMargins takes left, top, right, bottom, so rightBase goes third even though the
		// method's parameters list bottomBase before it.
		layoutParams.setMargins(dissx, dissy, dismr, disbm);
		image.setLayoutParams(layoutParams);
		Matrix matrix = new Matrix();
		matrix.postScale(imagescale, imagescale);
		image.setImageMatrix(matrix);
		image.postInvalidate();
	}
	/**
	 * Same sizing as the overload above, but the caller supplies the factor and no display is
	 * read. Example: per 1.5 turns targetWidth 200 into 300 px and a diffxBase of 10 into a 15 px
	 * left margin.
	 */
	public static void setImageScaleForRelativeLayout(float per,ImageView image, int targetWidth, int targetHeight, int diffxBase, int diffyBase, int bottomBase, int rightBase){

		int imw = ((BitmapDrawable)image.getDrawable()).getBitmap().getWidth();
		int imh = ((BitmapDrawable)image.getDrawable()).getBitmap().getHeight();

		float wsizf =  per;
		float hsizf =  per;
		//imgae size
		int width =  (int)((float)targetWidth * wsizf);
		int height = (int)((float)targetHeight * hsizf);
		float imagescale = ((float)targetWidth * wsizf)/(float) imw;

		int dissx = (int)((float)diffxBase * wsizf);
		int dissy = (int)((float)diffyBase * hsizf);
		int dismr = (int)((float)rightBase * wsizf);
		int disbm = (int)((float)bottomBase * hsizf);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.setMargins(dissx, dissy, dismr, disbm);
		image.setLayoutParams(layoutParams);
		Matrix matrix = new Matrix();
		matrix.postScale(imagescale, imagescale);
		image.setImageMatrix(matrix);
		image.postInvalidate();
	}

}
