/*
 * Shows one course. onCreate binds the views and reads CourceId from the intent. onResume sizes
 * the header, name and picture for the screen width and calls loadShopData, which shows a loading
 * dialog and starts a DataDownloadTask. showShop expects downloadTask.courceData to hold the
 * course JSON keyed by shopId. It fills the name, picture and description, then lays out one row
 * per spot and a start button by absolute top margins. Tapping a spot opens ShopDetailActivity,
 * and the start button opens MyNaviDoActivity with the same CourceId.
 */
package travel.itours.miyoshi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * モデルコース詳細. State lives in static fields so that the static loadShopData and showShop can
 * reach the views of the most recently created instance.
 */
public class CourceDetailActivity extends Activity {
	/**
	 * Holds the most recently created instance; startNavi casts it to Activity to launch the
	 * navigation screen.
	 */
	static Context ctx;
	static ImageView mImageView;
	static ProgressDialog mDialog;
	/**
	 * Scale factor against a 640-px-wide design.
	 */
	static float per;

	/**
	 * The course id from the CourceId extra. It is the key into courceData, part of the picture
	 * URL, and is passed on to MyNaviDoActivity.
	 */
	static public String shopId;

	static TextView shopName;
	static TextView description;

	static RelativeLayout listLayout;
	/**
	 * Kept so that showShop can read the result of the last load.
	 */
	static DataDownloadTask downloadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cource_detail);
		ctx = this;
		shopName = (TextView) findViewById(R.id.courcedetail_cource_name);
		description = (TextView) findViewById(R.id.courcedetail_description);
		// The container whose children showShop positions purely by left and top margins.
		listLayout = (RelativeLayout) findViewById(R.id.courcedetail_line);
		mDialog = new ProgressDialog(this);

		// getExtras() returns null when the intent has no extras, so this screen must be started
		// with CourceId set.
		shopId = getIntent().getExtras().getString("CourceId");
		ImageButton back = (ImageButton) findViewById(R.id.header_btn_back);//戻るボタン
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Bound here so that onResume can size it and showShop can load the course picture into
		// it.
		mImageView = (ImageView) findViewById(R.id.shopdetail_img1);
	}

	/**
	 * コース情報をサーバから取得
	 */
	public static void loadShopData() {
		// A dialog still showing from an earlier load is dismissed, then shown again with the
		// loading message.
		mDialog.setCancelable(false);
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.setMessage("データを読み込み中です");
		mDialog.show();

		downloadTask = new DataDownloadTask();
		downloadTask.ctx = ctx;
		downloadTask.shopId = shopId;
		downloadTask.mode = "0";
		// This request differs from MyNaviDoActivity.loadCource only in its returnId, 12 here
		// against 13 there.
		downloadTask.returnId = 12;
		downloadTask.execute();
	}


	@Override
	protected void onResume() {
		// 幅640基準の表示倍率
		per = getWindowManager().getDefaultDisplay().getWidth()/640f;

		ScrollView mListScrollView = (ScrollView) findViewById(R.id.listView);
		RelativeLayout.LayoutParams mLayoutParam = (RelativeLayout.LayoutParams) mListScrollView.getLayoutParams();
		// 70 design px keeps the list below the header; for example, on a 1080-px-wide screen per
		// is 1.6875 and the margin is 118 px.
		mLayoutParam.topMargin = (int) ((per * 70));

		ImageButton mBackBt = (ImageButton)findViewById(R.id.header_btn_back);
		RelativeLayout.LayoutParams mBackBtParam = new RelativeLayout.LayoutParams((int) (100 * per),(int) (70 * per));
		mBackBt.setLayoutParams(mBackBtParam);

		ImageView mHeader = (ImageView)findViewById(R.id.bg);
		RelativeLayout.LayoutParams mHeaderParam = new RelativeLayout.LayoutParams((int) (640 * per),(int) (1096 * per));
		mHeader.setLayoutParams(mHeaderParam);

		RelativeLayout.LayoutParams mShopNameParam = new RelativeLayout.LayoutParams((int) (570 * per),(int) (60 * per));
		mShopNameParam.setMargins((int)(70*per), (int)(35*per), 0, 0);
		shopName.setLayoutParams(mShopNameParam);

		RelativeLayout.LayoutParams mShopImageParam = new RelativeLayout.LayoutParams((int) (612*per),(int) (320 * per));
		mShopImageParam.setMargins((int)(14*per), (int)(120*per), 0, 0);
		mImageView.setLayoutParams(mShopImageParam);

		// This runs on every resume, so returning from a spot or from navigation reloads the
		// course and rebuilds the list.
		loadShopData();

		super.onResume();
	}

	/**
	 * コース情報とスポット一覧を表示
	 */
	public static void showShop() {
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		JSONObject courcedata = (JSONObject) downloadTask.courceData.shopData.get(shopId);
		try {
			shopName.setText(courcedata.getString("name"));
			shopName.setTextColor(Color.BLACK);
			// The course picture is fetched over http from imgDomain, named by the course id.
			Glide.with(ctx).load("http://" + YoshizouUtil.imgDomain + "/cource/201/"+ shopId +".jpg").into(mImageView);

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
			// spotLatestY is the top of the current row in pixels. It starts at 100 unscaled, and
			// each row then adds 300 * per; for example, with per 1.5 the rows start at 100, 550
			// and 1000.
			int spotLatestY = 100;
			//spot list
			JSONArray spots = (JSONArray) courcedata.get("spot");
			for (int spotCount = 0; spotCount < spots.length(); spotCount++) {
				JSONObject spot = (JSONObject) spots.get(spotCount);

				ImageButton spotButton = new ImageButton(ctx);
				spotButton.setBackgroundResource(R.drawable.navi_bg3);
				// objectDetail subtracts 2000 to recover the spot id.
				spotButton.setId(spot.getInt("id") + 2000);
				spotButton.setPadding(0, 0, 0, 0);
				spotButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						objectDetail(v);
					}
				});

				// The button is each row's background and tap target. The picture, title and text
				// are added after it at offsets from the same top, so they draw above it.
				RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams((int) (601 * per),(int) (231 * per));
				mLayoutParam.setMargins((int) (10 * per), spotLatestY, 0, 0);
				listLayout.addView(spotButton, mLayoutParam);

				ImageView spotImage = new ImageView(ctx);
				spotImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				RelativeLayout.LayoutParams spotImageParam = new RelativeLayout.LayoutParams((int) (160 * per),(int) (168 * per));
				// spotLatestY is already in pixels, so only the offset inside the row is
				// multiplied by per.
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
				discription.setText(spot.getString("list_2"));
				discription.setGravity(Gravity.LEFT);
				discription.setTextColor(Color.parseColor("#FF000000"));
				discription.setEllipsize(TextUtils.TruncateAt.END);
				// Shows at most six lines of list_2 and cuts the rest with an ellipsis.
				discription.setLines(6);
				RelativeLayout.LayoutParams discriptionParams = new RelativeLayout.LayoutParams((int) (400 * per),(int) (150 * per));
				discriptionParams.setMargins((int) (180 * per), (int) (spotLatestY + 65 * per), 0,0);
				listLayout.addView(discription, discriptionParams);

				spotLatestY = spotLatestY + (int) (300 * per);
			}

			// ナビスタートボタン
			ImageButton startButton = new ImageButton(ctx);
			startButton.setBackgroundResource(R.drawable.navi_btn_start);
			startButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startNavi();
				}
			});
			RelativeLayout.LayoutParams startButtonParam = new RelativeLayout.LayoutParams((int) (400 * per),(int) (80 * per));
			// The start button sits where the next row would have begun.
			startButtonParam.setMargins((int) (120 * per), spotLatestY, 0, 0);
			listLayout.addView(startButton, startButtonParam);

			// An empty spacer below the button extends the scrollable content past it.
			RelativeLayout marginLayout = new RelativeLayout(ctx);
			RelativeLayout.LayoutParams marginLayoutParams = new RelativeLayout.LayoutParams((int) (400 * per),(int) (50 * per));
			// The spacer's top is the start button's top plus the button's 80-design-px height, so
			// it begins right below the button.
			marginLayoutParams.setMargins((int) (120 * per), (int) (spotLatestY + 80 * per), 0, 0);
			listLayout.addView(marginLayout, marginLayoutParams);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 	 ナビスタート
	 */
	public static void startNavi() {
		// ctx is the last created instance, so navigation starts from whichever course screen was
		// created most recently.
		Intent intent = new Intent(ctx, MyNaviDoActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("CourceId", shopId);
		((Activity) ctx).startActivity(intent);
	}


	/**
	 * 	 オブジェクト詳細
	 */
	public static void objectDetail(View v) {
		Intent intent = new Intent(ctx, ShopDetailActivity.class);
		// The view id holds the spot id plus 2000, so subtracting 2000 recovers it; for example,
		// spot 15 has view id 2015.
		intent.putExtra("ShopId", String.valueOf(v.getId()-2000));
		intent.setAction(Intent.ACTION_VIEW);
		ctx.startActivity(intent);
	}
}
