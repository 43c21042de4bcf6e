/*
 * Lists the model courses. onResume scales the list and header from YoshizouUtil.screenPer and
 * calls loadData, which shows a loading dialog and starts a DataDownloadTask with mode 1 and
 * returnId 11. showShop rebuilds the shared list from ht.courceData in shopList order and installs
 * a new adapter. Tapping a row opens CourceDetailActivity with that row's id as CourceId.
 */
package travel.itours.miyoshi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * モデルコース一覧
 *
 */
public class MyNaviActivity extends Activity {
	/**
	 * Static so that the static loadData and showShop can reach the list and the dialog.
	 */
	static Context ctx;
	static ListView listView;
	static NaviItemBeanAdapter adapter;
	/**
	 * Static and shared by every instance; it is cleared at the start of each showShop so that
	 * reloads do not duplicate rows.
	 */
	static List<NaviItemBean> list = new ArrayList<NaviItemBean>();
	static DataDownloadTask ht;
	static ProgressDialog mDialog;
	static float per;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_list_view);
		ctx = this;
		listView = (ListView) findViewById(R.id.navilist);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(new ImageViewOnClick());
		mDialog = new ProgressDialog(this);
		ImageButton back = (ImageButton)findViewById(R.id.header_btn_back);//戻るボタン
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Unlike CourceDetailActivity, the scale here comes from YoshizouUtil.screenPer rather
		// than from the window width.
		per = YoshizouUtil.screenPer;
		RelativeLayout.LayoutParams mLayoutParam = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		mLayoutParam.topMargin = (int)(80*per);
		listView.setLayoutParams(mLayoutParam);
		ImageButton mBackBt = (ImageButton)findViewById(R.id.header_btn_back);
		RelativeLayout.LayoutParams mBackBtParam = new RelativeLayout.LayoutParams((int) (100 * per),(int) (70 * per));
		mBackBt.setLayoutParams(mBackBtParam);
		ImageView mHeader = (ImageView)findViewById(R.id.bg);
		RelativeLayout.LayoutParams mHeaderParam = new RelativeLayout.LayoutParams((int) (640 * per),(int) (1096 * per));
		mHeader.setLayoutParams(mHeaderParam);

		// Runs on every resume, so the list is fetched again after returning from a course.
		loadData();
	}

	/**
	 * コース一覧をサーバから取得
	 */
	public static void loadData() {
		mDialog.setCancelable(false);
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.setMessage("データを読み込み中です");
		mDialog.show();

		ht = new DataDownloadTask();
		ht.returnId = 11;
		ht.ctx = ctx;
		ht.mode = "1";
		// Unlike the detail screen's mode 0 request, this one gives no course id.
		ht.shopId = "";
		ht.execute();
	}

	/**
	 * コースリスト作成
	 */
	public static void showShop() {
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		JSONObject shopData = null;
		try {
			list.clear();
			// shopList fixes the row order, and shopData holds each course's JSON by id. If a
			// course lacks name_lng1, description_lng1 or id, getString throws; the catch only
			// logs it, and setAdapter is skipped.
			for (int num=0; num<ht.courceData.shopList.size(); num++) {
				String courceID = ht.courceData.shopList.get(num);
				shopData = (JSONObject) ht.courceData.shopData.get(courceID);
				NaviItemBean bean = new NaviItemBean();
				bean.cource_name = shopData.getString("name_lng1");
				bean.description = shopData.getString("description_lng1");
				bean.id = shopData.getString("id");
				// Each row carries the scale so that the adapter can size it.
				bean.per = per;
				// 1 marks a course, so the adapter loads the picture from the course folder.
				bean.beanType = 1;
				list.add(bean);
			}
			// Resource id 0 goes only to ArrayAdapter, because getView inflates shoplist_row
			// itself.
			adapter = new NaviItemBeanAdapter(ctx, 0, list);
			listView.setAdapter(adapter);
		} catch (JSONException e) {
			Log.d("itours", "Err:" + e);
		}
	}


	/**
	 * A non-static inner class, so it can build the intent from MyNaviActivity.this.
	 */
	public class ImageViewOnClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// Returns the NaviItemBean that the adapter holds at the tapped position.
			NaviItemBean item = (NaviItemBean) ((ListView) parent).getItemAtPosition(pos);

			Intent intent = new Intent(MyNaviActivity.this, CourceDetailActivity.class);
			intent.putExtra("CourceId", item.id);
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
		}
	}
}
