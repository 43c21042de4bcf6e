/*
 * Shows the spots from a search in one of three modes: a Google map with markers, a list, or a
 * camera AR layer of labels. The user can filter by genre, by keyword and by AR radius. onCreate
 * reads the mode, genre group and flags from the intent, builds the AR camera layer and the list,
 * and shows the view for the current mode; onResume rebuilds the search bar and genre panel, turns
 * the selected genres into gStr and may start loadData. loadData runs a DataDownloadTask, showShop
 * copies its shopList and shopData into the static _shopList and _shopData, and makeDisplay
 * redraws through mapPlot, arPlot or listMake according to mode. In AR mode the sensor callbacks
 * compute a smoothed heading and place each label in updateLayouts, while a frame thread posts
 * message 100 so rePaint moves the views on the main thread; most state is static, so the static
 * methods rely on ctx, rl, listView and the other views set up in onCreate.
 */
package travel.itours.miyoshi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周辺スポット検索画面
 */
public class SpotSearchActivity extends Activity implements OnMapReadyCallback, SensorEventListener, Runnable {

	/**
	 * Holds this activity so the static methods (loadData, listMake, onObjectTap and the AR
	 * builders) can create views, intents and resource lookups; it is replaced on each onCreate.
	 */
	static Context ctx;
	/**
	 * Length of the orientation array filled by getOrientation: azimuth, pitch and roll.
	 */
	private static final int DIMENSION = 3;
	/**
	 * Size of the 4x4 rotation matrices passed to getRotationMatrix and remapCoordinateSystem.
	 */
	private static final int MATRIX_SIZE = 16;
	static final long FPS = 1L;
	static final long FRAME_TIME = 10000L;

	int defaultSearchY;
	/**
	 * Maps a genre id to a selection flag: 1 means selected, 0 or absent means not. Keys 101 to
	 * 129 match the genre rows built in makeSearchBar, and onResume and loadBtnPush turn the keys
	 * set to 1 into gStr.
	 */
	SparseIntArray searchGenre = new SparseIntArray();
	int searchOpen = 0;			// 検索条件入力画面の開閉状態、0:閉じてる 1:開いてる
	static int centerFlag = 1;
	/**
	 * Rows of the last search, keyed by the ids in _shopList; each value is read as a JSONObject
	 * with fields such as id, field_1001, lat, lon, genre and icon_id.
	 */
	public static HashMap _shopData;
	/**
	 * Row keys in display order; null until showShop first runs.
	 */
	public static List<String> _shopList;
	int searchBarMaked = 0;
	int searchBarReMake = 0;
	double height,width;
	int mustLoad;
	int mustSearchBarOpen;
	/**
	 * String forms of the selected genre ids, handed to DataDownloadTask.searchGenre by loadData.
	 */
	static List<String> gStr;

	static ProgressDialog mDialog;

	/**
	 * The download task of the latest loadData call; showShop reads its shopData.
	 */
	static DataDownloadTask ht;

	static ListView listView = null;				// リスト
	static CustomCameraView cv;						// カメラ映像
	public static SensorManager sensorMan = null;	// センサーマネージャー
	static RelativeLayout rl = null;				// AR時に使うレイアウト

	static List<ItemBean> list = new ArrayList<ItemBean>();
	static ItemBeanAdapter adapter;
	public static MainActivity mainActivity;
	/**
	 * Markers currently on the map, kept so mapPlot can remove them before plotting again.
	 */
	private static List<Marker> markerArray = new ArrayList<>();
	/**
	 * Maps a marker id to a shop id; mapPlot fills it and the info window tap handler reads it.
	 */
	static HashMap<String, Integer> markerMap = new HashMap<>();
	static GoogleMap googleMap;
	static MapView mapView;

	/**
	 * Frame thread for AR. run loops only while this field refers to its own thread, so setting it
	 * to null or to a new thread stops the old loop.
	 */
	static Thread thread;

	private final float xAngleWidth = 50f;
	/**
	 * Vertical angle span used by calcYvalue.
	 */
	private final float yAngleWidth = 19f;
	/**
	 * Width used by calcXvalue to turn a 50-degree span into pixels.
	 */
	public float screenWidth = 480f;
	public float screenHeight = 320f;

	/**
	 * Smoothed heading in degrees, set by onSensorChanged.
	 */
	public float direction = 22.4f;
	/*変数宣言*/

	static volatile Location curLocation = null;

	static int searchLength = 0;

	static int doFlag = 0;
	static int initPage;

	/**
	 * AR label views currently in rl. It is a Vector, so addARView, clearARViews and the
	 * enumerations in updateLayouts and rePaint go through synchronized methods.
	 */
	static volatile Vector arViews = new Vector();

	public static int genre;

	public static int pId;

	static int topGenre;

	/**
	 * Index of the AR radius, from 0 to 10 as clamped by rangeMinus and rangePlus; rangeSet and
	 * the AR builders map it to a label and a distance threshold.
	 */
	static int range = 3;

	static TextView lengthView;
	static double per;
	static int lang=1;

	static int appVer;


	static ImageButton viewModeChangeBtn1,viewModeChangeBtn2,viewModeChangeBtn3;

	static RelativeLayout viewModeChangeBtn;
	static RelativeLayout viewModeChangeBg;
	static RelativeLayout viewModeChangeBg2;
	public static HashMap genreId;

	public RelativeLayout searchLayout;
	public RelativeLayout barLayout;
	public RelativeLayout mainLayout;

	public static int mode = 0;	// 0:マップ 1:リスト 2:AR

	static int coupon;

	static String searchKeyword;

	public double rollingX = 0d;public double rollingZ = 0d;
	public float kFilteringFactor = 0.05f;
	public float one=0;public float two=0;public float three=0;

	LinearLayout scrollInnerLayout;

	private boolean locationChanged = false;

	static SimpleLocationManager simpleLocationManager;
	public boolean debug = false;
	public double inclination;
	boolean sensorReady;
	ImageButton button1;
	ImageButton button2;
	int cHeight;

	SensorEventListener mSensorEventListener;

	private SlidingDrawer mDialerDrawer;

	// 方位のスムージング用
	double SmoothFactorCompass = 0.2;
	/**
	 * A heading change larger than this many degrees is taken at once instead of being smoothed.
	 */
	double SmoothThresholdCompass = 30.0;
	/**
	 * Last smoothed heading in degrees, the base for the next update.
	 */
	double oldCompass = 0.0;

	float[] geomagneticMatrix = new float[3];
	/**
	 * Latest magnetometer and accelerometer readings. Both start as zero arrays, so the matrix
	 * step in onSensorChanged runs from the first event.
	 */
	private float[] magneticValues = new float[3];
	private float[] accelerometerValues = new float[3];

	private Location lastLocation;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there. Message 100 from
	 * run triggers rePaint, which lays out views and so must not run on the frame thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if( msg.what == 100 ) {
				rePaint();
			}
		}
	};

	@Override
	public void onMapReady(GoogleMap googleMap){
		// Stores the map in the static field that mapPlot checks. Plots attempted before this
		// point are skipped, and the mapPlot call at the end redoes them.
		this.googleMap = googleMap;
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {

				// mapPlot links each marker to its shop id, so a tap opens that shop's detail
				// screen.
				int _pid = markerMap.get(marker.getId());
				onObjectTap(_pid);
				Log.d("itours", "Marker:" + marker.getId() + "/" + _pid);
			}
		});

		// Starts at a fixed center at zoom level 13 before any marker exists.
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(34.81522909766485, 132.84476786909977), 13);
		googleMap.moveCamera(cu);
		googleMap.setMyLocationEnabled(true);

		UiSettings uiSettings = googleMap.getUiSettings();
		uiSettings.setMyLocationButtonEnabled(true);
		uiSettings.setAllGesturesEnabled(true);
		mapPlot();
	}

	int flagmented = 0;
	/**
	 * Adds a MapFragment into the container mapView (id 1010) and requests the map asynchronously.
	 * The flag keeps later calls, from makeMapView or mode changes, from adding another fragment
	 * to this activity.
	 */
	public void doMapFlagment(){
		if( flagmented == 1 ){ return; }
		MapFragment mapFragment = MapFragment.newInstance();
		final FragmentTransaction fragmentTransaction =
				getFragmentManager().beginTransaction();
		fragmentTransaction.add(mapView.getId(), mapFragment);
		fragmentTransaction.commit();
		mapFragment.getMapAsync(this);
		flagmented = 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		ctx=this;

		// Each screen opens with radius index 3, the 200 m radius.
		range = 3;
		Intent intent = getIntent();

		searchKeyword	= intent.getStringExtra("keyword");
		mode			= intent.getIntExtra("mode", 0);
		genre			= intent.getIntExtra("genre",0);
		initPage		= intent.getIntExtra("init",0);

		topGenre		= intent.getIntExtra("topGenre",0);
		mustLoad		= intent.getIntExtra("loadAction",0);
		mustSearchBarOpen	= intent.getIntExtra("mustSearchBarOpen",0);

		per = YoshizouUtil.screenPer;
		height = YoshizouUtil.screenHeight;
		width = YoshizouUtil.screenWidth;

		// This MapView serves as the container for the map fragment; the fixed id lets the
		// fragment transaction find it.
		mapView = new MapView(ctx);
		mapView.setId(1010);

		// Map mode asks for the map now; makeMapView, called below, also calls doMapFlagment, but
		// the flag stops a second fragment.
		if( mode == 0 ){
			doMapFlagment();
		}

		appVer = YoshizouUtil.getVersionCode(ctx);

		// The AR layer rl holds the camera view full-screen, and the radius menu and the labels
		// are added on top of it.
		cv = new CustomCameraView(getApplicationContext());
		cv.callerId = 1;
		rl = new RelativeLayout(ctx);
		rl.addView(cv,(int)YoshizouUtil.screenWidth, (int)YoshizouUtil.screenHeight);
		sensorMan = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);

		lengthView = new TextView(this);
		RelativeLayout cameraMenu = new RelativeLayout(this);
		cameraMenu.setId(100+3);
		RelativeLayout.LayoutParams cameraMenuParam = new RelativeLayout.LayoutParams((int)(640*per),(int)(150*per));
		// Places the radius menu 180*per above the bottom of the screen, 150*per tall.
		cameraMenuParam.setMargins((int)(0*per),(int)(YoshizouUtil.screenHeight-180*per),0,0);
		cameraMenu.setBackgroundColor(Color.argb(200,255,255,255));
		rl.addView(cameraMenu,cameraMenuParam);

		RelativeLayout.LayoutParams lengthViewParam = new RelativeLayout.LayoutParams((int)(200*per),(int)(150*per));
		lengthViewParam.setMargins((int)(0*per),(int)(0*per),0,0);
		lengthView.setTextColor(Color.BLACK);
		lengthView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		lengthView.setText("情報表示\n(半径 200m)");
		cameraMenu.addView(lengthView,lengthViewParam);

		ImageButton lengthControlBtnMinus = new ImageButton(this);
		lengthControlBtnMinus.setId(100+4);
		lengthControlBtnMinus.setBackgroundResource(R.drawable.btn_minus);
		RelativeLayout.LayoutParams lengthControlBtnParamMinus = new RelativeLayout.LayoutParams((int)(202*per),(int)(72*per));
		lengthControlBtnParamMinus.setMargins((int)(200*per),(int)(10*per),0,0);
		cameraMenu.addView(lengthControlBtnMinus,lengthControlBtnParamMinus);
		lengthControlBtnMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rangeMinus();
			}
		});

		ImageButton lengthControlBtnPlus = new ImageButton(this);
		lengthControlBtnPlus.setId(100+5);
		lengthControlBtnPlus.setBackgroundResource(R.drawable.btn_plus);
		RelativeLayout.LayoutParams lengthControlBtnParamPlus = new RelativeLayout.LayoutParams((int)(202*per),(int)(72*per));
		lengthControlBtnParamPlus.setMargins((int)(402*per),(int)(10*per),0,0);
		cameraMenu.addView(lengthControlBtnPlus,lengthControlBtnParamPlus);
		lengthControlBtnPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rangePlus();
			}
		});


		genreId		= new HashMap();
		simpleLocationManager = new SimpleLocationManager((LocationManager)getSystemService(LOCATION_SERVICE));


		setContentView(R.layout.map_tab_view);
		mainLayout		= (RelativeLayout) findViewById(R.id.mapMainLayout);
		barLayout		= (RelativeLayout) findViewById(R.id.mapBarLayout);
		searchLayout	= (RelativeLayout) findViewById(R.id.searchHeaderLayout);
		viewModeChangeBtn	= (RelativeLayout) findViewById(R.id.viewModeChangeBtn);
		viewModeChangeBtn1 = ( ImageButton) findViewById(R.id.viewModeChangeBtn1);
		viewModeChangeBtn2 = ( ImageButton) findViewById(R.id.viewModeChangeBtn2);
		viewModeChangeBtn3 = ( ImageButton) findViewById(R.id.viewModeChangeBtn3);
		// The three mode buttons pass 3 (map), 1 (list) and 2 (AR); doModeChange treats any value
		// other than 1 and 2 as map.
		viewModeChangeBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doModeChange(3);
			}
		});
		viewModeChangeBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doModeChange(1);
			}
		});
		viewModeChangeBtn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doModeChange(2);
			}
		});


		gStr = new ArrayList<String>();
		// Preselects the genres of the chosen top group; for example, topGenre 3 selects 127 and
		// 128. Any other value leaves searchGenre empty, which makeSearchBar shows as "all".
		if( topGenre == 1 ){
			searchGenre.put(101,1);
			searchGenre.put(102,1);
			searchGenre.put(103,1);
			searchGenre.put(104,1);
			searchGenre.put(105,1);
			searchGenre.put(106,1);
			searchGenre.put(107,1);
			searchGenre.put(108,1);
			searchGenre.put(109,1);
		}
		if( topGenre == 2 ){
			searchGenre.put(110,1);
			searchGenre.put(111,1);
			searchGenre.put(112,1);
			searchGenre.put(113,1);
			searchGenre.put(114,1);
			searchGenre.put(115,1);
			searchGenre.put(116,1);
			searchGenre.put(117,1);
			searchGenre.put(118,1);
			searchGenre.put(119,1);
			searchGenre.put(120,1);
			searchGenre.put(121,1);
			searchGenre.put(122,1);
			searchGenre.put(123,1);
			searchGenre.put(124,1);
			searchGenre.put(125,1);
			searchGenre.put(126,1);
		}
		if( topGenre == 3 ){
			searchGenre.put(127,1);
			searchGenre.put(128,1);
		}
		if( topGenre == 4 ){
			searchGenre.put(129,1);
		}
		mDialog = new ProgressDialog(this);

		listView = new ListView(this);
		listView.setScrollingCacheEnabled(false);
		// Row taps open the shop detail through ImageViewOnClick.
		listView.setOnItemClickListener(new ImageViewOnClick());

		searchOpen = 1;

		per =YoshizouUtil.screenPer;
		width =YoshizouUtil.screenWidth;
		height = YoshizouUtil.screenHeight;

		// 表示モードに従って画面を作る
		if( mode == 0 ){
			makeMapView();
		}else if( mode == 2 ){
			makeArView();
		}else{
			makeListView();
		}
	}

	@Override
	protected void onResume(){

		Log.d("itours", "oNresume:"+ searchGenre );
		// Lets fixSearchHeader run once for this resume.
		searchBarReMake = 1;

		getWindowManager().getDefaultDisplay();

		width =YoshizouUtil.screenWidth;
		height = YoshizouUtil.screenHeight;

		per =YoshizouUtil.screenPer;
		// makeSearchBar rebuilds all search views, and fixSearchHeader then resizes three of them.
		// makeSearchBar reads defaultSearchY, which fixSearchHeader sets, so on the first resume
		// it still sees 0.
		makeSearchBar();
		if( mode == 0 ){
			RelativeLayout.LayoutParams mapParam = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
			mapView.setLayoutParams(mapParam);
		}

		// Rebuilds gStr from the selected genres; for example, keys 127 and 128 set to 1 give
		// ["127", "128"]. Only keys 0 to 1000 are looked at.
		gStr.clear();
		for( int i = 0; i <= 1000 ; i++) {
			if( searchGenre.get(i,0) == 1 ) {
				gStr.add(String.valueOf(i));
			}
		}

		// The intent flag loadAction=1 starts a search on every resume, because mustLoad is never
		// reset.
		if( mustLoad == 1 ){
			loadData();
		}

		fixSearchHeader();

		// The search panel opens once per intent; the flag is then cleared.
		if( mustSearchBarOpen == 1 ){
			openSearch();
			mustSearchBarOpen = 0;
		}

		// onPause unregistered the sensors and ended the frame thread, so AR mode rebuilds its
		// layer, sensors and thread here and redraws the labels.
		if( mode == 2 ){
			mainLayout.removeView(listView);
			mainLayout.removeView(mapView);
			mainLayout.removeView(rl);
			makeArView();
			makeDisplay();
		}

		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back closes the screen without setting a result, unlike onClickBtn1, which sets
		// RESULT_OK.
		if(	keyCode == KeyEvent.KEYCODE_BACK ){

			finish();

			return true;
		}else{
			return false;
		}
	}


	@Override
    protected void onPause() {
        // 解除・終了処理
        if (sensorMan != null) {
            sensorMan.unregisterListener(this);
        }

		if( simpleLocationManager != null ){
			simpleLocationManager.stop();
		}
		if( thread != null ){
			// Nulling thread ends the run loop after its current sleep.
			thread = null;
		}
		super.onPause();

    }

	/**
	 * Rows are listed in _shopList order; field_1001 is required and list_1 is optional. A
	 * JSONException on any row skips setting the adapter. Before the first search answers there
	 * are no rows.
	 */
	public static void listMake(){

		try{

			list.clear();
			int loop = 0;
			while( _shopList != null && loop < _shopList.size() ){
				String key = _shopList.get(loop);
				JSONObject object = (JSONObject)_shopData.get(key);
				ItemBean oneFace 	= new ItemBean();
				oneFace.per			= per;
				oneFace.shop_name 	= object.getString("field_1001");

				if( ( object.has("list_1") )		) 	oneFace.pr 					= object.getString("list_1");
				oneFace.ctx							=	ctx;

				oneFace.id = object.getString("id");
				list.add(oneFace);
				loop++;
			}
			// A new adapter is set on each call so the list shows the rebuilt rows.
			adapter = new ItemBeanAdapter(ctx,0, list);
			listView.setAdapter(adapter);

		}catch(JSONException e){}

	}

	/**
	 * Removes the previous markers first so repeated plots do not stack. Rows without non-empty
	 * lat, lon and genre are skipped. The icon comes from drawable "map_icon_" + icon_id, for
	 * example map_icon_3. A JSONException stops plotting the remaining rows. Nothing is plotted
	 * before the first search answers or before the map is ready; onMapReady plots again.
	 */
	public static void mapPlot(){
		if( _shopList == null || googleMap == null ) return;

		for (int i=0; i<markerArray.size(); i++) {
			markerArray.get(i).remove();
		}
		markerArray.clear();
		markerMap.clear();
		try{
			for (int i=0;i<_shopList.size();i++){
				String shopId = _shopList.get(i);
				JSONObject row = (JSONObject) _shopData.get(shopId);

				if( row.has("lat") && !row.isNull("lat") && row.get("lat").toString().length() >= 1 && row.has("lon") && !row.isNull("lon") && row.get("lon").toString().length() >= 1 && row.has("genre") && !row.isNull("genre") && row.get("genre").toString().length() >= 1 ) {
					// Reading lat and lon as doubles first makes a non-numeric value throw before
					// any marker is made.
					row.getDouble("lat");
					row.getDouble("lon");
					// getIdentifier returns 0 when no such drawable exists.
					int resId = ctx.getResources().getIdentifier("map_icon_"+row.getInt("icon_id"),"drawable",ctx.getPackageName());
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position(new LatLng(row.getDouble("lat"),row.getDouble("lon")));
					markerOptions.title(row.getString("field_1001"));
					markerOptions.icon(BitmapDescriptorFactory.fromResource(resId));

					Marker marker = googleMap.addMarker(markerOptions);
					markerArray.add(marker);

					// Marker ids are the keys, so the tap handler in onMapReady can look up the
					// shop.
					markerMap.put(marker.getId(),row.getInt("id"));
				}
			}
		} catch (JSONException e) {
			Log.d("itours","Err:"+e);
		}
	}

	/**
	 * Closes the loading dialog, copies the list and rows from the task in ht into the static
	 * fields, and redraws the current mode. ht must hold a task whose shopData is filled.
	 */
	public static void showShop(){
		if( mDialog != null && mDialog.isShowing() == true ){
			mDialog.dismiss();
		}
		_shopList = ht.shopData.shopList;
		_shopData = ht.shopData.shopData;

		makeDisplay();

	}
	/**
	 * Runs when the bar under the genre panel is pressed: it closes the panel, rebuilds gStr from
	 * the current genre flags and starts a new search.
	 */
	public void loadBtnPush(){
		closeSearch();
		genreId.clear();

		gStr.clear();
		for( int i = 0; i <= 1000 ; i++) {
			if( searchGenre.get(i,0) == 1 ){
				gStr.add(String.valueOf(i));
			}
		}
		loadData();


	}

	/**
	 * Each load replaces ht with a new task. The dialog is not cancelable; showShop dismisses it.
	 */
	public static void loadData(){
		mDialog.setCancelable(false);
		if( mDialog != null && mDialog.isShowing() == true ){
			mDialog.dismiss();
		}
		mDialog.setMessage("データを読み込み中です");
		mDialog.show();

		ht = new DataDownloadTask();
		ht.searchKeyword = searchKeyword;
		// searchGenre is static on DataDownloadTask, so the genre list is shared by all tasks
		// rather than set per task.
		DataDownloadTask.searchGenre = gStr;
		ht.returnId	= 0;
		ht.ctx		= ctx;
		ht.type 	= 2;
		ht.mode		= "1";
		ht.open		= 1;
		ht.top		= topGenre;
		ht.uuid		= YoshizouUtil.getUUID(ctx);
		ht.execute();
	}



	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	/**
	 * Moves the search bar button, its icon and its label (ids 183, 184 and 185, created by
	 * makeSearchBar) to 100*per above the panel bottom, then closes the panel. It must run after
	 * makeSearchBar, or findViewById finds none of the three; searchBarReMake limits it to once
	 * per resume.
	 */
	public void fixSearchHeader(){
		if( searchBarReMake == 0 ){ return ; }
		searchBarReMake = 0;

		defaultSearchY = (int)(70*per);
		// Example with per 1 and height 1136: defaultSearchY is 70 and pos is 1066, so the bar's
		// top sits at 966.
		float pos = (int)height - defaultSearchY;

		Button width1 = (Button) searchLayout.findViewById(183);
		RelativeLayout.LayoutParams w1Param = new RelativeLayout.LayoutParams((int)(640*per),(int)(100*per));
		w1Param.setMargins(0,(int)(pos - 100*per),0,0);
		width1.setLayoutParams(w1Param);

		ImageView icon = (ImageView) searchLayout.findViewById(184);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams((int)(60*per),(int)(60*per));
		iconParam.setMargins((int)(160*per),(int)(pos -90*per),0,0);
		icon.setLayoutParams(iconParam);

		TextView etv = (TextView) searchLayout.findViewById(185);
		RelativeLayout.LayoutParams etvParam = new RelativeLayout.LayoutParams((int)(400*per),(int)(40*per));
		etvParam.setMargins((int)(220*per),(int)(pos -70*per),0,0);
		etv.setLayoutParams(etvParam);

		closeSearch();
	}
	/**
	 * Rebuilds from scratch the top bar (barLayout) and the genre panel (searchLayout). The panel
	 * is a scrollable list with an "all" row, 29 genre rows under group headers, and a bottom bar
	 * that starts the search; the bar holds the back, genre panel, keyword and mode buttons. Row
	 * ids are 4000 plus the genre id, so genreBtnPush can recover the genre from the view id.
	 */
	public void makeSearchBar(){

		int defaultMapMenuY = (int) (320 * per);
		RelativeLayout.LayoutParams barLayoutParam = new RelativeLayout.LayoutParams( (int)(640*per), (int)(390*per));
		// A negative top margin of 320*per on a bar 390*per tall leaves only its lowest 70*per on
		// screen.
		barLayoutParam.setMargins(0, -defaultMapMenuY,0,defaultMapMenuY);
		barLayout.setLayoutParams(barLayoutParam);

		RelativeLayout.LayoutParams nowAreaMarkerParam = new RelativeLayout.LayoutParams( (int)(141*per), (int)(210*per));
		nowAreaMarkerParam.setMargins((int)(499*per), (int)(70 * per), 0, 0);
		viewModeChangeBtn.setLayoutParams(nowAreaMarkerParam);

		RelativeLayout.LayoutParams modeBtn1Param = new RelativeLayout.LayoutParams( (int)(141*per), (int)(70*per));
		modeBtn1Param.setMargins( (int)(per * 0), (int)(per * 0), 0, 0);
		viewModeChangeBtn1.setLayoutParams(modeBtn1Param);

		RelativeLayout.LayoutParams modeBtn2Param = new RelativeLayout.LayoutParams( (int)(141*per), (int)(70*per));
		modeBtn2Param.setMargins( (int)(per * 0), (int)(per * 70), 0, 0);
		viewModeChangeBtn2.setLayoutParams(modeBtn2Param);

		RelativeLayout.LayoutParams modeBtn3Param = new RelativeLayout.LayoutParams( (int)(141*per), (int)(70*per));
		modeBtn3Param.setMargins((int)( per * 0), (int)( per * 140), 0, 0);
		viewModeChangeBtn3.setLayoutParams(modeBtn3Param);

		// Clearing both layouts keeps a rebuild on each resume from stacking copies.
		barLayout.removeAllViews();

		// pos is the panel height: the screen height less the 70*per header.
		float pos =(int) height - defaultSearchY;

		RelativeLayout.LayoutParams bgiParam = new RelativeLayout.LayoutParams((int)( 640 * per),(int)( pos ));
		bgiParam.setMargins( 0, defaultSearchY, 0, 0 );
		searchLayout.setLayoutParams(bgiParam);
		searchLayout.removeAllViews();

		ScrollView scView = new ScrollView(ctx);
		scView.setId(182);
		RelativeLayout.LayoutParams scViewParam = new RelativeLayout.LayoutParams((int)( 640 * per),(int)( pos - 50 * per));
		scViewParam.setMargins( 0, 0, 0, 0 );
		scView.setBackgroundColor(Color.WHITE);
		searchLayout.addView(scView,scViewParam);



		Button width1 = new Button(ctx);
		width1.setId(183);
		RelativeLayout.LayoutParams w1Param = new RelativeLayout.LayoutParams((int)(640*per),(int)(50*per));
		w1Param.setMargins(0,(int)(pos - 50*per),0,0);
		width1.setBackgroundColor(Color.parseColor("#e63d0b"));
		searchLayout.addView(width1,w1Param);

		ImageView icon = new ImageView(ctx);
		icon.setId(184);
		icon.setImageResource(R.drawable.search_image_btn);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams((int)(60*per),(int)(60*per));
		iconParam.setMargins((int)(160*per),(int)(pos -40*per),0,0);
		searchLayout.addView(icon,iconParam);

		TextView etv = new TextView(ctx);
		etv.setId(185);
		etv.setText("絞り込み検索をする");
		etv.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams etvParam = new RelativeLayout.LayoutParams((int)( 60 * per),(int)( 60 * per));
		searchLayout.addView(etv, etvParam);
		width1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadBtnPush();
			}
		});
		scrollInnerLayout = new LinearLayout(ctx);
		scrollInnerLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams scrollInnerLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);		//相対レイアウトで画面いっぱいに指定.
		scView.addView(scrollInnerLayout, scrollInnerLayoutParam);																	//スクロールビューに追加.

		// Row i uses genre key 101 + i and view id 4101 + i.
		String allGenres[] = {
				"もののけスポット",
				"みよしまち歩きスポット",
				"みよしドライブ",
				"みよしヒストリー",
				"みよしトラディション",
				"キッズの遊び場",
				"みよしキャンプ",
				"みよしアクティビティー",
				"交通・移動",
				"焼肉・肉料理",
				"焼鳥・焼き串",
				"お好み焼・鉄板料理",
				"カレー",
				"カフェ",
				"パン屋",
				"麺類",
				"お寿司",
				"和食・ご飯屋",
				"菓子",
				"お弁当・惣菜",
				"イタリアン",
				"洋食料理",
				"中華料理",
				"居酒屋",
				"その他",
				"みよしショッピング",
				"みよしステイ",
				"みよしナイト",
				"みよしフェス"
		};
		RelativeLayout genreHeader = new RelativeLayout(ctx);
		genreHeader.setBackgroundColor(Color.parseColor("#173372"));
        LinearLayout.LayoutParams genreHeaderParam = new LinearLayout.LayoutParams((int)( 640 * per), (int)( 60 * per) );
        scrollInnerLayout.addView(genreHeader, genreHeaderParam);

		TextView gTitle = new TextView(ctx);
		gTitle.setText("ジャンル");
		gTitle.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams gTitleParam = new RelativeLayout.LayoutParams((int)( 590 * per),(int)( 60 * per));
		gTitleParam.setMargins((int)( 40 * per),(int)( 10 * per), 0, 0);
		genreHeader.addView(gTitle, gTitleParam);


		RelativeLayout genreBtnParent = new RelativeLayout(ctx);
		genreBtnParent.setId(4100);
		genreBtnParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				genreBtnPush(view);
			}
		});
        LinearLayout.LayoutParams genreBtnParentParam = new LinearLayout.LayoutParams((int)( 640 * per), (int)( 60 * per) );
        scrollInnerLayout.addView(genreBtnParent, genreBtnParentParam);

		TextView gTitle2 = new TextView(ctx);
		gTitle2.setText("すべて");
		gTitle2.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams gTitleParam2 = new RelativeLayout.LayoutParams((int)( 590 * per),(int)( 60 * per));
		gTitleParam2.setMargins((int)( 40 * per),(int)( 10 * per), 0, 0);
		genreBtnParent.addView(gTitle2, gTitleParam2);

		ImageView checkIcon2 = new ImageView(ctx);
		checkIcon2.setImageResource(R.drawable.search_checked);
		checkIcon2.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams checkIconParam2 = new RelativeLayout.LayoutParams((int)(40*per),(int)(40*per));
		checkIconParam2.setMargins((int)(580*per),(int)(10*per),0,0);
		// The "all" check shows only when no genre key has been stored at all.
		if( searchGenre.size() == 0 ){
			checkIcon2.setVisibility(View.VISIBLE);
		}else{
			checkIcon2.setVisibility(View.INVISIBLE);
		}
		genreBtnParent.addView(checkIcon2,checkIconParam2);

        ImageView border = new ImageView(ctx);
        border.setImageResource(R.drawable.search_border);
        border.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams borderParam = new RelativeLayout.LayoutParams((int)(640*per),(int)(6*per));
        scrollInnerLayout.addView(border,borderParam);

		int genreBtnId = 4101;
		// Group headers are inserted before rows 0, 9, 26 and 28.
		for( int i = 0; i < allGenres.length ; i++){
            if( i == 0 ){
                RelativeLayout genreHeader2 = new RelativeLayout(ctx);
                genreHeader2.setBackgroundColor(Color.parseColor("#c8ebff"));
                LinearLayout.LayoutParams genreHeaderParam2 = new LinearLayout.LayoutParams((int)( 640 * per), (int)( 60 * per) );
                scrollInnerLayout.addView(genreHeader2, genreHeaderParam2);

                TextView gTitle3 = new TextView(ctx);
                gTitle3.setText("観る・遊ぶ");
                gTitle3.setTextColor(Color.BLACK);
                RelativeLayout.LayoutParams gTitleParam3 = new RelativeLayout.LayoutParams((int)( 590 * per),(int)( 60 * per));
                gTitleParam3.setMargins((int)( 40 * per),(int)( 10 * per), 0, 0);
                genreHeader2.addView(gTitle3, gTitleParam3);
            }
            if( i == 9 ){
                RelativeLayout genreHeader2 = new RelativeLayout(ctx);
                genreHeader2.setBackgroundColor(Color.parseColor("#c8ebff"));
                LinearLayout.LayoutParams genreHeaderParam2 = new LinearLayout.LayoutParams((int)( 640 * per), (int)( 60 * per) );
                scrollInnerLayout.addView(genreHeader2, genreHeaderParam2);

                TextView gTitle3 = new TextView(ctx);
                gTitle3.setText("食べる・買う");
                gTitle3.setTextColor(Color.BLACK);
                RelativeLayout.LayoutParams gTitleParam3 = new RelativeLayout.LayoutParams((int)( 590 * per),(int)( 60 * per));
                gTitleParam3.setMargins((int)( 40 * per),(int)( 10 * per), 0, 0);
                genreHeader2.addView(gTitle3, gTitleParam3);
            }
			if( i == 26 ){
				RelativeLayout genreHeader2 = new RelativeLayout(ctx);
				genreHeader2.setBackgroundColor(Color.parseColor("#c8ebff"));
				LinearLayout.LayoutParams genreHeaderParam2 = new LinearLayout.LayoutParams((int)( 640 * per), (int)( 60 * per) );
				scrollInnerLayout.addView(genreHeader2, genreHeaderParam2);

				TextView gTitle3 = new TextView(ctx);
				gTitle3.setText("みよしステイ");
				gTitle3.setTextColor(Color.BLACK);
				RelativeLayout.LayoutParams gTitleParam3 = new RelativeLayout.LayoutParams((int)( 590 * per),(int)( 60 * per));
				gTitleParam3.setMargins((int)( 40 * per),(int)( 10 * per), 0, 0);
				genreHeader2.addView(gTitle3, gTitleParam3);
			}
			if( i == 28 ){
				RelativeLayout genreHeader2 = new RelativeLayout(ctx);
				genreHeader2.setBackgroundColor(Color.parseColor("#c8ebff"));
				LinearLayout.LayoutParams genreHeaderParam2 = new LinearLayout.LayoutParams((int)( 640 * per), (int)( 60 * per) );
				scrollInnerLayout.addView(genreHeader2, genreHeaderParam2);

				TextView gTitle3 = new TextView(ctx);
				gTitle3.setText("みよしフェス");
				gTitle3.setTextColor(Color.BLACK);
				RelativeLayout.LayoutParams gTitleParam3 = new RelativeLayout.LayoutParams((int)( 590 * per),(int)( 60 * per));
				gTitleParam3.setMargins((int)( 40 * per),(int)( 10 * per), 0, 0);
				genreHeader2.addView(gTitle3, gTitleParam3);
			}


			RelativeLayout genreBtnParent2 = new RelativeLayout(ctx);
			genreBtnParent2.setId(genreBtnId);
			genreBtnParent2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					genreBtnPush(view);
				}
			});
            LinearLayout.LayoutParams genreBtnParentParam2 = new LinearLayout.LayoutParams((int)( 640 * per), (int)( 60 * per) );
            scrollInnerLayout.addView(genreBtnParent2, genreBtnParentParam2);

			ImageView genreIcon = new ImageView(ctx);
			// The icon request id is genrePlus + 101 + i, which numbers each group separately: row
			// 0 asks for 101, row 9 for 201, row 26 for 301 and row 28 for 401.
			int genrePlus = 0;
			if( i > 8 ){
				genrePlus = 91;
			}
			if( i > 25 ){
				genrePlus = 174;
			}
			if( i > 27 ){
				genrePlus = 272;
			}
			Glide.with(ctx)
					.load("https://"+YoshizouUtil.apiUri+"/search_icon.php?id="+(genrePlus+genreBtnId-4000)+"&top=1&appVer="+appVer)
					.into(genreIcon);
			RelativeLayout.LayoutParams genreIconParam = new RelativeLayout.LayoutParams((int)( 50 * per),(int)( 50 * per));
			genreIconParam.setMargins((int)(30 * per),(int)(4 * per), 0, 0);
			genreBtnParent2.addView(genreIcon, genreIconParam);


			TextView gTt = new TextView(ctx);
			gTt.setText(allGenres[i]);
			gTt.setTextColor(Color.BLACK);
			RelativeLayout.LayoutParams gTp3 = new RelativeLayout.LayoutParams((int)( 540 * per),(int)( 60 * per));
			gTp3.setMargins((int)(100 * per),(int)(10 * per), 0, 0);
			genreBtnParent2.addView(gTt, gTp3);

			ImageView checkIcon = new ImageView(ctx);
			checkIcon.setImageResource(R.drawable.search_checked);
			checkIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			// The check uses the same key as genreBtnPush: the view id minus 4000.
			if( searchGenre.get(i+101,0) == 1 ){
				checkIcon.setVisibility(View.VISIBLE);
			}else{
				checkIcon.setVisibility(View.INVISIBLE);
			}
			// The check icon is 40*per wide while the genre icon is 50*per; genreBtnPush tells
			// them apart by this width.
			RelativeLayout.LayoutParams checkIconParam = new RelativeLayout.LayoutParams((int)(40*per),(int)(40*per));
			checkIconParam.setMargins((int)(580*per),(int)(10*per),0,0);
			genreBtnParent2.addView(checkIcon,checkIconParam);

			// No divider follows the last row.
			if( ( allGenres.length - 1 ) > i ) {
				ImageView border2 = new ImageView(ctx);
				border2.setImageResource(R.drawable.search_border);
				border2.setScaleType(ImageView.ScaleType.FIT_XY);
				RelativeLayout.LayoutParams borderParam2 = new RelativeLayout.LayoutParams((int) (640 * per), (int) (6 * per));
				scrollInnerLayout.addView(border2, borderParam2);
			}

			genreBtnId++;
		}


		RelativeLayout genreBtnParent3 = new RelativeLayout(ctx);
		genreBtnParent3.setBackgroundColor(Color.parseColor("#FFFFFF"));
		LinearLayout.LayoutParams genreBtnParentParam3 = new LinearLayout.LayoutParams((int)( 640 * per), (int)( 130 * per) );
		scrollInnerLayout.addView(genreBtnParent3, genreBtnParentParam3);

		ImageView headerWindow = new ImageView(ctx);
		headerWindow.setImageResource(R.drawable.search_header_bg);
		headerWindow.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams hwParam = new RelativeLayout.LayoutParams((int)(640*per),(int)(405*per));
		barLayout.addView(headerWindow,hwParam);

		ImageButton nowAreaBtn = new ImageButton(this);
		nowAreaBtn.setBackgroundResource(R.drawable.search_header_btn_3);
		RelativeLayout.LayoutParams nowAreaBtnParam = new RelativeLayout.LayoutParams((int)(170*per),(int)(70*per));
		// per * (defaultMapMenuY / per + 1) equals defaultMapMenuY + per, which puts the buttons
		// one scaled unit below the hidden part of the bar, in its visible strip.
		nowAreaBtnParam.setMargins((int)(per*501), (int) (per * (defaultMapMenuY / per + 1)), 0, 0);
		nowAreaBtn.setOnClickListener(new View.OnClickListener() {
										  @Override
										  public void onClick(View v) {
											  modeChange();
										  }
									  }
		);
		barLayout.addView(nowAreaBtn, nowAreaBtnParam);

		ImageButton currentBtn = new ImageButton(this);
		currentBtn.setBackgroundResource(R.drawable.search_header_btn_1);
		RelativeLayout.LayoutParams currentBtnParam = new RelativeLayout.LayoutParams((int)(71*per),(int)(70*per));
		currentBtnParam.setMargins((int)(per * 360),(int)(per * (defaultMapMenuY / per + 1)),0,0);
		currentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSearch();
			}
		});
		barLayout.addView(currentBtn,currentBtnParam);

		ImageButton keywordBtn = new ImageButton(this);
		keywordBtn.setBackgroundResource(R.drawable.search_header_btn_2);
		RelativeLayout.LayoutParams keywordBtnParam = new RelativeLayout.LayoutParams((int)(71*per),(int)(70*per));
		keywordBtnParam.setMargins((int)(per * 430),(int)(per * (defaultMapMenuY / per + 1)),0,0);
		keywordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keywordBtnPush();
			}
		});
		barLayout.addView(keywordBtn,keywordBtnParam);

		ImageButton backbtn = new ImageButton(this);
		backbtn.setBackgroundResource(R.drawable.search_header_btn_back);
		RelativeLayout.LayoutParams backbtnParam = new RelativeLayout.LayoutParams((int)(100*per),(int)(70*per));
		backbtnParam.setMargins((int)(per * 0),(int)(per * (defaultMapMenuY / per + 1)),0,0);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBtn1();
			}
		});
		barLayout.addView(backbtn, backbtnParam);

	}

	/**
	 * Toggles one genre when its row is tapped, or resets all genres from the "all" row, and keeps
	 * the check icons in step with searchGenre. It changes only the flags; the search runs when
	 * loadBtnPush is pressed.
	 */
	public void genreBtnPush(View v){
		int viewId = v.getId();

		// "All" shows the "all" check, then sets every genre row from 101 to 198 that exists in
		// the list to 0 and hides its check. The "all" row holds no other ImageView.
		if( viewId == 4100 ){
			RelativeLayout target = (RelativeLayout) v;
			for( int i = 0; i < target.getChildCount() ; i++ ) {
				if( target.getChildAt(i).getClass() == ImageView.class ){
					target.getChildAt(i).setVisibility(View.VISIBLE);
				}
			}
			int j = 101;
			while( j < 199 ) {
				if( scrollInnerLayout.findViewById(j+4000) != null ){
					searchGenre.put(j, 0);
					RelativeLayout tmp = (RelativeLayout)scrollInnerLayout.findViewById(j+4000);
					for( int i = 0; i < tmp.getChildCount() ; i++ ) {
						if( tmp.getChildAt(i).getClass() == ImageView.class ){
							if( ((ImageView)tmp.getChildAt(i)).getLayoutParams().width == (int)(40*per) ){
								tmp.getChildAt(i).setVisibility(View.INVISIBLE);
							}
						}
					}
				}
				j++;
			}
		}else{
			// A row with id 4101 toggles key 101: a 1 becomes 0 and the check hides; otherwise the
			// key becomes 1 and the check shows.
			if( searchGenre.get( v.getId() - 4000 , 0 ) == 1 ){
				searchGenre.put( v.getId() - 4000 , 0);
				RelativeLayout target = (RelativeLayout) v;
				for( int i = 0; i < target.getChildCount() ; i++ ) {
					if( target.getChildAt(i).getClass() == ImageView.class ){
						if( ((ImageView)target.getChildAt(i)).getLayoutParams().width == (int)(40*per) ){
							target.getChildAt(i).setVisibility(View.INVISIBLE);
						}
					}
				}
			}else{
				searchGenre.put( v.getId() - 4000 , 1);
				RelativeLayout target = (RelativeLayout) v;
				for( int i = 0; i < target.getChildCount() ; i++ ) {
					if( target.getChildAt(i).getClass() == ImageView.class ){
						if( ((ImageView)target.getChildAt(i)).getLayoutParams().width == (int)(40*per) ){
							target.getChildAt(i).setVisibility(View.VISIBLE);
						}
					}
				}
			}
			// The "all" check follows the flags: it shows only when no key from 100 to 198 is 1,
			// for example after the last selected row is turned off.
			boolean allClear = true;
			for( int i = 100; i < 199 ; i++ ){
				if( searchGenre.get(i,0) == 1 ){
					allClear = false;
				}
			}
			if( allClear == false ){
				RelativeLayout target = (RelativeLayout) scrollInnerLayout.findViewById(4100);
				for( int i = 0; i < target.getChildCount() ; i++ ) {
					if( target.getChildAt(i).getClass() == ImageView.class ){
						target.getChildAt(i).setVisibility(View.INVISIBLE);
					}
				}
			}else{
				RelativeLayout target = (RelativeLayout) scrollInnerLayout.findViewById(4100);
				for( int i = 0; i < target.getChildCount() ; i++ ) {
					if( target.getChildAt(i).getClass() == ImageView.class ){
						target.getChildAt(i).setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Slides the genre panel back in under the 70*per header by restoring its top margin.
	 */
	public void openSearch(){
		searchOpen = 1;
		RelativeLayout.LayoutParams searchLayoutParam = (RelativeLayout.LayoutParams) searchLayout.getLayoutParams();
		searchLayoutParam.setMargins(0, defaultSearchY, 0, 0);
		searchLayout.setLayoutParams(searchLayoutParam);
	}

	/**
	 * A top margin of -10000 moves the panel far above the screen instead of removing it, so its
	 * views and flags stay for the next openSearch.
	 */
	public void closeSearch(){
		searchOpen = 0;
		RelativeLayout.LayoutParams searchLayoutParam = (RelativeLayout.LayoutParams) searchLayout.getLayoutParams();
		searchLayoutParam.setMargins(0, -10000, 0, 0);
		searchLayout.setLayoutParams(searchLayoutParam);
	}

	/**
	 * Shows the three mode buttons; doModeChange hides them again.
	 */
	protected void modeChange() {
		viewModeChangeBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the mode buttons. If the mode changes, it stops the AR sensors and thread, removes all
	 * three content views from mainLayout, builds the view for the new mode and redraws the data.
	 * Button 1 passes 3, which mode never equals, so choosing the map rebuilds it even when the
	 * map is already shown.
	 */
	public void doModeChange(int modeType){

		viewModeChangeBtn.setVisibility(View.GONE);

		if( modeType == mode ) {
			return;
		}
		// Leaving AR ends its frame thread and sensors; makeArView starts them again.
		thread = null;
		sensorMan.unregisterListener(this);

		if( modeType == 1 ){
			// to list
			mode = 1;
			mainLayout.removeView(listView);
			mainLayout.removeView(mapView);
			mainLayout.removeView(rl);
			makeListView();
			makeDisplay();
		}else if( modeType == 2 ) {
			// to ar
			mode = 2;
			mainLayout.removeView(listView);
			mainLayout.removeView(mapView);
			mainLayout.removeView(rl);
			makeArView();
			makeDisplay();
		}else{
			// to map
			mode = 0;
			mainLayout.removeView(listView);
			mainLayout.removeView(mapView);
			mainLayout.removeView(rl);
			makeMapView();
			makeDisplay();
		}
	}

	/**
	 * Redraws the current data for mode: 0 plots markers, 2 rebuilds the AR labels and the radius
	 * text, and any other value refills the list. showShop calls it after a download, and
	 * doModeChange after each mode change.
	 */
	public static void makeDisplay(){
		if( mode == 0 ){
			mapPlot();
		}else if( mode == 2 ){
			arPlot();
			rangeSet();
		}else{
			listMake();
		}
	}

	/**
	 * Asks for a keyword in a dialog prefilled with the current one. OK stores the text in the
	 * static searchKeyword and searches again with the current gStr; cancel changes nothing.
	 */
	public void keywordBtnPush(){
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.textdialog, null);
		final EditText inputLanguage = (EditText) textEntryView.findViewById(R.id.inputText);
		// テキストボックスのデフォルトの内容をセットします。
		inputLanguage.setText(searchKeyword);
		// ラベルにテキストをセットします。
		TextView label = (TextView) textEntryView.findViewById(R.id.label);
		label.setText("検索したいキーワードを入力してください");
		new AlertDialog.Builder(this)
				.setTitle("キーワード検索")
				.setIcon(R.drawable.icon)
				.setView(textEntryView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						searchKeyword = inputLanguage.getText().toString();
						loadData();
					}
				})
				.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.show();
	}

	/**
	 * Adds the map container below the 70*per header and brings the panel, the bar and the mode
	 * buttons above it, in that order, so the mode buttons end on top.
	 */
	public void makeMapView(){
		RelativeLayout.LayoutParams PlistView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);		//相対レイアウトで画面いっぱいに指定.
		PlistView.topMargin = (int)(per*70);
		mainLayout.addView(mapView, PlistView);

		searchLayout.bringToFront();
		barLayout.bringToFront();
		viewModeChangeBtn.bringToFront();
		doMapFlagment();

	}

	/**
	 * Same layering as makeMapView, for the list view.
	 */
	public void makeListView(){
		getWindowManager().getDefaultDisplay();

		RelativeLayout.LayoutParams PlistView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);		//相対レイアウトで画面いっぱいに指定.
		PlistView.topMargin = (int)(per*70);
		mainLayout.addView(listView, PlistView);

		searchLayout.bringToFront();
		barLayout.bringToFront();
		viewModeChangeBtn.bringToFront();
	}

	/**
	 * Returns retId 0 with RESULT_OK to the caller and closes.
	 */
	public void onClickBtn1(){

		Intent intent = new Intent();
		intent.putExtra("retId", 0 );

		setResult( RESULT_OK, intent);

		finish();

	}
	/**
	 * Opens the detail screen for a shop id taken from a map marker, and passes the current genre
	 * too.
	 */
	public static void onObjectTap(int _shop_id){

		Intent intent = new Intent(ctx, ShopDetailActivity.class);
		intent.putExtra("ShopId",String.valueOf(_shop_id));
		intent.putExtra("GenreId",genre);
		intent.setAction(Intent.ACTION_VIEW);
		ctx.startActivity(intent);

	}


	/**
	 * Starts AR: a new frame thread, magnetometer and accelerometer listeners at game rate, and
	 * location updates through startAr; then it adds the camera layer rl under the header. Because
	 * thread is replaced, any older loop sees it is no longer current and ends.
	 */
	public void makeArView() {
		Log.d("itours", "makeArView");
		getWindowManager().getDefaultDisplay();

		thread = new Thread(this);

		sensorMan = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		sensorMan.registerListener(this, sensorMan.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
		sensorMan.registerListener(this, sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		thread.start();
		startAr();

		RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);		//相対レイアウトで画面いっぱいに指定.
		rlParam.topMargin = (int)(per*70);
		mainLayout.addView(rl, rlParam);

		searchLayout.bringToFront();
		barLayout.bringToFront();
		viewModeChangeBtn.bringToFront();

		rangeSet();
	}

	/**
	 * Restarts location updates, marks AR as started for arPlot, and builds the labels through
	 * rangeSet.
	 */
	public static void startAr(){
		Log.d("itours", "startAr:"+doFlag);
		stopAr();
		doFlag = 1;
		simpleLocationManager.start();
		simpleLocationManager.getCurrentLocation();
		// updateLength, reached next through rangeSet, begins with clearARViews, which removes
		// this placeholder again.
		addLoadingLayouts();
		rangeSet();
	}
	/**
	 * Rebuilds the AR labels for the current location and radius in two passes. The first pass
	 * finds the nearest and farthest rows in distance/1000 units. The second builds each label,
	 * sets its height from that span and adds only the labels within the radius. Rows whose lat,
	 * lon, icon_id, id or genre cannot be read are skipped.
	 */
	public static void updateLength(){
		Log.d("itours", "updateLength Start");
		rl.setBackgroundColor(Color.RED);
		clearARViews();
		try{
			// _shopList stays null until a download result has been taken in showShop. Both null
			// and empty return here, with the AR layer already emptied.
			if( _shopList.size() < 1 ) {
				return;
			}
		} catch ( NullPointerException e ){
			return;
		}
		// curLocation is only set here and in arPlot. onSensorChanged positions the views against
		// this copy until the next rebuild.
		curLocation = simpleLocationManager.getCurrentLocation();

		// Start values that any real distance replaces at the first row.
		float minDistance = 1000000000f;
		float maxDistance = 0;
		for( int i = 0; i < _shopList.size(); i++) {
			try{
				String key = _shopList.get(i);
				JSONObject object = (JSONObject)_shopData.get(key);
				Location cpLoc = new Location("FourSqareApi");
				cpLoc.setLatitude(object.getDouble("lat"));
				cpLoc.setLongitude(object.getDouble("lon"));
				ARSphericalView arView = new ARSphericalView(ctx,curLocation, cpLoc,object.getInt("icon_id"));
				arView.azimuth = 0;
				arView.inclination = 0f;
				arView.per = per;
				arView.name = object.getString("field_1001");
				arView.location = cpLoc;
				if( minDistance > arView.distance/1000 ){
					minDistance = arView.distance/1000;
				}
				if( maxDistance < arView.distance/1000 ){
					maxDistance = arView.distance/1000;
				}
			}catch(JSONException e){}catch ( NullPointerException e ){}
		}

		for( int i = 0; i < _shopList.size(); i++) {
			String key = _shopList.get(i);
			JSONObject object = (JSONObject)_shopData.get(key);

			try{
				Location cpLoc = new Location("FourSqareApi");
				cpLoc.setLatitude(object.getDouble("lat"));
				cpLoc.setLongitude(object.getDouble("lon"));


				ARSphericalView arView = new ARSphericalView(ctx,curLocation, cpLoc,object.getInt("icon_id"));

				arView.azimuth = 0;

				// 近いものほど上に配置する
				arView.inclination	= ( maxDistance - arView.distance/1000 ) / ( maxDistance - minDistance );
				arView.name = object.getString("field_1001");
				arView.location = cpLoc;
				arView.objectId = object.getInt("id");
				arView.objectType = object.getInt("genre");
				arView.per = per;
				arView.setClickable(true);
				arView.setFocusable(true);
				arView.open = 0;
				// rePaint shows the view once updateLayouts has set open and visible.
				arView.setVisibility(View.INVISIBLE);
				arView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(ctx, ShopDetailActivity.class);
						intent.putExtra("ShopId",String.valueOf(arView.objectId));
						intent.setAction(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(intent);

					}
				});
				// distCheck uses the radii that rangeSet shows: range 3 gives 200 for the "200m"
				// label, and range 10 gives 1000000 with a blank label. Any other index falls back
				// to 200.
				int distCheck = 500000;
				if( range == 0 ){
					distCheck = 20;
				}else if( range == 1 ){
					distCheck = 50;
				}else if( range == 2 ){
					distCheck = 100;
				}else if( range == 3 ){
					distCheck = 200;
				}else if( range == 4 ){
					distCheck = 300;
				}else if( range == 5 ){
					distCheck = 400;
				}else if( range == 6 ){
					distCheck = 500;
				}else if( range == 7 ){
					distCheck = 1000;
				}else if( range == 8 ){
					distCheck = 5000;
				}else if( range == 9 ){
					distCheck = 10000;
				}else if( range == 10 ){
					distCheck = 1000000;
				}else if( range == 11 || range == 7 ){
					distCheck = 500000;
				}else{
					distCheck = 200;
				}
				// Only rows within the radius get a view in rl; the others are built but never
				// added.
				if( arView.distance > distCheck ){
					arView.visible = false;
					arView.open = 0;
				}else{
					arView.visible = true;
					arView.open = 1;
					arView.postInvalidate();
					arView.updateLocation();
					addARView(arView);
				}
			}catch(JSONException e){
				Log.d("itours","addARView : e2" + e);
			}catch ( NullPointerException e ){
				Log.d("itours","addARView : e2" + e);
			}


		}
	}

	/**
	 * Builds the AR labels the same way as updateLength. It does nothing before startAr has set
	 * doFlag or after onDestroy has cleared it, and unlike updateLength it leaves rl's background
	 * alone.
	 */
	public static void arPlot() {
		Log.d("itours","arPlot : "+doFlag);
		if( doFlag == 0 ) { return; }
		clearARViews();
		if( _shopList == null ) return;
		try{
			if( _shopList.size() < 1 ){
				return;
			}
		} catch ( NullPointerException e ){}
		curLocation = simpleLocationManager.getCurrentLocation();

		float minDistance = 1000000000f;
		float maxDistance = 0;
		for( int i = 0; i < _shopList.size(); i++) {
			try{
				String key = _shopList.get(i);
				JSONObject object = (JSONObject) _shopData.get(key);
				Location cpLoc = new Location("FourSqareApi");
				cpLoc.setLatitude(object.getDouble("lat"));
				cpLoc.setLongitude(object.getDouble("lon"));
				ARSphericalView arView = new ARSphericalView(ctx,curLocation, cpLoc,object.getInt("icon_id"));
				arView.azimuth = 0;
				arView.inclination = 0f;
				arView.name = object.getString("field_1001");
				arView.location = cpLoc;
				arView.per = per;
				if( minDistance > arView.distance/1000 ){
					minDistance = arView.distance/1000;
				}
				if( maxDistance < arView.distance/1000 ){
					maxDistance = arView.distance/1000;
				}
			}catch(JSONException e){}
			catch ( NullPointerException e ){}
		}


		for( int i = 0; i < _shopList.size(); i++) {
			String key = _shopList.get(i);
			JSONObject object = (JSONObject) _shopData.get(key);

			try{
				Location cpLoc = new Location("FourSqareApi");
				cpLoc.setLatitude(object.getDouble("lat"));
				cpLoc.setLongitude(object.getDouble("lon"));
				ARSphericalView arView = new ARSphericalView(ctx,curLocation, cpLoc,object.getInt("icon_id"));
				arView.azimuth = 0;

				arView.inclination	= ( maxDistance - arView.distance/1000 ) / ( maxDistance - minDistance );

				arView.name = object.getString("field_1001");
				arView.location = cpLoc;
				arView.objectId = object.getInt("id");
				arView.objectType = object.getInt("genre");
				arView.setClickable(true);
				arView.setFocusable(true);
				arView.open = 0;
				arView.per = per;
				arView.setVisibility(View.INVISIBLE);
				arView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(ctx, ShopDetailActivity.class);
						intent.putExtra("ShopId",String.valueOf(arView.objectId));
						intent.setAction(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(intent);

					}
				});
				// Same radius table as updateLength.
				int distCheck = 500000;

				if( range == 0 ){
					distCheck = 20;
				}else if( range == 1 ){
					distCheck = 50;
				}else if( range == 2 ){
					distCheck = 100;
				}else if( range == 3 ){
					distCheck = 200;
				}else if( range == 4 ){
					distCheck = 300;
				}else if( range == 5 ){
					distCheck = 400;
				}else if( range == 6 ){
					distCheck = 500;
				}else if( range == 7 ){
					distCheck = 1000;
				}else if( range == 8 ){
					distCheck = 5000;
				}else if( range == 9 ){
					distCheck = 10000;
				}else if( range == 10 ){
					distCheck = 1000000;
				}else if( range == 11 || range == 7 ){
					distCheck = 500000;
				}else{
					distCheck = 200;
				}
				if( arView.distance > distCheck ){
					arView.visible = false;
					arView.open = 0;
				}else{
					arView.visible = true;
					arView.open = 1;
					arView.postInvalidate();
					arView.updateLocation();
					addARView(arView);
				}

			}catch(JSONException e){}catch ( NullPointerException e ){}

		}
	}

	/**
	 * Shrinks the radius one step, not below index 0 (20), and rebuilds the labels.
	 */
	public  void rangeMinus(){
		range--;
		if( range < 0 ){ range = 0; }
		rangeSet();
	}
	/**
	 * Widens the radius one step, up to index 10, which has no radius label, and rebuilds the
	 * labels.
	 */
	public  void rangePlus(){
		range++;
		if( range > 10 ){ range = 10; }
		rangeSet();
	}

	/**
	 * Writes the radius label for the current index and then rebuilds the labels through
	 * updateLength, so every radius change redraws the AR layer.
	 */
	public static void rangeSet() {
		if( range == 0 ){ lengthView.setText("情報表示" + "\n(" + "半径" + "20m)");}
		if( range == 1 ){ lengthView.setText("情報表示" + "\n(" + "半径" + "50m)");}
		if( range == 2 ){ lengthView.setText("情報表示" + "\n(" + "半径" + "100m)");}
		if( range == 3 ){ lengthView.setText("情報表示" + "\n(" + "半径" + "200m)");}
		if( range == 4 ){ lengthView.setText("情報表示" + "\n(" + "半径" + "300m)");}
		if( range == 5 ){ lengthView.setText("情報表示" + "\n(" + "半径" + "400m)");}
		if( range == 6 ){ lengthView.setText("情報表示" + "\n(" + "半径" + "500m)");}
		if( range == 7 ){ lengthView.setText("情報表示" + "\n(" + "半径" + "1km)");}
		if( range == 8 ){ lengthView.setText("情報表示" + "\n(" + "半径" + "5km)");}
		if( range == 9 ){ lengthView.setText("情報表示" + "\n(" + "半径" + "10km)");}
		if( range == 10 ){ lengthView.setText(" ");}
		updateLength();
	}




	/**
	 * Stops location updates if the manager exists; startAr calls this first so that each start
	 * follows a stop.
	 */
	public static void stopAr() {
		if( simpleLocationManager != null ){
			simpleLocationManager.stop();
		}
	}


	@Override
	public void onDestroy() {
		Log.d("itours","onDestroy");

		if( thread != null ){
			thread = null;
		}
		clearARViews();
		if (sensorMan != null) {
			sensorMan.unregisterListener(this);
		}
		cv.closeCamera();

		rl.removeAllViews();
		doFlag = 0;

		if( simpleLocationManager != null ){
			simpleLocationManager.stop();
		}
		simpleLocationManager = null;
		cv = null;
		mainActivity = null;

		super.onDestroy();

    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// 使用しない
	}

	/**
	 * Keeps the newest accelerometer and magnetometer values, turns them into a heading, smooths
	 * it, and then repositions every label through updateLayouts.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		// センサーの種別判定
		switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				accelerometerValues = event.values.clone();
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				magneticValues = event.values.clone();
				break;
		}

		if ((magneticValues != null) && (accelerometerValues != null)) {
			float[] inR = new float[MATRIX_SIZE];
			float[] outR = new float[MATRIX_SIZE];
			float[] I = new float[MATRIX_SIZE];
			float[] orientation = new float[DIMENSION];

			SensorManager.getRotationMatrix(inR, I, accelerometerValues, magneticValues);

			// Remapping X and Z gives the heading along the camera's direction when the device is
			// held upright, rather than along the top of a flat device.
			SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
			SensorManager.getOrientation(outR, orientation);
			float newCompass = toOrientationDegrees(orientation[0]);
			// Smoothing moves a fraction SmoothFactorCompass toward the new heading unless the
			// jump exceeds SmoothThresholdCompass. Example: old 10 and new 14 differ by 4, so old
			// becomes 10 + 0.2 * 4 = 10.8; a new value of 50 differs by 40 and is taken as it is.
			if( Math.abs( newCompass - oldCompass ) < 180 ){
				if( Math.abs( newCompass - oldCompass ) > SmoothThresholdCompass ){
					oldCompass = newCompass;
				}else{
					oldCompass = oldCompass + SmoothFactorCompass * (newCompass - oldCompass);
				}
			}else {
				if( 360  - Math.abs( newCompass - oldCompass ) > SmoothThresholdCompass ){
					oldCompass = newCompass;
				}else{
					if( oldCompass > newCompass ){
						oldCompass += SmoothFactorCompass * (( newCompass + 360  - oldCompass ) % 360 );
						oldCompass = ( oldCompass + 360 ) % 360;
					}else {
						oldCompass -=  SmoothFactorCompass * (( 360 - newCompass + oldCompass ) % 360 );
						oldCompass = ( oldCompass + 360 ) % 360;
					}
				}
			}
			direction = (float) oldCompass;

			// curLocation is the copy taken by the last updateLength or arPlot, not a fresh fix.
			updateLayouts( direction < 0 ? direction + 360.0f : direction,(float) inclination , curLocation );
		}

	}

	/**
	 * Adds a placeholder label named Loading with no location, so updateLayouts leaves its azimuth
	 * at 0.
	 */
	private static void addLoadingLayouts() {
		ARSphericalView arView = new ARSphericalView(ctx);
		arView.azimuth = 0;
		arView.inclination = 0f;
		arView.name = "Loading";
		arView.objectType = 0;
		addARView(arView);
	}

	private void calcActualOrientation(float[] rotationMatrix, float[] orientation) {
		SensorManager.getOrientation(rotationMatrix, orientation);
	}

	private static int getDispRotation(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getRotation();
	}


	/**
	 * Keeps arViews and rl in step; every label must go through here or through removeARView for
	 * clearARViews to find it.
	 */
	public static void addARView(ARSphericalView arView) {
		arViews.add(arView);
		rl.addView(arView);
	}

	public static void removeARView(ARSphericalView arView) {
		arViews.remove(arView);
		rl.removeView(arView);
	}

	/**
	 * Removes every tracked label from rl and empties the list.
	 */
	public static void clearARViews() {
		Enumeration e = arViews.elements();
		// ARViewがない場合は終了
		if (arViews.size() == 0) {
			return;
		}
		while(e.hasMoreElements()) {
			ARSphericalView data = (ARSphericalView)e.nextElement();
			rl.removeView(data);
		}
		arViews.removeAllElements();
	}

	/**
	 * Converts heading c into a horizontal offset from a1, the left edge of a 50-degree window.
	 * When the window crosses 0 and c lies past 0, the gap counts through 360: a1 345 and c 20
	 * give 35, and 35 / 50 * 480 = 336 with screenWidth 480.
	 */
	private float calcXvalue(float a1, float a2, float c) {
		float d;
		if (a1>a2 && c<=a2) {
			// 0度をまたいでいるとき
			d = 360-a1+c;
		} else {
			d = c-a1;
		}
		return d/50 * screenWidth;
	}
	/**
	 * Gets the same offset from the window's right edge: d = 50 - (a2 - c). With a1 345, a2 35 and
	 * c 20, d is 35 as above; c 350 takes the other branch, so d = 5, or 48 pixels. A target
	 * outside the window, such as c 200, gives d = -145 and an x of -1392, off screen.
	 */
	private float calcXvalue(float a1, float a2, float c, int adj) {
		float d;
		if (a1>a2 && c<=a2) {
			// 0度をまたいでいるとき
			d = 50-(a2-c);
		} else {
			d = c-a1;
		}
		return d/50 * screenWidth;
	}

	/**
	 * Maps angle c onto a vertical position: screenHeight plus (b2 - 19 - c) / 19 screen heights.
	 * For b2 19 and c 0 it gives screenHeight.
	 */
	private float calcYvalue(float b1, float b2, float c) {
		return screenHeight - (b2 - yAngleWidth - c) * -1 / yAngleWidth * screenHeight;
	}

	/**
	 * With f1 > f2 it returns true only for targets from f2 to f1; otherwise only for targets from
	 * f1 to f2. Bounds are included in both cases.
	 */
	private boolean isVisibleX(float f1, float f2, float target) {


		if (f1>f2) {
			if (target>f1 || target<f2) return false;
		} else {
			if (target<f1 || target>f2) return false;
		}
		return true;
	}

	private static void sortArViews() {
	}

	private static boolean isVisibleY(float f1, float f2, float target) {
		return true;
	}

	/*画面の更新*/
	public void updateLayouts(float azimuth, float inclination,Location mycurrentLocation) {
		// -1 is treated as having no heading.
		if( azimuth == -1 ) return;
		float start = azimuth-25;
		float end = azimuth+25;
		if (start < 0) start += 360;
		if (end > 360) end -= 360;
		//inclination:傾き
		Enumeration e = arViews.elements();
		// ARViewがない場合は終了
		if (arViews.size() == 0) {
			return;
		}
		while(e.hasMoreElements()) {
			try {
				ARSphericalView arView = (ARSphericalView)e.nextElement();

				if (mycurrentLocation != null && arView.location != null) {
					arView.azimuth = mycurrentLocation.bearingTo(arView.location);
					// bearingTo returns -180 to 180; adding 360 brings negative bearings into 0 to
					// 360 to match the window.
					if (arView.azimuth<0) {
						arView.azimuth +=360;
					}
				}

				// Every label is marked shown on each update, including ones whose posX falls off
				// screen.
				arView.open = 1;
				arView.visible = true;

				// Example with per 1 and height 1136: inclination 0.5 gives (1136 - 500) * 0.5 +
				// 200 = 518.
				arView.posY = (int)(( (int)(( height - (500*per) ) * arView.inclination) + (200*per) ));
				arView.posX = (int)calcXvalue(start, end, arView.azimuth, 0);

			} catch(Exception ex) {
				Log.e("ArLayout",ex.getMessage());
			}
		}
	}

	/**
	 * Converts an azimuth in radians to whole degrees in 0 to 360: -0.5 becomes about -28.6, then
	 * 331.4, then is floored to 331.
	 */
	private float toOrientationDegrees(float v) {
		return (float) Math.floor((v >= 0) ? Math.toDegrees(v) : 360.0f + Math.toDegrees(v));
	}

	/**
	 * Applies the positions from updateLayouts on the main thread: each shown label gets a box
	 * 350*per by 75*per at posX, posY, and all other labels are hidden.
	 */
	public void rePaint() {
		Enumeration e = arViews.elements();

		while(e.hasMoreElements()) {
			ARSphericalView arView = (ARSphericalView) e.nextElement();
			if( arView.visible == false ){
				arView.setVisibility(View.INVISIBLE);
			}else{
				if( arView.open == 1 ){
					arView.setVisibility(View.VISIBLE);
					arView.layout(arView.posX,arView.posY,(int)(arView.posX+(350*per)),(int)(arView.posY+(75*per)));
				}else{
					arView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}


	/**
	 * Location updates are not pushed into this screen. On a timeout and on each progress tick it
	 * asks getCurrentLocation again, and updateLength and arPlot pull the result into curLocation.
	 */
	final class SimpleLocationManager extends BetterLocationManager {
		public SimpleLocationManager(LocationManager locman) {
			super(locman);
		}
		protected void onUpdateLocation(Location location, int type) {

		}
		@Override
		protected void onLocationTimeout() {
			getCurrentLocation();
		}
		@Override
		protected void onLocationProviderNotAvailable() {
		}
		@Override
		protected void onLocationProgress(long elapsedTime) {
			getCurrentLocation();
		}
	}

	@Override
	public void run() {
		// Between posts, the loop sleeps for the number of nanoseconds that fm.state() returns.
		FPSManager fm = new FPSManager(5);
		// Runs until onPause, onDestroy or a mode change nulls thread, or a newer frame thread
		// replaces it. Each pass posts message 100 so rePaint touches views on the main thread.
		// Exceptions are logged and the loop goes on.
		while( thread == Thread.currentThread() ) {
			try {

				mHandler.sendEmptyMessage( 100 );
				TimeUnit.NANOSECONDS.sleep( fm.state() );

			} catch( Exception e ) {

				Log.d("itours","Exception:"+e);

			}
		}
	}


	/**
	 * Opens the detail screen for the tapped list row and passes its id and the current genre.
	 */
	public class ImageViewOnClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {


			ItemBean item = (ItemBean) ((ListView) adapterView).getItemAtPosition(position);

			Intent intent = new Intent(SpotSearchActivity.this, ShopDetailActivity.class);
			intent.putExtra("ShopId",item.id);
			intent.putExtra("GenreId",genre);
			intent.setAction(Intent.ACTION_VIEW);
			SpotSearchActivity.this.startActivity(intent);
		}
	}

}
