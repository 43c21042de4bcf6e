/*
 * Lists campaigns. On each resume it sizes the header and list with the shared scale from
 * YoshizouUtil and starts a download. showShop rebuilds the static bean list from ht.courceData in
 * shopList order and binds a new adapter. Tapping a row opens CampaignDetailActivity for a result,
 * and onActivityResult passes some of the detail screen's return codes on by finishing with its
 * own retId. State is static, so onCreate must run before loadData or showShop.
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
 * キャンペーン一覧
 *
 */
public class CampaignListActivity extends Activity {
	static Context ctx;
	static ListView listView;
	static NaviItemBeanAdapter adapter;
	/**
	 * One static list reused across loads; showShop clears and refills it, and the adapter is
	 * built on it.
	 */
	static List<NaviItemBean> list = new ArrayList<NaviItemBean>();
	static DataDownloadTask ht;
	/**
	 * Read from the "genre" extra, 0 if absent.
	 */
	static int genre;
	static ProgressDialog mDialog;
	static float per;

	int width; // 横
	int height; // 縦

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_list_view);
		ctx = this;
		listView = (ListView) findViewById(R.id.navilist);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(new ImageViewOnClick());
		Intent intent = getIntent();
		genre = intent.getIntExtra("genre", 0);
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

		width = getWindowManager().getDefaultDisplay().getWidth();
		height = (int) (YoshizouUtil.screenHeight);
		// The scale comes from YoshizouUtil.screenPer instead of being computed from width here.
		per = YoshizouUtil.screenPer;
		ListView mListView = (ListView) findViewById(R.id.navilist);
		RelativeLayout.LayoutParams mLayoutParam = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
		mLayoutParam.topMargin = (int)(80*per);
		mListView.setLayoutParams(mLayoutParam);
		ImageButton mBackBt = (ImageButton)findViewById(R.id.header_btn_back);
		RelativeLayout.LayoutParams mBackBtParam = new RelativeLayout.LayoutParams((int) (100 * per),(int) (70 * per));
		mBackBtParam.setMargins((int)(0*per), (int)(0*per), 0, 0);
		mBackBt.setLayoutParams(mBackBtParam);
		ImageView mHeader = (ImageView)findViewById(R.id.bg);
		RelativeLayout.LayoutParams mHeaderParam = new RelativeLayout.LayoutParams((int) (640 * per),(int) (1096 * per));
		mHeaderParam.setMargins((int)(0*per), (int)(0*per), (int)(0*per),(int)(0*per));
		mHeader.setLayoutParams(mHeaderParam);


		loadData();
	}

	/**
	 * 店舗情報をサーバから取得
	 */
	public static void loadData() {
		mDialog.setCancelable(false);
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.setMessage("データを読み込み中です");
		mDialog.show();

		// Unlike the detail screen, the download gets an empty shopId, mode "2", order "3" and
		// returnId 15; showShop reads ht.courceData.
		ht = new DataDownloadTask();
		ht.returnId = 15;
		ht.ctx = ctx;
		ht.mode = "2";
		ht.order = "3";
		ht.shopId = "";
		ht.execute();
	}

	/**
	 * 店舗リスト作成
	 */
	public static void showShop() {
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		JSONObject shopData = null;
		try {
			list.clear();
			// Rows follow shopList order; a JSONException on any entry skips setAdapter, and the
			// old adapter, which shares the list, is told of the rows loaded before it.
			for (int num=0; num<ht.courceData.shopList.size(); num++) {
				String courceID = ht.courceData.shopList.get(num);
				shopData = (JSONObject) ht.courceData.shopData.get(courceID);
				NaviItemBean bean = new NaviItemBean();
				// Each row takes the name_lng1 and description_lng1 fields, beanType 2 and the
				// current scale for the adapter to use.
				bean.cource_name = shopData.getString("name_lng1");
				bean.description = shopData.getString("description_lng1");
				bean.id = shopData.getString("id");
				bean.per = per;
				bean.beanType = 2;
				list.add(bean);
			}
			adapter = new NaviItemBeanAdapter(ctx, 0, list);
			listView.setAdapter(adapter);
		} catch (JSONException e) {
			Log.d("itours", "Err:" + e);
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}


	public class ImageViewOnClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			ListView listView = (ListView) parent;
			NaviItemBean item = (NaviItemBean) listView.getItemAtPosition(pos);

			// Rows marked blankData 1 ignore taps.
			if (item.blankData == 1) {
				return;
			}

			Intent intent = new Intent(CampaignListActivity.this, CampaignDetailActivity.class);
			intent.putExtra("CourceId", item.id);
			intent.setAction(Intent.ACTION_VIEW);
			// Request code 0 is the one onActivityResult handles; any other code is ignored.
			startActivityForResult(intent,0);
		}
	}


	/**
	 * 呼び出し元に結果を返す
	 */
	public void onClickBtn1() {
		Intent intent = new Intent();
		intent.putExtra("retId", 0);
		setResult(RESULT_OK, intent);
		finish();
	}
	public void onClickBtn2() {
		Intent intent = new Intent();
		intent.putExtra("retId", 3);
		setResult(RESULT_OK, intent);
		finish();
	}
	public void onClickBtn3() {
		Intent intent = new Intent();
		intent.putExtra("retId", 2);
		setResult(RESULT_OK, intent);
		finish();
	}
	public void onClickBtn4() {
		Intent intent = new Intent();
		intent.putExtra("retId", 1);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Maps the detail screen's retId: 1 keeps this screen open, 2 finishes with 3, 3 finishes with
	 * 2, 4 finishes with 1, and 0 or a missing value falls through and keeps it open. For example,
	 * the detail screen's onClickBtn2 returns 2, so this screen calls onClickBtn2 and returns 3 to
	 * its own caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 0:
			if (data.getIntExtra("retId", 0) == 1) {
				return; // 何もしない！

			} else if (data.getIntExtra("retId", 0) == 2) {
				onClickBtn2();
			} else if (data.getIntExtra("retId", 0) == 3) {
				onClickBtn3();
			} else if (data.getIntExtra("retId", 0) == 4) {
				onClickBtn4();
			}
			break;
		default:
			return;
		}
	}
}
