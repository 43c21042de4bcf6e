/*
 * onCreate builds the header, back button, course name and a MapView in code, adds a MapFragment
 * into that view by its id, and starts loadCource. The map arrives later through onMapReady.
 * courceLoaded shows the course name from ht.courceData and replaces ht with a spot request.
 * showShop then reads ht.shopData to place markers, recording each marker id against its spot id
 * in markerMap so that an info-window tap can open ShopDetailActivity. The download and the map
 * load independently, and showShop relies on googleMap having been set before it runs.
 */
package travel.itours.miyoshi;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * コースナビ画面. Loads the course (returnId 13), then its spots (returnId 5), and puts a marker
 * per spot on the map. The views are built in code.
 */
public class MyNaviDoActivity extends Activity implements OnMapReadyCallback {
	static Context ctx;
	static ProgressDialog mDialog;
	static DataDownloadTask ht;
	static String courceId;
	static TextView courceName;
	/**
	 * Set in onMapReady through this, although the field is static, so all instances share it.
	 */
	static GoogleMap googleMap;
	static MapView mapView;
	/**
	 * Maps a marker's id string to its spot id; each showShop clears and refills it.
	 */
	static HashMap<String, Integer> markerMap = new HashMap<>();
	static float per;

	@Override
	public void onMapReady(GoogleMap googleMap){
		this.googleMap = googleMap;
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				Intent intent = new Intent(ctx, ShopDetailActivity.class);
				// String.valueOf gives "null" for a marker that is not in markerMap.
				intent.putExtra("ShopId", String.valueOf(markerMap.get(marker.getId())));
				intent.setAction(Intent.ACTION_VIEW);
				ctx.startActivity(intent);
			}
		});

		// Starts the camera at a fixed centre at zoom 13 before any spot is known; adding markers
		// does not move it.
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(34.81522909766485, 132.84476786909977), 13);
		googleMap.moveCamera(cu);
		// This needs location permission to have been granted, otherwise the call throws
		// SecurityException.
		googleMap.setMyLocationEnabled(true);

		UiSettings uiSettings = googleMap.getUiSettings();
		uiSettings.setMyLocationButtonEnabled(true);
		uiSettings.setAllGesturesEnabled(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		ctx = this;
		// Read before any view is sized, since every size below is design px times per.
		per = YoshizouUtil.screenPer;
		courceId = getIntent().getStringExtra("CourceId");
		mDialog = new ProgressDialog(this);

		RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayout.setBackgroundColor(Color.WHITE);
		setContentView(mainLayout);

		ImageView header = new ImageView(this);
		header.setImageResource(R.drawable.header_bg);
		header.setScaleType(ImageView.ScaleType.FIT_XY);
		mainLayout.addView(header, new RelativeLayout.LayoutParams((int)(640*per), (int)(70*per)));

		ImageButton back = new ImageButton(this);//戻るボタン
		back.setBackgroundResource(R.drawable.header_btn_back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mainLayout.addView(back, new RelativeLayout.LayoutParams((int)(100*per), (int)(70*per)));

		courceName = new TextView(this);
		courceName.setTextColor(Color.WHITE);
		courceName.setTextSize(16);
		courceName.setGravity(Gravity.CENTER_VERTICAL);
		courceName.setMaxLines(1);
		RelativeLayout.LayoutParams nameParam = new RelativeLayout.LayoutParams((int)(520*per), (int)(70*per));
		nameParam.setMargins((int)(110*per), 0, 0, 0);
		mainLayout.addView(courceName, nameParam);

		mapView = new MapView(ctx);
		// The fragment transaction finds its container by this id.
		mapView.setId(1010);
		// The map fills the screen below the 70-design-px header.
		RelativeLayout.LayoutParams mapParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mapParam.topMargin = (int)(70*per);
		mainLayout.addView(mapView, mapParam);
		// The container must already be in the layout when the fragment is added, so this follows
		// addView.
		doMapFlagment();

		loadCource();
	}

	public void doMapFlagment(){
		MapFragment mapFragment = MapFragment.newInstance();
		final FragmentTransaction fragmentTransaction =
				getFragmentManager().beginTransaction();
		fragmentTransaction.add(mapView.getId(), mapFragment);
		fragmentTransaction.commit();
		// onMapReady is called on this activity once the map is ready, which may be before or
		// after the downloads finish.
		mapFragment.getMapAsync(this);
	}

	/**
	 * コース情報をサーバから取得. The dialog stays until the spots have loaded.
	 */
	public static void loadCource(){
		mDialog.setCancelable(false);
		mDialog.setMessage("データを読み込み中です");
		mDialog.show();

		ht = new DataDownloadTask();
		ht.returnId = 13;
		ht.ctx = ctx;
		ht.mode = "0";
		ht.shopId = courceId;
		ht.execute();
	}

	/**
	 * コース名を表示し、コースのスポットを取得
	 */
	public static void courceLoaded(){
		// Reads ht before it is replaced below, since courceData lives on this first task.
		JSONObject courcedata = (JSONObject) ht.courceData.shopData.get(courceId);
		try {
			courceName.setText(courcedata.getString("name"));
		} catch (JSONException e) {
			Log.d("itours", "Err:" + e);
		}

		// mode 5 with the course id as shopId asks for the spots of that course.
		ht = new DataDownloadTask();
		ht.returnId = 5;
		ht.ctx = ctx;
		ht.mode = "5";
		ht.shopId = courceId;
		ht.execute();
	}

	/**
	 * スポットごとにマーカーを立てる. Spots without lat and lon are skipped.
	 */
	public static void showShop(){
		if( mDialog != null && mDialog.isShowing() == true ){
			mDialog.dismiss();
		}
		// Reads shopData, the field that this second task fills, and not courceData.
		List<String> shopList = ht.shopData.shopList;
		HashMap shopData = ht.shopData.shopData;
		markerMap.clear();
		try{
			for (int i=0;i<shopList.size();i++){
				JSONObject row = (JSONObject) shopData.get(shopList.get(i));
				// A coordinate counts only when it is present, not JSON null, and non-empty as
				// text, so a lat of "" or null skips the spot. A non-numeric string passes this
				// check and makes getDouble throw; the catch only logs it, and later spots get no
				// marker.
				if( row.has("lat") && !row.isNull("lat") && row.get("lat").toString().length() >= 1 && row.has("lon") && !row.isNull("lon") && row.get("lon").toString().length() >= 1 ) {
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position(new LatLng(row.getDouble("lat"),row.getDouble("lon")));
					markerOptions.title(row.getString("field_1001"));
					Marker marker = googleMap.addMarker(markerOptions);
					// The map assigns the marker ids, so markerMap is how a tapped info window
					// finds its spot.
					markerMap.put(marker.getId(),row.getInt("id"));
				}
			}
		} catch (JSONException e) {
			Log.d("itours","Err:"+e);
		}
	}
}
