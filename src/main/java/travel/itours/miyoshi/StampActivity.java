/*
 * Shows a stamp rally screen: it loads one stamp's challenge rows through a download task, builds
 * one card per row with an action button chosen by the row's type, and launches the matching
 * camera, share, quiz, QR or survey flow. Nearly all state is static: the task in ht, the chosen
 * row index in no and the action code in action. This lets the static button handlers, the
 * location callbacks and onActivityResult all act on the same row. A press records no and action,
 * then startGpsGet either dispatches at once or starts a timed location search whose update runs
 * checkGps before dispatching. Camera, share and post-only flows end in photoToken, which sends a
 * second request and sets skipReload so that returning to the screen does not reload the list.
 */
package travel.itours.miyoshi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost every member is static so that anonymous listeners and static handlers can reach the
 * current task, dialog and context without holding an instance reference; ctx and ac are both set
 * to the live activity in onCreate.
 */
public class StampActivity extends Activity {
	static File dir;

	int width;
	int height;

	int cHeight;
	/**
	 * Scale factor copied from YoshizouUtil.screenPer; every size and margin in this class is
	 * written in a 640-unit design width and multiplied by it, e.g. the 640*per scroll view spans
	 * the full design width.
	 */
	static float per;
	private static Activity me;
	/**
	 * Latest DataDownloadTask; showShop and every row lookup read ht.shopData, so whichever task
	 * was created last decides which data they see.
	 */
	static DataDownloadTask ht;

	/**
	 * Single progress dialog shared by loading, location search and photoToken; each caller
	 * dismisses it if showing before changing the message and showing it again.
	 */
	static ProgressDialog mDialog;

	static Context ctx;
	/**
	 * Index into ht.shopData.shopList of the row whose button was last pressed, copied from
	 * MyImageButton.no by the push handlers.
	 */
	static int no;

	/**
	 * Action code set by the push handlers and read by startGpsGet and checkGps: 1 camera, 2 SNS,
	 * 3 quiz, 4 post-only, 5 QR, 6 survey.
	 */
	static int action;

	public static String stampId;

	/**
	 * Sent to the server as appId by loadData only.
	 */
	static int lang =1;

	static String app_name;
	static String app_url;

	static CustomCameraView cv;

	static RelativeLayout rl;
	static RelativeLayout rl2;
	static LinearLayout scrollView;

	/**
	 * One-shot flag. photoToken sets it to 1 so the next onResume skips loadData once; onResume
	 * then resets it to 0, and onCreate too (a post-only row sets it with no resume to follow).
	 */
	static int skipReload;

	private static final String PERMISSION = "publish_actions";
	private static boolean canPresentShareDialog;

	static Activity ac;

	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	/**
	 * Read and cleared by handlePendingAction.
	 */
	private static PendingAction pendingAction = PendingAction.NONE;

	static LocationManager locMan ;
	static SimpleLocationManager simpleLocationManager;
	static volatile Location curLocation;

	/**
	 * Set in checkGps from the row's object_id just before the distance test.
	 */
	static int stamp_object_id;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindowManager().getDefaultDisplay();

		// Screen size comes from values cached in YoshizouUtil rather than from the display
		// queried on the line above.
		width = (int)YoshizouUtil.screenWidth;
		height = (int)YoshizouUtil.screenHeight;

		per = YoshizouUtil.screenPer;

		Bundle extras = getIntent().getExtras();
		// Requires the launching intent to carry a StampId extra; with no extras at all, getExtras
		// returns null and this line throws.
		stampId = extras.getString("StampId");

		app_name = getString(R.string.app_name);
		app_url = getPackageName();

		setContentView(R.layout.stamp);

		ctx = this;
		// Cleared here so that a skip flag left over from an earlier instance cannot suppress the
		// first onResume load.
		skipReload = 0;

		ImageButton IB = (ImageButton)findViewById(R.id.header_btn_back);
		IB.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});

		// 移動距離チェッククラス
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Created here but only started by startGpsGet for rows that require a location check.
		simpleLocationManager = new SimpleLocationManager(locationManager);

		mDialog = new ProgressDialog(this);

		ac =this;

		ScrollView sc = (ScrollView)findViewById(R.id.main_scrollview);
		// The scroll area sits below a 70-unit header and fills the remaining height, e.g. with
		// per 1.5 it is offset 105 px and is height minus 105 px tall.
		RelativeLayout.LayoutParams params =
	 			new  RelativeLayout.LayoutParams(
	 					(int)(640 * per) ,
	 					(int)(height - (per *70)));

		params.setMargins((int)(0* per), (int)(70*per), 0, 0);
		sc.setLayoutParams(params);

		scrollView = (LinearLayout)findViewById(R.id.sagemon_scrollview);
	}

	/**
	 * Starts the list request for the current stampId; the result lands in ht.shopData, which
	 * showShop renders. The dialog is dismissed before the message changes so that an already-open
	 * dialog is reshown with the new text.
	 */
	public static void loadData()
	{
		StampActivity.mDialog.setCancelable(false);
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
		StampActivity.mDialog.setMessage("データを読み込み中です");
		StampActivity.mDialog.show();

		ht = new DataDownloadTask();
		// 32 distinguishes this list request from photoToken's 33 when the task reports back.
		ht.returnId = 32;
		ht.ctx = ctx;
		// PHPに対するコマンド
		ht.mode = "2";
		ht.did = YoshizouUtil.getUUID(ht.ctx);
		ht.order = "3";
		ht.shopId= "" + stampId;
		ht.appId = "" + lang;

		ht.execute();
	}

	/**
	 * Copies and resets pendingAction before acting, so the stored action runs once even if the
	 * handler re-enters; POST_STATUS_UPDATE has no case and is dropped.
	 */
	private void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
			case NONE:
				break;
			case POST_PHOTO:
				startFacebook();
				break;
		}
	}

	/**
	 * Runs after onCreate and whenever the user returns from a launched activity, so the list is
	 * refreshed each time unless photoToken set skipReload.
	 */
	@Override
	protected void onResume()
	{
		// The header back button is resized together with the reload, so it is skipped on the same
		// resume.
		if(skipReload==0) {
			dir = this.getFilesDir();

			ImageButton IB = (ImageButton)findViewById(R.id.header_btn_back);
			RelativeLayout.LayoutParams params =
		 			new  RelativeLayout.LayoutParams(
		 					(int)(100 * per) ,
		 					(int)(70 * per));

			params.setMargins((int)(0* per), (int)( 0 * per), 0, 0);
			IB.setLayoutParams(params);

			loadData();
		}
		// Always reset, so a skip set by photoToken suppresses exactly one resume.
		skipReload =0;

		super.onResume();
	}

	/**
	 * Rebuilds the whole list from ht.shopData.jsonObject and its rows; removeAllViews first so
	 * repeated loads do not stack copies. A failure while reading the header fields skips all
	 * rows, since they share the outer try.
	 */
	public static void showShop()
	{
		if( mDialog != null ){
			if(mDialog.isShowing()){
			  mDialog.dismiss();
			}
		}

		scrollView.removeAllViews();

		LinearLayout ll1 = new LinearLayout(ctx);
		ll1.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout.LayoutParams params1 =
	 			new  RelativeLayout.LayoutParams(
	 					RelativeLayout.LayoutParams.MATCH_PARENT,
	 					RelativeLayout.LayoutParams.WRAP_CONTENT
	 					);
		params1.setMargins(0,0, 0, 0);
		scrollView.addView(ll1,params1);


		RelativeLayout RL1 = new RelativeLayout(ctx);

		LinearLayout.LayoutParams params_1 =
	 			new  LinearLayout.LayoutParams(
	 					(int)(600 * per) ,
	 					(int)(100 * per));
		params_1.setMargins(
				(int)(0* per),
				(int)(0* per), 0, 0);
		ll1.addView(RL1, params_1);

		RelativeLayout RL2 = new RelativeLayout(ctx);

		LinearLayout.LayoutParams params_2 =
	 			new  LinearLayout.LayoutParams(
	 					(int)(640 * per) ,
	 					(int)(60 * per));
		params_2.setMargins(
				(int)(0* per),
				(int)(0* per), 0, 0);
		ll1.addView(RL2, params_2);

		ImageView iv =  new ImageView(ctx);
		iv.setBackgroundResource(R.drawable.stamp_bg2);
		RelativeLayout.LayoutParams paramsIV =
	 			new  RelativeLayout.LayoutParams(
	 					(int)(600 * per) ,
	 					(int)(60 * per));

		paramsIV.setMargins((int)(20* per), (int)( 2 * per), 0, 0);
		RL2.addView(iv, paramsIV);

		MyImageButton btn3 = new MyImageButton(ctx);
			btn3.setBackgroundResource(R.drawable.stamp_btn_help);
			btn3.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					help();
				} });

			RelativeLayout.LayoutParams params3 =
		 			new  RelativeLayout.LayoutParams(
		 					(int)(82 * per) ,
		 					(int)(36 * per));
			params3.setMargins((int)(528* per), (int)( 11 * per), 0, 0);
			RL2.addView(btn3,params3);

		// Header bar showing the user's current score; if user_score is missing, the text stays
		// empty and userPoint stays 0.
		TextView tv1 = new TextView(ctx);
		RelativeLayout.LayoutParams paramsTV1 =
				new  RelativeLayout.LayoutParams(
						(int)(440 * per) ,
						(int)(40 * per));

		paramsTV1.setMargins((int)(50* per), (int)( 8 * per), 0, 0);

		// 獲得ポイント
		int userPoint = 0;
		try {
			userPoint = ht.shopData.jsonObject.getInt("user_score");
			tv1.setText("現在のポイント:" + ht.shopData.jsonObject.getInt("user_score"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		tv1.setTextColor(Color.WHITE);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30.0 * per));
		tv1.setGravity(Gravity.CENTER_VERTICAL);
		RL2.addView(tv1, paramsTV1);

		RelativeLayout RL100 = new RelativeLayout(ctx);

		LinearLayout.LayoutParams params_100 =
	 			new  LinearLayout.LayoutParams(
	 					(int)(600 * per) ,
	 					(int)(30* per));
		params_100.setMargins(
				(int)(0*per),
				(int)(0* per), 0, 0);
		ll1.addView(RL100,params_100);

        // needPoint is read from clear and compared with userPoint at the end; if clear is missing
        // it stays 0, the rows are skipped, and 0 >= 0 still shows the completion button.
        int needPoint = 0;
		try {
            needPoint = ht.shopData.jsonObject.getInt("clear");

            TextView tv2 = new TextView(ctx);

                LinearLayout.LayoutParams params_tv2 =
                        new  LinearLayout.LayoutParams(
                                (int)(540 * per) ,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                params_tv2.setMargins(
                        (int)(50* per),
                        (int)( 0 * per), 0, 0);
                tv2.setText(ht.shopData.jsonObject.getString("msg"));
                tv2.setTextColor(Color.BLACK);
                tv2.setGravity(Gravity.CENTER_VERTICAL);
                ll1.addView(tv2, params_tv2);

                RelativeLayout RLN4 = new RelativeLayout(ctx);
                LinearLayout.LayoutParams params_n4 =
                        new  LinearLayout.LayoutParams(
                                (int)(600 * per) ,
                                (int)(50* per));
                params_n4.setMargins(
                        (int)(0*per),
                        (int)(0* per), 0, 0);
                ll1.addView(RLN4,params_n4);

            // The login score bar appears only when login_score_flag exists and equals 1; it has
            // its own try, so a missing login_score leaves that text empty without losing the
            // rows.
            if(ht.shopData.jsonObject.has("login_score_flag") && ht.shopData.jsonObject.getInt("login_score_flag")==1) {
                RelativeLayout RLN5 = new RelativeLayout(ctx);
                LinearLayout.LayoutParams params_n5 =
                        new  LinearLayout.LayoutParams(
                                (int)(640 * per) ,
                                (int)(60 * per));
                params_n5.setMargins(
                        (int)(0*per),
                        (int)(0* per), 0, 0);
                ll1.addView(RLN5,params_n5);

                ImageView iv2 =  new ImageView(ctx);
                iv2.setBackgroundResource(R.drawable.stamp_bg2);
                RelativeLayout.LayoutParams paramsIV2 =
                        new  RelativeLayout.LayoutParams(
                                (int)(600 * per) ,
                                (int)(60 * per));

                paramsIV2.setMargins((int)(20* per), (int)( 2 * per), 0, 0);
                RLN5.addView(iv2, paramsIV2);

                TextView tv3 = new TextView(ctx);
                RelativeLayout.LayoutParams paramsTV3 =
                        new  RelativeLayout.LayoutParams(
                                (int)(440 * per) ,
                                (int)(40 * per));
                paramsTV3.setMargins((int)(50* per), (int)( 8 * per), 0, 0);
                try {
                    tv3.setText("ログインポイント:" + ht.shopData.jsonObject.getInt("login_score"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                tv3.setTextColor(Color.WHITE);
                tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30.0 * per));

                tv3.setGravity(Gravity.CENTER_VERTICAL);
                RLN5.addView(tv3, paramsTV3);

                RelativeLayout RLN6 = new RelativeLayout(ctx);
                LinearLayout.LayoutParams params_n6 =
                        new  LinearLayout.LayoutParams(
                                (int)(600 * per) ,
                                (int)(50* per));
                params_n6.setMargins(
                        (int)(0*per),
                        (int)(0* per), 0, 0);
                ll1.addView(RLN6,params_n6);
            }

            try {
                // One card per key in shopList, looked up in the shopData map; the loop index k
                // goes onto both buttons as no so that handlers can find the row again.
                for(int k = 0; k < ((ht.shopData.shopList).size()); k++){
                    RelativeLayout RL4 = new RelativeLayout(ctx);

                    LinearLayout.LayoutParams params_4 =
                            new  LinearLayout.LayoutParams(
                                    (int)(640 * per) ,
                                    (int)(210 * per));
                    params_4.setMargins(
                            (int)(0* per),
                            (int)(0* per), 0, 0);
                    ll1.addView(RL4, params_4);

                    String str = ht.shopData.shopList.get(k);
                    JSONObject jsonObject = (JSONObject)ht.shopData.shopData.get(str);

                    // Full-card button that opens the row's detail page via objectDetail.
                    MyImageButton btn = new MyImageButton(ctx);

                            btn.setBackgroundResource(R.drawable.stamp_btn1);

                            btn.no = k;
                            btn.setOnClickListener( new View.OnClickListener() {
                                public void onClick(View v) {
                                    objectDetail((MyImageButton)v);
                                } });

                            RelativeLayout.LayoutParams paramsB =
                                    new  RelativeLayout.LayoutParams(
                                            (int)(602 * per) ,
                                            (int)(213 * per));
                            paramsB.setMargins((int)(19 * per), (int)( 0 * per), 0, 0);
                            RL4.addView(btn,paramsB);

                    MyImageButton btn2 = new MyImageButton(ctx);

                    // complete == 1 wins over type and gets no click listener; types 1, 2, 4, 5
                    // and 6 map to camera, SNS, post-only, QR and survey, and any other type,
                    // including a missing one, falls to the quiz button.
                    if(jsonObject.has("complete") && jsonObject.get("complete")!=null && jsonObject.getInt("complete")==1) {
                        btn2.setBackgroundResource(R.drawable.stamp_btn2);
                    } else if(jsonObject.has("type") && jsonObject.get("type")!=null && jsonObject.getInt("type")==1) {
                        btn2.setBackgroundResource(R.drawable.stamp_btn2a);
                        btn2.setOnClickListener( new View.OnClickListener() {
                            public void onClick(View v) {
                                cameraBtnPush((MyImageButton)v);
                            } });
                    } else if(jsonObject.has("type") && jsonObject.get("type")!=null && jsonObject.getInt("type")==2) {
                        btn2.setBackgroundResource(R.drawable.stamp_btn2b);
                        btn2.setOnClickListener( new View.OnClickListener() {
                            public void onClick(View v) {
                                snsBtnPush((MyImageButton)v);
                            } });
                    } else if(jsonObject.has("type") && jsonObject.get("type")!=null && jsonObject.getInt("type")==4) {
                        btn2.setBackgroundResource(R.drawable.stamp_btn2d);
                        btn2.setOnClickListener( new View.OnClickListener() {
                            public void onClick(View v) {
                                doBtnPush((MyImageButton)v);
                            } });
                    // QRのタイプ表示
                    } else if(jsonObject.has("type") && jsonObject.get("type")!=null && jsonObject.getInt("type")==5) {
                        btn2.setBackgroundResource(R.drawable.stamp_btn2e);
                        btn2.setOnClickListener( new View.OnClickListener() {
                            public void onClick(View v) {
                                qrBtnPush((MyImageButton)v);
                            } });
                    // ENQのタイプ表示
                    } else if(jsonObject.has("type") && jsonObject.get("type")!=null && jsonObject.getInt("type")==6) {
                        btn2.setBackgroundResource(R.drawable.stamp_btn2f);
                        btn2.setOnClickListener( new View.OnClickListener() {
                            public void onClick(View v) {
                                enqBtnPush((MyImageButton)v);
                            } });
                    } else {
                        btn2.setBackgroundResource(R.drawable.stamp_btn2c);
                        btn2.setOnClickListener( new View.OnClickListener() {
                            public void onClick(View v) {
                                quizBtnPush((MyImageButton)v);
                            } });
                    }

                    btn2.no = k;

                    RelativeLayout.LayoutParams paramsB2 =
                            new  RelativeLayout.LayoutParams(
                                    (int)(138 * per) ,
                                    (int)(146 * per));
                    paramsB2.setMargins((int)(472 * per), (int)( 62 * per), 0, 0);
                    RL4.addView(btn2,paramsB2);

                    TextView tv4 = new TextView(ctx);
                    RelativeLayout.LayoutParams paramsTV4 =
                            new  RelativeLayout.LayoutParams(
                                    (int)(460 * per) ,
                                    (int)(50 * per));
                    paramsTV4.setMargins((int)(90 * per), (int)( 4 * per), 0, 0);
                    tv4.setText(jsonObject.getString("title"));
                    tv4.setTextColor(Color.BLACK);
                    tv4.setGravity(Gravity.CENTER_VERTICAL);
                    RL4.addView(tv4, paramsTV4);

                    TextView tv5 = new TextView(ctx);
                    RelativeLayout.LayoutParams paramsTV5 =
                            new  RelativeLayout.LayoutParams(
                                    (int)(250 * per),
                                    (int)(110 * per));
                    paramsTV5.setMargins((int)(230 * per), (int)( 70 * per), 0, 0);
                    tv5.setText(jsonObject.getString("desc"));
                    tv5.setTextColor(Color.BLACK);
                    tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18.0 * per));
                    tv5.setGravity(Gravity.CENTER_VERTICAL);
                    RL4.addView(tv5, paramsTV5);

                    TextView tv6 = new TextView(ctx);
                    RelativeLayout.LayoutParams paramsTV6 =
                            new  RelativeLayout.LayoutParams(
                                    (int)(250 * per),
                                    (int)(24 * per));
                    paramsTV6.setMargins((int)(230 * per), (int)( 180 * per), 0, 0);
                    tv6.setText("達成ポイント:" + jsonObject.getString("point"));
                    tv6.setTextColor(Color.BLACK);
                    tv6.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18.0 * per));
                    tv6.setGravity(Gravity.CENTER_VERTICAL);
                    RL4.addView(tv6, paramsTV6);

                    ImageView iv2 =  new ImageView(ctx);

                    RelativeLayout.LayoutParams paramsIV2 =
                            new  RelativeLayout.LayoutParams(
                                    (int)(180 * per) ,
                                    (int)(132 * per));

                    paramsIV2.setMargins((int)(40 * per), (int)( 70 * per), 0, 0);

                    // Photo URL is assembled from the image domain, a fixed path segment, and the
                    // row's stamp_id and id joined by an underscore; Glide loads it asynchronously
                    // into iv2.
                    Glide.with(ctx).load(
                            "https://" + YoshizouUtil.imgDomain + "/point/" +
                                    101 + "/" +
                                    jsonObject.getString("stamp_id") + "_" +
                                    jsonObject.getString("id") + ".jpg").into(iv2);

                    RL4.addView(iv2, paramsIV2);

                    // The area badge is shown only when area_short_text is present, non-empty and
                    // not the literal string "null", which some rows hold instead of an absent
                    // key.
                    if (jsonObject.has("area_short_text")
                            && jsonObject.get("area_short_text") != null
                            && (jsonObject.getString("area_short_text").length() > 0)
                            && (!jsonObject.getString("area_short_text").equals("null"))) {
                        TextView tv7 = new TextView(ctx);

                        RelativeLayout.LayoutParams paramsTV7 =
                                new RelativeLayout.LayoutParams(
                                        (int) (50 * per),
                                        (int) (25 * per));
                        paramsTV7.setMargins((int) (40 * per), (int) (70 * per), 0, 0);
                        tv7.setText(jsonObject.getString("area_short_text"));
                        tv7.setTextColor(Color.WHITE);

                        if (jsonObject.has("area_color")
                                && jsonObject.get("area_color") != null
                                && (jsonObject.getString("area_color").length() > 0)
                                && (!jsonObject.getString("area_color").equals("null"))) {
                            // Prefixes an opaque alpha byte to a six-digit hex colour, e.g.
                            // "3366CC" becomes "#FF3366CC"; a malformed value makes parseColor
                            // throw, which ends the loop through the outer catch.
                            tv7.setBackgroundColor(Color.parseColor("#FF" + jsonObject.getString("area_color")));
                        }
                        tv7.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20.0 * per));
                        tv7.setGravity(Gravity.CENTER);
                        RL4.addView(tv7, paramsTV7);
                    }

                    RelativeLayout RLZ = new RelativeLayout(ctx);
                    LinearLayout.LayoutParams params_Z =
                            new  LinearLayout.LayoutParams(
                                    (int)(600 * per) ,
                                    (int)(20 * per));
                    params_Z.setMargins(
                            (int)(0* per),
                            (int)(0* per), 0, 0);
                    ll1.addView(RLZ,params_Z);
                }
            } catch( Exception e3 ){
                e3.printStackTrace();
            }
        } catch (Exception e) {
			e.printStackTrace();
		}

		// ポイントが一致ならクリア
		if(userPoint>=needPoint) {
			MyImageButton btn4 = new MyImageButton(ctx);
			btn4.setBackgroundResource(R.drawable.stamp_btn3);
			btn4.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					stampComplete();
				} });

			RelativeLayout RLL = new RelativeLayout(ctx);

			LinearLayout.LayoutParams params_LL =
					new  LinearLayout.LayoutParams(
							(int)(640 * per) ,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
			params_LL.setMargins(
					(int)(0 * per),
					(int)(0 * per),
					0,
					0);

			RelativeLayout.LayoutParams paramsB12 =
					new  RelativeLayout.LayoutParams(
							(int)(280 * per) ,
							(int)(65 * per));
			paramsB12.setMargins((int)(180 * per), (int)( 0 * per), 0, 0);
			RLL.addView(btn4,paramsB12);

			ll1.addView(RLL,params_LL);
		}
	}

	/**
	 * Opens the completion page for this stamp in WebActivity, passing the device id as did.
	 */
	public static void stampComplete() {
		Intent intent = new Intent(ctx, WebActivity.class);
		intent.putExtra(
				"url",
				"https://" + YoshizouUtil.baseDomain + "/quiz_complete.php?id=" + stampId + "&did=" +  YoshizouUtil.getUUID(ctx));
		intent.setAction(Intent.ACTION_VIEW);
		ctx.startActivity(intent);
	}

	// ヘルプへ
	public static void help() {
		Intent intent = new Intent(ctx, WebActivity.class);
		intent.putExtra("url", "https://" + YoshizouUtil.apiUri + "/stamp_help.php?id=" + stampId);
		intent.setAction(Intent.ACTION_VIEW);
		ctx.startActivity(intent);
	}

	/**
	 * The four onClickBtn methods differ only in the retId (1 to 4) they hand back to the starting
	 * activity before closing.
	 */
	public void onClickBtn1(){
		Intent intent = new Intent();
		intent.putExtra("retId", 1);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onClickBtn2(){
		Intent intent = new Intent();
		intent.putExtra("retId", 2);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onClickBtn3(){
		Intent intent = new Intent();
		intent.putExtra("retId", 3);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onClickBtn4(){
		Intent intent = new Intent();
		intent.putExtra("retId", 4);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Each push handler only records the row and action code; startGpsGet then decides whether a
	 * location check comes first.
	 */
	public static void cameraBtnPush(MyImageButton button ) {
		no = button.no;
		action = 1;
		startGpsGet();
	}

	public static void quizBtnPush(MyImageButton button ) {
		no = button.no;
		action = 3;
		startGpsGet();
	}

	public static void snsBtnPush(MyImageButton button) {
		no = button.no;
		action = 2;
		startGpsGet();
	}

	// 投稿のみ
	public static void doBtnPush(MyImageButton button) {
		no = button.no;
		action = 4;
		startGpsGet();
	}

	// QR
	public static void qrBtnPush(MyImageButton button) {
		no = button.no;
		action = 5;
		startGpsGet();
	}

	// ENQ
	public static void enqBtnPush(MyImageButton button) {
		no = button.no;
		action = 6;
		startGpsGet();
	}

	/**
	 * Called from SimpleLocationManager.onUpdateLocation once a usable fix exists; it stops the
	 * search so that later updates cannot dispatch the action again.
	 */
	public void checkGps() {
		String str = ht.shopData.shopList.get(no);
		JSONObject jsonObject = (JSONObject)ht.shopData.shopData.get(str);
		try {
			if( mDialog != null ){
				if(mDialog.isShowing()){
				  mDialog.dismiss();
				}
			}
			simpleLocationManager.stop();

			Location desLoc = new Location("FourSqareApi");
			stamp_object_id = jsonObject.getInt("object_id");
			desLoc.setLatitude(jsonObject.getDouble("lat"));
			desLoc.setLongitude(jsonObject.getDouble("lon"));

			// Location.distanceTo returns metres, so radius is in metres.
			float d = simpleLocationManager.currentLocation.distanceTo(desLoc);
			// Default radius is 500 unless the row's length is present and nonzero, e.g. length 0
			// keeps 500, and length 200 with d = 350 shows the alert, whose text ends with the
			// radius used.
			int radius = 500;
			if( jsonObject.has("length") && jsonObject.get("length")!=null && jsonObject.getInt("length")!=0 )
				radius = jsonObject.getInt("length");
			if(d > radius) {
				new AlertDialog.Builder(ctx)
				.setMessage(jsonObject.getString("title")+ "の近くにいないので参加できません。" + radius)
				.setCancelable(true)
				.setNegativeButton(
						"OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.show();

			} else {
				// Same dispatch table as startGpsGet, run only after the distance test passes.
				if (action == 1) startCamera();
				if (action == 2) startSNS();
				if (action == 3) startQuiz();
				if (action == 4) photoToken();
				// QR
				if (action ==5) startQr();
				// ENQ
				if (action ==6) startEnq();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets the user pick the target app; cancel does nothing, and both post choices go through
	 * startShare.
	 */
	public static void startSNS()
	{
		AlertDialog.Builder dlg = new AlertDialog.Builder(ctx);
		dlg.setTitle("ソーシャルメディアへの投稿");
		dlg.setMessage("ソーシャルメディアへ投稿を行うことでポイントを獲得できます");

        dlg.setPositiveButton("facebookへ投稿",
                                    new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog,int whichButton) {
                                    	  startFacebook();
                                      }
                                    }
        );
        dlg.setNeutralButton("twitterへ投稿",
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog,int whichButton) {
                	  startTwitter();
                  }
                }
         );

        dlg.setNegativeButton("キャンセル",
        					new DialogInterface.OnClickListener() {
        					  public void onClick(DialogInterface dialog,int whichButton) {
        					  }
        					}
        );

        dlg.setCancelable(true);
        dlg.create().show();
	}

	public static void startFacebook()
	{
		startShare("com.facebook.katana");
	}

	public static void startTwitter()
	{
		startShare("com.twitter.android");
	}

	/**
	 * Hands the row's title to the given app, then records the row as a post-only row does.
	 */
	static void startShare(String pkg)
	{
		String str = ht.shopData.shopList.get(no);
		JSONObject jsonObject = (JSONObject)ht.shopData.shopData.get(str);
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, jsonObject.getString("title"));
			intent.setPackage(pkg);
			ctx.startActivity(intent);
			photoToken();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows with gps == 1 wait for a location fix; any other value dispatches immediately and
	 * returns. If gps is missing, getInt throws, the catch prints it, and execution falls through
	 * to the location search.
	 */
	public static void startGpsGet() {
		String str = ht.shopData.shopList.get(no);
		JSONObject jsonObject = (JSONObject)ht.shopData.shopData.get(str);
		try {
			if(jsonObject.getInt("gps")==1) {

			} else {
				if (action == 1) startCamera();
				if (action == 2) startSNS();
				if (action == 3) startQuiz();
				if (action == 4) photoToken();
				// QR
				if (action == 5) startQr();
				// ENQ
				if (action == 6) startEnq();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		StampActivity.mDialog.setCancelable(false);
		if( mDialog != null ){
			if(mDialog.isShowing()){
			  mDialog.dismiss();
			}
		}
		StampActivity.mDialog.setMessage("位置情報を取得しています....\n最長で15秒間検索します");
		StampActivity.mDialog.show();

		// The timeout is in milliseconds and matches the 15 seconds stated in the dialog message.
		simpleLocationManager.timeout = (15 * 1000);
		simpleLocationManager.start();
	}

	/**
	 * Hands the row key as subId and the row's qr_id to QrActivity; a row without qr_id opens
	 * nothing.
	 */
	public static void startQr() {
		String str = ht.shopData.shopList.get(no);
		JSONObject jsonObject = (JSONObject)ht.shopData.shopData.get(str);

		try {
			String qId = jsonObject.getString("qr_id");

			Intent intent = new Intent(ctx, QrActivity.class);
			intent.putExtra("StampId", stampId);
			intent.putExtra("subId", str);
			intent.putExtra("qr_id",qId);
			ctx.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows with a nonzero frame_id go to WithPhotoActivity for a framed photo; otherwise the
	 * system camera is started with request code 1000, which onActivityResult answers with
	 * photoToken. frame_id and id arrive as strings and are parsed to int, and stampId must also
	 * be numeric for the framed path.
	 */
	public static void startCamera(){

		String str = ht.shopData.shopList.get(no);
		JSONObject jsonObject = (JSONObject)ht.shopData.shopData.get(str);

		int frameId = 0;
		int rowId = 0;
		try {
			if( jsonObject.has("frame_id") ) {
				frameId = Integer.parseInt( jsonObject.getString("frame_id") );
			}
			if( jsonObject.has("id") ) {
				rowId = Integer.parseInt( jsonObject.getString("id") );
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.d("itours","shopData:" + jsonObject );
		//フレームのプレビュー状態及び、焼き込み作成
		if( frameId!=0 ) {
			Intent sendIntent = new Intent(ctx, WithPhotoActivity.class);

			sendIntent.putExtra("frame_id", frameId);
			sendIntent.putExtra("stamp_id",Integer.parseInt(stampId));
			sendIntent.putExtra("id", rowId);
			sendIntent.putExtra("cmd", 2);

			sendIntent.setAction(Intent.ACTION_VIEW);
			ctx.startActivity(sendIntent);
		}
		// フレーム無し
		else {
			Intent intent = new Intent();
	    	intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
	    	((Activity) ctx).startActivityForResult(intent, 1000);
		}
	}

	/**
	 * Quiz and survey both open WebActivity with the device id, this stamp's id and the row key as
	 * stamp_id; only the page path differs.
	 */
	public static void startQuiz()
	{
		Intent intent = new Intent(ctx, WebActivity.class);
		String str = ht.shopData.shopList.get(no);
	    intent.putExtra("url", "https://" + YoshizouUtil.apiUri + "/quiz.php?did=" + YoshizouUtil.getUUID(ctx) + "&id=" + stampId + "&stamp_id=" + str );
	    intent.setAction(Intent.ACTION_VIEW);
	    ctx.startActivity(intent);
	}

	// ENQ
	public static void startEnq() {
		Intent intent = new Intent(ctx, WebActivity.class);
		String str = ht.shopData.shopList.get(no);
		intent.putExtra("url", "https://" + YoshizouUtil.apiUri + "/stamp_enq.php?did=" + YoshizouUtil.getUUID(ctx) + "&id=" + stampId + "&stamp_id=" + str );
		intent.setAction(Intent.ACTION_VIEW);
		ctx.startActivity(intent);
	}

	/**
	 * Uses the button's own no rather than the static field, so opening details does not change
	 * the selected row; any failure, such as a missing object_id, is silently ignored.
	 */
	public static void objectDetail( MyImageButton button ) {
		String str = ht.shopData.shopList.get(button.no);
		JSONObject jsonObject = (JSONObject)ht.shopData.shopData.get(str);

		Intent sendIntent = new Intent(ctx, ShopDetailActivity.class);
		try {
			sendIntent.putExtra("ShopId", "" + jsonObject.getInt("object_id"));
			sendIntent.setAction(Intent.ACTION_VIEW);
			ctx.startActivity(sendIntent);
		} catch (Exception e) {
		}
	}

	/**
	 * Calendar months start at 0, hence the +1; fields are not zero-padded, so minute 5 appears as
	 * "5".
	 */
	protected String getPicFileName() {
        Calendar c = Calendar.getInstance();

        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DATE);
        int h = c.get(Calendar.HOUR_OF_DAY);
        int mn = c.get(Calendar.MINUTE);
        int s = c.get(Calendar.SECOND);
        return y + "_" + m + "_"+d+"_"+h+"_"+mn+"_"+s+".jpg";
    }

	File picFile;

	/**
	 * Both request codes end in photoToken when the result is OK; a cancelled capture records
	 * nothing.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("itours","D:onActivityResult:" + requestCode +
				"/" + resultCode + "/");
		if( requestCode ==  1001 && resultCode == RESULT_OK ) {
			photoToken();
		}

		if( requestCode ==  1000 && resultCode == RESULT_OK ) {
			Log.d("itours","D:onActivityResult OK");
			if( data != null ) {
				// 撮影
				data.getData();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 10;
			options.inJustDecodeBounds = false;

			photoToken();
		}

		super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Sends the completion request for the selected row (returnId 33) using its id as subId and
	 * its stamp_id as shopId. skipReload is set before the task starts, so the resume that follows
	 * the camera or share activity does not replace this request's data with a fresh list load.
	 */
	public static void photoToken() {

		StampActivity.mDialog.setCancelable(false);
		if( mDialog != null ){
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}
		}
		StampActivity.mDialog.setMessage("データを読み込み中です");
		StampActivity.mDialog.show();

		ht = new DataDownloadTask();
		ht.returnId = 33;

		// The row is read after ht has been replaced by the new task, through ht.shopData.
		String str = ht.shopData.shopList.get(no);
		JSONObject jsonObject = (JSONObject)ht.shopData.shopData.get(str);

		try {
			ht.subId = jsonObject.getString("id");
			ht.shopId = jsonObject.getString("stamp_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		skipReload =1;

		ht.ctx = ctx;
		ht.mode = "2";
		ht.order = "3";
		ht.did = YoshizouUtil.getUUID(ht.ctx);

		ht.execute();
	}

	/**
	 * An inner class rather than a static one, so it can call the instance method checkGps and
	 * getApplicationContext of the activity that created it.
	 */
	final class SimpleLocationManager extends BetterLocationManager {
		public SimpleLocationManager(final LocationManager locationManager) {
			super(locationManager);
		}

		@Override
		protected void onLocationProgress(final long milliseconds) {
			// 取得中...

			if ((null == getCurrentLocation())
					&& (milliseconds == 0)) {
				Toast.makeText(
						getApplicationContext(),
						"現在地を特定しています。",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onUpdateLocation(
				final Location location,
				final int locationAge) {
			// 位置情報が更新された場合...

			// 位置情報が取れていてERRが500M以内
			if((null != currentLocation) && currentLocation.hasAccuracy() && (location.getAccuracy() < 500F)) {

				checkGps();
			}
		}

		/**
		 * Both failure callbacks close the progress dialog and show a message, so the action for
		 * the row is not run.
		 */
		@Override
		protected void onLocationProviderNotAvailable() {
			// 位置情報が取れなかった場合...

			if (mDialog != null) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}

			new AlertDialog.Builder(ctx)
					.setMessage("位置情報の取得に失敗しました。\nGPSの設定を確認して再度実行してください。")
					.setCancelable(true)
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							})
					.show();
		}

		/**
		 * Reached when no acceptable fix arrives within the 15 seconds set in startGpsGet.
		 */
		@Override
		protected void onLocationTimeout() {
			// 位置情報が検知できなかった場合...

			if (mDialog != null) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}

			new AlertDialog.Builder(ctx)
					.setMessage("位置情報の取得に失敗しました。\n屋外など見晴らしのよいところで再度実行してください。")
					.setCancelable(true)
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							})
					.show();
		}
	}

	private void updateUI() {
	}

}
