/*
 * Displays the details of one shop or object as a scrolling page built at run time from downloaded
 * JSON. onCreate reads the ShopId extra and prepares a map container and a location helper. Each
 * onResume rescales the fixed header views and calls loadShopData, which shows a progress dialog
 * and starts a DataDownloadTask for shopId. showShop clears contentsLine and rebuilds it from the
 * entry for shopId in shopDataObject.shopData: image carousel, text blocks, coupon image, labelled
 * rows with tap actions, related-object tiles and a map. Sizes are given in units scaled by per,
 * the screen width divided by 640, so 640 units span the full width.
 */
package travel.itours.miyoshi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * Shows one shop's details. Almost all state is static, so the newest instance's onCreate
 * overwrites shopId, ctx and the views for every instance, including instances opened through
 * startObjectDetail. An instance that resumes after another took them sets them back to its own.
 */
public class ShopDetailActivity extends Activity implements DownloadImageTaskCallback,OnMapReadyCallback {
    /**
     * showShop builds this only when the entry has non-empty lat and lon. onMapReady is the one
     * place that puts it on the map.
     */
    static MarkerOptions markerOptions;
    private static final String PERMISSION = "publish_actions";

    private static boolean canPresentShareDialog ;
    /** 情報取得するオブジェクトのID */
    public static String shopId;
    static LinearLayout img1Line;
    static LinearLayout img2Line;
    static LinearLayout img3Line;

    static LinearLayout contentsLine;
    static ScrollView scrollView;
    static RelativeLayout topLayout;

    static ResizeTextView shopName;
    static Context ctx;
    private LinearLayout layout;
    static String app_name;
    static String app_url;
    /**
     * Replaced by every loadShopData call. showShop, startVoice, startLine and startFacebook
     * dereference it, so they need a load to have started first.
     */
    static DataDownloadTask downloadTask;
    /**
     * Progress dialog shared by loading and by the location lookup. showShop cancels it and sets
     * it to null, so loadShopData and startGpsGet create a new one against ctx when they find
     * null.
     */
    static ProgressDialog mDialog=null;
    static SimpleLocationManager simpleLocationManager;
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
    private static PendingAction pendingAction = PendingAction.NONE;



    /**
     * A bare MapView used only as a container: onCreate gives it id 1010, and doMapFlagment adds
     * the map fragment into the view with that id.
     */
    static MapView mapView;               //マップ
    static GoogleMap googleMap;           //グーグルマップ
    static MapFragment mapFragment;

    /**
     * The camera starts at a fixed position at zoom 13, not at the shop. The shop marker is added
     * only here, so markerOptions must already be set when the map becomes ready; showShop sets it
     * just before adding the fragment.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        ShopDetailActivity.googleMap = googleMap;
        //表示するマップを設定する
        LatLng townCenter = new LatLng(34.81522909766485, 132.84476786909977);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(townCenter, 13);
        ShopDetailActivity.googleMap.moveCamera(cameraUpdate);

        //パーミッションの確認
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Enabling the my-location layer without either location permission throws a
            // SecurityException, hence the check.
            ShopDetailActivity.googleMap.setMyLocationEnabled(true);
        }

        UiSettings uiSettings = ShopDetailActivity.googleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);

        uiSettings.setAllGesturesEnabled(true);
        if( ShopDetailActivity.markerOptions != null ) ShopDetailActivity.googleMap.addMarker(ShopDetailActivity.markerOptions);

    }

    /**
     * Set to 1 once doMapFlagment has committed during the current load; onResume sets it back to
     * 0.
     */
    private static int flagmented=0;
    /**
     * One transaction per instance, created in onCreate. A FragmentTransaction can be committed
     * only once, so doMapFlagment must not reach commit twice with it.
     */
    static FragmentTransaction fragmentTransaction;
    /**
     * Adds the map fragment into the view with mapView's id. The flag makes later calls within the
     * same load do nothing, and a fragment added by an earlier load stays in mapView.
     */
    public static void doMapFlagment(){
        // Both guards matter. The flag stops a second commit within one load, and isAdded stops a
        // commit on a later load once the fragment already sits in mapView, so showShop can call
        // this on every load.
        if( flagmented ==1 || mapFragment.isAdded() ) return;
        fragmentTransaction.add(mapView.getId(),mapFragment);
        fragmentTransaction.commit();
        flagmented=1;
    }
    static int prevWindowTag;
    /**
     * Needs an intent whose extras hold a ShopId string; with no extras, getExtras returns null
     * and reading ShopId fails. No data is loaded here: onResume, which follows onCreate, starts
     * the load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shop_detail);
        final Bundle extras = getIntent().getExtras();
        shopId = extras.getString("ShopId");
        mDialog = new ProgressDialog(this);

        app_name = getString(R.string.app_name);
        app_url = getPackageName();
        ctx = this;
        layout = new LinearLayout(this);
        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.shop_detail, layout);
        shopName = (ResizeTextView)findViewById(R.id.shopdetail_shop_name);
        contentsLine = (LinearLayout)findViewById(R.id.contents);
        scrollView =(ScrollView)findViewById(R.id.scrollView);
        topLayout = (RelativeLayout)findViewById(R.id.shop_top);


        // When the extra is 1, showShop calls startVoice after building the page and clears the
        // flag.
        play = extras.getInt("play",0);

        mapView = new MapView(ctx);
        mapView.setId(1010);
        // mapFragment and fragmentTransaction are new for each instance, but the fragment is only
        // added later, by doMapFlagment, when the shop has coordinates.
        mapFragment = MapFragment.newInstance();
        fragmentTransaction = getFragmentManager().beginTransaction();
        // The callback can only arrive after doMapFlagment has added the fragment and the fragment
        // has been created.
        mapFragment.getMapAsync(this);

        // Location helper of this instance. startGpsGet starts it, and openCoupnWeb stops it and
        // reads its current location.
        simpleLocationManager =new SimpleLocationManager((LocationManager)getSystemService(LOCATION_SERVICE));
        prevWindowTag =0;




        // 戻るボタンに関する処理
        // ヘッダ部の戻るボタンが押されたら、終了
        ImageButton btn = (ImageButton)findViewById(R.id.header_btn_back);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View	v) {
                finish();
            }
        });


    }


    /** 音声ガイドを再生するフラグ */
    static int play;
    /**
     * Opens WebActivity on the player page for this shop, with voice set to 1. The player id comes
     * from field_100. If that key is missing, getString throws a JSONException, which is
     * swallowed, so nothing opens.
     */
    public static void startVoice(){
        shopDataObject sdo = downloadTask.shopData;
        JSONObject data;

        data = (JSONObject)shopDataObject.shopData.get(shopId);
        Intent intent = new Intent(ctx, WebActivity.class);

        try {
            intent.putExtra("url","https://"+YoshizouUtil.imgDomain+"/movie/player/?id="+ data.getString("field_100"));
            intent.putExtra("voice",1);


            intent.setAction(Intent.ACTION_VIEW);
            ctx.startActivity(intent);
        } catch (JSONException e) {
        }
    }

    /**
     * Dismisses the progress dialog if it is showing. Unlike showShop, it keeps the reference, so
     * a later show reuses the same dialog.
     */
    public static void  doneYokane(){

        if( mDialog != null && mDialog.isShowing() == true){
            mDialog.dismiss();
        }
    }

    /**
     *ショップデータを取得し、データ表示をする前段階処理
     *
     */
    public static void loadShopData(){
        Log.d("itours","loadShopData");
        // showShop leaves mDialog null, so every load after a page build creates a new dialog here
        // against the current ctx.
        if( mDialog == null ) mDialog = new ProgressDialog(ctx);
        mDialog.setCancelable(false);
        // Dismissing first resets a dialog that is still up when loadShopData runs again before
        // the previous load has ended.
        if( mDialog != null && mDialog.isShowing() == true){
            mDialog.dismiss();
        }
        mDialog.setMessage("\u30c7\u30fc\u30bf\u3092\u8aad\u307f\u8fbc\u307f\u4e2d\u3067\u3059");
        mDialog.show();

        // A new task for each call, given ctx and shopId as they are now. showShop later looks up
        // the static shopId, so both must still name the same shop when the data is shown.
        downloadTask = new DataDownloadTask();
        downloadTask.ctx = ctx;

        downloadTask.shopId = shopId;
        downloadTask.mode="0";
        downloadTask.returnId =1;
        downloadTask.execute();
    }

    /**
     * Cancels a visible progress dialog when the screen leaves the foreground; the reload on the
     * next onResume shows a new one.
     */
    @Override
    protected void onStop() {
        if( mDialog != null && mDialog.isShowing() == true){
            mDialog.cancel();
        }
        super.onStop();

    }
    /**
     * Same as onStop. onPause runs first, so onStop usually finds nothing showing.
     */
    @Override
    protected void onPause() {
        if( mDialog != null && mDialog.isShowing() == true){
            mDialog.cancel();
        }
        super.onPause();

    }

    /**
     * Scale factor and usable height in pixels, shared by the layout code, showShop and
     * onClickImgBtn. per is width / 640, for example 1.6875 on a 1080-pixel-wide display.
     */
    static float per;
    static float height;
    /**
     * Pins every MyImageButton child of topLayout to the bottom of the visible area: each gets the
     * full width and a height of 100 units, with a top margin equal to height minus the button
     * height.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        int wwidth = 0;
        int viewtop =0;

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        Display disp = wm.getDefaultDisplay();
        viewtop = rect.top;
        wwidth = disp.getWidth();

        // rect.top is the top of the visible frame, so height leaves out whatever sits above it.
        height = disp.getHeight() - viewtop;
        per = wwidth / 640.0f;

        for( int i = 0;i<topLayout.getChildCount();i++){
            View ch = topLayout.getChildAt(i);
            if( ch instanceof MyImageButton){
                // Example: width 1080 gives per 1.6875 and a 1080 x 168 button. With height 1920 -
                // 63 = 1857, the margin is 1857 - 168.75 = 1688.25, cast to 1688.
                RelativeLayout.LayoutParams lp  =  new RelativeLayout.LayoutParams( (int) (640.0f * per)  , (int) (100   * per));
                float margin1 = height - 100 * per;
                lp.setMargins(0, (int)margin1, 0,0);
                ch.setLayoutParams(lp);

            }
        }
        super.onWindowFocusChanged(hasFocus);

    }


    @Override
    public void onPostResume() {
        super.onPostResume();
    }
    /**
     * Re-lays out the fixed header views in per units, takes back the static fields if another
     * instance changed ctx, and reloads the shop. Runs on the first show and on every return to
     * this screen, so each return refetches the data and rebuilds the page.
     */
    @Override
    public void onResume() {
        // Lets this build add the map fragment, unless an earlier one already did.
        flagmented =0;
        Log.d("itours","onResume shopdetail");

        super.onResume();
        Display disp = getWindowManager().getDefaultDisplay();
        float width = disp.getWidth();
        // Unlike in onWindowFocusChanged, this height is the whole display height; whichever of
        // the two ran last sets the value.
        height = disp.getHeight();
        per = width/640.0f;

        TextView tv = (ResizeTextView)findViewById(R.id.shopdetail_shop_name);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        // Shop name bar: full width and 70 units high, starting 65 units from the top, so it
        // overlaps the bottom 5 units of the 70-unit header set below.
        lp.setMargins((int)(per * 0), (int) (65 * per), 0,0);
        lp.height = (int) (70 	* per);
        lp.width = (int)	(640	* per);
        tv.setLayoutParams(lp);

        ImageView img = (ImageView)findViewById(R.id.bg);
        // Background sized 640 x 1096 units; on a 1080-pixel-wide screen that is 1080 x 1849
        // pixels.
        RelativeLayout.LayoutParams lp2minshuku  =  new RelativeLayout.LayoutParams( (int) (640f * per)  , (int) (1096    * per));
        lp2minshuku.setMargins(0, 0, 0,0);
        img.setLayoutParams(lp2minshuku);


        img = (ImageView)findViewById(R.id.header_bg);
        lp2minshuku  =  new RelativeLayout.LayoutParams( (int) (640f * per)  , (int) (70    * per));
        lp2minshuku.setMargins(0, 0, 0,0);
        img.setLayoutParams(lp2minshuku);

        // The back button fills the left 100 units of the 70-unit-high header.
        ImageButton imgBtn = (ImageButton)findViewById(R.id.header_btn_back);
        RelativeLayout.LayoutParams lp2minshuku3  =  new RelativeLayout.LayoutParams( (int) (100f * per)  , (int) (70    * per));
        lp2minshuku3.setMargins( (int) (per * 0)  , (int) (per*0),0,0);
        imgBtn.setLayoutParams(lp2minshuku3);

        // A detail screen opened from this one took over the static fields: this screen takes
        // them back, so it reloads its own shop into its own views.
        if( ctx != this ){
            ctx = this;
            shopId = getIntent().getExtras().getString("ShopId");
            mDialog = new ProgressDialog(this);
            shopName = (ResizeTextView)findViewById(R.id.shopdetail_shop_name);
            contentsLine = (LinearLayout)findViewById(R.id.contents);
            scrollView =(ScrollView)findViewById(R.id.scrollView);
            topLayout = (RelativeLayout)findViewById(R.id.shop_top);
            // The MapView is found again by the id 1010 set in onCreate, and the fragment by the
            // same container id, so doMapFlagment's isAdded check sees this instance's own
            // fragment.
            mapView = (MapView)findViewById(1010);
            mapFragment = (MapFragment)getFragmentManager().findFragmentById(1010);
            simpleLocationManager =new SimpleLocationManager((LocationManager)getSystemService(LOCATION_SERVICE));
        }
        // Reached on every resume, not only when the fields were taken back.
        loadShopData();

    }

    /**
     * Builds the page for shopId. Any exception while building, including JSON type errors, is
     * caught and logged, and the views added up to that point stay. The voice step at the end runs
     * either way.
     */
    public static void showShop(){
        try{
            // The dialog is dropped, not only hidden: the finally sets mDialog to null even if
            // cancel throws.
            if( mDialog != null && mDialog.isShowing() == true){
                mDialog.cancel();
            }
        }
        catch( Exception ee){}
        finally{
            mDialog = null;
        }

        JSONObject data;
        shopDataObject sdo = downloadTask.shopData;
        // If the lookup yields null, the first data call inside the try throws, and the catch
        // below logs it, leaving contentsLine empty.
        data = (JSONObject)shopDataObject.shopData.get(shopId);
        try {
            boolean flag=false;
            LinearLayout.LayoutParams lp ;


            RelativeLayout.LayoutParams lp2minshuku;

            RelativeLayout.LayoutParams lp2;

            lp2 = (RelativeLayout.LayoutParams) scrollView.getLayoutParams() ;

            // 135 units from the top is the bottom of the shop name bar placed in onResume (65 +
            // 70).
            lp2.setMargins( (int) (per*0) , (int) (per*135) , 0,0);
            scrollView.setLayoutParams(lp2);


            // showShop runs on every resume, so the old rows must be cleared, or each reload would
            // append a second copy. This also detaches mapView so it can be added again below,
            // since a view may have only one parent.
            contentsLine.removeAllViews();

            // 店の名前
            if(data.has("field_1001") && data.getString("field_1001").length() > 0 && !data.isNull("field_1001")) shopName.setText(data.getString("field_1001"));
            // Transparent RelativeLayouts like this one serve only as vertical gaps of a given
            // unit height between blocks.
            RelativeLayout rl9 = new RelativeLayout(ctx);
            rl9.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            lp = new LinearLayout.LayoutParams( (int)( per * 600f),(int)(per * 30f));
            contentsLine.addView(rl9, lp);





            ArrayList<String> imgArr = new ArrayList<String>();

            boolean flgImg=false;
            // Each of img1 to img3 that equals 1 adds that numbered image under object/102. The
            // order 1, 2, 3 is kept even when some are missing.
            if(data.has("img1") && !data.isNull("img1") && data.getInt("img1")==1 ){
                imgArr.add( "https://"+YoshizouUtil.imgDomain+"/object/102/" + shopId + "_1.jpg");
                flgImg = true;
            }
            if(data.has("img2") && !data.isNull("img2") && data.getInt("img2")==1 ) {
                imgArr.add( "https://"+YoshizouUtil.imgDomain+"/object/102/" + shopId + "_2.jpg");
                flgImg = true;
            }
            if(data.has("img3") && !data.isNull("img3") && data.getInt("img3")==1 ) {
                imgArr.add( "https://"+YoshizouUtil.imgDomain+"/object/102/" + shopId + "_3.jpg");
                flgImg = true;
            }

            // A ViewFlow carousel of 640 x 400 units with a circle indicator under it, shown only
            // when at least one image flag was set.
            if( flgImg == true){
                ViewFlow viewFlow = new ViewFlow(ctx);
                viewFlow.per = per;
                CircleFlowIndicator indic = new CircleFlowIndicator(ctx) ;


                indic.mRadius = 10 * per;
                indic.mRadiusActive =  per * 10 ;
                indic.mRadiusInactive = 10 * per;
                indic.spacing = 25 *  per ;
                viewFlow.setFlowIndicator(indic);
                ImageAdapter adapter = new ImageAdapter(ctx);
                adapter.imageList =imgArr;
                adapter.per=per;
                viewFlow.setAdapter(adapter, 0);
                lp = new LinearLayout.LayoutParams( (int) (640 * per) , (int) ( 400 * per ));
                contentsLine.addView(viewFlow,lp);

                RelativeLayout rl = new RelativeLayout(ctx);
                rl.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                lp = new LinearLayout.LayoutParams( (int)( per * 600f),(int)(per * 30f));
                contentsLine.addView(rl, lp);

                // Indicator width is 20 units per image plus half of 10 per gap, in integer
                // arithmetic before scaling: 3 images give 60 + 10 = 70 units, 2 give 40 + 5 = 45,
                // and 1 gives 20.
                lp = new LinearLayout.LayoutParams( (int)(per * (10*2 * imgArr.size()+ 10*(imgArr.size() -1)/2 ) ),(int)( per * 30));
                lp.gravity= Gravity.CENTER_HORIZONTAL;
                contentsLine.addView(indic, lp);

            }


            // list_3 and list_4 each become a black text block 620 units wide with 10-unit side
            // margins, followed by a 10-unit gap. The isNull check matters because getString turns
            // a JSON null into the text "null".
            if(data.has("list_3") && !data.isNull("list_3")){
                lp = new LinearLayout.LayoutParams( (int)(per * 620) , ViewGroup.LayoutParams.WRAP_CONTENT) ;

                lp.leftMargin = (int)(per * 10);
                lp.rightMargin = (int)(per * 10);
                TextView tv2 = new TextView(ctx);
                tv2.setText(data.getString("list_3"));
                tv2.setTextColor(Color.BLACK);
                contentsLine.addView(tv2,lp);
                RelativeLayout rl = new RelativeLayout(ctx);
                rl.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                lp = new LinearLayout.LayoutParams( (int)( per * 600f),(int)(per * 10f));
                contentsLine.addView(rl, lp);
            }

            if(data.has("list_4") && !data.isNull("list_4")){

                lp = new LinearLayout.LayoutParams( (int)(per * 620) , ViewGroup.LayoutParams.WRAP_CONTENT) ;
                lp.leftMargin = (int)(per * 10);
                lp.rightMargin = (int)(per * 10);
                TextView tv2 = new TextView(ctx);
                tv2.setText(data.getString("list_4"));
                tv2.setTextColor(Color.BLACK);
                contentsLine.addView(tv2,lp);
                RelativeLayout rl = new RelativeLayout(ctx);
                rl.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                lp = new LinearLayout.LayoutParams( (int)( per * 600f),(int)(per * 10f));
                contentsLine.addView(rl, lp);
            }


            // The coupon image appears only when field_90 is 1, img4 is 1, and both img4_width and
            // img4_height are present. Only the height is used for sizing; the width is fixed at
            // 600 units.
            if(data.has("field_90") && !data.isNull("field_90") && data.getInt("field_90")== 1 && data.has("img4") && !data.isNull("img4") && data.getInt("img4")==1 && data.has("img4_width") && !data.isNull("img4_width") && data.has("img4_height") && !data.isNull("img4_height")){
                // Height in units is img4_height times 1.5: a stored height of 200 gives 300
                // units, which is 506 pixels at per 1.6875.
                double h=data.getDouble("img4_height") * 1.5d;
                ImageView imgView4 = new ImageView(ctx);

                Glide.with(ctx).
                        load("https://"+YoshizouUtil.imgDomain+"/object/102/" + shopId + "_4.jpg").
                        into(imgView4);

                lp = new LinearLayout.LayoutParams( (int) (600 * per) ,  (int)( h * per) );
                contentsLine.addView(imgView4,lp);
                // Tapping the image starts the location-based coupon flow in startCoupon.
                imgView4.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { startCoupon(); } });

            }

            String [] stringList = {"TEL","\u4f4f\u6240","email","URL"};
            String [] idList  = {"field_1003","field_1002","field_1004","field_1005"};
            String [] stringList2 = {"\u95a2\u9023\u65bd\u8a2d","\u95a2\u9023\u65bd\u8a2d","\u95a2\u9023\u65bd\u8a2d","\u95a2\u9023\u65bd\u8a2d","\u95a2\u9023\u65bd\u8a2d"};
            String [] idList2  = {"field_901_text","field_902_text","field_903_text","field_904_text","field_905_text"};
            // 項目詳細
            for(int i = 1;i < 201;i++){
                // Scans indexes 1 to 200. A row is shown for index i only when field_i (the value)
                // and item_i (the label) are both present and not null, so gaps in the numbering
                // are skipped.
                final String fNo = "field_" + i;
                String iNo      = "item_"  + i;
                String  tNo      = "type_"  + i;

                if(data.has(fNo) && !data.isNull(fNo) && data.has(iNo) && !data.isNull(iNo)) {
                    int f = 0;
                    final String itemStr = data.getString(iNo);

                    String itemValue = data.getString(fNo);

                    // type_i picks the row's behaviour: 1 opens a link, 2 dials, 3 composes an
                    // email, 6 opens a map at the entry's lat and lon, and 7 is only underlined. A
                    // missing type or any value outside 1 to 7 leaves f at 0, which means plain
                    // text.
                    if(data.has(tNo) && !data.isNull(tNo)){
                        if(data.getInt(tNo)==1) f=1;
                        if(data.getInt(tNo)==2) f=2;
                        if(data.getInt(tNo)==3) f=3;
                        if(data.getInt(tNo)==4) f=4;
                        if(data.getInt(tNo)==5) f=5;
                        if(data.getInt(tNo)==6) f=6;
                        if(data.getInt(tNo)==7) f=7;
                    }

                    // Types 4 and 5 produce no row at all.
                    if( f==4 || f==5) continue;
                    RelativeLayout rl ;
                    rl = new RelativeLayout(ctx);

                    // Each row is 600 units wide with 20-unit side margins, filling the 640-unit
                    // width.
                    lp = new LinearLayout.LayoutParams( (int)(per * 600 ) , ViewGroup.LayoutParams.WRAP_CONTENT );
                    lp.setMargins( (int)(per*20),0,(int)(per *20) ,0);
                    contentsLine.addView(rl,lp);


                    TextView tv =  new TextView(ctx);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(15);

                    tv.setTextColor(Color.BLACK);
                    tv.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
                    tv.setText(itemStr);

                    tv.setMinHeight((int) (60  * per));

                    // The grey label column is 120 units wide. The value column starts at 131
                    // units and is 470 wide, ending at 601.
                    lp2minshuku  =  new RelativeLayout.LayoutParams( (int) (120      * per)  , ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp2minshuku.setMargins((int) (per*0),(int) (per*0), 0,0);

                    rl.addView(tv,lp2minshuku);

                    lp2 = new RelativeLayout.LayoutParams( (int) (470  * per) , ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp2.setMargins( (int) (per* 131) ,0,0 ,0);

                    tv = new TextView(ctx);


                    tv.setLayoutParams(lp2);
                    tv.setGravity(Gravity.LEFT);
                    tv.setTextSize(15);


                    if(f==0 ){
                        tv.setTextColor( Color.parseColor("#FF000000"));
                        tv.setText(itemValue);
                    }

                    if(f==1 || f==2 || f==3 || f==6 || f==7){
                        // 「表示文字列|リンク先」の形式なら分割する
                        String arr[] = itemValue.split("\\|",2);
                        // With split limit 2, only the first bar divides the value: "A|B" shows A
                        // and targets B, and "A|B|C" shows A and targets "B|C". A value without a
                        // bar is both the text and the target.
                        String val = itemValue;
                        String addrStr2=itemValue;
                        if(arr.length==2){
                            val		= arr[0];
                            addrStr2=arr[1];
                        }
                        else {
                            val = itemValue;
                        }

                        tv.setTextColor(Color.parseColor("#FF000000"));


                        // 下線を引く
                        Spannable spannable = Spannable.Factory.getInstance().newSpannable(val);
                        UnderlineSpan us = new UnderlineSpan();
                        // The underline covers the whole displayed part, val, never the target.
                        spannable.setSpan( us, 0 , val.length(), spannable.getSpanFlags(us));
                        tv.setText( spannable, TextView.BufferType.SPANNABLE);

                        if(f==1){
                            // The whole row, label included, takes the click. The target is parsed
                            // as a URI for ACTION_VIEW.
                            final String ff = addrStr2;
                            rl.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Uri uri = Uri.parse(ff);
                                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                    ctx.startActivity(intent);

                                }});

                        }

                        if(f==2){
                            // ACTION_DIAL with tel: plus the target opens the dialer with the
                            // number filled in; it does not place the call.
                            final String tel2 = addrStr2;
                            rl.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Uri uri = Uri.parse("tel:"+tel2);
                                    Intent intent = new Intent(Intent.ACTION_DIAL,uri);
                                    ctx.startActivity(intent);
                                }});

                        }

                        if(f==3){
                            // Sends an intent with type message/rfc822 and the target as the
                            // single recipient.
                            final String ff = addrStr2;
                            rl.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_SEND);

                                    //MIMEの定義
                                    intent.setType("message/rfc822");
                                    //メールアドレス
                                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ff});

                                    ctx.startActivity(intent);
                                }});
                        }


                        if(f==6){
                            // The map row ignores its own value and uses the entry's lat and lon.
                            // If either key is missing, getString throws and the catch ends the
                            // page build here.
                            final String la = data.getString("lat");
                            final String lo = data.getString("lon");

                            rl.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // For lat 34.8 and lon 132.8, the URI is
                                    // geo:34.8,132.8?q=34.8,132.8&z=15, which puts a pin at that
                                    // point at zoom 15.
                                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("geo:"+la+","+lo+"?q="+la+","+lo +"&z=15"));
                                    ctx.startActivity(intent);



                                }});

                        }
                    }

                    // A 5-unit gap follows every row.
                    tv.setMinHeight((int) (60  * per));
                    rl.addView(tv,lp2);

                    RelativeLayout rl2 = new RelativeLayout(ctx);
                    rl2.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                    lp = new LinearLayout.LayoutParams( (int)( per * 600f),(int)(per * 5f));
                    contentsLine.addView(rl2, lp);
                }
            }

            RelativeLayout rl10 = new RelativeLayout(ctx);
            rl10.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            lp = new LinearLayout.LayoutParams( (int)(per * 600) , (int)( per * 10 ) );
            contentsLine.addView(rl10, lp);
            RelativeLayout relativeLayout =null;
            int row = -1;
            // 関連施設のタイルを生成
            for(int i=0;i < idList2.length ;i++){
                // If any of field_901_text to field_905_text is present, the section heading image
                // is shown.
                if(data.has(idList2[i]) && !data.isNull(idList2[i])) flag=true;
            }
            if(flag==true){
                ImageView imgview_fukidasi = new ImageView(ctx);
                imgview_fukidasi.setBackgroundResource(R.drawable.object_detail_bg5);
                lp = new LinearLayout.LayoutParams((int) (590 * per) , (int) ( 51 * per ));
                lp.setMargins((int) ( per * 0 ), 0,0,0);
                contentsLine.addView(imgview_fukidasi, lp);
                RelativeLayout rl10b = new RelativeLayout(ctx);
                rl10b.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                lp = new LinearLayout.LayoutParams( (int)(per * 600) , (int)( per * 10 ) );
                contentsLine.addView(rl10b, lp);
            }
            for(int i=0 ;i<idList2.length;i++){
                if(data.has(idList2[i]) && !data.isNull(idList2[i])){
                    // The tile's object number comes from field_901 to field_905, at the same
                    // index as its caption key. getInt throws if the value is missing or not
                    // numeric, which ends the page build.
                    int objectNo= data.getInt("field_"+(901+i));
                    // A new three-tile row starts at the first tile shown of indexes 0-2 and of
                    // 3-4, based on the position in idList2, not on the count of tiles shown.
                    if( i / 3 != row ) {
                        row = i / 3;
                        RelativeLayout rl10b = new RelativeLayout(ctx);
                        rl10b.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                        lp = new LinearLayout.LayoutParams( (int)(per * 600) , (int)( per * 10 ) );
                        contentsLine.addView(rl10b, lp);
                        relativeLayout = new RelativeLayout(ctx);
                        lp = new LinearLayout.LayoutParams( (int)( per * 640) , (int) ( 130  * per) );
                        contentsLine.addView(relativeLayout, lp);
                    }

                    ImageView imgView2 = new ImageView(ctx);

                    // Thumbnail for the related object, from the object/101 path, loaded by Glide
                    // into the tile.
                    Glide.with(ctx).
                            load("https://"+YoshizouUtil.imgDomain+"/object/101/" + objectNo + "_1.jpg").
                            into(imgView2);

                    lp2minshuku  =  new RelativeLayout.LayoutParams( (int) (190     * per)  , (int) (130    * per));

                    // The x offset depends on the index within its row: i % 3 gives 24, 224 or 424
                    // units, so 190-wide tiles leave 10-unit gaps. Indexes 3 and 4 start again at
                    // 24 and 224.
                    lp2minshuku.setMargins((int) (per * (0 + (i%3) * 200 + 24)), 0,0,0);
                    relativeLayout.addView(imgView2,lp2minshuku);
                    // Tapping the thumbnail opens this activity for that object number through
                    // startObjectDetail.
                    imgView2.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { startObjectDetail(objectNo); } });

                    ImageView imgView3 = new ImageView(ctx);

                    imgView3.setBackgroundResource(R.drawable.object_detail_bg2);

                    // A 190 x 75 band from 56 to 131 units lies over the lower part of the
                    // 130-unit thumbnail. The white caption is drawn in the same box, on top of
                    // it.
                    lp2minshuku  =  new RelativeLayout.LayoutParams( (int) (190     * per)  , (int) (75    * per));

                    lp2minshuku.setMargins((int) (per * (0 + (i%3) * 200 + 24)), (int) (per * 56),0,0);
                    relativeLayout.addView(imgView3,lp2minshuku);


                    TextView tv3 =  new TextView(ctx);

                    tv3.setText(data.getString(idList2[i]));
                    tv3.setTextColor(Color.WHITE);
                    tv3.setTextSize(14);
                    lp2minshuku= new RelativeLayout.LayoutParams( (int) (190     * per)  , (int) (75    * per));

                    lp2minshuku.setMargins((int) (per*(0+(i%3) * 200 + 24)), (int) (per*56),0,0);

                    relativeLayout.addView(tv3,lp2minshuku);
                }
            }

            RelativeLayout rl10s = new RelativeLayout(ctx);
            rl10s.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            lp = new LinearLayout.LayoutParams( (int)(per * 600) , (int)( per * 30) );
            contentsLine.addView(rl10s, lp);

            RelativeLayout rl3 = new RelativeLayout(ctx);
            rl3.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            lp = new LinearLayout.LayoutParams( (int)(per * 600) , (int)( per *30 ) );
            contentsLine.addView(rl3, lp);


            if( data.has("field_100") && !data.isNull("field_100") &&  data.getString("field_100").length() > 0){

            }
            Log.d("itours","Data:"+data);
            // The map is shown only when lat and lon are both present, non-null and non-empty.
            // getDouble then needs them to be numeric, or the catch ends the build.
            if(data.has("lat")&&!data.isNull("lat")&&data.getString("lat")!=null&&data.getString("lat").length()>0&&data.has("lon")&&!data.isNull("lon")&&data.getString("lon")!=null&&data.getString("lon").length()>0){
                LinearLayout.LayoutParams params;
                // New options replace the previous shop's in the static field, and the marker
                // title is the shop name from field_1001.
                markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(data.getDouble("lat"), data.getDouble("lon")));
                markerOptions.title(data.getString("field_1001"));

                params = new LinearLayout.LayoutParams((int) (per*600), (int) (per*400));
                params.leftMargin=(int)(per*0);
                // The same mapView object is added on every load; removeAllViews above detached
                // it, so it has no parent here.
                contentsLine.addView(mapView,params);
                doMapFlagment();
            }

            RelativeLayout rl5 = new RelativeLayout(ctx);
            rl5.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            lp = new LinearLayout.LayoutParams( (int)(per * 600) , (int)(per * 30 ));
            contentsLine.addView(rl5, lp);

        } catch (Exception e) {
            Log.d("itours","E:"+e);
            e.printStackTrace();
        }

        // Checked after the try, so the guide starts even if building the page failed. Resetting
        // play stops later reloads from starting it again.
        if( play ==1){
            startVoice();
            play=0;
        }

    }

    public static void startLine(){
        shopDataObject sdo = downloadTask.shopData;
        JSONObject data = (JSONObject)shopDataObject.shopData.get(shopId);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/"));
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(ctx)
                    .setMessage("Line \u30a2\u30d7\u30ea\u304c\u30a4\u30f3\u30b9\u30c8\u30fc\u30eb\u3055\u308c\u3066\u3044\u307e\u305b\u3093")
                    .setCancelable(true)
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }}).show();
        }

    }
    /**
     * Passes the number as the ShopId string, the same extra that onCreate and onResume read.
     */
    public static void startObjectDetail(int no){
        Intent intent = new Intent(ctx, ShopDetailActivity.class);
        intent.putExtra("ShopId", String.valueOf(no));
        ctx.startActivity(intent);
    }

    /**
     * Shows the waiting dialog and starts the location helper. The flow continues in
     * SimpleLocationManager: onUpdateLocation opens the coupon page, and onLocationTimeout shows
     * an error.
     */
    public static void startGpsGet(){
        if( mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
        // mDialog is null after showShop, so a new dialog is created here.
        if( mDialog == null ) mDialog = new ProgressDialog(ctx);
        mDialog.setCancelable(false);
        mDialog.setMessage("\u4f4d\u7f6e\u60c5\u5831\u3092\u53d6\u5f97\u3057\u3066\u3044\u307e\u3059....\n\u6700\u9577\u306715\u79d2\u9593\u691c\u7d22\u3057\u307e\u3059");
        mDialog.show();

        // The timeout is set on the shared helper before each start.
        simpleLocationManager.timeout=54000L;
        simpleLocationManager.start();

    }

    /**
     * Goes on only if ACCESS_FINE_LOCATION is already granted. Otherwise only an alert is shown;
     * no permission request is made here.
     */
    public static void startCoupon(){
        int permissionCheck = ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if( permissionCheck == PackageManager.PERMISSION_GRANTED ){
            startGpsGet();
        }
        else{
            new AlertDialog.Builder(ctx)
                    .setTitle("\u6a29\u9650\u30a8\u30e9\u30fc")
                    .setMessage("\u672c\u6a5f\u80fd\u3092\u5229\u7528\u3059\u308b\u306b\u306f\u3001\u7aef\u672b\u306e\u8a2d\u5b9a\u300c\u30a2\u30d7\u30ea\u306e\u6a29\u9650\u300d\u753b\u9762\u3067 \u4f4d\u7f6e\u60c5\u5831\u306e\u53d6\u5f97\u3092\u8a31\u53ef\u3057\u3066\u304f\u3060\u3055\u3044")
                    .show();
        }
    }

    /**
     * Stops location updates, then opens WebActivity on the coupon page with the id from
     * YoshizouUtil.getUUID, shopId, and the helper's current latitude and longitude.
     * currentLocation must be non-null, which onUpdateLocation checks before calling.
     */
    public static void openCoupnWeb(){
        simpleLocationManager.stop();
        Intent intent = new Intent(ctx, WebActivity.class);
        intent.putExtra("url","https://"+YoshizouUtil.baseDomain+"/coupon_location.php?did="+YoshizouUtil.getUUID(ctx)+"&id="+shopId+"&lat="+simpleLocationManager.currentLocation.getLatitude()+"&lon="+simpleLocationManager.currentLocation.getLongitude());

        intent.setAction(Intent.ACTION_VIEW);
        ctx.startActivity(intent);
    }
    /**
     * Opens ImgDialog on image number no of this shop from the object/102 path, the same naming
     * the carousel images use.
     */
    public static void onClickImgBtn(int no){
        ImgDialog dialog = new ImgDialog(ctx);
        // Window features must be requested before the dialog's content is set, so this comes
        // before show.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.mainId=shopId;
        dialog.show();

        dialog.per  = per;
        dialog.setImage("https://"+YoshizouUtil.imgDomain+"/object/102/" + shopId + "_"+no+".jpg");

    }

    public static void startFacebook(){
        shopDataObject sdo = downloadTask.shopData;
        JSONObject data = (JSONObject)shopDataObject.shopData.get(shopId);


    }

    public static void startTwitter() {
    }

    @Override
    public void onFailedDownloadImage(int returnId) {
    }

    @Override
    public void onSuccessDownloadImage(Bitmap bmp2, int returnId) {
    }
    public static void onFailedDownloadImage2(int returnId) {
    }
    public static void onSuccessDownloadImage2(Bitmap bmp2,int returnId) {
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    /**
     * onClick does nothing. The helper below is not called anywhere.
     */
    public class ImageViewOnClick implements View.OnClickListener{
        public void onClick(View v) {
        }

        /**
         * True only when idx is 1 and some launcher activity belongs to the package named in the
         * comparison. Any other idx gives false.
         */
        private boolean existsVisualTextClipper(int idx){
            boolean flg=false;
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            java.util.List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(intent, 0);

            for(final ResolveInfo info : resInfos) {
                final ActivityInfo activityInfo = info.activityInfo;
                if(idx==1 && activityInfo.packageName.equals("com.twitter.android")){
                    flg=true;
                    break;
                }
            }
            return flg;
        }
    }


    /**
     * An inner, non-static class, so its callbacks can call getApplicationContext and finish on
     * the activity that created it.
     */
    final class SimpleLocationManager extends BetterLocationManager {

        public SimpleLocationManager(LocationManager locationManager) {
            super(locationManager);
        }

        /**
         * Shows the toast only at progress 0, while no location has been obtained.
         */
        protected void onLocationProgress(long progress) {
            if(this.getCurrentLocation()==null && progress== 0 ) {
                Toast.makeText(getApplicationContext(),"\u73fe\u5728\u5730\u3092\u7279\u5b9a\u3057\u3066\u3044\u307e\u3059\u3002", Toast.LENGTH_LONG).show();
            }
        }
        @Override
        protected void onLocationProviderNotAvailable() {
        }

        @Override
        protected void onLocationTimeout() {

            // On timeout, the dialog is closed and an alert is shown. Pressing OK also finishes
            // the activity.
            if( mDialog != null && mDialog.isShowing() )mDialog.dismiss();
            new AlertDialog.Builder(ctx)
                    .setMessage("\u4f4d\u7f6e\u60c5\u5831\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u5c4b\u5916\u306a\u3069\u898b\u6674\u3089\u3057\u306e\u3088\u3044\u3068\u3053\u308d\u3067\u518d\u5ea6\u5b9f\u884c\u3057\u3066\u304f\u3060\u3055\u3044\u3002")
                    .setCancelable(true)
                    .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }})
                    .show();


        }

        @Override
        protected void onUpdateLocation(Location location,int progress) {

                // Opens the coupon page once the helper's stored location has an accuracy and the
                // new fix is within 1000 metres, since Location.getAccuracy is in metres. Coarser
                // fixes are ignored, and the dialog stays up.
                if( currentLocation != null && currentLocation.hasAccuracy() && location.getAccuracy()  < 1000){
                    openCoupnWeb();
                }
        }
    }

}
