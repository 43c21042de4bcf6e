/*
 * Shows a camera preview with a decorative frame over it, and saves the photo with the frame drawn
 * in. onCreate reads the command and ids from the intent and builds the header, back button,
 * camera view and save button; onResume then either waits for a location fix (any command but 2)
 * or shows the frame named by the intent's frame id. With a fix, checkNishii sends the position in
 * a DataDownloadTask, and searchDone shows the returned frame through setNishii or an error
 * message. The save button runs autofocus, capture and savePicture, which lays the frame over the
 * rotated photo, stores it and, after OK, sends photoToken's request. Much state is static and
 * shared with the static methods, so they act on whichever instance ran onCreate last.
 */
package travel.itours.miyoshi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.json.JSONException;

/**
 * Also implements Camera.PictureCallback, but its own onPictureTaken is empty; captures are
 * delivered to mPicJpgListener.
 */
public class WithPhotoActivity extends Activity implements Camera.PictureCallback {
    
    /**
     * Set in onCreate from getParent(), which is null unless this activity is embedded in a
     * parent.
     */
    public static MainActivity mainActivity;
	
	public static SensorManager sensorMan;
	SensorEventListener mSensorEventListener;    
	
	/**
	 * Holds checkNishii's location request; searchDone and setNishii read its shopData, so they
	 * must run only after that task has filled it.
	 */
	static DataDownloadTask downloadTask;
	/**
	 * Holds the request photoToken sends after a saved photo.
	 */
	static DataDownloadTask ht;
	
	static ArrayList<String> searchGenre = new ArrayList<String>();
	static int searchLength = 0;
	private Location lastLocation;
	
	private static final int MATRIX_SIZE = 16;

	RelativeLayout mainLayout;
	
	TextView lengthView;
	public double inclination;
	
	static volatile Vector arViews = new Vector();
	
	private final float xAngleWidth = 50;
	private final float yAngleWidth = 19;
	
	public float screenWidth=480;
	public float screenHeight=320;

	public float direction = 22.4f;
	
	public double rollingX = 0;
	public double rollingZ = 0;

	public float kFilteringFactor = 0.05f;
	
	private GestureDetector gesDetect;

    public float one = 0.0f;
    public float two = 0.0f;
    public float three = 0.0f;

	/**
	 * Scale for sizes given in units of a 640-wide layout; every size and margin here is
	 * multiplied by it.
	 */
	static float per;

	private boolean locationChanged = false;
	
	/**
	 * Copied from the intent extras in onCreate; command 2 means the frame id comes straight from
	 * the intent instead of from a location lookup.
	 */
	static int paramCmd = 0;
	static int paramFrameId = 0;
	static int paramStampId = 0;
	static int paramId = 0;
	
	public boolean debug = false;
	
	double SmoothFactorCompass = 0.2;
	double SmoothThresholdCompass = 30.0f;
	double oldCompass = 0.0;

	
	static SimpleLocationManager simpleLocationManager;
	
	/**
	 * Set to YoshizouUtil's screen height and used to anchor views to the screen bottom.
	 */
	static int height;
	static int width;
	
	int topDiff = 0;
	
	static CustomCameraView cv;	
	int cHeight;
	
	static LocationManager locMan;
	static volatile Location curLocation;
	
	/**
	 * The frame overlay; savePicture takes its bitmap from this view's drawable.
	 */
	static ImageView overImageView;
	
	/**
	 * One progress dialog shared by the location wait and both requests, so each step dismisses it
	 * before showing a new message.
	 */
	static ProgressDialog mDialog;
	/**
	 * Set to the activity in onCreate; the static methods use it for dialogs, Glide and requests.
	 */
	static Context ctx;
	
	Uri imageUri;
	File picFile;
	
    static RelativeLayout rl2;

    static Thread thread;	
	
	boolean sensorReady;
	
	static int doFlag = 0;	
	
	private static final int DIMENSION = 3;
	static final long FPS = 1L;
	static final long FRAME_TIME = 10000L;

    static int range = 3;
    
    static RelativeLayout rl;
    
    static TextView scrollView;

    	float[] geomagneticMatrix = new float[DIMENSION];
    	private float[] magneticValues = new float[DIMENSION];
    	private float[] accelerometerValues = new float[DIMENSION];
    	
        @Override
        protected void onCreate(Bundle savedInstanceState) 
        {
            super.onCreate(savedInstanceState);
            mDialog = new ProgressDialog(this);
            ctx= this;
            
            me=this;
            
            Bundle ext = this.getIntent().getExtras();
            // getExtras() returns null when the intent carries no extras, so a launching intent
            // with extras is required; a missing key reads as 0.
            paramCmd = ext.getInt("cmd");
            paramFrameId = ext.getInt("frame_id");
            paramStampId = ext.getInt("stamp_id");
            paramId = ext.getInt("id");
            
          	Log.d("itours", "paramCmd:" + paramCmd);
        	Log.d("itours", "paramFrameId:" + paramFrameId);
        	Log.d("itours", "paramStampId:" + paramStampId);
        	Log.d("itours", "paramId:" + paramId);
            
            // If any step in this block throws, the trace is printed and the header and buttons
            // below are still built, with per and height left at whatever they held before.
            try{
                this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );	//スリープをしないようにする
                setContentView(R.layout.default_activity);             
            	rl = (RelativeLayout)findViewById(R.id.mainLayout);
            	rl2 = (RelativeLayout)findViewById(R.id.mainLayout2);
            	cv = new CustomCameraView(getApplicationContext());
            	cv.callerId=2;

            	cv.targetHeight = (int)YoshizouUtil.screenHeight;
 
            	Display display = getWindowManager().getDefaultDisplay(); 
            	// This local height shadows the static field inside the block; the static field
            	// first receives the width and then the longer of the two sides.
            	int height = display.getHeight();
        
            	WithPhotoActivity.height = display.getWidth();
           	
            	// 画面の長辺を取得
            	if(WithPhotoActivity.height < height){
            		int temp=WithPhotoActivity.height;
            		WithPhotoActivity.height=height;
            	}
            	
            	cHeight = WithPhotoActivity.height;           	
            	// The longer side is kept in cHeight, and the static height is then replaced by
            	// YoshizouUtil's screen height for later bottom anchoring.
            	WithPhotoActivity.height=(int)YoshizouUtil.screenHeight;
            	int width = (int)YoshizouUtil.screenWidth;

            	per =YoshizouUtil.screenPer;

            	int cWidth = (int)(640 * per)/1080;
      	        
      	        // The camera view and its container are 640 units wide here; cameraHeightSet gives
      	        // them their height later.
      	        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int)(640 * per), RelativeLayout.LayoutParams.WRAP_CONTENT);
            	rl2.addView(cv,lp2);

            	RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams((int)(640 * per), RelativeLayout.LayoutParams.WRAP_CONTENT);
            	rl2.setLayoutParams(lp3);

            	screenWidth = width;
            	    	    		
            	simpleLocationManager=new SimpleLocationManager((LocationManager) getSystemService(Context.LOCATION_SERVICE));
            	mainActivity = (MainActivity) this.getParent();    

            	doFlag = 1;

            	lengthView = new TextView (this);
            	
            	
            }
            catch (Exception e) {
            	e.printStackTrace();
            }
            
            
        	// Ids 101 to 103 let activityMake and onWindowFocusChanged find these views again.
        	ImageView mainImg = new ImageView(this);
        	mainImg.setId(101);
        	mainImg.setBackgroundResource(R.drawable.header_bg);
			
			RelativeLayout.LayoutParams mainLP = new RelativeLayout.LayoutParams((int)(640 * per), (int)(65 * per));
			mainLP.setMargins(0, 0, 0, 0 );
			rl.addView(mainImg,mainLP);
			
        	ImageButton backBtn = new ImageButton(this);
        	backBtn.setId(102);
        	backBtn.setBackgroundResource(R.drawable.header_btn_back);
			
			RelativeLayout.LayoutParams backLP = new RelativeLayout.LayoutParams((int)(90 * per), (int)(65* per));
			backLP.setMargins(0, 0, 0, 0 );
			rl.addView(backBtn,backLP);
            
			backBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
		               finish();		              
				};
				
			});
			
        	ImageButton saveBtn = new ImageButton(this);
        	saveBtn.setId(103);
        	saveBtn.setBackgroundResource(R.drawable.withphoto_btn1);
			
			RelativeLayout.LayoutParams saveLP = new RelativeLayout.LayoutParams((int)(472 * per), (int)(128* per));
			// Outside the try, height is the static field; the button's top sits 168 units above
			// it, so its bottom is 40 units above the screen bottom until onWindowFocusChanged
			// moves it.
			saveLP.setMargins((int)(84 * per), height - (int)(168 * per), 0, 0 );
			rl.addView(saveBtn,saveLP);
            
			saveBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
		              savePhoto();		              
				};
				
			});
          	
        }
    	
        /**
         * Scales the camera view to 640 units wide with the preview's aspect ratio and pins its
         * container to the bottom. For realWidth 1280 and realHeight 960, pic_per is 2 and tmpH
         * 480, so both get height 480*per and the container's top margin is height minus 480*per.
         */
        public static void cameraHeightSet(){
        	double pic_per =(double)cv.realWidth/640;
        	
        	double tmpH = cv.realHeight/pic_per; 
        	
        	RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int)(640 * per),  (int)(tmpH * per));
        	cv.setLayoutParams(lp2);
        	
        	RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams((int)(640 * per), (int)(tmpH * per));
        	lp3.setMargins( 0, height - (int)(tmpH * per), 0, 0 );
        	rl2.setLayoutParams(lp3);
        	
        }
        /**
         * Runs on both gaining and losing focus and moves the save button to dispHeight minus 128
         * units, which puts its bottom edge on the screen bottom; it needs the button with id 103
         * from onCreate.
         */
        public void onWindowFocusChanged(boolean hasFocus)
        {
             
            Display disp = ((WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
        	
        	Rect frame = new Rect();
        	getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        	int statusBarHeight = frame.top;
        	int dispHeight = (int)YoshizouUtil.screenHeight;
        	
        	float dispWidth = YoshizouUtil.screenWidth;
        	
        	per =YoshizouUtil.screenPer;
            

        	ImageButton saveBtn = (ImageButton)findViewById(103);
        	RelativeLayout.LayoutParams saveLP = new RelativeLayout.LayoutParams((int)(472 * per), (int)(128* per));
        	saveLP.setMargins((int)(84 * per), dispHeight - (int)(128 * per), 0, 0 );
        	saveBtn.setLayoutParams(saveLP);
        	
        	super.onWindowFocusChanged(hasFocus);
        }	
        
        /**
         * Recomputes the static sizes from YoshizouUtil and resizes the header and back button; it
         * edits the layout params made in onCreate, so views 101 and 102 must already exist.
         */
        public void activityMake(){
        	                 
            height=(int)YoshizouUtil.screenHeight;
            width = (int)YoshizouUtil.screenWidth;

            per =YoshizouUtil.screenPer;

            ImageView mainImg = (ImageView)findViewById(101);        	
			RelativeLayout.LayoutParams mainLP = (RelativeLayout.LayoutParams) mainImg.getLayoutParams();
			mainLP.width = (int)(640 * per);
			mainLP.height = (int)(65 * per);
			mainImg.setLayoutParams(mainLP);
			
			ImageButton backBtn = (ImageButton)findViewById(102);
			RelativeLayout.LayoutParams backLP = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();
			backLP.width = (int)(90 * per);
			backLP.height = (int)(65* per);
			backBtn.setLayoutParams(backLP);
        }
		   
        @Override
        protected void onResume() 
        {

        	activityMake();
        	
            	
          	// Command 2 already names a frame in the intent, so no location lookup is needed.
          	if (paramCmd!=2) {
          		startGpsGet();
        	}
          	else
        	{
        		setNishii();
        	}

        	super.onResume();
              
        }    
            
        /**
         * Stops the location search, which onResume starts again.
         */
        @Override
        protected void onPause() {
        	simpleLocationManager.stop();
        	super.onPause();
        }

        public void startGpsGet(){
        	simpleLocationManager.timeout = 36000;
        	simpleLocationManager.start();

        	mDialog.setCancelable(false);
        	   if (mDialog != null && mDialog.isShowing()) 
       		{
       			mDialog.dismiss();
       		}

        	mDialog.setMessage("位置情報を取得しています....\n最長で15秒間検索します");
        	mDialog.show();	
        	
        }

        
        
        /**
         * Runs once a fix is accurate enough: stops the location search, swaps the progress
         * message and sends latitude and longitude as decimal strings in a new DataDownloadTask.
         * It reads the manager's currentLocation rather than the fix passed to onUpdateLocation.
         */
        public void checkNishii(){
        	
            Log.d("itours", "D:" +simpleLocationManager.currentLocation);

    		if (mDialog != null && mDialog.isShowing()) 
    		{
    			mDialog.dismiss();
    		}
    		      	 
    	  	simpleLocationManager.stop();
    	  	
        	mDialog.setCancelable(false);
        	
            //非同期で接続を行う

    		if (mDialog != null && mDialog.isShowing()) 
    		{
    			mDialog.dismiss();
    		}

        	mDialog.setMessage("位置情報を取得中です....");
        	mDialog.show();	
            
            downloadTask = new DataDownloadTask();
            downloadTask.ctx=ctx;
            downloadTask.returnId=42;
            downloadTask.searchLat=Double.toString(simpleLocationManager.currentLocation.getLatitude());
            downloadTask.searchLon=Double.toString(simpleLocationManager.currentLocation.getLongitude());
            downloadTask.execute();
        	
        	
        }
        
        
        
        /**
         * Handles the response to checkNishii's request: a nonzero errCode shows the server's msg
         * and leaves the screen without a frame, while 0 goes on to setNishii. A missing key
         * throws JSONException, which is only printed, so the dialog just closes.
         */
        public static void searchDone(){
    		if (mDialog != null && mDialog.isShowing()) 
    		{
    			mDialog.dismiss();
    		}
    		
    		try {
    			if(downloadTask.shopData.rootObject.getInt("errCode")!=0){
		    		 new AlertDialog.Builder(ctx)
	        	     .setMessage(downloadTask.shopData.rootObject.getString("msg"))
	        	     .setCancelable(true)
	        	     .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	        	           public void onClick(DialogInterface dialog, int id) {
	        	                dialog.cancel();
	        	           }
	        	     })
	        	     .show();    		    	}
		    	else
		    	{
		    		setNishii();
		    	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
        }     
        
        /**
         * Replaces any previous overlay with a new ImageView whose picture Glide loads
         * asynchronously from the frame URL; the number comes from the response's img key, or from
         * the intent's frame id under command 2.
         */
        public static void setNishii(){
        	if(overImageView!=null){
        		rl.removeView(overImageView);
               	Log.d("itours", "exist" );
        	}
        	    overImageView = new ImageView(ctx);
        	    if (paramCmd!=2) {
	        		try {
	    				int img = downloadTask.shopData.rootObject.getInt("img");

						// Glide decodes the image at 1280 by 1900 units, and the view below lays it
						// out at half that, the screen's 640-unit width.
						Glide.with(ctx).load("https://" + YoshizouUtil.imgDomain +"/photo/h1500/frame" + img + ".png").override((int) (1280*per),(int) (1900*per)).into(WithPhotoActivity.overImageView);
	    			} catch (JSONException e) {
	    				// If img is missing, the empty view is still added below, and savePicture
	    				// then finds no drawable.
	    				e.printStackTrace();
	    			}
        	    }
        	    else
        	    {
  					int img = paramFrameId;
  					Log.d("itours", "paramCmd:" + "2" + "/" +paramFrameId );
  					Glide.with(ctx).load("https://" + YoshizouUtil.imgDomain +"/photo/h1500/frame" + img + ".png").override((int) (1280*per),(int) (1900*per)).into(WithPhotoActivity.overImageView);
        	    }	
        	
     	    // Laid out at 640 by 950 units, shifted 70 units above the top of rl.
     	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(1280 * per/2),(int) (1900 * per/2));
     	   	lp.setMargins((int)(0 * per), (int) (-70 * per), 0, 0 );    	   
        	overImageView.setId(200);	
        	
        	rl.addView(overImageView,lp);
        }
    
        
        /**
         * Cancels any focusing in progress, focuses again and shoots in the callback even when
         * focusing failed; only the JPEG callback is given, so the result arrives in
         * mPicJpgListener.
         */
        void savePhoto(){
        	cv.camera.cancelAutoFocus();
        	cv.camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					cv.camera.takePicture(null, null, mPicJpgListener);
				}
			});
        }
        

        Camera.PictureCallback mPicJpgListener = new Camera.PictureCallback(){
        	@Override
        	public void onPictureTaken(byte[] data, Camera camera) {
        	// ここで保存
        		savePicture(data, camera);
        	};
        };

        /**
         * Lays the frame over the captured JPEG and saves it through ImageManager. The photo is
         * decoded at a third of each side and turned 90 degrees, so a 3264 by 2448 capture becomes
         * 1088 by 816 and then 816 by 1088 portrait.
         */
        @SuppressLint("NewApi")
        public void savePicture(byte[] data, Camera camera) {
        	// Preview stays stopped while the bitmaps are built and is restarted at the end
        	// without waiting for the dialog.
        	camera.stopPreview();
        	camera.setDisplayOrientation(90);

        	BitmapFactory.Options options = new BitmapFactory.Options();
        	options.inSampleSize = 3;
        	options.inJustDecodeBounds = false;
        	Bitmap srcBmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        	// 撮影画像を90度回転
        	Matrix mat = new Matrix();
        	mat.postRotate(90);
        	Bitmap photoBmp = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), mat, true);
        	Log.d("itours", "SaveImage:" + srcBmp.getWidth() + "/" + srcBmp.getHeight());

        	getResources();
        	new BitmapFactory.Options().inPreferredConfig = Bitmap.Config.ARGB_8888;
        	// Without a frame (none here, not loaded yet, or failed) nothing is saved.
        	Bitmap frameBmp = overImageView == null || overImageView.getDrawable() == null ? null : ((BitmapDrawable) overImageView.getDrawable()).getBitmap();
        	boolean saved = false;
        	if (frameBmp != null) {
        		Bitmap outBmp = Bitmap.createBitmap(photoBmp.getWidth(), photoBmp.getHeight(), Bitmap.Config.ARGB_8888);
        		Canvas canvas = new Canvas(outBmp);
        		// A null source rect copies the whole photo into a rect of its own size, so the
        		// photo is drawn unscaled.
        		canvas.drawBitmap(photoBmp, null, new Rect(0, 0, photoBmp.getWidth(), photoBmp.getHeight()), null);

        		Rect src = new Rect(0, 0, frameBmp.getWidth(), frameBmp.getHeight());
        		// The frame is scaled to the photo's width and placed 45 layout units down, scaled
        		// by pic_per. For an 816-wide photo and a 1280 by 1900 frame bitmap, frameRatio is
        		// 0.6375 and pic_per 1.275, so top is about 57 and the frame spans 57 to 1268
        		// down; the part below the 1088-pixel bitmap is clipped.
        		double frameRatio = (double) photoBmp.getWidth() / frameBmp.getWidth();
        		double pic_per = photoBmp.getWidth() / 640.0;
        		Log.d("itours", "GetImage1:" + photoBmp.getWidth() + "/" + photoBmp.getHeight());
        		Log.d("itours", "BITMAP Image:" + frameBmp.getWidth() + "/" + frameBmp.getHeight());
        		Log.d("itours", ":" + frameRatio + "/" + pic_per);

        		// フレーム画像を写真の横幅に合わせて重ねる
        		double top = pic_per * 45 + 0;
        		canvas.drawBitmap(frameBmp, src,
        				new Rect(0, (int) top, photoBmp.getWidth(), (int) (frameBmp.getHeight() * frameRatio + top)), null);
        		try {
        			// A failure here is logged, and the dialog below tells the user.
        			ImageManager.addImageAsApplication(ctx.getContentResolver(), outBmp);
        			saved = true;
        		} catch (Exception e) {
        			Log.d("itours", "Err:" + e);
        		}
        	}

        	// The dialog tells whether the photo was saved; only then does OK send the follow-up
        	// request.
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(saved ? "完了" : "エラー");
        	builder.setMessage(saved ? "写真をスマートフォン内に保存しました。" : "写真を保存できませんでした。");
        	builder.setCancelable(true);
        	builder.setPositiveButton("OK", !saved ? null : new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        			photoToken();
        		}
        	});
        	builder.create().show();

        	camera.startPreview();
        }
        
        
        /**
         * Set in onCreate; closeWindow finishes whichever instance ran onCreate last.
         */
        private static Activity me;

    	
        int OpenFlag=0;
        public int startId=0;
		@SuppressLint("NewApi")
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
    	
    	
    	public void cameraBtnPush()
    	{
    	}
    	
    	/**
    	 * Formats the current time in the default time zone as year, month and day digits, an
    	 * underscore, then hour, minute and second digits.
    	 */
    	private static String getDate() {
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
    		return sdf.format(new Date());
    	} 
    		    	  	 
    	
		// ＝＝＝＝＝＝＝＝＝＝＝ for download・ page スタート＝＝＝＝＝＝＝＝＝＝＝＝
		
    	 public static void photoToken()
    	 {

        	// Sends the follow-up request for a saved photo: paramId goes as subId and
        	// paramStampId as shopId, with mode 2, order 3 and the device id from YoshizouUtil. It
        	// is reached from the save dialog's OK, so ctx and mDialog are already set.
        	mDialog.setCancelable(false);
        	   if (mDialog != null && mDialog.isShowing()) 
       		{
       			mDialog.dismiss();
       		}
        	mDialog.setMessage("データを読み込み中です");
        	mDialog.show();	
        	
        	WithPhotoActivity.ht= new DataDownloadTask();
        	WithPhotoActivity.ht.returnId=36;
        	WithPhotoActivity.ht.subId="" + paramId;
        	WithPhotoActivity.ht.shopId="" + paramStampId;
        	ht.ctx=ctx;
        	ht.mode="2";
        	ht.order="3";
        	ht.did=YoshizouUtil.getUUID(ctx);
        	ht.execute();

    	}

    	
    	/**
    	 * Reacts to BetterLocationManager's callbacks; as an inner class it reaches the activity's
    	 * dialog, finish and checkNishii.
    	 */
    	final class SimpleLocationManager extends BetterLocationManager {

    		public SimpleLocationManager(LocationManager locationManager) {
    			super(locationManager);
    		}

    		@Override
    		protected void onLocationProviderNotAvailable() {}

    		@Override
    		protected void onLocationProgress(long timeFromStart) {
    			// Toasts only on the first progress call, while no fix exists yet.
    			if (getCurrentLocation() == null && timeFromStart == 0) {
    				Toast.makeText(getApplicationContext(),
    						"現在地を特定しています。", Toast.LENGTH_LONG).show();
    			}
    		}

    		/**
    		 * Closes the wait dialog and shows a failure message whose OK also finishes the
    		 * activity, as no frame can be chosen without a fix.
    		 */
    		@Override
    		protected void onLocationTimeout() {
	    		if (mDialog != null && mDialog.isShowing()) 
	    		{
	    			mDialog.dismiss();
	    		}
	      		 
	    	      	new AlertDialog.Builder(ctx)
	    	      	     .setMessage("位置情報の取得に失敗しました。\n屋外など見晴らしのよいところで再度実行してください。")
	    	      	     .setCancelable(true)
	    	      	     .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	    	      	           public void onClick(DialogInterface dialog, int id) {
	    	      	                dialog.cancel();
	                              finish();		              
	    	      	           }
	    	      	     })
	    	      	     .show();
    		}

    		@Override
    		protected void onUpdateLocation(Location location, int timeFromStart) {

    			// Needs the manager's currentLocation to carry an accuracy and the new fix's
    			// radius to be under 500 metres, the unit getAccuracy uses; checkNishii then stops
    			// the search.
    			if(currentLocation != null && currentLocation.hasAccuracy())
    				{
    				
    				if(location.getAccuracy() < 500)
    				{
        				checkNishii();
    				}
    				
    				} 
    		}
    		
    	}
    
    	
    	/**
    	 * Finishes the activity stored in me; it throws NullPointerException if no instance has
    	 * run onCreate.
    	 */
    	public static void closeWindow(){
    		
    		me.finish();
    		
    		Log.d("itours", "Check Send OK");
    	}

}
