/*
 * Shows a list of notices downloaded as JSON, each with a title, a body and an optional link
 * button. onResume computes a scale factor from the screen width, lays out the header and scroll
 * area, clears the list, and calls loadData. loadData shows a progress dialog and starts a new
 * DataDownloadTask. showShop dismisses the dialog and rebuilds the list from that task's shopData,
 * so it must run after the task has filled it. State passes between these methods through static
 * fields: onCreate must run before loadData because it creates mDialog, and onResume must run
 * before showShop because it assigns scrollView.
 */
package travel.itours.miyoshi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

public class InfoActivity extends Activity {

	/**
	 * Stores this activity in the static ctx so the static loadData and showShop can build views
	 * and start intents with it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		ctx = this;

        //event
        ImageButton btn = (ImageButton)findViewById(R.id.header_btn_back);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mDialog = new ProgressDialog(this);
	}
	static Context ctx;
    static float per;
    int width;
    int height;
	
    public static void loadData(){
        //ローディング開始
        mDialog.setCancelable(false);
        // A dialog still showing from an earlier call is closed before its message is reset and it
        // is shown again.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog.setMessage("データを読み込み中です");
        mDialog.show();

        //JSON形式でデータを取得
        ht = new DataDownloadTask();
        ht.returnId = 31;
        ht.ctx = ctx;
        ht.mode = "2";
        ht.order = "3";
        ht.shopId = "";
        ht.execute();
    }
	protected void onResume() {

        Display disp = getWindowManager().getDefaultDisplay();
        width = disp.getWidth();
        height = disp.getHeight();
        //幅640を基準とした倍率
        per = width / 640.0F;

        ImageButton btn = (ImageButton) findViewById(R.id.header_btn_back);

        //マージンを設定
        RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams((int)(100*per), (int)(70*per));
        param.setMargins((int)(0*per), (int)(0*per), 0,0);
        btn.setLayoutParams(param);

        scrollView = (RelativeLayout)findViewById(R.id.sagemon_scrollview);
        ScrollView mainScrollView = (ScrollView) findViewById(R.id.main_scrollview);
        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) mainScrollView.getLayoutParams();
        // The 77-unit top margin places the scroll view just below the 70-unit header button.
        param2.setMargins(0, (int)(77*per), 0, 0);
        mainScrollView.setLayoutParams(param2);
 
        // Clearing before the reload keeps old rows from showing while the new download runs.
        scrollView.removeAllViews();
        InfoActivity.loadData();

		super.onResume();
	}


	//show shop list
	static RelativeLayout scrollView;
	static  DataDownloadTask ht;
    static ProgressDialog mDialog = null;
	public static void showShop(){

        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }

        // The container is cleared again because showShop rebuilds the whole list on each call.
        scrollView.removeAllViews();
        final LinearLayout base = new LinearLayout(ctx);
        base.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams param3=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollView.addView(base,param3);

        RelativeLayout baseTop = new RelativeLayout(ctx);
        // A 30-unit-tall empty row acts as top spacing above the first entry.
        base.addView(baseTop,new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(30*InfoActivity.per)));

        ImageView img;
        TextView txt;

        try {
            // Entries are shown in the order of shopList; each key from that list looks up its
            // JSON object in the shopData map.
            for(int a =0;a<ht.shopData.shopList.size();a++){

                RelativeLayout tmpBase = new RelativeLayout(ctx);
                JSONObject infoData = (JSONObject) ht.shopData.shopData.get(ht.shopData.shopList.get(a));


                //タイトルフレームの背景
                img = new ImageView(ctx);
                img.setImageResource(R.drawable.news_bg1);
                // The title background is 600×60 units, indented 30 units from the left.
                RelativeLayout.LayoutParams param22=new RelativeLayout.LayoutParams((int)(600*InfoActivity.per), (int)(60*InfoActivity.per));
                param22.setMargins((int)(30*InfoActivity.per), (int)(0*InfoActivity.per), 0, 0);
                tmpBase.addView(img,param22);

                //タイトル
                txt = new TextView(ctx);
                // The title text starts 100 units in and is 480 wide, so it ends at 580, inside
                // the background that spans 30 to 630.
                RelativeLayout.LayoutParams param23=new RelativeLayout.LayoutParams((int)(480*InfoActivity.per), (int)(60*InfoActivity.per));
                param23.setMargins((int)(100*InfoActivity.per), (int)(0*InfoActivity.per), 0, 0);
                txt.setText(infoData.getString("title"));
                txt.setTextColor(Color.BLACK);
                txt.setGravity(Gravity.CENTER_VERTICAL);
                tmpBase.addView(txt,param23);

                //本文
                txt = new TextView(ctx);
                RelativeLayout.LayoutParams param24 =new RelativeLayout.LayoutParams((int)(596*InfoActivity.per), RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The 59-unit top margin makes the bordered body begin one unit above the bottom
                // of the 60-unit title frame.
                param24.setMargins((int)(32*InfoActivity.per), (int)(59*InfoActivity.per), (int)(0*InfoActivity.per), 0);
                txt.setText(infoData.getString("desc"));
                txt.setTextSize(13);
                txt.setBackgroundResource(R.drawable.detail_line_border );
                txt.setTextColor(Color.BLACK);
                txt.setPadding((int)(20*InfoActivity.per), (int)(20*InfoActivity.per), (int)(20*InfoActivity.per), (int)(20*InfoActivity.per));
                tmpBase.addView(txt, param24);

                base.addView(tmpBase,new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                //指定があればボタンを表示する
                if(infoData.has("url") && !infoData.isNull("url")){
                    RelativeLayout tmpBase2 = new RelativeLayout(ctx);
                    final MyImageButton imgBtn = new MyImageButton(ctx);
                    imgBtn.setBackgroundResource(R.drawable.news_btn1);
                    imgBtn.url = infoData.getString("url");
                    imgBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The link is read from the button when it is clicked, and it is
                            // opened with an ACTION_VIEW intent.
                            Uri uri = Uri.parse(imgBtn.url);
                            Intent i = new Intent(Intent.ACTION_VIEW,uri);
                            ctx.startActivity(i);
                        }
                    });
                    RelativeLayout.LayoutParams param25=new RelativeLayout.LayoutParams((int)(596*InfoActivity.per), (int)(48*InfoActivity.per));
                    param25.setMargins((int)(32*InfoActivity.per), (int)(2*InfoActivity.per), 0, 0);
                    tmpBase2.addView(imgBtn,param25);

                    base.addView(tmpBase2,new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                }

                //余白
                base.addView(new RelativeLayout(ctx),new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(30*InfoActivity.per)));
            }

        }catch(Exception e){
            // getString throws when "title" or "desc" is missing, which stops the loop; rows added
            // before that stay on screen.
            e.printStackTrace();
        }
	}

    /**
     * Each onClickBtn method returns RESULT_OK with retId 1 to 4 to the caller and closes the
     * activity.
     */
    public void onClickBtn1(){
        Intent intent = new Intent();
        intent.putExtra("retId", 1);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    public void onClickBtn2(){
        Intent intent = new Intent();
        intent.putExtra("retId", 2);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    public void onClickBtn3(){
        Intent intent = new Intent();
        intent.putExtra("retId", 3);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    public void onClickBtn4(){
        Intent intent = new Intent();
        intent.putExtra("retId", 4);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
