/*
 * Builds a portrait home screen of ten image tiles, laid out on a 640-unit-wide design grid scaled
 * to the device width, with a background image that changes every five seconds. onCreate wires the
 * tiles to onClickBtn, restores and then refreshes the push token, requests location and camera
 * permissions and registers the "news" notification channel. Each window focus change measures the
 * screen and places the views. onResume restarts the background rotation and starts a download
 * whose result dataLoaded reads to show or hide the news marker. onPause stops the rotation by
 * cancelling and clearing the shared static timer.
 */
package travel.itours.miyoshi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;

public class MainActivity extends Activity {

	/**
	 * Screen size in pixels. setScreenSize and then activityMake each overwrite both, so the
	 * layout uses activityMake's values.
	 */
	int width,height;
	
	int beacon_flag;
	int OpenFlag=0;
	
	public int startId=0;
    int beacon_object_id;
    /**
     * Pixels per design unit, shared statically with the static bg0Change.
     */
    static float per;
    RelativeLayout mainLayout;
    int bg_no=0;
    int lang_id=1;

	String regId;
	
	/**
	 * Static so that the static dataLoaded can toggle it. It stays hidden until a download reports
	 * a count of at least one.
	 */
	static ImageView top_news;
	
	/**
	 * Vertical offset in design units that pins the tile grid near the bottom of the visible area;
	 * set in activityMake.
	 */
	int topY=0;
	
	static TextView scrollView;

    /**
     * Set in onCreate and used by the static bg0Change, and for dialogs, preferences and
     * permission checks.
     */
    static Context ctx;
    /**
     * Shared rotation timer: bg0Change replaces it and onPause cancels and nulls it.
     */
    static Timer timer;
    
    /**
     * Used by registerToken to send the device token.
     */
    static DataDownloadTask downloadTask;
    /**
     * Created on each onResume; dataLoaded reads its shopData.
     */
    static DataDownloadTask downloadTask2;
    static DataDownloadTask ht;
    
    int beacon_done;
    
    Timer timer1;
    Timer timer2;
    
    /**
     * Container for the rotating background; static so bg0Change can reach it.
     */
    public static RelativeLayout bg0View;
    
    /**
     * Selects drawable top_bg(10 + bg0No) and cycles through 1 to 6.
     */
    public static int bg0No;
    
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Portrait is forced before the content view is set; all later layout divides the width by
		// 640 design units.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        ctx=this;
        beacon_done=0;
	    
	    // A device id saved earlier in the private preferences is restored first, so
	    // YoshizouUtil.deviceId has a value even when registerToken finds no token.
	    SharedPreferences pref = ctx.getSharedPreferences("travel.itours.miyoshi", Context.MODE_PRIVATE);
        String token = pref.getString("deviceId",null);
        if (token!=null) {
        	YoshizouUtil.deviceId = pref.getString( "deviceId", null );
        }
	    setContentView(R.layout.main);

	    mainLayout=  (RelativeLayout)findViewById(R.id.mainLayout);

	
	    // Each tile passes its own number to onClickBtn, which picks the screen to open.
	    ImageButton btn1 = (ImageButton)findViewById(R.id.top_btn_1);
	    btn1.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  onClickBtn(1);
	      }
	    });

	    ImageButton btn2 = (ImageButton)findViewById(R.id.top_btn_2);
	    btn2.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  onClickBtn(2);
	      }
	    });

	    ImageButton btn3 = (ImageButton)findViewById(R.id.top_btn_3);
	    btn3.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  onClickBtn(3);
	      }
	    });

	    ImageButton btn4 = (ImageButton)findViewById(R.id.top_btn_4);
	    btn4.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  onClickBtn(4);
	      }
	    });
	    
	    ImageButton btn5 = (ImageButton)findViewById(R.id.top_btn_5);
	    btn5.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  onClickBtn(5);
	      }
	    });

	    ImageButton btn6 = (ImageButton)findViewById(R.id.top_btn_6);
	    btn6.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  onClickBtn(6);
	      }
	    });

	    ImageButton btn7 = (ImageButton)findViewById(R.id.top_btn_7);
	    btn7.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  onClickBtn(7);
	      }
	    });

	    ImageButton btn8 = (ImageButton)findViewById(R.id.top_btn_8);
	    btn8.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  onClickBtn(8);
	      }
	    });

	    ImageButton btn9 = (ImageButton)findViewById(R.id.top_btn_9);
	    btn9.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  onClickBtn(9);
	      }
	    });
	    
	    ImageButton btn10 = (ImageButton)findViewById(R.id.top_btn_10);
	    btn10.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  onClickBtn(10);
	      }
	    });
	    
	    top_news = (ImageView)findViewById(R.id.top_news);
	    // Hidden until dataLoaded sees a positive count.
	    top_news.setVisibility(View.GONE);
	    

	    bg0View = (RelativeLayout)findViewById(R.id.top_bg);
        // Rotation starts from 1. The bg0Change in onResume advances it to 2 before any background
        // is shown.
        bg0No=1;
        
        // Versionを以下で取得
		YoshizouUtil.getVersionName(ctx);
		// バージョンコードを以下で取得
		YoshizouUtil.getVersionCode(ctx);

        // Firebase is initialised before registerToken asks it for the instance token.
        FirebaseApp.initializeApp(this);
        
        registerToken();
        
        // Only missing permissions are requested, all in one prompt with request code 1000. Fine
        // and coarse location are added together when fine location is missing, and storage is
        // requested only below API 23. Tiles 6 and 7 check these again when tapped.
        List<String> permissionsNeeded = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        	permissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        	permissionsNeeded.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        	permissionsNeeded.add(android.Manifest.permission.CAMERA);
        }
        if (Build.VERSION.SDK_INT < 23) {
	        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	        		permissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	        }
        }
        if (permissionsNeeded.isEmpty() == false) {
        	ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1000);
        }

        NotificationManager m_notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id "news" matches the id MyFirebaseMessagingService sets on each
        // notification; below API 26 no channel is created.
        if (Build.VERSION.SDK_INT>= 26) {
            CharSequence name = "お知らせ";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("news", name, importance);
            channel.setDescription("お知らせをプッシュ通知します");
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 300, 200});
            channel.canShowBadge();
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(true);

            m_notificationManager.createNotificationChannel(channel);
        }

        
	    
	}

	/**
	 * Reads the current Firebase token. A null or empty token changes nothing, so the device id
	 * restored from preferences stays. Otherwise the token replaces YoshizouUtil.deviceId and is
	 * sent by a mode "0" download with return id 1001.
	 */
	void registerToken() {
		
		String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("itours", "Token:" + token);
        if (token == null || token.equals("")) {
        	
        } else {
    		
    		YoshizouUtil.deviceId=token;
        	downloadTask = new DataDownloadTask();
    	    downloadTask.mode="0";
    	    downloadTask.returnId=1001;
    	    downloadTask.deviceToken=token;
    	    downloadTask.execute();
        }
	}
	
	/**
	 * Measures the visible frame, places every tile in pixels from fixed 640-unit design
	 * coordinates, then adds the current background image to bg0View. It runs on each focus change
	 * after setScreenSize, and the width and height it computes replace the ones setScreenSize put
	 * in YoshizouUtil's static fields.
	 */
	void activityMake() {
		
		ShortcutBadger.applyCount(ctx, 10);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getRealSize(size);
		
		Rect windowRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(windowRect);

		width = display.getWidth();
		// Height is taken from the visible window frame, not from the display height.
		height = windowRect.height();
		
		// Example: a width of 1080 pixels gives per = 1080 / 640 = 1.6875.
		per=1.0f*width/640f;
		
		/* 解像度 */
		YoshizouUtil.screenPer=per;
		YoshizouUtil.screenWidth=width;
		YoshizouUtil.screenHeight=height;
		
	    RelativeLayout.LayoutParams lp;

	    ImageView top_bg1 = (ImageView)findViewById(R.id.top_bg1);
	    lp = new RelativeLayout.LayoutParams(
	        (int)(310*per),(int)(255*per));
	    lp.setMargins((int)(336*per), (int)(0*per)+1, 0, 0);
	    top_bg1.setLayoutParams(lp);

	    top_bg1 = (ImageView)findViewById(R.id.top_bg0);
	    lp = new RelativeLayout.LayoutParams(
	        (int)(640*per),(int)(465*per));
	    // The lower background sits 440 design units above the bottom. With height 1920 and per
	    // 1.6875: 1920 - 742.5 = 1177.5, cast to 1177, plus 1 gives 1178.
	    lp.setMargins((int)(0*per), (int)(height-(440)*per)+1, 0, 0);
	    top_bg1.setLayoutParams(lp);
	    
	    // Visible height in design units minus 465 and 12. With height 1920 and per 1.6875: 1137.8
	    // - 477 = 660.8, truncated to 660.
	    topY=(int)(((1.0f*height/per)-465-12));
	    
	    lp = new RelativeLayout.LayoutParams(
	        (int)(640*per),(int)(900*per));
	    lp.setMargins((int)(0*per), 0, 0, 0);
	    bg0View.setLayoutParams(lp);
	    
	    

	    // Three rows of three 181x126 tiles, at x 30, 230 and 430 and at y 48, 192 and 340 plus
	    // topY. The middle column holds tiles 2, 9 and 5. Example: tile 1's top margin is (48 +
	    // 660) * 1.6875 = 1194 pixels.
	    ImageButton btn = (ImageButton)findViewById(R.id.top_btn_1);
	    lp = new RelativeLayout.LayoutParams(
	        (int)(181*per),(int)(126*per));
	    lp.setMargins((int)(30*per), (int)((48+(topY))*per), 0, 0);
	    btn.setLayoutParams(lp);

	    btn = (ImageButton)findViewById(R.id.top_btn_2);
	    lp = new RelativeLayout.LayoutParams(
	        (int)(181*per),(int)(126*per));
	    lp.setMargins((int)(230*per), (int)((48+(topY))*per), 0, 0);
	    btn.setLayoutParams(lp);

	    btn = (ImageButton)findViewById(R.id.top_btn_3);
	    lp = new RelativeLayout.LayoutParams(
	        (int)(181*per),(int)(126*per));
	    lp.setMargins((int)(430*per), (int)((48+(topY))*per), 0, 0);
	    btn.setLayoutParams(lp);

	    btn = (ImageButton)findViewById(R.id.top_btn_4);
	    lp = new RelativeLayout.LayoutParams(
	        (int)(181*per),(int)(126*per));
	    lp.setMargins((int)(30*per), (int)((192+(topY))*per), 0, 0);
	    btn.setLayoutParams(lp);
	   
	    btn = (ImageButton)findViewById(R.id.top_btn_9);
	    lp = new RelativeLayout.LayoutParams(
	        (int)(181*per),(int)(126*per));
	    lp.setMargins((int)(230*per), (int)((192+(topY))*per), 0, 0);
	    btn.setLayoutParams(lp);
	    
	    btn = (ImageButton)findViewById(R.id.top_btn_6);
	    lp = new RelativeLayout.LayoutParams(
	        (int)(181*per),(int)(126*per));
	    lp.setMargins((int)(430*per), (int)((192+(topY))*per), 0, 0);
	    btn.setLayoutParams(lp);
	   
	    btn = (ImageButton)findViewById(R.id.top_btn_7);
	    lp = new RelativeLayout.LayoutParams(
	        (int)(181*per),(int)(126*per));
	    lp.setMargins((int)(30*per), (int)((340+(topY))*per), 0, 0);
	    btn.setLayoutParams(lp);

	    btn = (ImageButton)findViewById(R.id.top_btn_5);
	    lp = new RelativeLayout.LayoutParams(
	        (int)(181*per),(int)(126*per));
	    lp.setMargins((int)(230*per), (int)((340+(topY))*per), 0, 0);
	    btn.setLayoutParams(lp);

	    btn = (ImageButton)findViewById(R.id.top_btn_8);
	    lp = new RelativeLayout.LayoutParams(
	        (int)(181*per),(int)(126*per));
	    lp.setMargins((int)(430*per), (int)((340+(topY))*per), 0, 0);
	    btn.setLayoutParams(lp);

	    lp = new RelativeLayout.LayoutParams(
	        (int)(55*per),(int)(30*per));
	    lp.setMargins((int)(550*per), (int)((345+(topY))*per), 0, 0);
	    // The news marker sits over the upper right of tile 8's cell, at x 550 and y 345 plus
	    // topY.
	    top_news.setLayoutParams(lp);

	    btn = (ImageButton)findViewById(R.id.top_btn_10);
	    lp = new RelativeLayout.LayoutParams(
	        (int)(52*per),(int)(51*per));
	    lp.setMargins((int)(20*per), (int)(20*per), 0, 0);
	    // Tile 10 is fixed at the top left and does not depend on topY.
	    btn.setLayoutParams(lp);

    	top_bg1 = new ImageView(ctx);
    	
	    // Finds drawables top_bg11 to top_bg16 by name. getIdentifier returns 0 when no such
	    // drawable exists, which leaves the view without a background.
	    int imageId = getResources().getIdentifier("top_bg"+(10+bg0No), "drawable", 
	    getPackageName());
        top_bg1.setBackgroundResource(imageId);
        
	    lp = new RelativeLayout.LayoutParams(
        	(int)(640*per),(int)(756*per));
        lp.setMargins(
        0, (int)(0*per), 0, 0);

        bg0View.addView(top_bg1,lp);
	}


	/**
	 * Runs both when focus is gained and when it is lost, so measurement and layout repeat each
	 * time.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	    setScreenSize();
		activityMake();
	}


	@Override
	protected void onPause() {
	    if (timer!=null) timer.cancel();
	    timer = null;
		super.onPause();
	}


	@Override
	protected void onResume() {
		// Restarts the rotation that onPause stopped and moves to the next background at once.
		bg0Change();
	    
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		
	    // A fresh mode "0" download with return id 101 runs on every resume; dataLoaded reads this
	    // task's shopData.
	    downloadTask2 = new DataDownloadTask();
	    downloadTask2.mode="0";
	    downloadTask2.returnId=101;
	    downloadTask2.execute();
		

		super.onResume();
	}


	/**
	 * Maps tile numbers to screens; numbers outside 1 to 10 do nothing. Tiles 1 to 4 open the spot
	 * search with topGenre set to the tile number.
	 */
	public void onClickBtn(int tag) {
		
		if (tag==1 || tag==2 || tag==3 || tag==4) {
			Intent intent = new Intent(this, SpotSearchActivity.class);
			intent.putExtra("mode",0);
			intent.putExtra("topGenre",tag);
			// Tiles 1 and 2 also force the search bar open and use loadAction 0; tiles 3 and 4 use
			// loadAction 1.
			if (tag==1 || tag==2) {
				intent.putExtra("mustSearchBarOpen",1);
				intent.putExtra("loadAction",0);
			} else {
				intent.putExtra("loadAction",1);
			}
			startActivityForResult(intent, 0);
    }
    if (tag==5) {
			Intent intent = new Intent(this, MyNaviActivity.class);
			startActivityForResult(intent, 0);
    }
    if (tag==6) {

        // Requires camera and fine location, plus storage below API 23. If any is missing, an
        // error dialog is shown instead of the screen.
        boolean permitFlag=true;
        if (ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        	permitFlag=false;
        }
        if (android.os.Build.VERSION.SDK_INT < 23) {
        	if (ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        		permitFlag=false;
        	}
        } 
        if (ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        	permitFlag=false;
        }
        if (permitFlag==false) {
        	new AlertDialog.Builder(ctx)
        		.setTitle("権限エラー")
        		.setMessage("本機能を利用するには、端末の設定「アプリの権限」画面で カメラとストレージへの読み書き、位置情報の取得を許可してください")
        		.show();
        } else {
	    	// Started without a result request, like tag 10 but unlike the other tiles.
	    	Intent intent = new Intent(ctx, StampListActivity.class); 
            ctx.startActivity(intent); 
        }
    }
    if (tag==7) {
    	
        // Same permission gate as tile 6, in front of the photo screen.
        boolean permitFlag=true;
        if (ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        	permitFlag=false;
        }
        if (android.os.Build.VERSION.SDK_INT < 23) {
        	if (ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        		permitFlag=false;
        	}
        } 
        if (ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        	permitFlag=false;
        }
        if (permitFlag==false) {
        	new AlertDialog.Builder(ctx)
        		.setTitle("権限エラー")
        		.setMessage("本機能を利用するには、端末の設定「アプリの権限」画面で カメラとストレージへの読み書き、位置情報の取得を許可してください")
        		.show();
        } else {
			Intent intent = new Intent(this, WithPhotoActivity.class);
			intent.putExtra("stairs",1);
			intent.putExtra("rank","1/100");
			intent.putExtra("time","10:00");
			startActivityForResult(intent, 0);
        }    	
		}
    	if (tag==8) {
			Intent intent = new Intent(this, InfoActivity.class);
			startActivityForResult(intent, 0);
    	}
    	if (tag==9) {
			Intent intent = new Intent(this, CampaignListActivity.class);
			startActivityForResult(intent, 0);
    	}
    	if (tag==10) {
            Intent intent = new Intent(this, WebActivity.class); 
            // The page address is built from YoshizouUtil.baseDomain over plain http.
            intent.putExtra("url","http://"+YoshizouUtil.baseDomain+"/link.php"); 
            intent.setAction(android.content.Intent.ACTION_VIEW);
            startActivity(intent); 
    	}
    }


	/**
	 * Derives width, height and per from the default display, with the status bar subtracted from
	 * the display height. It saves them through the YoshizouUtil setters and also copies them into
	 * YoshizouUtil's static fields. Example: a 2000-pixel display with an 80-pixel status bar
	 * stores a height of 1920.
	 */
	public void setScreenSize(){
	    Display disp = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		Log.d("itours","setScreenSize");
	    Rect rect = new Rect();
	    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
	    // The top offset of the visible frame is taken as the status bar height.
	    int statusBarHeight = rect.top;

	    width = disp.getWidth();
	    height = disp.getHeight()-statusBarHeight;
        per=1.0f*width/640f;

        YoshizouUtil.setFloat(ctx, "screenPer", per);
        YoshizouUtil.setInt(ctx, "screenWidth", width);
        YoshizouUtil.setInt(ctx, "screenHeight", height);
        
		YoshizouUtil.screenPer=per;
		YoshizouUtil.screenWidth=width;
		YoshizouUtil.screenHeight=height;
	}
	

	public void langChange() {
  }


	/**
	 * Advances to the next of six backgrounds, wrapping from 6 back to 1, and replaces bg0View's
	 * only child with it. It then schedules itself again after five seconds on a fresh timer. ctx,
	 * bg0View and per must be set before the first call.
	 */
	public static void bg0Change() {
		
        bg0No++;
        if (bg0No>6) bg0No=1;
        
        bg0View.removeAllViews();
        

	    ImageView mBackground = new ImageView(ctx);
	    int imageId = ctx.getResources().getIdentifier("top_bg"+(10+bg0No), "drawable", 
	    ctx.getPackageName());
	    mBackground.setBackgroundResource(imageId);
	    RelativeLayout.LayoutParams lp = 
	    new RelativeLayout.LayoutParams((int)(640*per), (int)(756*per));
        lp.setMargins(
        0, (int)(0*per), 0, 0);
	    bg0View.addView(mBackground,lp);
	    
	    timer=new Timer();
	    // Timer tasks run on their own background thread, so the step is posted through a Handler
	    // bound to the calling thread. Views may only be changed on the UI thread.
	    final Handler handler =new Handler();

	    // 5秒後に次の背景へ切り替えます。
	    timer.schedule(new TimerTask() {
		    @Override
		    public void run() {
		      handler.post(new Runnable() {
		        public void run() {
			        // Cancels the finished timer before the recursive call replaces it with a new
			        // one. After onPause (timer null) the rotation stays stopped.
			        if (timer == null) return;
			        timer.cancel();
			        bg0Change();
		        }
		      });
		    }
	    }, 5000);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
    
     /**
      * Reads data.count from downloadTask2's parsed response and shows the news marker only when
      * the count is at least 1. A null task, data object or root is caught as a
      * NullPointerException, and a malformed field as a JSONException; in both cases count stays 0
      * and the marker is hidden. Example: {"data":{"count":3}} shows the marker, and a response
      * with no count key hides it.
      */
     public static void dataLoaded() {
	    	
			int count=0;
			try {
				Log.d("itours","Check:"+downloadTask2.shopData.rootObject);
				if (downloadTask2.shopData.rootObject.has("data")==true) {
					if (downloadTask2.shopData.rootObject.getJSONObject("data").has("count")==true)
					count=downloadTask2.shopData.rootObject.getJSONObject("data").getInt("count");
				}
			} catch (NullPointerException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            }

			if (count<1) {
				top_news.setVisibility(View.GONE);
			} else {
				
				if (count>0) {
					top_news.setVisibility(View.VISIBLE);
				} else {
					top_news.setVisibility(View.GONE);
				}
			}
    	
    }

}
