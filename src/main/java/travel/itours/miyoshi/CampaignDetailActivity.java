/*
 * Shows one campaign's detail screen. onCreate reads the campaign id from the "CourceId" extra.
 * Each onResume scales the header, back button, name and image from a 640-wide design to the
 * screen, then starts a download. showShop reads the downloaded JSON for that id from
 * downloadTask, loads the campaign image with Glide, and lays out one row per entry of the "spot"
 * array in listLayout at absolute offsets. The state lives in static fields shared by the static
 * methods, so onCreate must run before loadShopData or showShop; tapping a row opens
 * ShopDetailActivity for that spot.
 */
package travel.itours.miyoshi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignDetailActivity extends Activity {
	/**
	 * Set to this Activity in onCreate; the static methods use it to build views, load images with
	 * Glide and start activities.
	 */
	static Context ctx;
	private LinearLayout layout;
	static DownloadImageTask task;
	static DownloadImageTask task2;
	static DownloadImageTask task3;
	static ImageView shopImage1;
	static ImageView mImageView;
	static ProgressDialog mDialog;
	static TabHost tabHost;
	static ProgressBar waitBar1;
	static ProgressBar waitBar2;
	static ProgressBar waitBar3;
	/**
	 * Scale factor set in onResume as screen width over 640; on a 1080 px wide screen it is
	 * 1.6875, so a 100-unit design size becomes 168 px.
	 */
	static float per;

	/**
	 * Campaign id from the "CourceId" extra; it keys courceData.shopData, forms the image path and
	 * is passed on by startNavi.
	 */
	static public String shopId;

	static TextView shopName;
	static TextView description;


	static MainActivity mainActivity;
	static RelativeLayout listLayout;
	static DataDownloadTask downloadTask;
	static TextView hour;
	static TextView calorie;

	int width; // 横
	int height; // 縦

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cource_detail);
		ctx = this;
		layout = new LinearLayout(this);
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cource_detail, layout);
		shopName = (TextView) findViewById(R.id.courcedetail_cource_name);
		description = (TextView) findViewById(R.id.courcedetail_description);
		listLayout = (RelativeLayout) findViewById(R.id.courcedetail_line);
		mDialog = new ProgressDialog(this);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Precondition: the starting intent must carry extras, or bundle is null here.
		shopId = bundle.getString("CourceId");
		ImageButton back = (ImageButton) findViewById(R.id.header_btn_back);//戻るボタン
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mImageView = (ImageView) findViewById(R.id.shopdetail_img1);

	}

	/**
	 * 店舗情報をサーバから取得
	 */
	public static void loadShopData() {
		// mDialog must already exist from onCreate; a showing dialog is dismissed first so a
		// repeated call re-shows the same dialog instead of opening another.
		mDialog.setCancelable(false);
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.setMessage("データを読み込み中です");
		mDialog.show();

		// A new task is made on each call and given the context, this campaign id, mode "0" and
		// returnId 16; showShop later reads its courceData.
		downloadTask = new DataDownloadTask();
		downloadTask.ctx = ctx;
		downloadTask.shopId = shopId;
		downloadTask.mode = "0";
		downloadTask.returnId = 16;
		downloadTask.execute();

	}


	@Override
	protected void onResume() {
		Display disp = getWindowManager().getDefaultDisplay();
		width = disp.getWidth();
		height = disp.getHeight();
		// 幅640基準の表示倍率
		per = width/640f;

		// Worked example: on a 720 px wide screen per is 1.125, so the 70-unit top margin becomes
		// 78 px and the list starts below the header.
		ScrollView mListScrollView = (ScrollView) findViewById(R.id.listView);
		RelativeLayout.LayoutParams mLayoutParam = (RelativeLayout.LayoutParams) mListScrollView.getLayoutParams();
		mLayoutParam.topMargin  = (int) ((per * 70));

		ImageButton mBackBt = (ImageButton)findViewById(R.id.header_btn_back);
		RelativeLayout.LayoutParams mBackBtParam = new RelativeLayout.LayoutParams((int) (100 * per),(int) (70 * per));
		mBackBtParam.setMargins((int)(0*per), (int)(0*per), 0, 0);
		mBackBt.setLayoutParams(mBackBtParam);

		ImageView mHeader = (ImageView)findViewById(R.id.bg);
		RelativeLayout.LayoutParams mHeaderParam = new RelativeLayout.LayoutParams((int) (640 * per),(int) (1096 * per));
		mHeaderParam.setMargins((int)(0*per), (int)(0*per), (int)(0*per),(int)(0*per));
		mHeader.setLayoutParams(mHeaderParam);

		RelativeLayout.LayoutParams mShopNameParam = new RelativeLayout.LayoutParams((int) (570 * per),(int) (60 * per));
		mShopNameParam.setMargins((int)(70*per), (int)(35*per), 0, 0);
		shopName.setLayoutParams(mShopNameParam);

		ImageView mheader2 = (ImageView)findViewById(R.id.header);
		mheader2.setImageResource(R.drawable.campaign_detail_bg1);
		RelativeLayout.LayoutParams mheaderParam2 = new RelativeLayout.LayoutParams((int) (600 * per),(int) (60 * per));
		mheaderParam2.setMargins((int)(20*per), (int)(35*per), (int)(0*per), (int)(0*per));
		mheader2.setLayoutParams(mheaderParam2);

		RelativeLayout.LayoutParams mShopImageParam = new RelativeLayout.LayoutParams((int) (612*per),(int) (320 * per));
		mShopImageParam.setMargins((int)(14*per), (int)(120*per), 0, 0);
		mImageView.setLayoutParams(mShopImageParam);

		// Called before super.onResume, so every return to this screen fetches the campaign again.
		loadShopData();

		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * キャンペーン情報とスポット一覧を表示
	 */
	public static void showShop() {
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// Precondition: shopData must hold an entry for shopId; otherwise courcedata is null and
		// the calls below fail.
		JSONObject courcedata = (JSONObject) downloadTask.courceData.shopData.get(shopId);
		try {
			shopName.setText(courcedata.getString("name"));
			shopName.setTextColor(Color.BLACK);
			// The campaign image URL is built from the image domain, the fixed /campaign/201/
			// folder and the campaign id.
			Glide.with(ctx).load("http://" + YoshizouUtil.imgDomain + "/campaign/201/"+ shopId +".jpg").into(mImageView);

			//description
			if ((courcedata.has("description") == true)
					&& (courcedata.getString("description").length() > 0)) {
				description.setText(courcedata.getString("description"));
				description.setVisibility(View.VISIBLE);
			} else {
				description.setVisibility(View.GONE);
			}

			// showShop runs on every resume, so the rows of the previous load are removed first.
			listLayout.removeAllViews();
			// Vertical cursor in pixels: it starts at an unscaled 100 and grows by 300*per per
			// row, so with per 1.5 the rows start at 100, 550 and 1000.
			int spotLatestY = 100;
			//spot list
			for (int spotCount = 0; spotCount < ((JSONArray) courcedata.get("spot")).length(); spotCount++) {
				JSONObject spot = (JSONObject) ((JSONArray) courcedata.get("spot")).get(spotCount);

				ImageButton spotButton = new ImageButton(ctx);
				spotButton.setBackgroundResource(R.drawable.navi_bg3);
				// Each button's view id is the spot id plus 2000; objectDetail subtracts 2000
				// again, so spot 15 gets id 2015 and opens "15".
				spotButton.setId(spot.getInt("id") + 2000);
				spotButton.setPadding(0, 0, 0, 0);
				spotButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						objectDetail(v);
					}
				});

				RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams((int) (601 * per),(int) (231 * per));
				mLayoutParam.setMargins((int) (10 * per), spotLatestY, 0, 0);
				listLayout.addView(spotButton, mLayoutParam);

				ImageView spotImage = new ImageView(ctx);
				spotImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

				RelativeLayout.LayoutParams spotImageParam = new RelativeLayout.LayoutParams((int) (160 * per),(int) (168 * per));
				// Children sit at fixed offsets from the row's top, e.g. the image at 62 design
				// units down and the title at 12.
				spotImageParam.setMargins((int) (12 * per), (int) (spotLatestY + 62 * per), 0, 0);

				Glide.with(ctx).load("http://"+YoshizouUtil.imgDomain+"/object/101/"+spot.getString("id")+"_1.jpg").into(spotImage);

				listLayout.addView(spotImage, spotImageParam);

				//title
				TextView title = new TextView(ctx);
				title.setText(spot.getString("field_1001"));
				title.setGravity(Gravity.LEFT);
				title.setTextSize(16);
				title.setTextColor(Color.parseColor("#FF000000"));

				RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams((int) (550 * per),(int) (40 * per));
				titleParams.setMargins((int) (20 * per), (int) (spotLatestY + 12 * per), 0,0);
				listLayout.addView(title, titleParams);

				TextView discription = new TextView(ctx);
				// If list_2 is empty the text stays unset, but the six-line box is still added.
				if(spot.getString("list_2") != null && spot.getString("list_2").length() > 0){
					discription.setText(spot.getString("list_2"));
				}
				discription.setGravity(Gravity.LEFT);
				discription.setTextColor(Color.parseColor("#FF000000"));
				discription.setEllipsize(TextUtils.TruncateAt.END);
				// At most six lines are shown; longer text is cut off with an ellipsis at the end.
				discription.setLines(6);

				RelativeLayout.LayoutParams discriptionParams = new RelativeLayout.LayoutParams((int) (400 * per),(int) (150 * per));
				discriptionParams.setMargins((int) (180 * per), (int) (spotLatestY + 65 * per), 0,0);
				listLayout.addView(discription, discriptionParams);

				// The row pitch of 300 units is larger than the 231-unit button, leaving a gap
				// between rows.
				spotLatestY = spotLatestY + (int) (300 * per);
			}

			// An empty 50-unit view placed below the last row extends the scrollable area past it.
			RelativeLayout accessInfoMarginLayout = new RelativeLayout(ctx);
			RelativeLayout.LayoutParams accessInfoMarginLayoutParams = new RelativeLayout.LayoutParams((int) (400 * per),(int) (50 * per));
			accessInfoMarginLayoutParams.setMargins((int) (180 * per), (int) (spotLatestY + 65 * per), 0, 0);
			listLayout.addView(accessInfoMarginLayout, accessInfoMarginLayoutParams);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 	 ナビスタート
	 */
	public static void startNavi() {
		// Opens MyNaviDoActivity for the same campaign, passing the id under "CourceId"; ctx must
		// be an Activity for the cast to work.
		Intent intent = new Intent(ctx, MyNaviDoActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("CourceId", shopId);
		((Activity) ctx).startActivity(intent);
		return;
	}


	/**
	 * 	 オブジェクト詳細
	 */
	public static void objectDetail(View v) {
		// Recovers the spot id from the view id set in showShop and passes it as the "ShopId"
		// string.
		Intent intent = new Intent(ctx, ShopDetailActivity.class);
		intent.putExtra("ShopId", String.valueOf(v.getId()-2000));
		intent.setAction(Intent.ACTION_VIEW);
		ctx.startActivity(intent);
		return;
	}


	/**
	 * 	 呼び出し元に結果を返す
	 */
	public void onClickBtn1() {
		Intent intent = new Intent();
		intent.putExtra("retId", 0);
		setResult(RESULT_OK, intent);
		finish();
	}
	public void onClickBtn2() {
		Intent intent = new Intent();
		intent.putExtra("retId", 2);
		setResult(RESULT_OK, intent);
		finish();
	}
	public void onClickBtn3() {
		Intent intent = new Intent();
		intent.putExtra("retId", 3);
		setResult(RESULT_OK, intent);
		finish();
	}
	public void onClickBtn4() {
		Intent intent = new Intent();
		intent.putExtra("retId", 4);
		setResult(RESULT_OK, intent);
		finish();
	}

	public class ImageViewOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}
}
